/*
 * Opens the system file picker when a page asks to upload a file. The shorter openFileChooser
 * overloads pass empty strings down to the three-argument one, which parks the WebView's callback
 * on the activity and starts a chooser that accepts any openable content.
 */
package net.jalnero.junos.pulse.android.ui;

import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import net.jalnero.junos.pulse.android.core.FileLogger;

class PulseChromeClient extends WebChromeClient {

	final WebActivity webActivity;
	
	PulseChromeClient(WebActivity webActivity){
		this.webActivity = webActivity;
	}
	
	public void openFileChooser(ValueCallback<Uri> uploadMsg) {
		openFileChooser(uploadMsg, "");
	}

	// For Android 3.0+
	public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
		FileLogger.debug("calling openFileChooser for 3.0+");
		openFileChooser(uploadMsg, acceptType, "");
	}

	// For Android 4.1+
	public void openFileChooser( ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
		FileLogger.debug("calling openFileChooser for 4.1+");
		webActivity.uploadCallback = uploadMsg;
		Intent i = new Intent(Intent.ACTION_GET_CONTENT); 
		i.addCategory(Intent.CATEGORY_OPENABLE); 
		i.setType("*/*");
		// Request code 1 is what WebActivity.onActivityResult checks before it hands the picked
		// Uri to the parked callback.
		webActivity.startActivityForResult(
				Intent.createChooser(i,"File Chooser"), 1
				);
	}
	
}
