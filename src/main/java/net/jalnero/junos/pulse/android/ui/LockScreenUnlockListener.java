/*
 * Click handler for the lock screen unlock button. It hashes the entered text with the stored HMAC
 * key and compares the result with the primary and alternate unlock codes. On a match it clears
 * the lock state and closes the screen. Otherwise it empties the field and shows a failure toast.
 */
package net.jalnero.junos.pulse.android.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import net.jalnero.junos.pulse.android.R;
import net.jalnero.junos.pulse.android.core.DeviceReport;
import net.jalnero.junos.pulse.android.core.PreferenceStore;
import net.jalnero.junos.pulse.android.service.RemoteService;

final class LockScreenUnlockListener implements View.OnClickListener
{
	private LockScreen screen;
	private EditText text;
	private String unlockCode;
	private String unlockCodeAlt;

	LockScreenUnlockListener(LockScreen screen, EditText text, String unlockCode, String unlockCodeAlt) {
		this.screen = screen;
		this.text = text;
		this.unlockCode = unlockCode;
		this.unlockCodeAlt = unlockCodeAlt;
	}

	@Override
	public final void onClick(View v)
	{
		String hash = text.getText().toString();
		// When hashing yields an empty or null result, the raw entered text is compared instead.
		String hmac = DeviceReport.generateHash(PreferenceStore.getHmacKey(), hash);
		if(!TextUtils.isEmpty(hmac)){
			hash = hmac;
		}
		// A code can only match when both it and the entry are non-empty, so an empty entry never
		// unlocks, even when a stored code is empty too.
		if(!TextUtils.isEmpty(hash) && 
				((!TextUtils.isEmpty(unlockCode) &&  hash.equals(unlockCode)) ||
				(!TextUtils.isEmpty(unlockCodeAlt) &&  hash.equals(unlockCodeAlt))))
		{
			// Clear DM lock flag.
			PreferenceStore.setDmLock(false);
			PreferenceStore.setLockKey("");
			// When the scan override setting is 2 and a SIM lock is set, the remote service is
			// started, polling stops and only the SIM lock flag is cleared. In every other case
			// clearLocks removes all stored locks.
			if(PreferenceStore.getScanOverride() == 2 &&
					PreferenceStore.isSimLock()){
				Intent startService = new Intent(screen, RemoteService.class);
				startService.setFlags(35);
				screen.getApplicationContext().startService(startService);
				screen.stopPolling();
				PreferenceStore.setSimLock(false);
				screen.finish();
			}
			else{
				PreferenceStore.clearLocks();
				screen.finish();
			}
		}
		else
		{
			text.setText("");
			screen.showToast(screen.getString(R.string.lock_key_check_failed));
		}
	}
}
