package mtopsdk.mtop.protocol;

import mtopsdk.xstate.XState;

/**
 * Get ecode 
 * 
 */
public class EcodeParamReader implements ParamReader {

    private String value;

    public EcodeParamReader() {
    }

    /**
     * 
     * @param value
     *            assign the value in construct function;
     */
    public EcodeParamReader(String value) {
        this.value = value;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getKey() {
        return "ecode";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getValue() {
        // A constructor value takes precedence. When null, ecode is fetched from XState each
        // time, never stored.
        return value == null ? XState.getValue(getKey()) : value;
    }

}
