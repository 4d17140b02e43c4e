package net.jalnero.junos.pulse.android.core;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.webkit.SslErrorHandler;

/**
 * Event that fires when cancel button is clicked.
 * 
 */
final class CancelClickListener implements View.OnClickListener {
	/** Handle to cancel ssl cert. */
	private SslErrorHandler sslErrorHandler;

	/** Handle ssl error dialog. */
	private SslErrorDialog sslErrorDialog;

	/**
	 * Pass in the context to close when selected.
	 */
	private Context context;

	/**
	 * Setter method for ssl error handler, ssl error dialog, context.
	 * 
	 * @param sslErrorHandler
	 *            ssl error handler.
	 * @param sslErrorDialog
	 *            ssl error dialog.
	 * @param context
	 *            the context to close when selected
	 */
	CancelClickListener(final SslErrorHandler sslErrorHandler,
			final SslErrorDialog sslErrorDialog, final Context context) {
		this.sslErrorHandler = sslErrorHandler;
		this.sslErrorDialog = sslErrorDialog;
		// The context must be an Activity, because onClick casts it before calling finish.
		this.context = context;
	}

	/**
	 * Event that fires when cancel button is clicked.
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public final void onClick(final View view) {
		// The request is refused first, then the dialog closes and the activity finishes. The user
		// cannot continue to the page.
		sslErrorHandler.cancel();
		sslErrorDialog.dismiss();
		((Activity) context).finish();
	}
}
