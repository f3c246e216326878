package anetwork.channel.ssl;

import android.os.RemoteException;

import anetwork.channel.aidl.ssl.ParcelableSslCallback;
import anetwork.channel.aidl.ssl.ParcelableSslPublickey;
import anetwork.channel.ssl.state.SslCertStatus;

import mtopsdk.common.util.TBSdkLog;

import org.android.spdy.SpdySession;
import org.android.spdy.SslCertcb;
import org.android.spdy.SslPermData;
import org.android.spdy.SslPublickey;

/**
 * Adapter that forwards SPDY certificate callbacks to a ParcelableSslCallback. Every remote call
 * may throw RemoteException, which is logged and not rethrown.
 */
public final class SslCertcbImpl implements SslCertcb
{
    private ParcelableSslCallback sslCallback;

    /**
     * 构造函数
     * @param iSslCallback IDL接口函数对象
     * @param context 
     */
    public SslCertcbImpl(ParcelableSslCallback iSslCallback, android.support.v4.content.NetworkCallback context) {
        // The context argument is not kept. Only the callback is stored, and it may be null.
        this.sslCallback = iSslCallback;
    }


    /**
     * 获取SSL公钥信息
     * @return 公钥信息
     */
    @Override
    public final SslPublickey getPublicKey(SpdySession session)
    {
        // Stays null when there is no callback, when the remote call throws, or when the remote
        // side returns no key.
        SslPublickey sslPublickey = null;
        if(sslCallback == null){
            TBSdkLog.d("ANet.SslCertcbImpl", "[The ISslCallback is null.]");
        }else{
            ParcelableSslPublickey parcelableSslPublickey = null;
            try{
                parcelableSslPublickey = sslCallback.getPublicKey();
            }catch(RemoteException ex){
                TBSdkLog.e("ANet.SslCertcbImpl", "[call remote interface ParcelableSslCallback.getPublicKey() error.]", ex);
            }
            if(parcelableSslPublickey != null){
                // Copies each field into the SPDY SslPublickey type, because the native layer
                // expects that type rather than the parcelable one.
                sslPublickey = new SslPublickey();
                sslPublickey.module = parcelableSslPublickey.module;
                sslPublickey.exponent = parcelableSslPublickey.exponent;
                sslPublickey.seqnum = parcelableSslPublickey.seqnum;
                sslPublickey.error = parcelableSslPublickey.error;
            }else{
                TBSdkLog.e("ANet.SslCertcbImpl", "[The ParcelableSslPublickey is null.]");
            }
        }
        return sslPublickey; 
    }

    /**
     * 存储SSL证书
     * @param sslcontent 原始的SSl证书
     * @param type SSL证书类型
     * @return 状态码
     */
    @Override
    public final int putCertificate(SpdySession session, byte[] sslcontent, int type)
    {
        // Defaults to NOT_USEABLE (-1). That value is returned when there is no callback or the
        // remote call throws.
        int result = SslCertStatus.NOT_USEABLE.getCode();
        if(sslCallback == null){
            TBSdkLog.d("ANet.SslCertcbImpl", "[The ParcelableSslCallback is null.]");
        }else{
            try{
                result = sslCallback.processData(sslcontent, type);
            }catch(RemoteException ex){
                TBSdkLog.e("ANet.SslCertcbImpl", "[call remote interface ParcelableSslCallback error.]", ex);
            }
        }
        return result;
    }

    /** 
     * 获取性能数据
     */
    @Override
    public final void getPerformance(SpdySession session, SslPermData data)
    {
    }

    @Override
    public String toString() {
        // Calls getPublicKey(null), so printing this object makes a remote call whenever a
        // callback is set.
        return "SslCertcbImpl [sslCallback=" + sslCallback + ", getPublicKey()=" + getPublicKey(null) + ", getClass()="
                + getClass() + ", hashCode()=" + hashCode() + ", toString()=" + super.toString() + "]";
    }
}
