/*
 * Dialog button listener that starts a scan on the anti-theft activity, whatever button was
 * pressed.
 */
package net.jalnero.junos.pulse.android.ui;

import android.content.DialogInterface;

final class AntiTheftDialogClickListener implements DialogInterface.OnClickListener {

	private AntiTheftActivity activity;

	AntiTheftDialogClickListener(AntiTheftActivity activity) {
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int which) {
		activity.startScan();
	}
}
