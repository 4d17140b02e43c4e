/*
 * OK button handler of the HTTP authentication dialog. It hands the typed username and password to
 * the pending HttpAuthHandler so the WebView can continue the request, then dismisses the dialog.
 */
package net.jalnero.junos.pulse.android.ui;

import android.app.AlertDialog;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.widget.EditText;

final class HttpAuthOkListener implements View.OnClickListener
{
	private SignInWebViewClient owner;
	private HttpAuthHandler handler;
	private EditText usernameField;
	private EditText passwordField;
	private AlertDialog dialog;
	
	HttpAuthOkListener(SignInWebViewClient swvc, HttpAuthHandler h, EditText uname,
		EditText p, AlertDialog d)
	{
		owner = swvc;
		handler = h;
		usernameField = uname;
		passwordField = p;
		dialog = d;
	}
	
    @Override
    public void onClick(View v)
    {
    	// Both fields are read as strings when the button is clicked, so empty fields pass empty
    	// credentials.
    	handler.proceed(usernameField.getText().toString(), passwordField.getText().toString());
    	dialog.dismiss();
    }
}
