/*
 * Runnable that asks the activity held by an update-check callback to refresh its UI.
 */
package net.jalnero.junos.pulse.android.ui;

final class CallbackRunnable implements Runnable {

	private UpdateCheckCallback target;

	CallbackRunnable(UpdateCheckCallback target) {
		this.target = target;
	}

	public final void run() {
		target.activity.refreshUi();
	}
}
