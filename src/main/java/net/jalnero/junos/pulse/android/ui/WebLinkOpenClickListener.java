/*
 * Opens the address bar's text in the web view. Blank text, or text not starting with a letter or
 * digit, is ignored. A missing scheme gets the http prefix, and the application rewrites the URL
 * before it is logged, loaded and registered as a bookmark.
 */
package net.jalnero.junos.pulse.android.ui;

import android.view.View;

import net.jalnero.junos.pulse.android.JunosApplication;
import net.jalnero.junos.pulse.android.R;
import net.jalnero.junos.pulse.android.bookmarks.Bookmark;
import net.jalnero.junos.pulse.android.error.ErrorUtils;

final class WebLinkOpenClickListener implements View.OnClickListener {

	private WebActivity activity;
	
	WebLinkOpenClickListener(WebActivity a) {
		activity = a;
	}

	public void onClick(View v) { 
		String url = activity.addressBar.getText().toString().trim();
		if ((url == null) || (url.length() < 1)) {
			return;
		}
		
		boolean valid = false;
		if ((url != null) && !url.equals("") && (url.matches("^[A-Za-z0-9].*$"))) {
			valid = true;
		}
	
		if (!valid) {
			return;
		} else {	
			// This is a contains test, so text holding either scheme string anywhere is kept as it
			// is. For example, example.com becomes the http string followed by example.com.
			if (!url.contains(activity.getString(R.string.http)) && !url.contains(activity.getString(R.string.https))) {
				//add http in front of url
				url = activity.getString(R.string.http) + url;
			}
			String rewriteUrl = ((JunosApplication)activity.getApplicationContext()).buildLaunchUrl(url);

			ErrorUtils.saveStatus("Link opened: " + rewriteUrl, 
					0, activity, (JunosApplication)activity.getApplicationContext());
			activity.webView.loadUrl(rewriteUrl);
			// The bookmark pairs the trimmed text as typed, without the added prefix, with the
			// rewritten URL.
			Bookmark bookmark = new Bookmark(
					activity.addressBar.getText().toString().trim(), rewriteUrl);
			activity.registerDetection(bookmark);
		}
	}
	
}
