/*
 * Broadcast receiver for the lock screen. Screen-off turns off the lock flag and stops polling.
 * Screen-on turns it back on and restarts polling when a lock is due. An unlock action closes the
 * screen only when its key matches the stored unlock key.
 */
package net.jalnero.junos.pulse.android.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.jalnero.junos.pulse.android.core.PreferenceStore;

final class LockScreenReceiver extends BroadcastReceiver {
	private LockScreen screen;
	LockScreenReceiver(LockScreen screen) {
		super();
		this.screen = screen;
	}

	@Override
	public final void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if(action.equals("android.intent.action.SCREEN_OFF"))
		{
			LockScreen.lockEnabled = false;
			screen.stopPolling();
		}
		else if (action.equals("android.intent.action.SCREEN_ON"))
		{
			LockScreen.lockEnabled = true;
			if(LockScreen.shouldLock())
			{
				screen.startPolling();
			}
		}
		else if(action.equals("net.jalnero.junos.pulse.android.ui.LockScreen.ACTION_UNLOCK"))
		{
			// A missing extras bundle or unlockKey entry throws NullPointerException, which is
			// caught, so such an unlock broadcast is ignored.
			try{
				String unlockKey = intent.getExtras().getString("unlockKey");
				if(unlockKey.equals(PreferenceStore.getUnlockKey()))
				{
					screen.stopPolling();
					screen.finish();
				}
			}
			catch(NullPointerException e)
			{}
		}
	}
}
