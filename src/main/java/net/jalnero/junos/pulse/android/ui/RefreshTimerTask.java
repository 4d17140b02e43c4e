package net.jalnero.junos.pulse.android.ui;

import java.util.TimerTask;

/**
 * run() executes on the Timer thread, so the code refresh is posted to the activity's handler.
 */
final class RefreshTimerTask extends TimerTask {
	private RSASecurIDActivity activity;

	RefreshTimerTask(RSASecurIDActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.handler.post(activity.refreshRunnable);
	}

}
