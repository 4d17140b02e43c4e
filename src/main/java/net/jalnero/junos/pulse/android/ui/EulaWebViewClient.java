/*
 * Controls navigation inside the EULA web view. File links load in place, links whose scheme
 * starts with http open in an external browser, and every other scheme is blocked.
 */
package net.jalnero.junos.pulse.android.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import net.jalnero.junos.pulse.android.R;

final class EulaWebViewClient extends WebViewClient {
	private EulaActivity activity;

	EulaWebViewClient(EulaActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		boolean consumed;
		// file: URLs get the default handling, so local EULA pages keep loading inside the web
		// view.
		if (url.startsWith("file:")) {
			consumed = super.shouldOverrideUrlLoading(view, url);
		}
		else if (url.startsWith("http")) {
			consumed = true;
			Intent browse = new Intent(Intent.ACTION_VIEW);
			browse.setData(Uri.parse(url));
			try {
			activity.startActivity(browse);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(activity, 
						R.string.browser_not_found,
						Toast.LENGTH_LONG).show();
			}
		}
		else {
			// Returning true for any other scheme stops the web view from loading it at all.
			consumed = true;
		}
		return consumed;
	}
}
