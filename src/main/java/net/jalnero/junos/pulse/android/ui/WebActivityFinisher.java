/*
 * Runnable that finishes the web activity when it runs.
 */
package net.jalnero.junos.pulse.android.ui;

final class WebActivityFinisher implements Runnable {
	
	private WebActivity activity;

	WebActivityFinisher(WebActivity a) {
		activity = a;
	}

	public void run() {
		activity.finish();
	}
	
}
