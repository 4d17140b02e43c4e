package net.jalnero.junos.pulse.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.RadioButton;

import net.jalnero.junos.pulse.android.R;
import net.jalnero.junos.pulse.android.core.PreferenceStore;
import net.jalnero.junos.pulse.android.scan.ScanManager;

/**
 * Scan-type picker, opened by ScanStartClickListener when no scan default is stored: radio0 quick
 * scan, radio1 full scan, radio2 custom (SD card) scan. OK (tag 1) runs the chosen scan through
 * ScanOptionListener; Cancel (tag 2) closes.
 */
public class ScanDialogActivity extends Activity {

	/** The chosen radio (0, 1 or 2), set by ScanModeCheckListener; -1 while none is chosen. */
	int scanOption = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scan_dialog);

		ScanModeCheckListener modeListener = new ScanModeCheckListener(this);
		int[] radios = { R.id.radio0, R.id.radio1, R.id.radio2 };
		for (int i = 0; i < radios.length; i++) {
			RadioButton radio = (RadioButton) findViewById(radios[i]);
			radio.setTag(i);
			radio.setOnCheckedChangeListener(modeListener);
		}

		ScanOptionListener optionListener = new ScanOptionListener(this);
		Button ok = (Button) findViewById(R.id.scan_ok);
		ok.setTag(1);
		ok.setOnClickListener(optionListener);
		Button cancel = (Button) findViewById(R.id.scan_cancel);
		cancel.setTag(2);
		cancel.setOnClickListener(optionListener);
	}

	/**
	 * Scans the apps and the files under path. While the scan warning is on, the warning popup is
	 * shown first and starts the scan itself.
	 */
	final void performFullScan(String path) {
		if (PreferenceStore.isScanWarning()) {
			Intent warning = new Intent(this, ScanDialogWarningActivity.class);
			warning.putExtra("path", path);
			startActivity(warning);
		} else {
			ScanManager.startFullScan(getApplicationContext(), null, path);
			startActivity(new Intent(this, ScanProgress.class));
		}
	}
}
