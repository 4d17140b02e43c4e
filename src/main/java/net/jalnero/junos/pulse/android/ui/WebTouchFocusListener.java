package net.jalnero.junos.pulse.android.ui;

import android.view.MotionEvent;
import android.view.View;

/**
 * Gives the embedded web view focus when it is touched.
 *
 */
final class WebTouchFocusListener implements View.OnTouchListener {

	private WebActivity activity;
	
	WebTouchFocusListener(WebActivity a) {
		activity = a;
	}

	public boolean onTouch(View v, MotionEvent event) {
		if (!activity.webView.hasFocus()) {
			activity.webView.requestFocus();
		}
		return false;
	}
	
}
