/*
 * Starts a host check once the service is bound. It creates a messenger pair, builds an Intent
 * holding the parameters, the last URL and the user agent, and sends it as message 1 with the
 * reply messenger attached. Replies then arrive at HostCheckHandler.
 */
package net.jalnero.junos.pulse.android.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.io.IOException;

import net.jalnero.junos.pulse.android.html.HtmlCleanerParser;
import net.jalnero.junos.pulse.android.error.ErrorUtils;
import net.jalnero.junos.pulse.android.core.FileLogger;

import org.htmlcleaner.TagNode;

final class SignInServiceConnection implements ServiceConnection {
	
	private SignInActivity activity;

	SignInServiceConnection(SignInActivity a) {
		this.activity = a;
	}

	public void onServiceConnected(ComponentName name, IBinder service) {
		activity.incomingMessenger = new Messenger(new HostCheckHandler(activity));
		activity.outgoingMessenger = new Messenger(service);
		try {
			Intent intent = new Intent();
			String PARAMS = null;
			// Extract parameters from the input fields of the response HTML
			try {
				HtmlCleanerParser cleaner = new HtmlCleanerParser();
				// The parameters are the value attributes of the input elements in the buffered
				// HTML, joined by semicolons. For example, inputs valued a and b give a;b. Inputs
				// without a value are skipped.
				if (activity.htmlBuffer != null && activity.htmlBuffer.length() > 0) {
					TagNode node = cleaner.clean(activity.htmlBuffer.toString());
					TagNode[] inputs = node.getElementsByName("input", true);
					PARAMS = "";
					for (int index = 0; inputs != null && index < inputs.length; index++) {
						String value = inputs[index].getAttributeByName("value");
						if (value != null) {
							PARAMS = PARAMS.length() > 0 ? PARAMS + ";" + value : value;
						}
					}
					// The buffer is emptied and dropped, so a later connection sends the default
					// parameters unless new HTML has been buffered.
					activity.htmlBuffer.delete(0, activity.htmlBuffer.length());
					activity.htmlBuffer = null;
					intent.putExtra("PARAMS", PARAMS);
				} else {
					// When there is no buffered HTML, or parsing throws, fixed default parameters
					// are sent instead.
					intent.putExtra("PARAMS", "interval=10;process_timeout=20");
				}
			} catch (IOException e) {
				intent.putExtra("PARAMS", "interval=10;process_timeout=20");
			}
			intent.putExtra("URL", activity.lastUrl);
			intent.putExtra("User-Agent", activity.getAppState().getUserAgentValue());
			Message msg = Message.obtain(null, 1, intent);
			msg.replyTo = activity.incomingMessenger;
			activity.outgoingMessenger.send(msg);

			ErrorUtils.saveStatus("HostCheck Started", 0, activity, activity.getAppState());
			FileLogger.debug("onServiceConnected sent MSG_REGISTER_CLIENT");
		} catch (RemoteException e) {
			ErrorUtils.saveStatus("Exception in sending MSG_REGISTER_CLIENT to HCService", 
					0, activity, activity.getAppState());
			// If the request cannot be sent, the host check is skipped and the last URL is loaded
			// directly.
			activity.webView.loadUrl(activity.lastUrl);
		}
		activity.checkPending = false;
		
	}

	public void onServiceDisconnected(ComponentName name) {
		activity.outgoingMessenger = null;
		activity.incomingMessenger = null;
	}

}
