/*
 * Hands out one shared k callback, created lazily from the first non-null Context passed to
 * getSslCallback; later contexts are ignored, and a null context always returns null.
 */
package mtopsdk.mtop.network.ssl;

import android.content.Context;

import anetwork.channel.spdy.k;

public class SslConfig {
    private static k sslCallback = null;
    SslConfig() {
    //单例类，通过instance()获取
	}

    public synchronized static SslConfig instance(){
		return SingletonHelper.sslConfig;
    }

    public k getSslCallback(Context context) {
       if(context == null){
            return null;
        }
        synchronized(SingletonHelper.sslConfig){
            if(sslCallback == null){
                sslCallback = new k(context);
            }
        }	
        return sslCallback;
    }
}
