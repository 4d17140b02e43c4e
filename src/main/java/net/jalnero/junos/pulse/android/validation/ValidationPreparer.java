package net.jalnero.junos.pulse.android.validation;

import android.content.Context;
import android.text.TextUtils;

import net.jalnero.junos.pulse.android.core.DeviceReport;
import net.jalnero.junos.pulse.android.core.PreferenceStore;

/**
 * Readies the stored device identity before a validation request: the SIM's IMSI, the device id
 * and the phone number the request carries, and a fresh validation token.
 */
public final class ValidationPreparer
{
	public static void prepare(Context context)
	{
		PreferenceStore.init(context);

		// The IMSI of the SIM the device is validated with; handleSimChange compares against it.
		String imsi = DeviceReport.checkSimAndImsi(context);
		if (imsi != null)
		{
			PreferenceStore.setStoredImsi(imsi);
		}
		if (TextUtils.isEmpty(PreferenceStore.getStoredDid()))
		{
			PreferenceStore.setStoredDid(DeviceReport.getDeviceIdentifier(context));
		}
		// A number the user typed wins over the one the SIM reports.
		if (TextUtils.isEmpty(PreferenceStore.getStoredMsisdn()))
		{
			String msisdn = DeviceReport.getMsisdn(context);
			if (msisdn != null)
			{
				PreferenceStore.setStoredMsisdn(msisdn);
			}
		}
		// A new token for this validation; the validation SMS must carry it.
		PreferenceStore.updateValidateToken();
	}
}
