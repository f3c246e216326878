/*
 * Holds a timestamp, a Properties object and a state string; begin and end switch the state, and
 * isBegin tests whether it is "begin".
 */
package com.taobao.statistic.core;

import java.util.Properties;

public class EventState {

    private long timestamp;
    private Properties properties;
    private String state;

    /**
     * Leaves state null, so begin() or end() must run before isBegin().
     */
    public EventState() {

    }

    /**
     * Starts in the begin state with timestamp 0 and no properties.
     */
    public EventState(Object tracker) {
        this.timestamp = 0L;
        this.properties = null;
        this.state = "begin";
    }

    public final long getTimestamp() {
        return this.timestamp;
    }

    public final void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public final void setProperties(Properties properties) {
        this.properties = properties;
    }

    public final Properties getProperties() {
        return this.properties;
    }

    public final void begin() {
        this.state = "begin";
    }

    public final void end() {
        this.state = "end";
    }

    public final boolean isBegin() {
        return this.state.equals("begin");
    }

}
