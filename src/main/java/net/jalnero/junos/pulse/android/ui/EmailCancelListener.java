package net.jalnero.junos.pulse.android.ui;

import android.content.DialogInterface;

/**
 * On cancel listener for email. Stop email load in case user wants to back off
 */
final class EmailCancelListener implements DialogInterface.OnCancelListener {

	private EmailActivity activity;
	
	EmailCancelListener(EmailActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onCancel(DialogInterface diface) {
		
		// Only the web view load is stopped; the activity stays open after the dialog is
		// cancelled.
		this.activity.emailWebView.stopLoading();
		
	}

}
