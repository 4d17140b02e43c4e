/*
 * When the WebView's HTTP authentication dialog is cancelled, this cancels the pending
 * HttpAuthHandler request and dismisses the dialog it was built with.
 */
package net.jalnero.junos.pulse.android.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.HttpAuthHandler;

final class HttpAuthCancelListener implements DialogInterface.OnCancelListener
{
	private SignInWebViewClient owner;
	private HttpAuthHandler handler;
	private AlertDialog dialog;
	
	HttpAuthCancelListener(SignInWebViewClient swvc, HttpAuthHandler h, AlertDialog d)
	{
		owner = swvc;
		handler = h;
		dialog = d;
	}
	
	@Override
	public void onCancel(DialogInterface dialogInterface)
	{
		handler.cancel();
		dialog.dismiss();
	}
}
