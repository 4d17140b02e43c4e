/*
 * Runnable that asks the security activity to refresh its timers each time it runs.
 */
package net.jalnero.junos.pulse.android.ui;

final class SecurityRefreshTask implements Runnable {
	private SecurityActivity activity;
	SecurityRefreshTask(SecurityActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		this.activity.refreshTimers();
		
	}
}
