/*
 * Completes a pending HTTP authentication request from a login dialog: a click on its button sends
 * the typed username and password to the WebView's auth handler and then closes the dialog.
 */
package net.jalnero.junos.pulse.android.ui;

import android.app.AlertDialog;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.widget.EditText;

final class HttpAuthClickListener implements View.OnClickListener {

	private WebPageClient webViewClient;
	private HttpAuthHandler handler;
	private EditText usernameField;
	private EditText passwordField;
	private AlertDialog dialog;
	
	HttpAuthClickListener(
			WebPageClient webViewClient,
			HttpAuthHandler handler,
			EditText usernameField,
			EditText passwordField,
			AlertDialog dialog
			){
	
		this.webViewClient = webViewClient;
		this.handler = handler;
		this.usernameField = usernameField;
		this.passwordField = passwordField;
		this.dialog = dialog;
	}
	
	@Override
	public final void onClick(View v){
		// Both fields are read at click time, so an empty field is passed on as an empty string,
		// not null.
		handler.proceed(
				usernameField.getText().toString(), 
				passwordField.getText().toString()
		);
		dialog.dismiss();
	}
	
}
