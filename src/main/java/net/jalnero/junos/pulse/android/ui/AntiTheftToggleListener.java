package net.jalnero.junos.pulse.android.ui;

import android.view.View;

import net.jalnero.junos.pulse.android.core.LockManager;

/**
 * Mode 1 turns the lock on, and any other mode turns the alarm on. Neither is turned off here, and
 * settings are applied after each change.
 */
final class AntiTheftToggleListener implements View.OnClickListener
{
	private AntiTheftActivity activity;
	private int mode;
	
	AntiTheftToggleListener(AntiTheftActivity ata, int pmode)
	{
		activity = ata;
		mode = pmode;
	}
	
	@Override
	public final void onClick(View v)
	{
		if (mode == 1)
		{
			LockManager.setLockEnabled(activity.getApplicationContext(), true);
		}
		else
		{
			LockManager.setAlarmEnabled(activity.getApplicationContext(), true);
		}
		
		LockManager.applySettings(activity.getApplicationContext());
	}
}
