package net.jalnero.hostchecker;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/** Implementation of X509TrustManager that allows all certificates.
 */
final class TrustAllManager implements X509TrustManager
{
	private NarServer owner = null;

	TrustAllManager(NarServer owner) { this.owner = owner; }

	/**	Accepts all client certificates.
	 */
	public final void checkClientTrusted(X509Certificate[] chain, String authType) { }

	/** Accepts all server certificates.
	 */
	public final void checkServerTrusted(X509Certificate[] chain, String authType) { }

	/** Return null.
	 */
	public final X509Certificate[] getAcceptedIssuers() 
	{
		return null;
	}
}
