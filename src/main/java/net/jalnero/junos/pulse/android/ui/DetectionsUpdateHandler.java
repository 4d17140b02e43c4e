/*
 * Handler that reloads a detections screen's list for every message, whatever its code or payload.
 */
package net.jalnero.junos.pulse.android.ui;

import android.os.Handler;
import android.os.Message;

final class DetectionsUpdateHandler extends Handler {

	private DetectionsActivity activity;

	DetectionsUpdateHandler(DetectionsActivity activity) {
		this.activity = activity;
	}

	public final void handleMessage(Message message) {
		activity.loadDetections();
	}
}
