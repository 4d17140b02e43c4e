/*
 * Cancel button listener: it finishes the file picker with result code 0 (RESULT_CANCELED) and no
 * data.
 */
package net.jalnero.junos.pulse.android.ui;

import android.view.View;

final class PickFileCancelClickListener implements View.OnClickListener {
	
	private PickFileActivity activity;

	PickFileCancelClickListener(PickFileActivity a) {
		activity = a;
	}

	public void onClick(View v) {
		activity.setResult(0);
		activity.finish();
	}

}
