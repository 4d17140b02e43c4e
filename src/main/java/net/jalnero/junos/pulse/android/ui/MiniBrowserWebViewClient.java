package net.jalnero.junos.pulse.android.ui;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps the links followed from the page inside the mini browser.
 */
final class MiniBrowserWebViewClient extends WebViewClient {

	private MiniBrowserActivity activity;

	MiniBrowserWebViewClient(MiniBrowserActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		return true;
	}
}
