package net.jalnero.hostchecker;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/** Implementation of X509TrustManager that checks certificates with the platform's trust store.
 */
final class TrustAllManager implements X509TrustManager
{
	private NarServer owner = null;
	private final X509TrustManager platform;

	TrustAllManager(NarServer owner) throws GeneralSecurityException {
		this.owner = owner;
		TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		factory.init((KeyStore) null);
		platform = (X509TrustManager) factory.getTrustManagers()[0];
	}

	/**	Checks client certificates with the platform's trust store.
	 */
	public final void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		platform.checkClientTrusted(chain, authType);
	}

	/** Checks server certificates with the platform's trust store.
	 */
	public final void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		platform.checkServerTrusted(chain, authType);
	}

	/** Return the platform's accepted issuers.
	 */
	public final X509Certificate[] getAcceptedIssuers() 
	{
		return platform.getAcceptedIssuers();
	}
}
