/*
 * Cancel listener for a page HTTP authentication dialog. When the dialog is cancelled, it cancels
 * the pending auth request and dismisses the dialog it was given at construction.
 */
package net.jalnero.junos.pulse.android.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.HttpAuthHandler;

final class PageAuthCancelListener implements DialogInterface.OnCancelListener {
	private WebPageClient owner;
	private HttpAuthHandler handler;
	private AlertDialog dialog;
	
	PageAuthCancelListener(WebPageClient owner, HttpAuthHandler handler, AlertDialog dialog) {
		this.owner = owner;
		this.handler = handler;
		this.dialog = dialog;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		handler.cancel();
		this.dialog.dismiss();
	}
}
