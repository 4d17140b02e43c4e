/*
 * Apache HttpClient socket factory for the https scheme that makes TLS sockets from a lazily built
 * context holding the CertificateClient's key managers and the default trust managers. It verifies
 * host names with the browser-compatible verifier in both connectSocket and the layered
 * createSocket.
 */
package net.jalnero.junos.pulse.android.http2;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.SecureRandom;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class TrustAllSocketFactory implements LayeredSocketFactory,
		SocketFactory {

	/**
	 * Its keyManagers field is read on the first socket creation, after the CertificateClient
	 * constructor has set it.
	 */
	private CertificateClient certClient;

	private SSLContext sslContext;

	public TrustAllSocketFactory(CertificateClient certClient) {
		super();
		this.certClient = certClient;
		this.sslContext = null;
	}

	@Override
	public Socket connectSocket(Socket sock, String host, int port,
			InetAddress localAddress, int localPort, HttpParams params)
			throws IOException {
		// The socket from createSocket (a TLS socket with the client's key managers) is connected
		// here, and its host name is checked as createSocket below checks a layered one. On a
		// mismatch the client aborts the connection, which closes the socket.
		Socket socket = (sock != null) ? sock : createSocket();
		if (localAddress != null || localPort > 0) {
			// A local port of 0 lets the system choose one.
			socket.bind(new InetSocketAddress(localAddress, localPort > 0 ? localPort : 0));
		}
		// Timeouts come from the client's params; fetch sets only the 15000 ms socket timeout.
		socket.connect(new InetSocketAddress(host, port), HttpConnectionParams.getConnectionTimeout(params));
		socket.setSoTimeout(HttpConnectionParams.getSoTimeout(params));
		org.apache.http.conn.ssl.SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER
				.verify(host, (SSLSocket) socket);
		return socket;
	}

	@Override
	public Socket createSocket() throws IOException {
		return getSslContext().getSocketFactory().createSocket();
	}

	@Override
	public boolean equals(Object obj) {
		// Any two instances are equal and hashCode agrees, so schemes built with different
		// instances compare as the same.
		if (obj == null) {
			return false;
		}
		return obj.getClass().equals(TrustAllSocketFactory.class);
	}

	@Override
	public int hashCode() {
		return TrustAllSocketFactory.class.hashCode();
	}

	@Override
	public boolean isSecure(Socket socket) {
		// Every socket from this factory counts as secure to the client.
		return true;
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port,
			boolean autoClose) throws IOException {
		// Layers TLS over an already connected socket, such as a tunnel through a proxy.
		Socket sslSocket = getSslContext().getSocketFactory().createSocket(
				socket, host, port, autoClose);
		try {
			org.apache.http.conn.ssl.SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER
					.verify(host, (SSLSocket) sslSocket);
		} catch (IOException e) {
			// Closing before rethrowing frees the socket when the host name check fails.
			sslSocket.close();
			throw e;
		}
		return sslSocket;
	}

	private SSLContext getSslContext() throws IOException {
		if (sslContext == null) {
			sslContext = createSslContext();
		}
		return sslContext;
	}

	private SSLContext createSslContext() throws IOException {

		try {
			SSLContext ctx = SSLContext.getInstance("TLS");
			// Null trust managers select the platform's default trust store, so the server
			// certificate chain is still validated.
			ctx.init(certClient.keyManagers, null, new SecureRandom());
			return ctx;
		} catch (Exception e) {
			// Only the message of the original failure is kept in the IOException.
			throw new IOException(e.getMessage());
		}

	}

}
