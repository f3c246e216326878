package mtopsdk.mtop.protocol;

import mtopsdk.xstate.XState;

/**
 * Get latitude
 * 
 */
public class LatitudeParamReader implements ParamReader {

    private String value;

    public LatitudeParamReader() {
    }

    /**
     * 
     * @param value
     *            assign the value in construct function;
     */
    public LatitudeParamReader(String value) {
        this.value = value;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getKey() {
        return "lat";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getValue() {
        // A constructor value takes precedence. When null, "lat" is fetched from XState each
        // time, never stored.
        return value == null ? XState.getValue(getKey()) : value;
    }

}
