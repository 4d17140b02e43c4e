/*
 * Listener contract with two hooks, one for connect and one for disconnect.
 */
package net.jalnero.junos.pulse.android.service;

public interface ServiceCallback
{
	void onConnect();
	void onDisconnect();
}
