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
			if (ExplicitIntentActivity.getPulseApp(activity).getVpnManager().isConnected()) {
				// Ready: handle the intent now.
				activity.pollTimer.cancel();
				ExplicitIntentActivity.handleIntent(activity, activity.getIntent());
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
