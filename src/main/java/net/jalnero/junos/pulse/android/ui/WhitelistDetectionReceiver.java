/*
 * Broadcast receiver that reloads the whitelist screen's detections whenever a detection-info
 * broadcast arrives. This is the same action the detections and anti-virus receivers listen for.
 */
package net.jalnero.junos.pulse.android.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class WhitelistDetectionReceiver extends BroadcastReceiver {

	private WhitelistActivity activity;

	WhitelistDetectionReceiver(WhitelistActivity activity) {
		this.activity = activity;
	}

	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals("net.jalnero.junos.pulse.android.DETECTIONINFO")) {
			activity.loadDetections();
		}
	}
}
