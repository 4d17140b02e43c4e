/*
 * Broadcast receiver that reloads a detections screen's list whenever a detection-info broadcast
 * arrives. Any other action is ignored, and the screen it was built with is called directly.
 */
package net.jalnero.junos.pulse.android.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class DetectionsInfoReceiver extends BroadcastReceiver {

	private DetectionsActivity activity;

	DetectionsInfoReceiver(DetectionsActivity activity) {
		this.activity = activity;
	}

	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals("net.jalnero.junos.pulse.android.DETECTIONINFO"))
			activity.loadDetections();
	}
}
