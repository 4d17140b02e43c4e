/*
 * Handler that passes every message to the scan progress screen, which decides what each message
 * means.
 */
package net.jalnero.junos.pulse.android.ui;

import android.os.Handler;
import android.os.Message;

final class ScanProgressHandler extends Handler {

	private ScanProgress progress;

	ScanProgressHandler(ScanProgress progress) {
		this.progress = progress;
	}

	public final void handleMessage(Message message) {
		progress.handleScanMessage(message);
	}
}
