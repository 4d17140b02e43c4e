/*
 * Timer task that polls whether the VPN manager is bound. Once bound, it cancels the poll timer
 * and handles the activity's intent. After five unbound runs, the sixth cancels the timer, sets
 * result code 4 and finishes the activity.
 */
package net.jalnero.junos.pulse.android.ui;

import java.util.TimerTask;

final class ExplicitIntentTimeoutTask extends TimerTask {

	private ExplicitIntentActivity activity;
	// Checks left before giving up
	private int remainingChecks = 5;

	ExplicitIntentTimeoutTask(ExplicitIntentActivity a) {
		activity = a;
	}

	@Override
	public void run() {
		if (remainingChecks > 0) {
			if (activity.getPulseApp().getVpnManager().isBound()) {
				// Ready: handle the intent now.
				activity.pollTimer.cancel();
				activity.handleIntent(activity.getIntent());
			} else {
				remainingChecks--;
			}
		} else {
			// Give up
			activity.pollTimer.cancel();
			activity.setResult(4, null);
			activity.finish();
		}
	}

}
