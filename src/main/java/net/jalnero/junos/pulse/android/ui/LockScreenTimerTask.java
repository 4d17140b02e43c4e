/*
 * Timer task that keeps the lock screen in front while a lock is due. It reads the class of the
 * top running activity. It restarts polling if that activity is the emergency dialer or in-call
 * screen, and otherwise relaunches the lock screen with its own intent.
 */
package net.jalnero.junos.pulse.android.ui;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import java.util.TimerTask;

import net.jalnero.junos.pulse.android.core.FileLogger;

final class LockScreenTimerTask extends TimerTask {
	private LockScreen screen;
	LockScreenTimerTask(LockScreen screen) {
		super();
		this.screen = screen;
	}

	@Override
	public final void run() {
		if(LockScreen.shouldLock())
		{
			ActivityManager am = (ActivityManager)screen.getSystemService(Context.ACTIVITY_SERVICE);
			ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
			String topActivity = cn.getClassName();
			if(topActivity.equals("com.android.phone.EmergencyDialer") ||
					topActivity.equals("com.android.phone.InCallScreen"))
			{
				// The lock screen is not brought forward over emergency or call screens; polling
				// starts again so the check is repeated.
				screen.startPolling();
			}
			else
			{
				FileLogger.debug(topActivity);
				screen.startActivity(screen.getIntent());
			}
		}
	}
}
