/*
 * Runnable that asks the backup screen to refresh its backup button whenever it is run.
 */
package net.jalnero.junos.pulse.android.ui;

final class BackupStarterTask implements Runnable {

	private BackupAndRestoreActivity activity;
	
	BackupStarterTask(BackupAndRestoreActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void run() {
		this.activity.updateBackupButton();
	}

}
