/*
 * On every non-null intent, this receiver works out again whether notification 11 should show. It
 * is added only when virusguard is enabled, a periodic scan is due and power is not connected.
 */
package net.jalnero.junos.pulse.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.jalnero.junos.pulse.android.core.DeviceReport;
import net.jalnero.junos.pulse.android.core.FileLogger;
import net.jalnero.junos.pulse.android.core.PreferenceStore;
import net.jalnero.junos.pulse.android.core.PulseNotifications;

final class TimeChangeReceiver extends BroadcastReceiver 
{
	private RemoteService service;
	
	TimeChangeReceiver(RemoteService service)
	{
		this.service = service;
	}
	
	@Override
	public final void onReceive(Context context, Intent intent) 
	{
		if (null != intent) 
		{
			FileLogger.debug("Timechange intent called.");

			boolean isAlarmActive = false;
			if (PreferenceStore.isVirusguardEnabled())
			{
				isAlarmActive = DeviceReport.isPeriodicScanDue();
			}

			// When a scan is due and power is connected, only a log line is written, so
			// notification 11 keeps whatever state it had. When no scan is due, the notification
			// is removed.
			if (isAlarmActive && DeviceReport.isPowerConnected(service.getApplicationContext())) 
			{
				FileLogger.debug("Timechanged Battery connected");
			} 
			else if (isAlarmActive) 
			{
				PulseNotifications.addNotification(service.getApplicationContext(), 11, 0);
			}
			else
			{
				PulseNotifications.removeNotification(service.getApplicationContext(), 11);
			}
		}
	}
}
