/*
 * Runnable that closes the intranet tab activity by calling finish when run.
 */
package net.jalnero.junos.pulse.android.ui;

final class FinishIntranetTask implements Runnable {

	private TabIntranetActivity activity;
	
	FinishIntranetTask(TabIntranetActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void run() {
		this.activity.finish();
	}

}
