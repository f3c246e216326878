package mtopsdk.mtop.protocol;

import mtopsdk.xstate.XState;

/**
 * Get imsi 
 * 
 */
public class ImsiParamReader implements ParamReader {

    private String value;

    public ImsiParamReader() {
    }

    /**
     * 
     * @param value
     *            assign the value in construct function;
     */
    public ImsiParamReader(String value) {
        this.value = value;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getKey() {
        return "imsi";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getValue() {
        // A constructor value takes precedence. When null, imsi is fetched from XState each
        // time, never stored.
        return value == null ? XState.getValue(getKey()) : value;
    }

}
