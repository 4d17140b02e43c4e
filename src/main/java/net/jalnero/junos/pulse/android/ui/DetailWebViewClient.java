package net.jalnero.junos.pulse.android.ui;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Links followed from an HTML message load in the message's own web view, so Back returns to it.
 */
final class DetailWebViewClient extends WebViewClient {
	private IAMDetailActivity activity;

	DetailWebViewClient(IAMDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		return true;
	}
}
