/*
 * Click listener for the scan button that either shows the running scan or starts a new one chosen
 * by the stored default scan setting, then opens the progress screen. Setting 0 starts a scan with
 * no path, 1 a path scan from the root, and 2 a storage-card scan with fallbacks.
 */
package net.jalnero.junos.pulse.android.ui;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import net.jalnero.junos.pulse.android.R;
import net.jalnero.junos.pulse.android.scan.ScanManager;
import net.jalnero.junos.pulse.android.malware.rules.ThreatStore;
import net.jalnero.junos.pulse.android.core.DeviceReport;
import net.jalnero.junos.pulse.android.core.PreferenceStore;

final class ScanStartClickListener implements View.OnClickListener {

	private DetectionsActivity activity;

	ScanStartClickListener(DetectionsActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View view) {
		// A running scan is never restarted; the button only brings up its progress.
		if (ScanManager.isScanning()) {
			Intent intent = new Intent(activity, ScanProgress.class);
			activity.startActivity(intent);
		} else {
			switch (PreferenceStore.getScanDefault()) {
				case 0 :
					ScanManager.startScan(activity.getApplicationContext(), null, null);

					Intent internalViewIntent = new Intent(activity, ScanProgress.class);
					activity.startActivity(internalViewIntent);

					break;

				case 1 :
					ScanManager.startPathScan(activity.getApplicationContext(), null, "/");

					Intent externalViewIntent = new Intent(activity, ScanProgress.class);
					activity.startActivity(externalViewIntent);

					break;

				case 2 :
					// Tries the external card path first, then the primary storage (/sdcard links to it) if
					// it is mounted.
					if (DeviceReport.pathExists("/mnt/extSdCard")) {
						ScanManager.startPathScan(activity.getApplicationContext(), null, "/mnt/extSdCard");

						Intent externalIntent = new Intent(activity, ScanProgress.class);
						activity.startActivity(externalIntent);
					} else {
						// The primary external storage is scanned only when it is mounted. The
						// break here leaves the switch, so the fallback below is skipped.
						if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
							ScanManager.startPathScan(activity.getApplicationContext(), null, Environment.getExternalStorageDirectory().getPath());

							Intent localIntent = new Intent(activity, ScanProgress.class);
							activity.startActivity(localIntent);

							break;
						}

						// With neither storage available, the spyware state and virus report are
						// refreshed and the user is told the card is unmounted. A scan with no
						// path then runs instead.
						ThreatStore.updateInstalledSpywareState(view.getContext());
						ThreatStore.validateVirusReport(view.getContext());

						Toast.makeText(activity, activity.getString(R.string.sd_unmount), Toast.LENGTH_LONG).show();
						ScanManager.startScan(activity.getApplicationContext(), null, null);

						Intent terminalIntent = new Intent(activity, ScanProgress.class);
						activity.startActivity(terminalIntent);

					}
					break;
				// Any value other than 0, 1 or 2 leaves the choice to the scan dialog, and no scan
				// starts here.
				default :
					Intent intent = new Intent(activity, ScanDialogActivity.class);
					activity.startActivity(intent);
			}
		}
	}
}
