/*
 * Holds one parsed Wi-Fi network. Two entries are equal when their content hashes and their
 * priorities match, and the hash is simply the stored content hash.
 */
package net.jalnero.junos.pulse.android.mdm.wifi;

public final class WifiNetworkEntry {
	public String name;
	public WifiConfigurationEx config;
	public int contentHash;
	
	public final String getName() {
		return name;
	}
	
	@Override
	public final boolean equals(Object o) {
		if(o instanceof WifiNetworkEntry) {
			WifiNetworkEntry se = (WifiNetworkEntry) o;
			
			return se.hashCode() == hashCode() && se.config.priority == config.priority;
		}
		
		return false;
	}
	
	@Override
	public final int hashCode() {
		return contentHash;
	}
}
