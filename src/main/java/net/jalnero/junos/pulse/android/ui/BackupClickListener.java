package net.jalnero.junos.pulse.android.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import net.jalnero.junos.pulse.android.R;
import net.jalnero.junos.pulse.android.core.PreferenceStore;

//Click listener that manages backup warning along with actual backup process.
final class BackupClickListener implements View.OnClickListener {

	final BackupAndRestoreActivity activity;
	
	BackupClickListener(BackupAndRestoreActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * Shows the warning while the preference is on; otherwise opens BackupProgress straight away.
	 */
	@Override
	public final void onClick(View v) {
		//first, show the backup warning if it is enabled.
		if(PreferenceStore.isBackupWarning()) {
			// In this branch nothing starts here. Going on is left to BackupConfirmListener on OK,
			// which is also handed the checkbox.
			AlertDialog.Builder warningBuilder = new AlertDialog.Builder(this.activity);
			CheckBox stopFutureWarningsOption = new CheckBox(this.activity);
			stopFutureWarningsOption.setText(R.string.dontAskAgain);
			warningBuilder.setMessage(this.activity.getString(R.string.warningBackupMessage));
			warningBuilder.setPositiveButton(this.activity.getString(R.string.buttonOK),
		    new BackupConfirmListener(this, stopFutureWarningsOption));
			warningBuilder.setView(stopFutureWarningsOption);
			warningBuilder.create().show();
		}
		else {
			//we're cool, let's do this.
			this.activity.startActivity(
			new Intent(this.activity, BackupProgress.class));
		}
	}
}
