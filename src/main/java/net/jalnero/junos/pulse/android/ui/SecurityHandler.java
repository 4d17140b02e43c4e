/*
 * Handler for the security screen that refreshes its antivirus item for every message, whatever
 * the message code.
 */
package net.jalnero.junos.pulse.android.ui;

import android.os.Handler;
import android.os.Message;

final class SecurityHandler extends Handler {
	private SecurityActivity activity;
	
	SecurityHandler(SecurityActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
    	activity.refreshAntiVirusItem();
	}
}
