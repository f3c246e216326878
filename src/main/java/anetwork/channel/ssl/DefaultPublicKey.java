package anetwork.channel.ssl;

import android.content.Context;

import anetwork.channel.aidl.ssl.ParcelableSslPublickey;
import anetwork.channel.config.GlobalContext;

import mtopsdk.common.util.TBSdkLog;

/**
 * 默认SSL公钥
 * 
 *
 */
public final class DefaultPublicKey
{
    /**
     * Built-in public key parts, handed as raw bytes to ParcelableSslPublickey.
     */
    private static final byte[] modulus = com.taobao.statistic.module.record.RecordPackage
            .hexStringToBytes("b5367979ed47a013d3166eec69be7f8ce8e9a960f5c82aefd6f378d58ab3e70d202e5b393ab70172140ae0159a4db7618a932d01b41e48db55cc89b97e184e089951e77c72a0d26903eb4b6f0ef2f39de6ef8ae9b2cf375853589ca756554c800710d9e390d9430311fc26dec37771ec23178e0a7063746aa8ccce41f5ed09ff");
    private static final byte[] exponent = { (byte) 0x01, (byte) 0x00, (byte) 0x01 };
    private static ParcelableSslPublickey publicKey = null;

    /**
     * 获取单例对象
     * 
     * @return 对象
     */
    public synchronized static DefaultPublicKey getInstance() {
        // The instance lives in DefaultPublicKeyHolder, so it is built on the first call here.
        return DefaultPublicKeyHolder.instance;
    }

    
    DefaultPublicKey() {
        Context context = GlobalContext.context;
        // The context is only logged, and the key does not depend on it.
        if (context == null) {
            TBSdkLog.i("ANet.DefaultPublicKey", "context:" + context);
        }
        // Every construction replaces the shared static key. The holder builds a single instance.
        DefaultPublicKey.publicKey = new ParcelableSslPublickey(modulus, exponent, 1, 0);
    }

    /**
     * 获取公钥对象
     * 
     * @return 公钥对象,存储默认公钥
     */
    public synchronized ParcelableSslPublickey getPublicKey() {
        return DefaultPublicKey.publicKey;
    }

}
