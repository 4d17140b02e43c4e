/*
 * Runnable that makes the VPN screen re-read and show its connection state.
 */
package net.jalnero.junos.pulse.android.ui;

final class VpnRefreshTask implements Runnable {

	private VPNActivity activity;
	
	VpnRefreshTask(VPNActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void run() {
		this.activity.refreshConnectionState();
	}
}
