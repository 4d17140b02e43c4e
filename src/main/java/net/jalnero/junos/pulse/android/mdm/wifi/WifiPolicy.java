/*
 * Holds one parsed policy: its DOM document, network entries keyed by name, and a second map.
 */
package net.jalnero.junos.pulse.android.mdm.wifi;

import java.util.HashMap;

import org.w3c.dom.Document;

public final class WifiPolicy {
	public Document document;
	public HashMap networksByName = new HashMap();
	public HashMap fallbackNetworks = new HashMap();
	
    private boolean hasNetwork(String name) {
    	WifiNetworkEntry entry = (WifiNetworkEntry)networksByName.get(name);
    	return (entry != null);
    }

}
