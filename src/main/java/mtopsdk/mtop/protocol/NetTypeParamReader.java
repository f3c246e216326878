package mtopsdk.mtop.protocol;

import mtopsdk.xstate.c;

/**
 * Get netType from xstate.c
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
        // xstate.c on every call.
        return c.a(getKey());
    }

}
