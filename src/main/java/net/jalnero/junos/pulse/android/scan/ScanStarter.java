package net.jalnero.junos.pulse.android.scan;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;

import net.jalnero.junos.pulse.android.R;
import net.jalnero.junos.pulse.android.core.FileLogger;
import net.jalnero.junos.pulse.android.http.SoapClient;

/**
 * The profile and definitions update: fetches the full profile (with the virus signatures and
 * malware rules) from the management server on its own thread and applies it through
 * ConfigXmlHandler, which replaces the signature database and the rules. One update runs at a
 * time; the Handler gets message 12 with "error" and "result".
 */
public final class ScanStarter {
	private static final int REQUEST_UPDATE = 12;

	private static Thread thread = null;
	/** Set by stopTask, cleared when the next update starts. */
	private static volatile boolean stopped = false;

	public static synchronized void startTask(final Context context, final Handler handler) {
		if (thread != null)
			return;
		stopped = false;
		thread = new Thread("ScanStarter") {
			@Override
			public void run() {
				update(context.getApplicationContext(), handler);
			}
		};
		thread.start();
	}

	/** Stops the running update; a reply that comes after this is not applied. */
	public static void stopTask() {
		Thread t;
		synchronized (ScanStarter.class) {
			t = thread;
		}
		if (t != null) {
			stopped = true;
			t.interrupt();
		}
	}

	/** The last update was stopped by stopTask. */
	public static boolean isStopped() {
		return stopped;
	}

	public static synchronized boolean isRunning() {
		return thread != null;
	}

	private static void update(Context context, Handler handler) {
		Bundle data;
		try {
			SoapClient.Reply reply = null;
			try {
				reply = SoapClient.call(context, REQUEST_UPDATE, null);
			} catch (IOException e) {
				FileLogger.error("Profile update failed", e);
			}
			if (stopped) {
				data = new Bundle();
				data.putBoolean("error", true);
				data.putString("result", context.getString(R.string.update_settings_cancel_msg));
			} else {
				data = SoapClient.applyProfile(context, reply);
			}
		} finally {
			synchronized (ScanStarter.class) {
				thread = null;
			}
		}
		if (handler != null) {
			Message msg = handler.obtainMessage(REQUEST_UPDATE);
			msg.setData(data);
			handler.sendMessage(msg);
		}
	}
}
