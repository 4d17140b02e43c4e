/*
 * Click listener that asks the scan manager to stop the scan and shows a stopping status on the
 * progress screen.
 */
package net.jalnero.junos.pulse.android.ui;

import android.view.View;

import net.jalnero.junos.pulse.android.R;
import net.jalnero.junos.pulse.android.scan.ScanManager;

final class ScanCancelClickListener implements View.OnClickListener {

	private ScanProgress progress;

	ScanCancelClickListener(ScanProgress progress) {
		this.progress = progress;
	}

	public final void onClick(View view) {
		ScanManager.stopScan();
		// The text says the scan is stopping, since this click does not wait for the scan to end.
		progress.statusText.setText(R.string.scan_stopping);
	}
}
