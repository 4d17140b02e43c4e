/*
 * Runnable that shows the given message as a long toast and then finishes the web activity.
 */
package net.jalnero.junos.pulse.android.ui;

import android.widget.Toast;

final class WebErrorToastTask implements Runnable {
	
	private WebActivity activity;
	private String message;

	WebErrorToastTask(WebActivity a, String m) {
		activity = a;
		message = m;
	}

	public void run() {
		Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
		activity.finish();
	}
	
}
