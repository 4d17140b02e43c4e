package net.jalnero.junos.pulse.android.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;

import net.jalnero.junos.pulse.android.core.PreferenceStore;

/**
 * On confirmation, clears the backup warning if the checkbox is checked
 * and opens the backup progress screen.
 *
 */

final class BackupConfirmListener implements DialogInterface.OnClickListener {

	private BackupClickListener parent;
	private CheckBox checkBox;
	
	BackupConfirmListener(BackupClickListener l, CheckBox b) {
		parent = l;
		checkBox = b;
	}

	public void onClick(DialogInterface dialog, int which) {
		if (checkBox.isChecked()) {
			PreferenceStore.clearBackupWarning();
		}
		Intent progress = new Intent(parent.activity, BackupProgress.class);
		parent.activity.startActivity(progress);
	}

}
