package net.jalnero.junos.pulse.android.core;

import android.view.View;
import android.webkit.SslErrorHandler;

/**
 * Event that fires when proceed button is clicked.
 * 
 */
final class ProceedClickListener implements View.OnClickListener {

	/**
	 * Handle to proceed ssl cert.
	 */
	private SslErrorHandler sslErrorHandler;

	/**
	 * Handle ssl error dialog.
	 */
	private SslErrorDialog sslErrorDialog;

	/**
	 * Setter method for ssl error handler.
	 * 
	 * @param sslErrorHandler
	 *            ssl error handler
	 * @param sslErrorDialog
	 *            ssl error dialog.
	 */
	ProceedClickListener(final SslErrorHandler sslErrorHandler,
			final SslErrorDialog sslErrorDialog) {
		this.sslErrorHandler = sslErrorHandler;
		this.sslErrorDialog = sslErrorDialog;

	}

	/**
	 * Event that fires when proceed button is clicked.
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public final void onClick(final View view) {
		// Loads the page despite the SSL error, then closes the dialog. Both the handler and the
		// dialog come from the constructor and must be non-null.
		sslErrorHandler.proceed();
		sslErrorDialog.dismiss();
	}
}
