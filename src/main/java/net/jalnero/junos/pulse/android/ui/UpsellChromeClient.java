/*
 * Chrome client for the upsell screen that finishes the activity when its own web view asks to
 * close, and ignores close requests from any other window.
 */
package net.jalnero.junos.pulse.android.ui;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class UpsellChromeClient extends WebChromeClient {
	private UpsellWebActivity activity;

	UpsellChromeClient(UpsellWebActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onCloseWindow(WebView window) {
		if (window == activity.webView) {
			activity.finish();
		}
	}
}
