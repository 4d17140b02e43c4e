/*
 * These screen broadcasts restart the auto-lock. Unlocking the device clears the stored lock flag
 * and resets the timer. Screen-on resets it only once a stored lock timestamp is more than 30
 * seconds old, and then zeroes that timestamp.
 */
package net.jalnero.junos.pulse.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.jalnero.junos.pulse.android.core.FileLogger;
import net.jalnero.junos.pulse.android.core.LockManager;
import net.jalnero.junos.pulse.android.core.PreferenceStore;

final class ScreenStateReceiver extends BroadcastReceiver {
	private RemoteService service;
	
	ScreenStateReceiver(RemoteService service)
	{
		this.service = service;
	}
	
	@Override
	public final void onReceive(Context context, Intent intent) {
		if (intent != null) 
		{
			if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) 
			{
				FileLogger.debug("Received ACTION_USER_PRESENT");

				// Reset device locked state.
				PreferenceStore.setDmLock(false);

				// Restart autolock
				LockManager.resetAutoLockMs(context);

			} 
			else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) 
			{
				long timestamp = PreferenceStore.getDeviceLockTimestamp();
				// A timestamp of zero means nothing is pending. With a timestamp of 100000,
				// screen-on at 130000 does nothing and at 130001 resets the auto-lock.
				if ((timestamp > 0) && (System.currentTimeMillis() > timestamp + 30000L)) 
				{
					// Reset timestamp, do only once
					PreferenceStore.setDeviceLockTimestamp(0L);
					// Restart autolock
					LockManager.resetAutoLockMs(context);
				}
			}
		}
	}
}
