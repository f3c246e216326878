package com.taobao.statistic.core;

import java.util.Date;

/**
 * 消息类，用于消息队列，携带事件类型与参数
 * 
 */
public final class EventMessage {
    /** 消息处理类型 */
    private EventType type = null;
    /** 消息参数1 */
    private Object param1 = null;
    /** 消息参数2 */
    private Object param2 = null;
    /** 消息参数3 */
    private Object param3 = null;
    /** 消息参数4 */
    private Object param4 = null;
    /** 消息参数5 */
    private Object param5 = null;
    /** 消息参数6*/
    private Object param6 = null;
    private Object extra = null;
    /** 消息创建时间戳 */
    private Date timestamp = new Date();
    
    public final EventType getType() {
        return this.type;
    }
    
    public final void setType(EventType type) {
        // The type decides which params the dispatcher reads; a null type makes its switch throw.
        this.type = type;
    }

    /**
     * 单参数设置函数
     * 
     * @param param1 参数1
     */
    public final void setParam1(Object param1) {
        this.param1 = param1;
    }

    /**
     * 三个参数设置函数
     * 
     * @param param1 参数1
     * @param param2 参数2
     * @param param3 参数3
     */
    public final void setFirstThree(Object param1, Object param2, Object param3) {
        // Only the first three slots are set; params 4 to 6 keep their earlier values, which are
        // null on a new message.
        this.param1 = param1;
        this.param2 = param2;
        this.param3 = param3;
    }
    
    /**
     * 六参数设置函数
     * 
     * @param param1 参数1
     * @param param2 参数2
     * @param param3 参数3
     * @param param4 参数4
     * @param param5 参数5
     * @param param6 参数6
     */
    public final void setSixParams(Object param1, Object param2,
            Object param3, Object param4, Object param5, Object param6) {
        // Replaces all six params; the COMMIT_EVENT_6 handler expects param6 to be a String[] or
        // null.
        this.param1 = param1;
        this.param2 = param2;
        this.param3 = param3;
        this.param4 = param4;
        this.param5 = param5;
        this.param6 = param6;
    }

    
    public final Object getParam1() {
        return this.param1;
    }
    
    public final Object getParam2() {
        return this.param2;
    }
    
    public final Object getParam3() {
        return this.param3;
    }
    
    public final Object getParam4() {
        return this.param4;
    }

    public final Object getParam5() {
        return this.param5;
    }

    public final Object getParam6() {
        return this.param6;
    }

    /**
     * The timestamp is fixed when the message is constructed, not when it is handled, so queued
     * events keep their original time.
     */
    public final Date getTimestamp() {
        return this.timestamp;
    }
}
