/*
 * Callback invoked with a policy XML string and its certMap.
 */
package net.jalnero.junos.pulse.android.mdm.wifi;

import java.util.HashMap;

public interface WifiPolicyListener {
	void onPolicyUpdate(String policyXML, HashMap certMap);
}
