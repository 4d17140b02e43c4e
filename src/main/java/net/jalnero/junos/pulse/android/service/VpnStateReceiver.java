/*
 * This receiver listens for the action named by string resource s15 and reads the STATE extra.
 * Only the connected state does anything beyond logging: it removes notification 2.
 */
package net.jalnero.junos.pulse.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.jalnero.junos.pulse.android.R;
import net.jalnero.junos.pulse.android.core.FileLogger;
import net.jalnero.junos.pulse.android.core.PulseNotifications;

final class VpnStateReceiver extends BroadcastReceiver {
	private RemoteService service;
	
	VpnStateReceiver(RemoteService service)
	{
		this.service = service;
	}
	
	@Override
	public final void onReceive(Context context, Intent intent) {
		// The action and each state are compared against string resources rather than constants,
		// so editing those resources changes what matches.
		if (null == intent || !intent.getAction().equals(this.service.getApplicationContext().getString(R.string.s15)))
		{
			return;
		}

		String state = intent.getStringExtra("STATE");
		if (state.equals(this.service.getApplicationContext().getString(R.string.vpnConnected))) 
		{
			FileLogger.debug("Received vpnstate=" + state);
			PulseNotifications.removeNotification(this.service.getApplicationContext(), 2);
		} 
		else if (state.equals(this.service.getApplicationContext().getString(R.string.vpnConnecting))) 
		{
			FileLogger.debug("Received vpnstate=" + state);
		} 
		else if (state.equals(this.service.getApplicationContext().getString(R.string.vpnDisconnected))) 
		{
			FileLogger.debug("Received vpnstate=" + state);
		} 
		else 
		{
			FileLogger.debug("Received other vpnstate=" + state);
		}
	}
}
