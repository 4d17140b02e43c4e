package net.jalnero.junos.pulse.android.ui;

import android.widget.Toast;

/**
 * Runnable that shows a message in a toast and closes the email activity.
 */
final class EmailResultTask implements Runnable {

	private EmailActivity activity;
	private String message;
	
	EmailResultTask(EmailActivity activity, String statusMessage) {
		this.activity = activity;
		this.message = statusMessage;
	}
	
	/**
	 * A toast stays on screen after its activity closes, so the message remains visible after
	 * finish.
	 */
	@Override
	public final void run() {
		Toast.makeText(this.activity,
		this.message, Toast.LENGTH_LONG)
		.show();
		//display message in a toast, then exit the activity
		this.activity.finish();
	}

}
