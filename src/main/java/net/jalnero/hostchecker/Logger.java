package net.jalnero.hostchecker;

import android.os.Build;
import android.util.Log;

import javax.net.ssl.HttpsURLConnection;

/** Platform logger of the host checker, installed in Util.logger; also names the platform,
 * its SSL protocol and its termination handler.
 */
public final class Logger
{
	private static final String TAG = "HostChecker";
	private final Stoppable stopHandler;

	/** @param stopHandler	Handler that terminates the host checker on this platform. */
	public Logger(Stoppable stopHandler)
	{
		this.stopHandler = stopHandler;
	}

	public final void logInfo(String message) { Log.i(TAG, message); }

	public final void logWarning(String message) { Log.w(TAG, message); }

	public final void logException(Exception e) { Log.e(TAG, e.toString(), e); }

	/** Log the target of a connection (its headers hold cookies and are not logged). */
	public final void logConnection(HttpsURLConnection cxn)
	{
		Log.i(TAG, "connection to " + cxn.getURL());
	}

	public final String getPlatform() { return "Android " + Build.VERSION.RELEASE; }

	public final String getSslProtocol() { return "TLS"; }

	public final Stoppable getStopHandler() { return stopHandler; }
}
