package net.jalnero.junos.pulse.android.ui;

/**
 * Wraps the code update so the handler can run it on the UI thread.
 */
final class CodeRefreshRunnable implements Runnable {

	private RSASecurIDActivity activity;

	CodeRefreshRunnable(RSASecurIDActivity activity) {
		this.activity = activity;
	}

	public final void run() {
		activity.updateCode();
	}
}
