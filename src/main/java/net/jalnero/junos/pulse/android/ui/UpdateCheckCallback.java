/*
 * Handles an update-check result while holding the activity's state lock. It records whether the
 * scan starter is running. A toast for a stopped check or a non-empty error argument appears only
 * when an update history or a last update date exists. It then schedules a CallbackRunnable on the
 * UI thread.
 */
package net.jalnero.junos.pulse.android.ui;

import android.text.TextUtils;
import android.widget.Toast;

import net.jalnero.junos.pulse.android.R;
import net.jalnero.junos.pulse.android.aidl.ResultCallback;
import net.jalnero.junos.pulse.android.scan.ScanStarter;
import net.jalnero.junos.pulse.android.core.DeviceReport;
import net.jalnero.junos.pulse.android.core.PreferenceStore;

/**
 * Callback for asynchronous application self-update checks.
 *
 */
final class UpdateCheckCallback extends ResultCallback {
	
	final UpdateActivity activity;
	
	UpdateCheckCallback(UpdateActivity a) {
		activity = a;
	}	

	@Override
	public void onResult(String argument) {
		synchronized(activity.stateLock) {
			activity.updateAvailable = ScanStarter.isRunning();
			
			if (DeviceReport.hasUpdateHistory(activity.getApplicationContext()) == true ||
					DeviceReport.toMillis(PreferenceStore.getLastUpdateDate()) != 0L) {
				
				if (ScanStarter.isStopped()) {
					Toast.makeText(activity, activity.getString(R.string.update_settings_cancel_msg), Toast.LENGTH_LONG).show();;
				} else if (!TextUtils.isEmpty(argument)) {
					// Marks the activity's intent with an error extra, so the failure stays
					// recorded on the intent.
					activity.getIntent().putExtra("error", true);
					Toast.makeText(activity, activity.getString(R.string.tool_err_app_version_chk, argument), Toast.LENGTH_LONG).show();
				}
			}
			activity.runOnUiThread(new CallbackRunnable(this));
		}
	}
	
}
