/*
 * Scan progress callback that turns progress, count and status changes into a code-1 message on
 * the detections screen's update handler. Plain text messages are ignored.
 */
package net.jalnero.junos.pulse.android.ui;

import net.jalnero.junos.pulse.android.aidl.ProgressCallbackStub;

final class DetectionsScanCallback extends ProgressCallbackStub {

	private DetectionsActivity activity;

	DetectionsScanCallback(DetectionsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onProgressChanged(int total, int scanned) {
		// Posting to the handler instead of calling the screen directly makes the reload run on
		// the handler's thread. The scanned and total numbers are not passed along.
		activity.updateHandler.sendMessage(activity.updateHandler.obtainMessage(1));
	}

	@Override
	public final void onMessage(String message) {
	}

	@Override
	public final void onCountChanged(int totalCount, int completedCount) {
		activity.updateHandler.sendMessage(activity.updateHandler.obtainMessage(1));
	}

	@Override
	public final void onStatusChanged(String status) {
		activity.updateHandler.sendMessage(activity.updateHandler.obtainMessage(1));
	}
}
