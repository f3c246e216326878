/*
 * Holds helpers for SPDY responses and for the SSL public-key path. The static helpers read the
 * status and body length from header maps, where each value is a list of strings, and gunzip
 * response bodies. putCertificate validates a certificate that has been handed to it and stores
 * its sequence number in LocalStorage under "seqnum". certToPublicKey later reads that number
 * back. getPublicKey turns the stored certificate into a ParcelableSslPublickey by parsing the
 * string form of its key, and falls back to DefaultPublicKey when parsing yields nothing.
 */
package anetwork.channel.spdy;

import android.content.Context;
import android.text.TextUtils;

import anetwork.channel.aidl.ssl.ParcelableSslPublickey;
import anetwork.channel.config.GlobalContext;
import anetwork.channel.ssl.CertificationValidator;
import anetwork.channel.ssl.DefaultPublicKey;
import anetwork.channel.state.SslMode;
import anetwork.channel.state.UsableState;
import anetwork.channel.storage.LocalStorage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import mtopsdk.common.util.TBSdkLog;

public class SslCallbackImpl {
    /**
     * Set only by the Context constructor; the no-argument constructor leaves it 0.
     */
    private int sslMode;

    public SslCallbackImpl() {
    }

    /**
     * Besides choosing 0-RTT mode, this overwrites the shared GlobalContext.context, which affects
     * every other user of that field.
     */
    public SslCallbackImpl(Context context) {
        this.sslMode = SslMode.SSL_0_RTT.getCode();
        GlobalContext.context = context;
    }

    /**
     * Each header is parsed from the first element of its list, and a missing, empty or
     * non-numeric header throws and is caught, so the default stays in place. Example:
     * content-length 500 and mres-length 300 with no m-bin-length gives 300. With none of the
     * three present, or with a null map, the result is 0.
     */
    public static int getContentLength(Map responseHeaders) {
        int contentLength = 0;
        try {
            contentLength = Integer.valueOf((String) ((List) responseHeaders.get("content-length")).get(0)).intValue();
        } catch (Exception e) {
            TBSdkLog.d("ANet.ResponseHelper", "content-length prase exception");
        }
        int mResLength = -1;
        try {
            mResLength = Integer.valueOf((String) ((List) responseHeaders.get("mres-length")).get(0)).intValue();
        } catch (Exception e2) {
            TBSdkLog.d("ANet.ResponseHelper", "mres-length prase exception");
        }
        int mBinLength = -1;
        try {
            mBinLength = Integer.valueOf((String) ((List) responseHeaders.get("m-bin-length")).get(0)).intValue();
        } catch (Exception e3) {
            TBSdkLog.d("ANet.ResponseHelper", "m-bin-length prase exception");
        }
        // m-bin-length wins over mres-length, which wins over content-length
        if (mBinLength != -1) {
            contentLength = mBinLength;
        } else if (mResLength != -1) {
            contentLength = mResLength;
        }
        return contentLength;
    }

    /**
     * Returns null for null input and for data that fails to decompress, because retBytes is
     * assigned only after the whole stream has been read. Each stream is closed in its own try, so
     * one failing close does not skip the others.
     */
    public static byte[] gunzip(byte[] in) {
        byte[] retBytes = null;
        if (in != null) {
            ByteArrayInputStream inputStream = null;
            GZIPInputStream gzip = null;
            ByteArrayOutputStream outputStream = null;
            try {
                inputStream = new ByteArrayInputStream(in);
                gzip = new GZIPInputStream(inputStream);
                // Reads in 1024-byte chunks until read() signals the end of the stream with -1.
                byte[] buffer = new byte[1024];
                outputStream = new ByteArrayOutputStream();
                while (true) {
                    int len = gzip.read(buffer, 0, buffer.length);
                    if (len == -1) {
                        break;
                    }
                    outputStream.write(buffer, 0, len);
                }
                outputStream.flush();
                retBytes = outputStream.toByteArray();
            } catch (IOException e) {
                TBSdkLog.e("ANet.ResponseHelper", "unzip error.", e);
            } catch (Exception e2) {
                TBSdkLog.e("ANet.ResponseHelper", "unzip error.", e2);
            } finally {
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e3) {
                        TBSdkLog.e("ANet.ResponseHelper", "close stream error.", e3);
                    }
                }
                if (gzip != null) {
                    try {
                        gzip.close();
                    } catch (IOException e4) {
                        TBSdkLog.e("ANet.ResponseHelper", "close stream error.", e4);
                    }
                }
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e5) {
                        TBSdkLog.e("ANet.ResponseHelper", "close stream error.", e5);
                    }
                }
            }
        }
        return retBytes;
    }

    /**
     * Reads the ":status" pseudo-header; a null map or a missing or non-numeric value gives -1.
     */
    public static int getStatusCode(Map responseHeaders) {
        if (responseHeaders != null) {
            try {
                return Integer.valueOf((String) ((List) responseHeaders.get(":status")).get(0)).intValue();
            } catch (Exception e) {
                TBSdkLog.i("ANet.ResponseHelper", "status code prase exception");
            }
        }
        return -1;
    }

    public int getSslMode() {
        return this.sslMode;
    }

    /**
     * Null or empty input is NOT_USEABLE. A certificate that validates is reported USEABLE even if
     * saving it fails; in that case the sequence number is not stored.
     */
    public int putCertificate(byte[] encodedCert, int seqnum) {
        TBSdkLog.i("ANet.SslCallbackImpl", new StringBuilder().append("[putCertificate]\u8bc1\u4e66\u4e0b\u53d1 seqnum:").append(seqnum).append(" cert:").append(encodedCert == null ? "" : new String(encodedCert)).toString());
        if (encodedCert == null || encodedCert.length == 0) {
            return UsableState.NOT_USEABLE.getCode();
        }
        if (CertificationValidator.validateCertificate(encodedCert)) {
            TBSdkLog.i("ANet.SslCallbackImpl", "\u8bc1\u4e66\u94fe\u68c0\u9a8c\u6210\u529f\uff0c\u5199\u5165seqnum,cert");
            if (CertificationValidator.saveCertificate(encodedCert)) {
                LocalStorage.put("seqnum", seqnum);
            }
            return UsableState.USEABLE.getCode();
        }
        TBSdkLog.i("ANet.SslCallbackImpl", "\u8bc1\u4e66\u94fe\u68c0\u9a8c\u5931\u8d25");
        return UsableState.NOT_USEABLE.getCode();
    }

    /**
     * Parses the text between the first "{" and the first "}" of the key's toString() as
     * comma-separated name=value pairs. Example: "...{modulus=ab12,publicExponent=10001}" gives
     * modulus "ab12" and exponent "10001", which is then padded to "010001". Returns null for a
     * null certificate, for text without "{", for a missing modulus or exponent, or when any step
     * throws.
     */
    public ParcelableSslPublickey certToPublicKey(X509Certificate certificate) {
        ParcelableSslPublickey pk = null;
        if (certificate != null) {
            // Calls on the same instance run one at a time through the parse and the LocalStorage
            // read.
            synchronized (this) {
                String[] kvs;
                String pkContent = new StringBuilder().append("").append(certificate.getPublicKey()).toString();
                try {
                    int begin = pkContent.indexOf("{");
                    int end = pkContent.indexOf("}");
                    // Without a closing brace, the pairs run to the end of the string.
                    if (end == -1) {
                        end = pkContent.length();
                    }
                    if (begin != -1) {
                        kvs = pkContent.substring(begin + 1, end).split(",");
                        Map<String, String> kvMap = new HashMap();
                        if (kvs != null) {
                            for (String kv : kvs) {
                                String[] kvArray = kv.split("=");
                                // Entries that do not split into exactly two parts, such as a
                                // value that itself contains "=", are logged and left out of the
                                // map.
                                if (kvArray == null || kvArray.length != 2) {
                                    TBSdkLog.i("ANet.SslCallbackImpl", new StringBuilder().append("kv:").append(kvArray).toString());
                                } else {
                                    kvMap.put(kvArray[0], kvArray[1]);
                                }
                            }
                        }
                        String modulus = (String) kvMap.get("modulus");
                        String publicExponent = (String) kvMap.get("publicExponent");
                        // If reading or casting the stored value throws, seqNum stays 1; a stored
                        // -1 is also mapped to 1, so the key never carries -1.
                        int seqNum = 1;
                        try {
                            seqNum = (int) LocalStorage.get("seqnum");
                        } catch (Throwable th) {
                            TBSdkLog.d("ANet.SslCallbackImpl", "seqnum:" + LocalStorage.get("seqnum"));
                        }
                        if (seqNum == -1) {
                            seqNum = 1;
                        }
                        TBSdkLog.d("ANet.SslCallbackImpl", "modulus:" + modulus + " publicExponet:" + publicExponent + " seqnum" + seqNum);
                        // A null result here makes getPublicKey use the default key.
                        if (TextUtils.isEmpty(modulus) || TextUtils.isEmpty(publicExponent)) {
                            pk = null;
                        } else {
                            // an odd-length hex string gets a leading zero
                            if (publicExponent.length() >= 0 && publicExponent.length() % 2 == 1) {
                                publicExponent = "0" + publicExponent;
                            }
                            // Both hex strings are converted to bytes, and the key is built with
                            // the resolved sequence number.
                            pk = new ParcelableSslPublickey(com.taobao.statistic.module.record.RecordPackage.hexStringToBytes(modulus), com.taobao.statistic.module.record.RecordPackage.hexStringToBytes(publicExponent), seqNum, 0);
                        }
                    } else {
                        TBSdkLog.d("ANet.SslCallbackImpl", new StringBuilder().append("pk content error:").append(pkContent).toString());
                    }
                } catch (Exception e2) {
                    // Any parse failure is only printed, and pk stays null, which lets
                    // getPublicKey fall back to the default key.
                    e2.printStackTrace();
                }
            }
        } else {
            TBSdkLog.d("ANet.SslCallbackImpl", new StringBuilder().append("certificate=").append(certificate).toString());
        }
        return pk;
    }

    public ParcelableSslPublickey getPublicKey() {
        // The stored certificate is tried first; DefaultPublicKey's singleton is used only when
        // extraction returns null.
        ParcelableSslPublickey parcelableSslPublickey = certToPublicKey(CertificationValidator.getCertificate());
        if (parcelableSslPublickey == null) {
            TBSdkLog.i("ANet.SslCallbackImpl", new StringBuilder().append("certToPublicKey pubkey:").append(parcelableSslPublickey).append(" try to getDefault pubKey").toString());
            parcelableSslPublickey = DefaultPublicKey.getInstance().getPublicKey();
        }
        TBSdkLog.i("ANet.SslCallbackImpl", new StringBuilder().append("[getPublicKey]\u8bc1\u4e66\u63d0\u53d6 pubkey:").append(parcelableSslPublickey).toString());
        return parcelableSslPublickey;
    }
}
