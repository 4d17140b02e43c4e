package net.jalnero.junos.pulse.android.ui;

/**
 * Loads the stored tokens, then asks for the PIN until one has been given.
 */
final class DelayedLoadRunnable implements Runnable {

	private RSASecurIDActivity activity;

	DelayedLoadRunnable(RSASecurIDActivity activity) {
		this.activity = activity;
	}

	public final void run() {
		activity.loadTokens();
		if (!activity.authenticated) {
			activity.showPinDialog();
		}
	}
}
