package net.jalnero.junos.pulse.android.ui;

import android.content.DialogInterface;

/**
 * Canceling the Web page load dialog stops loading and clears the
 * web view's cache.
 *
 */
final class WebCancelListener implements DialogInterface.OnCancelListener {
	
	private WebActivity activity;

	WebCancelListener(WebActivity a) {
		activity = a;
	}

	public void onCancel(DialogInterface dialog) {
		activity.webView.stopLoading();
		activity.webView.clearCache(true);
	}

}
