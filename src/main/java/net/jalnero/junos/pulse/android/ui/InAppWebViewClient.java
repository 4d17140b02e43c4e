package net.jalnero.junos.pulse.android.ui;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps the links followed from the page inside the in-app web screen.
 */
final class InAppWebViewClient extends WebViewClient {
	private InAppWebActivity activity;

	InAppWebViewClient(InAppWebActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		return true;
	}
}
