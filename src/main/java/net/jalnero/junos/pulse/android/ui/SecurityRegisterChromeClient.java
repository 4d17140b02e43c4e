/*
 * Ends the security registration activity when its own web view asks to close its window; close
 * requests from any other window are ignored.
 */
package net.jalnero.junos.pulse.android.ui;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class SecurityRegisterChromeClient extends WebChromeClient {

	private SecurityRegisterWebActivity activity;
	
	SecurityRegisterChromeClient(SecurityRegisterWebActivity activity){
		this.activity = activity;
	}
	
	@Override 
    public final void onCloseWindow(WebView window) {
		if(window == activity.webView){
			activity.finish();
		}
	}
}
