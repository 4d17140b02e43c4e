package net.jalnero.junos.pulse.android.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Toast;

import net.jalnero.junos.pulse.android.R;

/**
 * Link text of a message: a click opens the URL in the browser, with a toast if there is none.
 */
final class UrlClickSpan extends ClickableSpan {
	private Context context;
	private String url;

	UrlClickSpan(Context context, String url) {
		this.context = context;
		this.url = url;
	}

	@Override
	public final void onClick(View widget) {
		Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		try {
			context.startActivity(browse);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, R.string.browser_not_found, Toast.LENGTH_LONG).show();
		}
	}
}
