/*
 * Click listener for the scan result's done button that closes the progress screen. When the scan
 * found anything, it first opens the anti-virus screen on tab 0.
 */
package net.jalnero.junos.pulse.android.ui;

import android.content.Intent;
import android.view.View;

final class ScanProgressDoneClickListener implements View.OnClickListener {

	private ScanProgress progress;

	ScanProgressDoneClickListener(ScanProgress progress) {
		this.progress = progress;
	}

	public final void onClick(View view) {
		// The button's tag holds the total, so a total of 0 just closes the screen.
		int total = ((Integer) view.getTag()).intValue();

		if (total > 0) {
			Intent intent = new Intent();
			// CLEAR_TOP brings back an anti-virus screen already in the back stack instead of
			// stacking a second one.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setClass(progress.getApplicationContext(), AntiVirusActivity.class);
			intent.putExtra("tab", 0);
			progress.startActivity(intent);
		}
		progress.finish();
	}
}
