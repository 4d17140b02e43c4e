package net.jalnero.junos.pulse.android.ui;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import net.jalnero.junos.pulse.android.R;
import net.jalnero.junos.pulse.android.scan.ScanManager;
import net.jalnero.junos.pulse.android.malware.rules.ThreatStore;
import net.jalnero.junos.pulse.android.core.DeviceReport;

 final class ScanOptionListener implements View.OnClickListener {

	private ScanDialogActivity activity;

	ScanOptionListener(ScanDialogActivity sda) {
		activity = sda;
	}

	@Override
	public final void onClick(View v) {
		// The tag must be an Integer: 1 starts the chosen scan, and 2 just closes the dialog.
		int action = ((Integer) v.getTag()).intValue();
		switch (action) {
		case 1: {
			if (activity.scanOption != -1) {
				switch (activity.scanOption) {
				case 0: // Quick Scan
					ScanManager.startScan(activity.getApplicationContext(), null, null);
					Intent i = new Intent(activity, ScanProgress.class);
					activity.startActivity(i);
					break;
				case 1: // Full Scan
					activity.performFullScan("/");
					break;
				case 2: // Custom Scan
					// Without mounted external storage, the custom scan refreshes the threat state
					// (apps gone, files gone) and runs a quick scan instead.
					if (!Environment.getExternalStorageState().equals("mounted")) {
						ThreatStore.updateInstalledSpywareState(activity);
						ThreatStore.validateVirusReport(activity);
						Toast.makeText(activity, activity.getString(R.string.no_card),
								Toast.LENGTH_LONG).show();
						ScanManager.startScan(activity.getApplicationContext(), null,
								null);
						Intent quickScanIntent = new Intent(activity,
								ScanProgress.class);
						activity.startActivity(quickScanIntent);
						break;
					}
				       
					// /mnt/extSdCard is preferred when it exists, otherwise the primary storage (/sdcard is only a
					// link to it, which the scan does not follow).
					if(DeviceReport.pathExists("/mnt/extSdCard"))
					{
					 activity.performFullScan("/mnt/extSdCard");   
					}
					else
					{
						activity.performFullScan(Environment.getExternalStorageDirectory().getPath());
					}
					break;

				default:
					// An unknown option returns without finishing, so the dialog stays open.
					return;
				}
				activity.finish(); // Finish the activity
				break;
			}
		}
			// No scan option selected: falls through and closes the dialog
		case 2: {
			activity.finish();
		}
			break;
		default:
			break;
		}
	}
}
