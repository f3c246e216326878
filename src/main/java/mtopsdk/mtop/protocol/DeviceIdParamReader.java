package mtopsdk.mtop.protocol;

import mtopsdk.mtop.global.SDKConfig;
import mtopsdk.xstate.XState;

/**
 * Get deviceId 
 * 
 */
public class DeviceIdParamReader implements ParamReader {

    private String value;

    public DeviceIdParamReader() {
    }

    /**
     * 
     * @param value
     *            assign the value in construct function;
     */
    public DeviceIdParamReader(String value) {
        this.value = value;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getKey() {
        return "deviceId";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getValue() {
        // The first non-null lookup is stored in value, so later calls return it without asking
        // XState again.
        if (value == null) {
            value = XState.getValue(getKey());
            if(value == null) {
                // Falls back to the global device id from SDKConfig when XState has none.
                value = SDKConfig.getInstance().getGlobalDeviceId();
            }
        }
        return value;
    }

}
