/*
 * When a connectivity broadcast arrives and the network is up, this receiver restarts a profile
 * update that failed earlier. It needs four things: the profile-update-failed flag, a connected
 * network, a non-null command handler on the service, and more than 900000 ms since the last
 * stored attempt. The attempt time is saved before the task starts, so broadcasts that follow soon
 * after are skipped.
 */
package net.jalnero.junos.pulse.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import net.jalnero.junos.pulse.android.core.DeviceReport;
import net.jalnero.junos.pulse.android.core.FileLogger;
import net.jalnero.junos.pulse.android.core.PreferenceStore;
import net.jalnero.junos.pulse.android.scan.ScanStarter;

final class ConnectivityReceiver extends BroadcastReceiver 
{
	private RemoteService service;
	
	ConnectivityReceiver(RemoteService service)
	{
		this.service = service;
	}
	
	@Override
	public final void onReceive(Context context, Intent intent) 
	{
		if (null != intent && intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) 
		{
			if (PreferenceStore.isProfileUpdateFailed() && DeviceReport.isNetworkConnected(this.service.getApplicationContext())) 
			{
				if (this.service.commandHandler != null)
				{
					long currentTime = System.currentTimeMillis();
					// 900000 ms is fifteen minutes. With a last attempt stored at 1000000, a
					// broadcast at 1900000 is skipped and one at 1900001 starts the update.
					if (currentTime > (PreferenceStore.getProfileUpdateAttemptedTime() + 900000L))
					{
						FileLogger.debug("Internet connection is available. Starting profile update.");
						PreferenceStore.setProfileUpdateAttemptedTime(currentTime);
						
						ScanStarter.startTask(this.service, this.service.commandHandler);
					}
					else
					{
						FileLogger.debug("Not starting profile update as we tried it within the last 10 minutes.");
					}
				}
				else
				{
					FileLogger.debug("Internet connection is available. Not starting profile update as juniperHandler = null.");
				}
			}
		}
	}
}
