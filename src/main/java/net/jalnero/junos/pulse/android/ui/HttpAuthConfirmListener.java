/*
 * Click handler for the confirm button of an HTTP authentication dialog. It passes the typed
 * username and password to the pending auth handler, then dismisses the dialog.
 */
package net.jalnero.junos.pulse.android.ui;

import android.app.AlertDialog;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.widget.EditText;

final class HttpAuthConfirmListener implements View.OnClickListener {
	private EmailWebViewClient owner;
	private HttpAuthHandler handler;
	private EditText username;
	private EditText password;
	private AlertDialog dialog;
	
	HttpAuthConfirmListener(EmailWebViewClient owner, 
			HttpAuthHandler handler, EditText username, 
			EditText password, AlertDialog dialog) {
		this.owner = owner;
		this.handler = handler;
		this.username = username;
		this.password = password;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		// The fields are read at click time, so the latest text is sent; empty fields go through
		// as empty strings rather than cancelling the request.
		handler.proceed(username.getText().toString(), 
				password.getText().toString());
		dialog.dismiss();
	}
}
