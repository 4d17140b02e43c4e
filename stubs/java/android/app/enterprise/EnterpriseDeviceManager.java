package android.app.enterprise;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

/**
 * Stand-in for the vendor enterprise device-management API (android.app.enterprise), which ships
 * only on some vendors' phones and is not on Maven Central. Plain stand-in with the members the app
 * calls: the policies it hands out record what they are given in memory, per process, so every
 * instance answers from the same record. Its admins are the platform's device admins.
 */
public class EnterpriseDeviceManager {

	private final Context context;

	public EnterpriseDeviceManager(Context context) {
		this.context = context;
	}

	/** True when the component is an active device admin of this device. */
	public boolean isAdminActive(ComponentName admin) {
		if (admin == null) {
			return false;
		}
		DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
		return dpm != null && dpm.isAdminActive(admin);
	}

	public RestrictionPolicy getRestrictionPolicy() {
		return new RestrictionPolicy();
	}

	public SecurityPolicy getSecurityPolicy() {
		return new SecurityPolicy();
	}

	public PasswordPolicy getPasswordPolicy() {
		return new PasswordPolicy();
	}

	public ExchangeAccountPolicy getExchangeAccountPolicy() {
		return new ExchangeAccountPolicy();
	}
}
