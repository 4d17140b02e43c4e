/*
 * Runnable that tells a detections screen to update its countdown button each time it is run.
 */
package net.jalnero.junos.pulse.android.ui;

final class DetectionsRefreshRunnable implements Runnable {

	private DetectionsActivity activity;

	DetectionsRefreshRunnable(DetectionsActivity activity) {
		this.activity = activity;
	}

	public final void run() {
		activity.updateCountdownButton();
	}
}
