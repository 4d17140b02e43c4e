/*
 * Single callback that VpnServiceConnection fires when its VPN service binding becomes usable.
 */
package net.jalnero.junos.pulse.android.vpn;

public interface ConnectCallback {
    public void onConnected();
}
