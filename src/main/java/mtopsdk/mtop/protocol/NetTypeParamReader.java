package mtopsdk.mtop.protocol;

import mtopsdk.xstate.XState;

/**
 * Get netType from XState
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
        // XState on every call.
        return XState.getValue(getKey());
    }

}
