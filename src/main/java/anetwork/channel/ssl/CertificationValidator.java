package anetwork.channel.ssl;

import android.content.Context;

import anetwork.channel.config.GlobalContext;

import com.taobao.nbcache.FileUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.security.KeyStore;
import java.security.Security;
import java.security.cert.CertPath;
import java.security.cert.CertPathValidator;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.PKIXCertPathValidatorResult;
import java.security.cert.PKIXParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;
import javax.security.auth.x500.X500Principal;

import mtopsdk.common.utadapter.UTAdapterUtil;
import mtopsdk.common.util.TBSdkLog;

/**
 * Checks server certificates against the platform's trusted roots, and stores or loads a
 * certificate file in the app files directory.
 */
public final class CertificationValidator
{
	private static String domain = "m.shop.example";

	/**
	 * 验证证书的链
	 * 
	 * @param certPath
	 * @return
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
    private static Boolean validateChain(CertPath certPath)
	{
		// Any exception yields false. With no trusted issuers the anchor set is empty and
		// PKIXParameters throws.
		Boolean result = false;
		try {
			//受信任的根证书
			X509Certificate[] issuers = getTrustedIssuers();
			ArrayList anchors = new ArrayList();
			if (issuers != null) {
				for (int i = 0; i < issuers.length; i++) {
					anchors.add(new TrustAnchor(issuers[i], null));
				}
			}
			PKIXParameters validationParams = new PKIXParameters(new HashSet(anchors));
			validationParams.setRevocationEnabled(false);
			// This sets a process-wide security property, not one scoped to this validation.
			Security.setProperty("ocsp.enable", "true");
			CertPathValidator cpv = CertPathValidator.getInstance(CertPathValidator.getDefaultType());
			// validate() throws on an invalid path instead of returning null, so a result here
			// means the path validated.
			PKIXCertPathValidatorResult cpvr = (PKIXCertPathValidatorResult) cpv.validate(certPath, validationParams);
			if (cpvr != null) {
				result = true;
			}
		} catch (Exception e) {
			TBSdkLog.e("ANet.CertificationValiditor", "validateChain exception", e);
		}
		return result;
	}
	
	
	private static Boolean validateCertPath(List certs)
	{
		Boolean result = false;
		try {
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			// The list order is used as the path order.
			CertPath cp = cf.generateCertPath(certs);
			result = validateChain(cp);
		} catch (Exception e) {
			TBSdkLog.e("ANet.CertificationValiditor", "Certificateion Validator error", e);
		}
		return result;
	}
	

	/**
	 * 用HTTPS提供的CA证书验证服务器端证书
	 * 
	 * @param cert
	 * @return
	 */
	public static Boolean validateCertificate(byte[] cert)
	{
		// Checks run in order: parse, domain, date, chain. The first failure returns false, and
		// each step also reports an event, passing ones included.
		Boolean result = false;
		List certs = parseCertificates(cert);
		if (certs == null) {
			reportCertError("Certificate failed:byteToCert Failed");
			return result;
		}
		// Only the certificate whose subject CN equals domain has its dates checked. The others
		// count only through the chain check.
		X509Certificate x509Cert = findCertificateByDomain(certs, domain);
		if (x509Cert == null) {
			reportCertError("Certificate failed:Domain Failed");
			return result;
		} else {
			reportCertError("Certificate :Domain passed");
		}
		if (!isCertificateDateValid(x509Cert)) {
			reportCertError("Certificate failed:Date Failed");
			return result;
		} else {
			reportCertError("Certificate :Date passed");
		}
		if (!validateCertPath(certs)) {
			reportCertError("Certificate failed:Cert Path Failed");
			return result;
		}

		return true;
	}

	/**
	 * 从文件获取证书
	 * 
	 * @return
	 */
	public synchronized static X509Certificate getCertificate(){
		TBSdkLog.d("ANet.CertificationValiditor","[getCertifications]");
		X509Certificate ret = null;
		byte[] certs = FileUtils.readFile(getCertFile());
		if (certs != null) {
			// parseCertificates may return null, and findCertificateByDomain returns null for
			// that.
			ret = findCertificateByDomain(parseCertificates(certs), domain);
		} else {
			TBSdkLog.e("ANet.CertificationValiditor","getCertification error certs:" + certs);
		}
		return ret;
	}

	/**
	 * 从证书列表中找到相应的有效证书
	 * 
	 * @param x509Certs
	 * @param domain
	 * @return
	 */
	private static X509Certificate findCertificateByDomain(List x509Certs, String domain)
	{
		X509Certificate x509Cert = null;
		if (x509Certs == null) {
			return x509Cert;
		}
		// Returns the first match in list order, so later certificates with the same CN are
		// ignored.
		for (int i = 0; i < x509Certs.size(); i++) {
			x509Cert = (X509Certificate) x509Certs.get(i);
			if (x509Cert != null && x509Cert.getSubjectX500Principal() != null) {
				if (subjectCommonNameMatches(x509Cert.getSubjectX500Principal(), domain)) {
					return x509Cert;
				}
			}
		}
		
		return null;
	}

	private static boolean subjectCommonNameMatches(X500Principal subject, String domain)
	{
		String name = subject.getName(X500Principal.RFC2253);
		if (name == null || domain == null) {
			return false;
		}
		// Splits on ',' or '+' not preceded by a backslash, so escaped separators stay inside one
		// value. For example, "CN=a\,b,O=x" gives "CN=a\,b" and "O=x". The value is compared still
		// escaped.
		for (String rdn : name.split("(?<!\\\\)[,+]")) {
			// The limit of 2 keeps any '=' inside the value.
			String[] pair = rdn.split("=", 2);
			if (pair.length == 2 && "CN".equalsIgnoreCase(pair[0].trim())
					&& domain.equalsIgnoreCase(pair[1].trim())) {
				return true;
			}
		}
		return false;
	}


	private static void reportCertError(String errorCode) {
		try {
            TBSdkLog.i("ANet.CertificationValiditor", errorCode);
            // Reporting must not disturb validation, so any Throwable is dropped.
            UTAdapterUtil.commit("Page_Net_Exception", 65114, 261, errorCode, null, null);
        } catch (Throwable t) {
        }

	}

	/**
	 * check certificate is out of date
	 * 
	 * @param x509Cert
	 * @return
	 */
	private static boolean isCertificateDateValid(X509Certificate x509Cert)
	{
		// A null certificate returns false. Only the expired and not-yet-valid exceptions are
		// caught.
		try {
			if (x509Cert != null) {
				x509Cert.checkValidity(new Date());
				return true;
			}
		} catch (CertificateExpiredException e) {
			TBSdkLog.e("ANet.CertificationValiditor", "CertificateExpiredException", e);
		} catch (CertificateNotYetValidException e) {
            TBSdkLog.e("ANet.CertificationValiditor", "CertificateNotYetValidException", e);
		}
		return false;
	}

	private static File getCertFile(){
		File file;
		Context context = GlobalContext.context;
		if(context != null){
			String path = context.getFilesDir().getAbsolutePath();
			// Points at "CA.cert" in the app's internal files directory. The result is null when
			// there is no context.
			path = path + "/CA.cert";
			file = new File(path);
		}else{
			TBSdkLog.d("ANet.CertificationValiditor", "context :" + context);
			file = null;
		}
		return file;
	}

	
	/**
	 * 保存证书
	 * @param cert
	 * @return
	 */
	public synchronized static boolean saveCertificate(byte[] cert){
		// Synchronized on the class together with getCertificate, so these two methods never
		// interleave a read with a write.
		boolean result = FileUtils.writeFile(cert,getCertFile());
		TBSdkLog.i("ANet.CertificationValiditor","写入证书:" + result);
		return result;
	}
	
	
	/**
	 * 将证书byte数组转化成证书对象
	 * @param cert
	 * @return
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
    private static List parseCertificates(byte[] cert){
		List certs = null;
		ByteArrayInputStream bis = null;
		try {
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			bis = new ByteArrayInputStream(cert);
			Collection coll = cf.generateCertificates(bis);
			if (coll != null) {
				// A result that is not a List counts as a parse failure and yields null.
				if (coll instanceof List) {
					certs = (List)coll;
				}
			}
		} catch (CertificateException e) {
		    // Parse errors are only printed, and null is returned.
		    e.printStackTrace();
		} finally {
			if (bis != null) {
				try {
					bis.close();
				} catch (IOException ex) {
				}
			}
		}
		return certs;
	}
	
	/**
	 * 获取安装时携带的根证书机构
	 * @return
	 */
	private static X509Certificate[] getTrustedIssuers() {
		try {
			X509TrustManager x509TrustManager = null;
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// A null KeyStore makes the factory use the platform's default trusted roots.
			factory.init((KeyStore) null);
			TrustManager[] managers = factory.getTrustManagers();
			// Only the first X509TrustManager is used.
			for (int i = 0; i < managers.length; ++i) {
				if (managers[i] instanceof X509TrustManager) {
					x509TrustManager = (X509TrustManager) managers[i];
					break;
				}
			}
			if (x509TrustManager != null) {
				return x509TrustManager.getAcceptedIssuers();
			}
		} catch (Exception e) {
			TBSdkLog.e("ANet.CertificationValiditor", "");
		}
		return null;
	}
}
