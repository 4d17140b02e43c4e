/*
 * Timer task that opens the launch screen and finishes the splash activity, so going back does not
 * return to the splash.
 */
package net.jalnero.junos.pulse.android.ui;

import android.content.Intent;

import java.util.TimerTask;

final class SplashTimerTask extends TimerTask {

	private SplashScreenActivity activity;

	SplashTimerTask(SplashScreenActivity a) {
		activity = a;
	}

	@Override
	public void run() {
		Intent launch = new Intent(activity, LaunchActivity.class);
		activity.startActivity(launch);
		activity.finish();
	}

}
