/*
 * Reads response header values, gunzips bodies, and manages the certificate and public key behind
 * the SSL mode. Header maps hold a list of strings per name, and only the first entry is read.
 * putCertificate verifies and saves a pushed certificate and records its seqnum in LocalStorage;
 * getPublicKey turns the key of CertificateManager's certificate into modulus and exponent bytes
 * tagged with that seqnum, falling back to a default key.
 */
package anetwork.channel.response;

import android.content.Context;
import android.text.TextUtils;

import anetwork.channel.aidl.ssl.ParcelableSslPublickey;
import anetwork.channel.connection.NetworkSdkSetting;
import anetwork.channel.ssl.CertificateManager;
import anetwork.channel.ssl.DefaultPublicKeyStore;
import anetwork.channel.ssl.constants.CertificateState;
import anetwork.channel.ssl.constants.SslMode;
import anetwork.channel.storage.LocalStorage;

import com.taobao.statistic.module.record.RecordPackage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import mtopsdk.common.util.TBSdkLog;

public class ResponseHelper {
    /**
     * Stays 0 with the no-arg constructor; the Context constructor sets the SSL_0_RTT value.
     */
    private int sslMode;

    public ResponseHelper() {
    }

    public ResponseHelper(Context ctx) {
        // The mode is stored as its integer value, which getSslMode returns.
        sslMode = SslMode.SSL_0_RTT.getValue();
        NetworkSdkSetting.init(ctx);
    }

    /**
     * A null map, missing :status header, empty list or non-numeric value all give -1.
     */
    public static int getStatusCode(Map map) {
        if (map != null) {
            try {
                return Integer.valueOf((String) ((List) map.get(":status")).get(0));
            } catch (Exception e) {
                TBSdkLog.i("ANet.ResponseHelper", "status code prase exception");
            }

        }
        return -1;
    }

    // Prefers m-bin-length, then mres-length, then content-length.
    public static int getContentLength(Map map) {
        // Each header is parsed on its own; a failure leaves content-length at 0 and the other two
        // at -1, meaning absent.
        int contentLength = 0;
        try {
            contentLength = Integer.valueOf(((String) ((List) map.get("content-length")).get(0)));
        } catch (Exception e) {
            TBSdkLog.d("ANet.ResponseHelper", "content-length prase exception");
        }
        int mresLength = -1;
        try {
            mresLength = Integer.valueOf(((String) ((List) map.get("mres-length")).get(0)));
        } catch (Exception e2) {
            TBSdkLog.d("ANet.ResponseHelper", "mres-length prase exception");
        }
        int binLength = -1;
        try {
            binLength = Integer.valueOf(((String) ((List) map.get("m-bin-length")).get(0)));
        } catch (Exception e3) {
            TBSdkLog.d("ANet.ResponseHelper", "m-bin-length prase exception");
        }
        // For example, content-length 500 with mres-length 300 gives 300; with none of the three
        // the result is 0, and a header whose value is -1 counts as absent.
        if (binLength != -1) {
            return binLength;
        }
        if (mresLength != -1) {
            return mresLength;
        }
        return contentLength;
    }

    /**
     * Decompresses a whole gzip array in 1024-byte reads; returns null for null input or when
     * reading fails, which includes data that is not gzip.
     */
    public static byte[] unzip(byte[] data) {
        byte[] result = null;
        if (data != null) {
            ByteArrayOutputStream byteArrayOutputStream = null;
            GZIPInputStream gZIPInputStream = null;
            ByteArrayInputStream byteArrayInputStream = null;
            try {
                byteArrayInputStream = new ByteArrayInputStream(data);
                gZIPInputStream = new GZIPInputStream(byteArrayInputStream);
                byte[] chunk = new byte[1024];
                byteArrayOutputStream = new ByteArrayOutputStream();
                while (true) {
                    int read = gZIPInputStream.read(chunk, 0, chunk.length);
                    if (read == -1) {
                        break;
                    }
                    byteArrayOutputStream.write(chunk, 0, read);
                }
                byteArrayOutputStream.flush();
                result = byteArrayOutputStream.toByteArray();
            } catch (Exception e) {
                TBSdkLog.e("ANet.ResponseHelper", "unzip error.", e);
            } finally {
                if (byteArrayOutputStream != null) {
                    try {
                        byteArrayOutputStream.close();
                    } catch (IOException e) {
                        TBSdkLog.e("ANet.ResponseHelper", "close stream error.", e);
                    }
                }
                if (gZIPInputStream != null) {
                    try {
                        gZIPInputStream.close();
                    } catch (IOException e) {
                        TBSdkLog.e("ANet.ResponseHelper", "close stream error.", e);
                    }
                }
                if (byteArrayInputStream != null) {
                    try {
                        byteArrayInputStream.close();
                    } catch (IOException e) {
                        TBSdkLog.e("ANet.ResponseHelper", "close stream error.", e);
                    }
                }
            }
        }
        return result;
    }

    public int getSslMode() {
        return this.sslMode;
    }

    /**
     * Null or empty input is NOT_USEABLE without a check; a verified chain returns USEABLE even if
     * saving fails, but the seqnum is stored only after a successful save.
     */
    public int putCertificate(byte[] cert, int seqNum) {
        TBSdkLog.i("ANet.SslCallbackImpl", new StringBuilder("[putCertificate]证书下发 seqnum:").append(seqNum).append(" cert:").append(cert == null ? "" : new String(cert)).toString());
        if (cert == null || cert.length == 0) {
            return CertificateState.NOT_USEABLE.getValue();
        }
        if (CertificateManager.verifyCertificateChain(cert)) {
            TBSdkLog.i("ANet.SslCallbackImpl", "证书链检验成功，写入seqnum,cert");
            if (CertificateManager.saveCertificate(cert)) {
                // This seqnum is what parsePublicKey later attaches to the extracted key.
                LocalStorage.put("seqnum", seqNum);
            }
            return CertificateState.USEABLE.getValue();
        }
        TBSdkLog.i("ANet.SslCallbackImpl", "证书链检验失败");
        return CertificateState.NOT_USEABLE.getValue();
    }

    /**
     * Reads modulus and publicExponent out of the public key's string form; returns null when the
     * certificate is null, the text has no opening brace, either field is missing, or parsing
     * throws.
     */
    public ParcelableSslPublickey parsePublicKey(X509Certificate x509Certificate) {
        ParcelableSslPublickey parcelableSslPublickey = null;
        if (x509Certificate != null) {
            // The parse and the seqnum read run under the instance lock.
            synchronized (this) {
                String keyString = "" + x509Certificate.getPublicKey();
                try {
                    // The key's text form lists its fields as name=value pairs between braces.
                    int indexOf = keyString.indexOf("{");
                    int indexOf2 = keyString.indexOf("}");
                    // Without a closing brace the pairs run to the end of the text.
                    if (indexOf2 == -1) {
                        indexOf2 = keyString.length();
                    }
                    if (indexOf != -1) {
                        String[] pairs = keyString.substring(indexOf + 1, indexOf2).split(",");
                        Map hashMap = new HashMap();
                        if (pairs != null) {
                            for (String pair : pairs) {
                                // Parts that do not split into exactly one name and one value are
                                // logged and dropped; a later duplicate name overwrites an earlier
                                // one.
                                String[] keyValue = pair.split("=");
                                if (keyValue == null || keyValue.length != 2) {
                                    TBSdkLog.i("ANet.SslCallbackImpl", "kv:" + keyValue);
                                } else {
                                    hashMap.put(keyValue[0], keyValue[1]);
                                }
                            }
                        }
                        String modulus = (String) hashMap.get("modulus");
                        String exponent = (String) hashMap.get("publicExponent");
                        int seqNum;
                        // A stored seqnum that cannot be read as an int, or that equals -1, falls
                        // back to 1.
                        try {
                            seqNum = (int) LocalStorage.get("seqnum");
                        } catch (Throwable th) {
                            TBSdkLog.d("ANet.SslCallbackImpl", "seqnum:" + LocalStorage.get("seqnum"));
                            seqNum = 1;
                        }
                        if (seqNum == -1) {
                            seqNum = 1;
                        }
                        TBSdkLog.d("ANet.SslCallbackImpl", "modulus:" + modulus + " publicExponet:" + exponent + " seqnum" + seqNum);
                        // Both fields must be present and non-empty to build a key.
                        if (TextUtils.isEmpty(modulus) || TextUtils.isEmpty(exponent)) {
                            parcelableSslPublickey = null;
                        } else {
                            // Pads an odd-length exponent with a leading zero.
                            String paddedExponent = (exponent.length() < 0 || (exponent.length() % 2) != 1) ? exponent : "0" + exponent;
                            // For example, exponent 10001 becomes 010001 so it converts to three
                            // whole bytes; the modulus is converted as it stands.
                            parcelableSslPublickey = new ParcelableSslPublickey(RecordPackage.hexStringToBytes(modulus), RecordPackage.hexStringToBytes(paddedExponent), seqNum, 0);
                        }
                    } else {
                        TBSdkLog.d("ANet.SslCallbackImpl", "pk content error:" + keyString);
                    }
                } catch (Exception e) {
                    // Any exception during parsing leaves the result null.
                    e.printStackTrace();
                }
            }
            return parcelableSslPublickey;
        }
        TBSdkLog.d("ANet.SslCallbackImpl", "certificate=" + x509Certificate);
        return null;
    }

    /**
     * Prefers the key parsed from CertificateManager's certificate; when that yields null,
     * DefaultPublicKeyStore supplies the default key.
     */
    public ParcelableSslPublickey getPublicKey() {
        ParcelableSslPublickey publicKey = parsePublicKey(CertificateManager.getCertificate());
        if (publicKey == null) {
            TBSdkLog.i("ANet.SslCallbackImpl", "certToPublicKey pubkey:" + publicKey + " try to getDefault pubKey");
            publicKey = DefaultPublicKeyStore.getInstance().getDefaultPublicKey();
        }
        TBSdkLog.i("ANet.SslCallbackImpl", "[getPublicKey]证书提取 pubkey:" + publicKey);
        return publicKey;
    }
}
