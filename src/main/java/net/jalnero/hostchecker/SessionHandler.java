package net.jalnero.hostchecker;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;

import net.jalnero.hostchecker.client.TncClient;

/** One host-check session with the IVE: runs the handshakes over its TncoHttpClient, tells the
 * app the outcome and, after a compliant handshake, watches for the user's login.
 */
public final class SessionHandler
{
	private static final String logPrefix = "SessionHandler: ";
	private final NarServer owner;
	private final String host;
	private final TncoHttpClient http;
	private final long loginTimeoutMinutes;
	private String preauthCookie;
	private boolean sessionActive = false;
	private boolean remedPageVisible = false;
	private LoginTimeoutThread loginTimeout = null;

	/**
	 * @param owner	The running server.
	 * @param host	The IVE host (and port).
	 * @param preauthCookie	The DSPREAUTH cookie of the sign-in.
	 * @param userAgent	The user agent for requests to the IVE.
	 * @param signinCookie	The DSSIGNIN cookie of the sign-in.
	 * @param loginTimeoutMinutes	Minutes the user has to log in after the handshake; 0 for no limit.
	 */
	public SessionHandler(NarServer owner, String host, String preauthCookie, String userAgent,
			String signinCookie, long loginTimeoutMinutes)
	{
		this.owner = owner;
		this.host = host;
		this.preauthCookie = preauthCookie;
		this.loginTimeoutMinutes = loginTimeoutMinutes;
		this.http = new TncoHttpClient(host, preauthCookie, userAgent, signinCookie);
	}

	/** Run a handshake with the IVE (the first one, or again) and write the outcome to the app:
	 * the status (200 when the IVE allows the host), the recommendation, the DSPREAUTH cookie
	 * and a results line (empty).
	 */
	public final void handleTryAgain(OutputStream out) throws IOException
	{
		int status;
		String outcome;
		TncClient tnc = (TncClient) owner.client;
		try {
			if (tnc == null)
				throw new org.b.a.a_2("host checker stopped");
			int recommendation = tnc.handshake(http);
			if (recommendation == org.b.a.a.a_2.ALLOW || recommendation == org.b.a.a.a_2.ISOLATE) {
				status = 200;
				outcome = recommendation == org.b.a.a.a_2.ALLOW ? "allow" : "isolate";
			} else {
				status = 403;
				outcome = recommendation == org.b.a.a.a_2.NO_ACCESS ? "none" : "norecommendation";
			}
		} catch (org.b.a.a_2 e) {
			Util.logException(e);
			int code = tnc == null ? 0 : tnc.getResponseCode();
			status = (code != 0 && code != 200) ? code : 500;
			outcome = "error";
		}
		preauthCookie = http.getPreauthCookie();
		Util.logInfo(logPrefix + "handshake status " + status + " (" + outcome + ")");

		PrintWriter writer = new PrintWriter(out);
		writer.println(status);
		writer.println(outcome);
		writer.println(preauthCookie);
		writer.println("");
		writer.flush();

		if (status == 200 && loginTimeoutMinutes > 0 && loginTimeout == null && !sessionActive) {
			loginTimeout = new LoginTimeoutThread(this, loginTimeoutMinutes);
			loginTimeout.setDaemon(true);
			loginTimeout.start();
		}
	}

	/** Read a new DSPREAUTH cookie value from the next line; the next handshake sends it. */
	public final void handleSetCookie(BufferedReader r) throws IOException
	{
		String line = r.readLine();
		if (line != null) {
			if (line.startsWith("DSPREAUTH="))
				line = line.substring("DSPREAUTH=".length());
			preauthCookie = line.trim();
			http.setPreauthCookie(preauthCookie);
		}
	}

	/** The app shows or hides its remediation page. */
	public final void setRemedPageVisible(boolean visible)
	{
		remedPageVisible = visible;
		Util.logInfo(logPrefix + "remediation page " + (visible ? "shown" : "hidden"));
	}

	/** @return	True once the user is known to have logged in. */
	public final boolean isSessionActive() { return sessionActive; }

	public final String getHost() { return host; }

	public final String getPreauthCookie() { return preauthCookie; }

	/** The IVE reports a user session. */
	public final void onLoginSuccess()
	{
		sessionActive = true;
		Util.logInfo(logPrefix + "user session active");
	}

	/** The user did not log in in time: stop the host checker. */
	public final void stopHostChecker()
	{
		owner.sendStopSignal();
	}

	/** Stop waiting for the user's login. */
	public final void cancelLoginTimeout()
	{
		if (loginTimeout != null) {
			loginTimeout.interrupt();
			loginTimeout = null;
		}
	}
}
