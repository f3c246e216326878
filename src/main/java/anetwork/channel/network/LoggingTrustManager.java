/*
 * Wraps the platform's default X509 trust manager, logging each call before delegating to it. If
 * no platform manager could be loaded, certificate checks fail with CertificateException and
 * getAcceptedIssuers returns an empty array.
 */
package anetwork.channel.network;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import mtopsdk.common.util.TBSdkLog;

final class LoggingTrustManager implements X509TrustManager {
	// Platform trust manager that does the actual certificate checks
	private final X509TrustManager platformTrustManager = loadPlatformTrustManager();

	/**
	 * Initialising the factory with a null KeyStore selects the system default trust store, and
	 * the first X509TrustManager it offers is used. Returns null when the factory fails or offers
	 * no X509 manager; the check methods test for that.
	 */
	private static X509TrustManager loadPlatformTrustManager() {
		try {
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			factory.init((KeyStore) null);
			for (TrustManager manager : factory.getTrustManagers()) {
				if (manager instanceof X509TrustManager) {
					return (X509TrustManager) manager;
				}
			}
		} catch (GeneralSecurityException e) {
			TBSdkLog.e("ANet.ConnectionHelper", "default trust manager unavailable.", e);
		}
		return null;
	}

	@Override
	public final void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		TBSdkLog.i("ANet.ConnectionHelper", "[checkClientTrusted]");
		// Empty or missing input is rejected with an unchecked exception before the platform
		// manager is consulted.
		if (chain == null || chain.length == 0 || authType == null || authType.length() == 0) {
			throw new IllegalArgumentException("empty certificate chain or auth type");
		}
		if (platformTrustManager == null) {
			throw new CertificateException("no trust manager available");
		}
		platformTrustManager.checkClientTrusted(chain, authType);
	}

	@Override
	public final void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		TBSdkLog.i("ANet.ConnectionHelper", "[checkServerTrusted]");
		// Same input rule as for client chains: a null or empty chain or auth type stops here.
		if (chain == null || chain.length == 0 || authType == null || authType.length() == 0) {
			throw new IllegalArgumentException("empty certificate chain or auth type");
		}
		if (platformTrustManager == null) {
			throw new CertificateException("no trust manager available");
		}
		platformTrustManager.checkServerTrusted(chain, authType);
	}

	@Override
	public final X509Certificate[] getAcceptedIssuers() {
		TBSdkLog.i("ANet.ConnectionHelper", "[getAcceptedIssuers]");
		if (platformTrustManager != null) {
			return platformTrustManager.getAcceptedIssuers();
		}
		// An empty array, not null, is returned when there is no platform manager.
		return new X509Certificate[0];
	}
}
