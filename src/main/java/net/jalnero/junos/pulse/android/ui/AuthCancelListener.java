/*
 * Handles cancelling of the HTTP authentication dialog. The pending request is answered with a
 * cancel, so the web view stops waiting for credentials, and then the dialog is closed.
 */
package net.jalnero.junos.pulse.android.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.HttpAuthHandler;

final class AuthCancelListener implements DialogInterface.OnCancelListener {

	private EmailWebViewClient owner;
	private HttpAuthHandler handler;
	private AlertDialog dialog;
	
	AuthCancelListener(EmailWebViewClient owner, 
	                  HttpAuthHandler handler,
	                  AlertDialog dialog) {
		this.owner = owner;
		this.handler = handler;
		this.dialog = dialog;
	}
	
	@Override
	public final void onCancel(DialogInterface diface) {
        handler.cancel();
        dialog.dismiss();
		
	}

}
