/*
 * Timer task that asks the launch activity to move on to its next screen when it fires; it runs on
 * the timer's thread.
 */
package net.jalnero.junos.pulse.android.ui;

import java.util.TimerTask;

final class LaunchTimerTask extends TimerTask {
	private LaunchActivity activity;

	LaunchTimerTask(LaunchActivity parent) {
		super();
		this.activity = parent;
	}

	@Override
	public final void run() {
		activity.proceedToNextScreen();
	}

}
