package net.jalnero.junos.pulse.android.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import net.jalnero.junos.pulse.android.R;

/**
 * The upsell web page inside the app: extra "upsellUrl" is loaded, extra "headerText" is the
 * header. A window.close() from the page closes the screen (UpsellChromeClient).
 */
public class UpsellWebActivity extends Activity {

	WebView webView;

	@Override
	public void onBackPressed() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inapp_web_view);

		String headerText = getIntent().getStringExtra("headerText");
		TextView header = (TextView) findViewById(R.id.id_title);
		if (header != null && !TextUtils.isEmpty(headerText)) {
			header.setText(headerText);
		}

		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		webView.setWebChromeClient(new UpsellChromeClient(this));

		String url = getIntent().getStringExtra("upsellUrl");
		if (!TextUtils.isEmpty(url)) {
			webView.loadUrl(url);
		}
	}
}
