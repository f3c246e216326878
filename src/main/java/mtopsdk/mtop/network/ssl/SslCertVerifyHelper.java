/*
 * Checks an X.509 server certificate in three steps: its subject name must contain one of two
 * fixed domain suffixes, it must be valid at the current time, and the platform's default trust
 * manager must accept it as a one-element chain. Raw bytes enter through verifyCertificate(byte[],
 * int), which parses them with getCertificate and, when the check fails, passes the certificate to
 * saveCertInfo, which only parses the public key text and logs the modulus and exponent. Every
 * failure, including a parse error, ends in false and a log line rather than an exception.
 */
package mtopsdk.mtop.network.ssl;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import mtopsdk.common.util.StringUtils;
import mtopsdk.common.util.TBSdkLog;

public class SslCertVerifyHelper {
    private static final String TAG = "mtopsdk.SslCertVerifyHelper";
    /**
     * Markers searched for in the public key's toString text by saveCertInfo; each value starts
     * right after its marker.
     */
    private static final String TAG_MODULE = "modulus=";
    private static final String TAG_EXPONENT = "publicExponent=";

    /**
     * 输入流生成证书
     */
    private static X509Certificate getCertificate(InputStream inputStream) {
        X509Certificate cert = null;
        // A null stream returns null at once, and a parse error is only logged and leaves the
        // result null; the stream is always closed here, so callers cannot read it afterwards.
        if (inputStream != null) {
            try {
                CertificateFactory cf = CertificateFactory.getInstance("X.509");
                cert = (X509Certificate) cf.generateCertificate(inputStream);
            } catch (CertificateException e) {
                TBSdkLog.e(TAG, "Generate certificate failed.", e);
            } catch (Exception e) {
                TBSdkLog.e(TAG, "Generate certificate failed.", e);
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        TBSdkLog.e(TAG, "Close InputStream failed while generate certificate.", e);
                    }
                }
            }
        }
        return cert;
    }

    /**
     * byte数组生成证书
     */
    private static X509Certificate getCertificate(byte[] certBuf) {
        X509Certificate cert = null;
        // Null or empty input returns null without parsing; the nested call has already closed the
        // stream, and closing a ByteArrayInputStream a second time has no effect.
        if (certBuf != null && certBuf.length != 0) {
            InputStream inputStream = null;
            try {
                inputStream = new ByteArrayInputStream(certBuf);
                cert = getCertificate(inputStream);
            } catch (Exception e) {
                TBSdkLog.e(TAG, "Generate certificate failed.", e);
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception e) {
                        TBSdkLog.e(TAG, "Close InputStream failed while generate certificate.", e);
                    }
                }
            }
        }
        return cert;
    }

    private static X509TrustManager getX509TrustManager() {
        X509TrustManager trustManager = null;
        try {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(
                TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default system trust store, so
            // trust rests on the CA certificates installed on the device.
            trustManagerFactory.init((KeyStore) null);
			
            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            // The first X509TrustManager found is returned; if none exists or the factory throws,
            // null is returned, and verifyCertificate then treats the certificate as untrusted.
            for (int i = 0; i < trustManagers.length; i++) {
                if (trustManagers[i] instanceof X509TrustManager) {
                    return (X509TrustManager) trustManagers[i];
                }
            }

        } catch (NoSuchAlgorithmException e) {
            TBSdkLog.e(TAG, "get X509TrustManager failed.", e);
        } catch (KeyStoreException e) {
            TBSdkLog.e(TAG, "get X509TrustManager failed.", e);
        } catch (Exception ex) {
            TBSdkLog.e(TAG, "get X509TrustManager failed.", ex);
        }
        return trustManager;
    }

    private static void printCertInfo(X509Certificate cert) {
        StringBuilder builder = new StringBuilder();
        // Builds one debug line from the signature algorithm, serial number, issuer and subject
        // names and public key details; the subject name is also logged on its own at info level.
        builder.append("sigAlgName=").append(cert.getSigAlgName()).append(";serialNumber=").append(cert.getSerialNumber()).append(";version=").append(cert.getVersion()).append(";X500Principal=").append(cert.getIssuerX500Principal().getName()).append(";SubjectDN=").append(cert.getSubjectDN().getName()).append(";IssuerDN=").append(cert.getIssuerDN().getName()).append(";pubKeyFormat=").append(cert.getPublicKey().getFormat()).append(";pubKeyAlgorithm=").append(cert.getPublicKey().getAlgorithm()).append(";\npubKeyEncoded=").append(cert.getPublicKey().toString());
        TBSdkLog.i("https", cert.getSubjectX500Principal().getName());
        TBSdkLog.d(TAG, builder.toString());
    }

    private static boolean saveCertInfo(X509Certificate cert, int arrayLen) {
        if (cert != null) {
            // Parsing relies on the key's toString text split on commas: the first part must
            // contain modulus= and the second must contain publicExponent=, otherwise the result
            // is false.
            String certKey = cert.getPublicKey().toString();
            if (StringUtils.isBlank(certKey)) {
                return false;
            }
            String[] certArray = certKey.split(",");
            if (certArray != null && certArray.length >= 2) {
                int moudoleIndex = certArray[0].indexOf(TAG_MODULE);
                if (moudoleIndex == -1) {
                    return false;
                }
                // At least one character must follow modulus=, otherwise false.
                if (certArray[0].length() <= TAG_MODULE.length() + moudoleIndex) {
                    return false;
                }
				
                String module = certArray[0].substring(moudoleIndex + TAG_MODULE.length());
                int exponentIndex = certArray[1].indexOf(TAG_EXPONENT);
                if (exponentIndex == -1) {
                    return false;
                }
                // The +1 requires at least two characters after the marker because the substring
                // below drops the part's last character; for example "publicExponent=10001}"
                // yields "10001".
                if (certArray[1].length() <= TAG_EXPONENT.length() + exponentIndex + 1) {
                    return false;
                }
				
                String exponent = certArray[1].substring(exponentIndex + TAG_EXPONENT.length(), certArray[1].length() - 1);
                if (TBSdkLog.isPrintLog()) {
                    TBSdkLog.d(TAG, "exponent=" + exponent + "; module=" + module);
                }
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Returns true only after all three checks pass in order (domain, validity, trust); a null
     * certificate, such as a failed parse, returns false at once.
     */
    public static boolean verifyCertificate(X509Certificate certificate) {
        if (certificate == null) {
            return false;
        }
        if (TBSdkLog.isPrintLog()) {
            printCertInfo(certificate);
        }

        // 验证证书域名
        boolean domainFlag = false;
        try {
            // getName() gives the RFC 2253 form of the subject, and the test is a plain substring
            // match, so either suffix anywhere in the name passes; an exception leaves domainFlag
            // false.
            String subjectX500 = certificate.getSubjectX500Principal().getName();
            domainFlag = (subjectX500.contains(".shop.example"));
            if (!domainFlag) {
                domainFlag = (subjectX500.contains(".wallet.example"));
            }
        } catch (Exception e) {
            TBSdkLog.e(TAG, "vertify domain error.", e);
        }
        if (!domainFlag) {
            TBSdkLog.e(TAG, "vertify failed: invalid domain.");
            return false;
        }

        // 验证证书过期
        try {
            // Checks validity against the current time; an expired certificate and a not-yet-valid
            // one each return false.
            certificate.checkValidity(new Date());
        } catch (CertificateExpiredException e) {
            TBSdkLog.e(TAG, "证书过期。", e);
            return false;
        } catch (CertificateNotYetValidException e) {
            TBSdkLog.e(TAG, "证书未生效。", e);
            return false;
        }

        // 验证证书合法性：由系统信任的CA签发
        X509TrustManager trustManager = getX509TrustManager();
        if (trustManager == null) {
            return false;
        }
        try {
            // Only the leaf certificate is passed, with auth type RSA, so the trust manager judges
            // a chain containing this certificate alone; any CertificateException returns false.
            trustManager.checkServerTrusted(new X509Certificate[] { certificate }, "RSA");
            return true;
        } catch (CertificateException e) {
            TBSdkLog.e(TAG, "证书不受信任。", e);
        }
        return false;
    }

    public static boolean verifyCertificate(byte[] certByte, int arrayLen) {
        X509Certificate certificate = getCertificate(certByte);
        // A parse failure gives a null certificate, which is rejected, and saveCertInfo also
        // returns false on null, so a failed parse produces only log lines.
        boolean result = verifyCertificate(certificate);
        if(!result){
            saveCertInfo(certificate, arrayLen);
        }
        return result;
    }
}
