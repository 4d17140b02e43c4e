package net.jalnero.junos.pulse.android.ui;

import java.util.TimerTask;

/**
 * run() executes on the Timer thread, so the statistics views are updated on the UI thread.
 */
final class StatsTimerTask extends TimerTask {
	private RubySettingsActivity activity;

	StatsTimerTask(RubySettingsActivity parent) {
		super();
		this.activity = parent;
	}

	@Override
	public final void run() {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				activity.updateStats();
			}
		});
	}

}
