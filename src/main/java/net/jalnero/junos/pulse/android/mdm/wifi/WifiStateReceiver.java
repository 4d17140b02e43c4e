package net.jalnero.junos.pulse.android.mdm.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

/**
 * Registered by PulseWifiManager for WIFI_STATE_CHANGED while it waits for Wi-Fi to come on;
 * hands each new Wi-Fi state to it.
 */
public final class WifiStateReceiver extends BroadcastReceiver {
	private final PulseWifiManager wifiManager;

	public WifiStateReceiver(PulseWifiManager wifiManager) {
		this.wifiManager = wifiManager;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
		wifiManager.onWifiStateChanged(state);
	}
}
