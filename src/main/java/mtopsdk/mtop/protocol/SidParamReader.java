package mtopsdk.mtop.protocol;

import mtopsdk.xstate.XState;

/**
 * Get sid 
 * 
 */
public class SidParamReader implements ParamReader {

    private String value;

    public SidParamReader() {
    }

    /**
     * 
     * @param value
     *            assign the value in construct function;
     */
    public SidParamReader(String value) {
        this.value = value;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getKey() {
        return "sid";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getValue() {
        // A constructor value takes precedence. When null, sid is fetched from XState each
        // time, never stored.
        return value == null ? XState.getValue(getKey()) : value;
    }

}
