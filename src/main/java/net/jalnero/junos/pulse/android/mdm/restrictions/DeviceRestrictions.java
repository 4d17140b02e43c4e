/*
 * Pushes three allow flags (camera, Wi-Fi, Bluetooth) to device admin APIs. applyRestrictions
 * first sets the camera through the platform DevicePolicyManager on API level 15 and up. Then,
 * when DeviceReport reports the enterprise policy, it uses the enterprise RestrictionPolicy for
 * Wi-Fi and Bluetooth, and for the camera too if the first stage did not set it. The flags start
 * allowed, and after construction they can only be turned off.
 */
package net.jalnero.junos.pulse.android.mdm.restrictions;

import android.app.admin.DevicePolicyManager;
import android.app.enterprise.EnterpriseDeviceManager;
import android.app.enterprise.RestrictionPolicy;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import net.jalnero.junos.pulse.android.JunosApplication;
import net.jalnero.junos.pulse.android.core.DeviceReport;
import net.jalnero.junos.pulse.android.core.FileLogger;
import net.jalnero.junos.pulse.android.core.PreferenceStore;
import net.jalnero.junos.pulse.android.core.PulseNotifications;

public final class DeviceRestrictions {
	private static final String TAG = "Restrictions";
	/**
	 * All three flags default to true, so a default-constructed instance restricts nothing; the
	 * disallow methods only ever clear them.
	 */
	private boolean cameraAllowed = true;
	private boolean wifiAllowed = true;
	private boolean bluetoothAllowed = true;
	
	/**
	 * Each stage catches its own failures and only logs them, so a failure in the camera stage
	 * does not stop the enterprise stage from running.
	 */
	public final void applyRestrictions(Context context) {
		boolean foundSamsung = false;
		
		if (Build.VERSION.SDK_INT >= 15) {
			try {
				ComponentName adminName = PreferenceStore.getAdminComponent();
				final DevicePolicyManager dpm = (DevicePolicyManager) JunosApplication.getInstance().
				        getSystemService(Context.DEVICE_POLICY_SERVICE);
				if(dpm.isAdminActive(adminName) == false) {
					FileLogger.warn("admin not active ");
					PulseNotifications.removeNotification(JunosApplication.getInstance(), 7);
					PulseNotifications.removeNotification(JunosApplication.getInstance(), 8);			
					PulseNotifications.addNotification(JunosApplication.getInstance(), 5, 0);						
				} else {				
					dpm.setCameraDisabled(adminName, !cameraAllowed);
					// Set only after the platform call returns without throwing, so the enterprise
					// stage skips the camera rather than applying it a second time; when the admin
					// is inactive or the call throws, the flag stays false.
					foundSamsung = true;
				}
			} catch(Exception e) {
				FileLogger.warn("Cannot set the camera restrictions "+e);
			}				
		}
		if (DeviceReport.hasEnterprisePolicy(238)) {
			try {
				EnterpriseDeviceManager edm = new EnterpriseDeviceManager(context);
				ComponentName adminName = PreferenceStore.getAdminComponent();
				if(edm.isAdminActive(adminName) == false) {
					FileLogger.warn("edm admin not active ");
					PulseNotifications.addNotification(JunosApplication.getInstance(), 5, 0);						
				
				} else {
					RestrictionPolicy dpm = edm.getRestrictionPolicy();
	
					//Allow Camera
					if (foundSamsung == false && dpm.setCameraState(cameraAllowed)) {
						FileLogger.debug("Allow camera set to " + cameraAllowed);
					}
					if (dpm.allowWiFi(wifiAllowed)) {
						FileLogger.debug("Allow wifi set to " + wifiAllowed);
					}
					if (dpm.allowBluetooth(bluetoothAllowed)) {
						FileLogger.debug("Allow BT set to " + bluetoothAllowed);
					}
				}
			} catch(NoSuchMethodError e) {
				FileLogger.warn("Missing is admin active " +e);
			} catch(Exception e) {
				FileLogger.warn("Cannot set the restrictions with Samsung API "+e);
			}	
		}	
	}
	
	public DeviceRestrictions() {		
	}
	
	public DeviceRestrictions(boolean allowCamera, boolean allowWifi, boolean allowBT) {
		cameraAllowed = allowCamera;
		wifiAllowed = allowWifi;
		bluetoothAllowed = allowBT;
	}
	
	public boolean getCameraAllowed() {
		return cameraAllowed;
	}
	public void disallowCamera() {
		cameraAllowed = false;
	}

	public boolean getBluetoothAllowed() {
		return bluetoothAllowed;
	}
	public void disallowBluetooth() {
		bluetoothAllowed = false;
	}

	public boolean getWifiAllowed() {
		return wifiAllowed;
	}
	public void disallowWifi() {
		wifiAllowed = false;
	}
}
