package net.jalnero.hostchecker.client;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;

import net.jalnero.hostchecker.TncoHttpClient;

/** The host checker's TNC client: the engine's handshake, carried to the IVE over tnchcupdate.cgi.
 */
public final class TncClient extends org.b.a.a.a_2
{
	private TncoHttpClient http = null; // Transport of the running handshake.
	private int responseCode = 0; // HTTP code of the last update.

	public TncClient() { }

	/** Run one handshake over the given IVE connection.
	 * @return	The recommendation of the IVE (org.b.a.a.a_2.ALLOW ...).
	 */
	public final synchronized int handshake(TncoHttpClient http) throws org.b.a.a_2
	{
		this.http = http;
		this.responseCode = 0;
		try {
			return b();
		} finally {
			this.http = null;
		}
	}

	/** @return	The HTTP code of the last update sent to the IVE, 0 if none was answered. */
	public final int getResponseCode()
	{
		return responseCode;
	}

	@Override
	protected final byte[] a(byte[] batch, boolean first) throws org.b.a.a_2
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			responseCode = http.sendUpdate(batch, out, first);
		} catch (Exception e) {
			throw new org.b.a.a_2("update to IVE failed: " + e);
		}
		if (responseCode != HttpURLConnection.HTTP_OK)
			throw new org.b.a.a_2("IVE answered the update with " + responseCode);
		return out.toByteArray();
	}
}
