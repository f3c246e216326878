package mtopsdk.mtop.protocol;

import mtopsdk.xstate.XState;

/**
 * Get ttid from XState
 * 
 */
public class TtidParamReader implements ParamReader {

    private String value;

    public TtidParamReader() {
    }

    /**
     * 
     * @param value
     *            assign the value in construct function;
     */
    public TtidParamReader(String value) {
        this.value = value;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getKey() {
        return "ttid";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getValue() {
        // A constructor value takes precedence. When null, ttid is fetched from XState each
        // time, never stored.
        return value == null ? XState.getValue(getKey()) : value;
    }

}
