/*
 * Forwards every phone call state change to the lock screen's handleCallState; the incoming number
 * is not passed on.
 */
package net.jalnero.junos.pulse.android.ui;

import android.telephony.PhoneStateListener;

final class LockScreenPhoneStateListener extends PhoneStateListener {

	private LockScreen screen;
	
	LockScreenPhoneStateListener(LockScreen screen){
		this.screen = screen;
	}
	
	@Override
	public final void onCallStateChanged(int state, String incomingNumber) {
		screen.handleCallState(state);
    }
}
