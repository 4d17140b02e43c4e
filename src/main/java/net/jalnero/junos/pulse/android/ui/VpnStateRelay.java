package net.jalnero.junos.pulse.android.ui;

import android.os.Handler;

import net.jalnero.junos.pulse.android.vpn.ConnectCallback;

/**
 * Posts the sign-in redirect task through a handler when called back.
 *
 */
public final class VpnStateRelay implements ConnectCallback {
	
	final VPNActivity activity;
	private Handler handler;
	private Runnable postTask;

	public VpnStateRelay(VPNActivity a) {
		activity = a;
		handler = new Handler();
		postTask = new SignInRedirectTask(this);
	}

	@Override
	public void onConnected() {
		handler.post(postTask);
	}

}
