/*
 * Adapts a ResponseHelper to the SSL callback stub by forwarding the encryption mode, public key
 * and certificate calls. When the helper is null, each call falls back to the not-encrypted mode,
 * a null key or the not-usable status.
 */
package anetwork.channel.aidl.ssl.wrapper;

import anetwork.channel.aidl.ssl.ParcelableSslPublickey;
import anetwork.channel.aidl.ssl.SslCallbackStub;
import anetwork.channel.response.ResponseHelper;
import anetwork.channel.ssl.constant.SslMode;
import anetwork.channel.ssl.constant.SslStatus;

import mtopsdk.common.util.TBSdkLog;

public final class SslCallbackWrapper
  extends SslCallbackStub
{
  private int encryptType = SslMode.SSL_NOT_ENCRYPT.getValue();
  /**
   * After setEncryptType runs, getEncryptType returns the stored value and stops asking the
   * helper.
   */
  private boolean encryptTypeSet = false;
  private ResponseHelper sslCallback;
  
  public SslCallbackWrapper(ResponseHelper sslCallback)
  {
    this.sslCallback = sslCallback;
  }
  
  @Override
  public final int getEncryptType()
  {
    // Until then, every call asks the helper again and stores the answer in encryptType without
    // setting the flag.
    if (this.encryptTypeSet) {
      return this.encryptType;
    }
    if (this.sslCallback != null) {
      this.encryptType = this.sslCallback.getSslMode();
    } else {
      TBSdkLog.d("ANet.ParcelableSslCallbackWrapper", "[The ISslCallback is null.]");
      this.encryptType = SslMode.SSL_NOT_ENCRYPT.getValue();
    }
    return this.encryptType;
  }
  
  @Override
  public final ParcelableSslPublickey getPublicKey()
  {
    ParcelableSslPublickey publicKey;
    if (this.sslCallback != null) {
      publicKey = this.sslCallback.getPublicKey();
    } else {
      TBSdkLog.d("ANet.ParcelableSslCallbackWrapper", "[The ISslCallback is null.]");
      publicKey = null;
    }
    return publicKey;
  }
  
  @Override
  public final int putCertificate(byte[] certificates, int encryptType) {
    int temp;
    if (this.sslCallback != null) {
      temp = this.sslCallback.putCertificate(certificates, encryptType);
    } else {
      TBSdkLog.d("ANet.ParcelableSslCallbackWrapper", "[The ISslCallback is null.]");
      // With no helper, certificates are not stored and the not-usable status is returned.
      temp = SslStatus.NOT_USEABLE.getValue();
    }
    return temp;
  }
  
  @Override
  public final void setEncryptType(int encryptType)
  {
    this.encryptType = encryptType;
    this.encryptTypeSet = true;
  }
}
