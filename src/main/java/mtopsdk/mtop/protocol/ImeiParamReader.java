package mtopsdk.mtop.protocol;

import mtopsdk.xstate.XState;

/**
 * Get imei from XState
 * 
 */
public class ImeiParamReader implements ParamReader {

    private String value;

    public ImeiParamReader() {
    }

    /**
     * 
     * @param value
     *            assign the value in construct function;
     */
    public ImeiParamReader(String value) {
        this.value = value;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getKey() {
        return "imei";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getValue() {
        // A constructor value takes precedence. When null, imei is fetched from XState each
        // time, never stored.
        return value == null ? XState.getValue(getKey()) : value;
    }
}
