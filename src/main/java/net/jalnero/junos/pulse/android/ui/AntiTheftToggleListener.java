package net.jalnero.junos.pulse.android.ui;

import android.view.View;

import net.jalnero.junos.pulse.android.core.LockManager;

/**
 * Mode 1 (passcode not compliant) prompts the user to set a passcode that meets the policy, and any
 * other mode (encryption not done) prompts the user to encrypt. The compliance status is posted
 * after each prompt.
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
			LockManager.enforcePasswordPolicy(activity.getApplicationContext(), true);
		}
		else
		{
			LockManager.enforceStorageEncryptionPolicy(activity.getApplicationContext(), true);
		}
		
		LockManager.postPolicyComplianceStatus(activity.getApplicationContext());
	}
}
