/*
 * Handles the service's result for a device admin request in SecurityRegisterWebActivity. It
 * toasts either success or the error. On success it asks the system for device admin rights when
 * DeviceReport requires them and they are not yet active, and otherwise closes the activity. In
 * both outcomes it cancels the progress dialog and unregisters itself from the remote service.
 */
package net.jalnero.junos.pulse.android.ui;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.widget.Toast;

import net.jalnero.junos.pulse.android.R;
import net.jalnero.junos.pulse.android.aidl.ResultCallback;
import net.jalnero.junos.pulse.android.core.DeviceReport;
import net.jalnero.junos.pulse.android.core.PreferenceStore;

final class DeviceAdminCallback extends ResultCallback
{
	private SecurityRegisterWebActivity activity;
	
	DeviceAdminCallback(SecurityRegisterWebActivity wa)
	{
		activity = wa;
	}
	
	@Override
	public final void onResult(String error) throws RemoteException
	{
		boolean failure = error != null;
		String toastText;
		if (failure)
		{
			// device_admin_error is a format string that receives the error text.
			toastText = String.format(activity.getString(R.string.device_admin_error), error);
		}
		else
		{
			toastText = activity.getString(R.string.device_admin_success);
		}
		
		// Toast the result
		Toast.makeText(activity, toastText, Toast.LENGTH_SHORT).show();
		
		// On success, check if the user should be prompted to enable admin
		if (!failure)
		{
			// Show the admin consent screen, if necessary
			activity.getApplicationContext();
        	// When admin rights are not required, or are required but already active, the activity
        	// finishes at once.
        	if (DeviceReport.shouldRequestDeviceAdmin())
        	{
            	ComponentName adminName = PreferenceStore.getAdminComponent();
                DevicePolicyManager dpm = (DevicePolicyManager)
                	activity.getSystemService(Context.DEVICE_POLICY_SERVICE);
                if (!dpm.isAdminActive(adminName))
                {
                	Intent intent = new Intent(
                		DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                	intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminName);
                	// The explanation shown on the consent screen is admin_rights_description with
                	// the product name filled in.
                	intent.putExtra(
                			DevicePolicyManager.EXTRA_ADD_EXPLANATION,
                			activity.getString(R.string.admin_rights_description,
                				activity.getString(R.string.product_name)));
                	// The result comes back to the activity's onActivityResult under this request
                	// code.
                	// The activity closes when the result arrives (onActivityResult).
                	activity.startActivityForResult(intent, 48879);
                }
                else
                {
                	activity.finish();
                }
        	}
        	else
        	{
        		// Close this activity
        		activity.finish();
        	}
		}
		
		if (activity.progressDialog != null)
		{
			activity.progressDialog.cancel();
		}
		// Unregistering happens on both the success and the failure path, after the dialog is
		// cancelled.
		activity.remoteService.unregisterValidationCallback(this);
	}
}
