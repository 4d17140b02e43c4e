/*
 * Starts a backup through the remote service bound by RemoteServiceActivity and shows a two-line
 * status view. The constructor creates the callback passed to exportBackup and a handler, both
 * given this activity. The progress view is looked up in onCreate.
 */
package net.jalnero.junos.pulse.android.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.widget.TextView;
import net.jalnero.junos.pulse.android.R;
import net.jalnero.junos.pulse.android.aidl.BackupCallback;

public class BackupProgress extends RemoteServiceActivity {

	private BackupCallback remoteCallback;
	Handler handler;
	TextView progressText;

	/**
	 * Built in the constructor, so both objects exist before any service connection can call
	 * onServiceConnected.
	 */
	public BackupProgress() {
		remoteCallback = new BackupServiceCallback(this);
		handler = new BackupProgressHandler(this);
	}

	@Override
	protected final void onServiceConnected() {
		// Starts the backup with the callback registered for its status. A RemoteException leaves
		// no backup running and is not reported.
		try {
			remoteService.exportBackup(remoteCallback);
		} catch (RemoteException e) {
			// ignored
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.backup_progress);

		// Section heading.
		TextView contentView = (TextView) findViewById(R.id.section_title);
		contentView.setText(R.string.backup_progress_section_title);
		contentView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lock_icon, 0, 0, 0);

		progressText = (TextView) findViewById(R.id.backupAndRestoreStatus);
		// Fixes the status view at two lines.
		progressText.setLines(2);

	}

}
