/*
 * Handler that puts the status string carried in each message's obj into the backup progress
 * screen's text view.
 */
package net.jalnero.junos.pulse.android.ui;

import android.os.Handler;
import android.os.Message;

final class BackupProgressHandler extends Handler {

	private BackupProgress progress;

	BackupProgressHandler(BackupProgress progress) {
		this.progress = progress;
	}

	public final void handleMessage(Message message) {
		String text = (String) message.obj;
		progress.progressText.setText(text);
	}
}
