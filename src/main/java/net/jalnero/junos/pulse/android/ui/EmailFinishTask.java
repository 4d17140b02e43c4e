package net.jalnero.junos.pulse.android.ui;

/**
 * Runnable that closes the email activity.
 */

final class EmailFinishTask implements Runnable {

	private EmailActivity activity;
	
	EmailFinishTask(EmailActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * Wraps finish as a Runnable so closing can be queued.
	 */
	@Override
	public final void run() {
		this.activity.finish();
	}

}
