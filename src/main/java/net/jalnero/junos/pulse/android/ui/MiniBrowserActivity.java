/*
 * Small in-app browser that loads the "url" extra into a WebView whose navigation goes through
 * MiniBrowserWebViewClient. Back presses step through the page history before closing the screen.
 * A boolean resource flag controls whether the title-bar icon is shown.
 */
package net.jalnero.junos.pulse.android.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import net.jalnero.junos.pulse.android.R;

public class MiniBrowserActivity extends Activity {

	private WebView webView;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.miniweb);

		// The icon keeps its layout visibility unless the flag is true.
		boolean isSamsung = getResources().getBoolean(R.bool.is_samsung);
		if (isSamsung) {
			ImageView icon = (ImageView) findViewById(R.id.imgIcontitlebar);
			icon.setVisibility(View.VISIBLE);
		}

		TextView textTitle = (TextView) findViewById(R.id.titleLabel);
		textTitle.setText(R.string.datatag_type_web);

		webView = (WebView) findViewById(R.id.mywebview);
		webView.setWebViewClient(new MiniBrowserWebViewClient(this));
		webView.loadUrl(getIntent().getStringExtra("url"));

	}

	@Override
	public void onBackPressed() {
		WebView webView = (WebView) findViewById(R.id.mywebview);
		// Go back in history, or close when there is no previous page
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			finish();
		}
	}
	
	/**
	 * Takes a View, so it can serve as a click handler declared in a layout, and it closes the
	 * browser.
	 */
	public void onTitleBarUpClicked(View view) {
		finish();
	}

}
