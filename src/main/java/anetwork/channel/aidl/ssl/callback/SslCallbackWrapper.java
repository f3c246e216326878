/*
 * Adapts an SslCallbackImpl to the ParcelableSslCallback contract by forwarding mode queries,
 * certificate data and public-key requests to it. A null delegate is tolerated: each method logs
 * and then returns a fallback, which is the not-encrypted mode code, the NOT_USEABLE code or null.
 * The SSL mode is read from the delegate until setSslMode is called; after that the stored value
 * is returned without asking the delegate again.
 */
package anetwork.channel.aidl.ssl.callback;

import anetwork.channel.aidl.ssl.ParcelableSslCallback;
import anetwork.channel.aidl.ssl.ParcelableSslPublickey;
import anetwork.channel.state.SslMode;
import anetwork.channel.state.UsableState;
import anetwork.channel.spdy.SslCallbackImpl;

import mtopsdk.common.util.TBSdkLog;

public final class SslCallbackWrapper extends ParcelableSslCallback {
   private int sslMode;
   /**
    * Only setSslMode sets this; once it is true, getSslMode stops consulting the delegate.
    */
   private boolean modeCached;
   private SslCallbackImpl sslCallback;

   public SslCallbackWrapper(SslCallbackImpl sslCallback) {
      this.sslMode = SslMode.SSL_NOT_ENCRYPT.getCode();
      this.modeCached = false;
      this.sslCallback = sslCallback;
   }

   @Override
   public final int getSslMode() {
      if(this.modeCached) {
         return this.sslMode;
      } else {
         // Nothing here sets modeCached, so until setSslMode runs the delegate is asked again on
         // every call.
         if(this.sslCallback != null) {
            this.sslMode = this.sslCallback.getSslMode();
         } else {
            TBSdkLog.d("ANet.ParcelableSslCallbackWrapper", "[The ISslCallback is null.]");
            this.sslMode = SslMode.SSL_NOT_ENCRYPT.getCode();
         }

         return this.sslMode;
      }
   }

   @Override
   public final int processData(byte[] data, int length) {
      if(this.sslCallback != null) {
         length = this.sslCallback.putCertificate(data, length);
      } else {
         TBSdkLog.d("ANet.ParcelableSslCallbackWrapper", "[The ISslCallback is null.]");
         length = UsableState.NOT_USEABLE.getCode();
      }

      return length;
   }

   @Override
   public final void setSslMode(int sslMode) {
      this.sslMode = sslMode;
      this.modeCached = true;
   }

   @Override
   public final ParcelableSslPublickey getPublicKey() {
      if(this.sslCallback != null) {
         return this.sslCallback.getPublicKey();
      } else {
         TBSdkLog.d("ANet.ParcelableSslCallbackWrapper", "[The ISslCallback is null.]");
         return null;
      }
   }
}
