package mtopsdk.mtop.protocol;

import mtopsdk.xstate.NetStateUtil;

/**
 * Get netType from NetStateUtil
 * 
 */
public class NetTypeParamReader implements ParamReader {

    public NetTypeParamReader() {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getKey() {
        return "netType";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getValue() {
        // There is no constructor value to override this; the net type is read live from
        // NetStateUtil on every call.
        return NetStateUtil.getValue(getKey());
    }

}
