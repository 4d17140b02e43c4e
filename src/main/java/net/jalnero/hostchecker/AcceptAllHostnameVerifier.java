package net.jalnero.hostchecker;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

/** Hostname verifier that accepts every host name.
 */
final class AcceptAllHostnameVerifier implements HostnameVerifier
{
	private NarServer owner = null;

	/** CTOR
	 * @param owner	The running server object.
	 */
	AcceptAllHostnameVerifier(NarServer owner)
	{
		this.owner = owner;
	}

	/**	"Verify" the given hostname.
	 * @param hostname	The hostname being verified.
	 * @return True indicating we've verified this host.
	 */
	public final boolean verify(String hostname, SSLSession sslSession)
	{
		return true;
	}
}
