package net.jalnero.junos.pulse.android.download;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.jalnero.junos.pulse.android.core.FileLogger;
import net.jalnero.junos.pulse.android.core.PreferenceStore;
import net.jalnero.junos.pulse.android.http.SoapClient;

/**
 * The application's own update: asks the management server for the current version (message 37
 * with "faultcode", 501 meaning up to date, "error" and "canceled") and downloads the new APK into
 * the app's files as AppUpdate.apk (message 38 with "result" and "canceled"). One check and one
 * download run at a time, each on its own thread.
 */
public final class AppUpdateManager {
	private static final int REQUEST_CHECK = 37;
	private static final int REQUEST_DOWNLOAD = 38;
	/** Fault code of the version check when the installed version is the current one. */
	private static final int FAULT_UP_TO_DATE = 501;
	static final String APK_FILE = "AppUpdate.apk";
	private static final int TIMEOUT_MS = 30000;
	private static final int BUFFER_SIZE = 8192;

	private static Thread checkThread = null;
	private static Thread downloadThread = null;
	private static volatile boolean checkCanceled = false;
	private static volatile boolean downloadCanceled = false;

	public static synchronized void startUpdateCheck(final Context context, final Handler handler) {
		if (checkThread != null)
			return;
		checkCanceled = false;
		checkThread = new Thread("AppUpdateCheck") {
			@Override
			public void run() {
				Bundle data;
				try {
					data = check(context.getApplicationContext());
				} finally {
					synchronized (AppUpdateManager.class) {
						checkThread = null;
					}
				}
				post(handler, REQUEST_CHECK, data);
			}
		};
		checkThread.start();
	}

	public static synchronized void startDownload(final Context context, final Handler handler,
			final String url) {
		if (downloadThread != null)
			return;
		downloadCanceled = false;
		downloadThread = new Thread("AppUpdateDownload") {
			@Override
			public void run() {
				Bundle data;
				try {
					data = download(context.getApplicationContext(), url);
				} finally {
					synchronized (AppUpdateManager.class) {
						downloadThread = null;
					}
				}
				post(handler, REQUEST_DOWNLOAD, data);
			}
		};
		downloadThread.start();
	}

	public static synchronized boolean isChecking() {
		return checkThread != null;
	}

	public static synchronized boolean isDownloading() {
		return downloadThread != null;
	}

	public static synchronized void cancelCheck() {
		if (checkThread != null)
			checkCanceled = true;
	}

	public static synchronized void cancelDownload() {
		if (downloadThread != null)
			downloadCanceled = true;
	}

	private static Bundle check(Context context) {
		Bundle data = new Bundle();
		SoapClient.Reply reply = null;
		try {
			reply = SoapClient.call(context, REQUEST_CHECK, null);
		} catch (IOException e) {
			FileLogger.error("Application update check failed", e);
		}
		if (checkCanceled) {
			data.putBoolean("canceled", true);
		} else if (reply == null) {
			data.putBoolean("error", true);
		} else if (reply.fault) {
			data.putBoolean("error", true);
			data.putInt("faultcode", reply.faultCode);
			if (reply.faultCode == FAULT_UP_TO_DATE)
				PreferenceStore.setAppUpdateUrl(null);
		} else {
			String url = reply.getElement("url");
			if (TextUtils.isEmpty(url)) {
				data.putBoolean("error", true);
			} else {
				PreferenceStore.setAppUpdateUrl(url);
				PreferenceStore.setAppUpdateVersion(reply.getElement("version"));
				data.putBoolean("error", false);
			}
		}
		return data;
	}

	private static Bundle download(Context context, String url) {
		Bundle data = new Bundle();
		boolean done = false;
		if (!TextUtils.isEmpty(url)) {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				try {
					conn.setConnectTimeout(TIMEOUT_MS);
					conn.setReadTimeout(TIMEOUT_MS);
					if (conn.getResponseCode() == 200) {
						InputStream in = conn.getInputStream();
						try {
							OutputStream out = context.openFileOutput(APK_FILE, Context.MODE_PRIVATE);
							try {
								byte[] buffer = new byte[BUFFER_SIZE];
								int n;
								while (!downloadCanceled && (n = in.read(buffer)) >= 0)
									out.write(buffer, 0, n);
							} finally {
								out.close();
							}
						} finally {
							in.close();
						}
						done = !downloadCanceled;
					} else {
						FileLogger.error("Application download answered " + conn.getResponseCode());
					}
				} finally {
					conn.disconnect();
				}
			} catch (IOException e) {
				FileLogger.error("Application download failed", e);
			}
		}
		if (!done)
			context.deleteFile(APK_FILE);
		data.putBoolean("canceled", downloadCanceled);
		data.putBoolean("result", done);
		return data;
	}

	private static void post(Handler handler, int what, Bundle data) {
		if (handler != null) {
			Message msg = handler.obtainMessage(what);
			msg.setData(data);
			handler.sendMessage(msg);
		}
	}
}
