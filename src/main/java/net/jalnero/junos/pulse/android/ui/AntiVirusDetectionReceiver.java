/*
 * Broadcast receiver that refreshes an anti-virus screen when a detection-info broadcast arrives.
 * It passes the summed detection count to the screen and then asks it to refresh its whitelist
 * count.
 */
package net.jalnero.junos.pulse.android.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class AntiVirusDetectionReceiver extends BroadcastReceiver {

	private AntiVirusActivity activity;

	AntiVirusDetectionReceiver(AntiVirusActivity activity) {
		this.activity = activity;
	}

	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if (action.equals("net.jalnero.junos.pulse.android.DETECTIONINFO")) {
			int malwareCount = intent.getIntExtra("Malware", 0);
			int suspiciousCount = intent.getIntExtra("Suspicious", 0);
			int prohibitedCount = intent.getIntExtra("Prohibited", 0);
			int virusCount = intent.getIntExtra("Virus", 0);

			// Missing extras count as 0, so a broadcast carrying only Virus=3 and Malware=2 gives
			// a total of 5.
			activity.updateDetectionsCount(malwareCount + suspiciousCount + prohibitedCount + virusCount);
			activity.updateWhitelistCount();
		}
	}
}
