/*
 * Runnable that tells a detections screen to update its countdown texts each time it is run.
 */
package net.jalnero.junos.pulse.android.ui;

final class DetectionsFinishRunnable implements Runnable {

	private DetectionsActivity activity;

	DetectionsFinishRunnable(DetectionsActivity activity) {
		this.activity = activity;
	}

	public final void run() {
		activity.updateCountdownTexts();
	}
}
