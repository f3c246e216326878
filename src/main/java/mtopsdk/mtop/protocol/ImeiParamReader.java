package mtopsdk.mtop.protocol;

import mtopsdk.xstate.NetStateUtil;

/**
 * Get imei from NetStateUtil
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
        // A constructor value takes precedence. When null, imei is fetched from NetStateUtil each
        // time, never stored.
        return value == null ? NetStateUtil.getValue(getKey()) : value;
    }
}
