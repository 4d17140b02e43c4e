/*
 * Sends two broadcast actions, matched without regard to case, to handlers that report
 * update-check and download outcomes on the update screen. A check result is acted on only while
 * the activity has a check pending, and it may lead to an install-status request. A download
 * result either reports a failure or hands the package to the system installer. Both paths end by
 * refreshing the activity's UI.
 */
package net.jalnero.junos.pulse.android.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import net.jalnero.junos.pulse.android.R;
import net.jalnero.junos.pulse.android.download.UpdateFileProvider;
import net.jalnero.junos.pulse.android.service.GetStatus;
import net.jalnero.junos.pulse.android.service.UpdateState;
import net.jalnero.junos.pulse.android.core.PreferenceStore;

/**
 * Receives update check and update download status broadcasts.
 *
 */
final class UpdateStatusReceiver extends BroadcastReceiver {
	
	private UpdateActivity activity;
	
	UpdateStatusReceiver(UpdateActivity a) {
		activity = a;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.compareToIgnoreCase("net.jalnero.junos.pulse.android.ui.APP_UPDATE_CHECK") == 0) {
			handleUpdateCheck(intent);
		} else if (action.compareToIgnoreCase("net.jalnero.junos.pulse.android.ui.APP_INSTALL_GET") == 0) {
			handleUpdateGet(intent);
		}
	}

	private void handleUpdateCheck(Intent intent) {

		// A broadcast that arrives when no check was requested only refreshes the UI. The flag is
		// cleared after handling, so a repeated broadcast is ignored.
		if (activity.updateRequested) {
			Bundle bundle = intent.getExtras();
			Object message = bundle.get("updateCheckStatus");
			UpdateState status = (UpdateState) message;
			if (status == UpdateState.UPDATE_CANCELED) {
				Toast.makeText(activity, activity.getString(R.string.update_check_cancel_msg), Toast.LENGTH_LONG).show();
			} else if (status == UpdateState.UPDATE_ERROR) {
				Toast.makeText(activity, activity.getString(R.string.tool_err_update_check), Toast.LENGTH_LONG).show();
			} else if (PreferenceStore.hasAppUpdateUrl() == true) {
				activity.requestInstallStatus();
			} else if (status == UpdateState.UP_TO_DATE) {
				activity.refreshUi();
				Toast.makeText(activity, activity.getString(R.string.tool_msg_up_to_date), Toast.LENGTH_LONG).show();
			}
			activity.updateRequested = false;
		}
		activity.refreshUi();
	}

	private void handleUpdateGet(Intent intent) {
		Bundle bundle = intent.getExtras();
		Object message = bundle.get("updateGetStatus");
		GetStatus status = (GetStatus) message;
		
		if (status == GetStatus.GET_ERROR) {
			Toast.makeText(activity, activity.getString(R.string.tool_err_install_get), Toast.LENGTH_LONG).show();
		} else if (status == GetStatus.GET_CANCELED) {
			Toast.makeText(activity, activity.getString(R.string.tool_err_install_cancel), Toast.LENGTH_LONG).show();
		} else {
			// The installer reads the app's private file through the provider's content URI.
			Intent install = new Intent(Intent.ACTION_VIEW);
			install.setDataAndType(UpdateFileProvider.APK_URI, "application/vnd.android.package-archive");
			// Without this read grant, the installer could not open the provider's content URI.
			install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			activity.startActivity(install);
		}
		activity.refreshUi();
	}

}
