package net.jalnero.junos.pulse.android.ui;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class DetailWebChromeClient extends WebChromeClient {
	private IAMDetailActivity activity;

	DetailWebChromeClient(IAMDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onCloseWindow(WebView window) {
		// A window.close() from the message page closes the message.
		if (window == activity.webView) {
			activity.finish();
		}
	}
}
