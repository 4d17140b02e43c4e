package net.jalnero.junos.pulse.android.ui;

import android.view.View;

import net.jalnero.junos.pulse.android.R;

/**
 * Shows the empty-folder message with a generic file icon and hides
 * the status text.
 *
 */
final class PickFileUiUpdater implements Runnable {
	
	private PickFileActivity activity;

	PickFileUiUpdater(PickFileActivity a) {
		activity = a;
	}

	public void run() {
		activity.timeText.setText(activity.getResources().getString(R.string.log_email_fs_empty));
		activity.statusText.setVisibility(View.GONE);
		activity.iconView.setImageResource(R.drawable.file_generic);
	}

}
