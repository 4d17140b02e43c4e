package net.jalnero.junos.pulse.android.ui;

import android.content.Intent;
import android.view.View;

/**
 * Opens the emergency dialer over the lock screen. LockScreenTimerTask leaves that dialer in front
 * while the lock applies.
 */
final class EmergencyButtonListener implements View.OnClickListener {

	private LockScreen screen;

	EmergencyButtonListener(LockScreen screen) {
		this.screen = screen;
	}

	@Override
	public final void onClick(View v) {
		Intent dialer = new Intent("com.android.phone.EmergencyDialer.DIAL");
		dialer.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		screen.startActivity(dialer);
	}
}
