/*
 * Broadcast receiver that makes PulseNotificationActivity refresh its notifications when the
 * PULSENOTIFICATION action arrives; any other action is ignored.
 */
package net.jalnero.junos.pulse.android.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class PulseNotificationReceiver extends BroadcastReceiver
{
	private PulseNotificationActivity activity;
	
	PulseNotificationReceiver(PulseNotificationActivity pna)
	{
		activity = pna;
	}
	
	@Override
	public final void onReceive(Context context, Intent intent)
	{
		if (intent.getAction().equals("net.jalnero.junos.pulse.android.PULSENOTIFICATION"))
		{
			activity.refreshNotifications();
		}
	}
}
