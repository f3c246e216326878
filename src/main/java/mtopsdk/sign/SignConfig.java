/*
 * Holds the environment type and an optional app key, both read by resolveAppKey.
 */
package mtopsdk.sign;

public final class SignConfig {

    public int envType;

    public String appKey;//app key

    public SignConfig(){

    }

    public SignConfig(int envType, String appKey){
        this.envType = envType;
        this.appKey = appKey;
    }
}
