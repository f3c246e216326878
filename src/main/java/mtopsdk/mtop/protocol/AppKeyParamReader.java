package mtopsdk.mtop.protocol;

import mtopsdk.xstate.XState;

/**
 * Get appkey from XState
 * 
 */
public class AppKeyParamReader implements ParamReader {

    private String value;

    public AppKeyParamReader() {
    }

    /**
     * 
     * @param value
     *            assign the value in construct function;
     */
    public AppKeyParamReader(String value) {
        this.value = value;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getKey() {
        return "appKey";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getValue() {
        // A value given to the constructor wins. Otherwise the app key is read from XState
        // on every call.
        return value == null ? XState.getValue(getKey()) : value;
    }
}
