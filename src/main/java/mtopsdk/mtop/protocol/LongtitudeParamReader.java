package mtopsdk.mtop.protocol;

import mtopsdk.xstate.XState;

/**
 * Get longtitude 
 * 
 */
public class LongtitudeParamReader implements ParamReader {

    private String value;

    public LongtitudeParamReader() {
    }

    /**
     * 
     * @param value
     *            assign the value in construct function;
     */
    public LongtitudeParamReader(String value) {
        this.value = value;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getKey() {
        return "lng";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getValue() {
        // A constructor value takes precedence. When null, "lng" is fetched from XState on
        // every call, never stored.
        return value == null ? XState.getValue(getKey()) : value;
    }

}
