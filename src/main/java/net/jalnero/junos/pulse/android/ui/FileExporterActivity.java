package net.jalnero.junos.pulse.android.ui;

import android.os.Bundle;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;

import net.jalnero.junos.pulse.android.R;
import net.jalnero.junos.pulse.android.core.DeviceReport;

/**
 * Save Logs of the support screen: copies the app's log and the VPN engine's log to the log
 * folder on external storage, then shows the app's log like LogsActivity.
 */
public class FileExporterActivity extends LogsActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// As the mail export, the files go to external storage only while it is writable.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			Toast.makeText(this, getString(R.string.storage_card_not_found), Toast.LENGTH_LONG).show();
			return;
		}
		DeviceReport.storeDebugLogs(this);
		DeviceReport.storeSystemLogs(this);
		File dir = new File(Environment.getExternalStorageDirectory(), getString(R.string.device_log_directory));
		Toast.makeText(this, getString(R.string.log_file_saved, dir.getPath()), Toast.LENGTH_LONG).show();
	}
}
