/*
 * When phone validation mode is 0, this Runnable wipes the stored registration and credentials,
 * broadcasts to AutoRegRetryReceiver and opens the validated activity. In every mode it then
 * cancels the service's lock check.
 */
package net.jalnero.junos.pulse.android.service;

import android.content.Intent;

import net.jalnero.junos.pulse.android.R;
import net.jalnero.junos.pulse.android.core.PreferenceStore;
import net.jalnero.junos.pulse.android.receiver.AutoRegRetryReceiver;

final class AutoRegRetryTask implements Runnable {
	private RemoteService service;
	
	AutoRegRetryTask(RemoteService service)
	{
		this.service = service;
	}

	@Override
	public final void run() {
		if (PreferenceStore.getPhoneValidationMode() == 0) 
		{
			PreferenceStore.resetRegistrationState();

			Intent intent = new Intent(this.service, AutoRegRetryReceiver.class);
			// The second argument is a receiver permission read from a string resource, so only
			// receivers that hold that permission get the broadcast.
			this.service.sendBroadcast(intent,this.service.getString(R.string.system));

			PreferenceStore.setEnablePhoneValidation(1);
			PreferenceStore.setValidateFailed(true);
			PreferenceStore.updateValidateToken();
			PreferenceStore.setStoredMsisdn("");
			// The SAML value and registration id are cleared only when isRegType is true. The
			// msisdn, code, user and original password are cleared in every case.
			if (PreferenceStore.isRegType()) 
			{
				PreferenceStore.setRegSaml("");
				PreferenceStore.setRegId("");
			}
			PreferenceStore.setStoredCode("");
			PreferenceStore.setStoredUser("");
			PreferenceStore.setStoredOrigPassword("");
			this.service.launchValidatedActivity();

		}
		this.service.cancelLockCheck();
	}
}
