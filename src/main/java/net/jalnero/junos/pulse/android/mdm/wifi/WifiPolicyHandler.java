package net.jalnero.junos.pulse.android.mdm.wifi;

import android.text.TextUtils;

import java.util.HashMap;

import net.jalnero.junos.pulse.android.core.FileLogger;

import org.w3c.dom.Document;

/**
 * An empty or null policy removes every managed network. A parse failure only logs and leaves the
 * current networks as they are.
 */
public final class WifiPolicyHandler implements WifiPolicyListener {
	private String logTag = "WifiPolicyManager";

	@Override
	public final void onPolicyUpdate(String policyXML, HashMap certMap) {
		PulseWifiManager wifiManager = PulseWifiManager.getInstance();  

		// if we have a policy
		if (TextUtils.isEmpty(policyXML) == false) {
			// parse the state
			WifiPolicyParser parser = new WifiPolicyParser();
			// parseDocument is static. The parser instance is needed only for parse.
			Document policyDoc = WifiPolicyParser.parseDocument(policyXML);

			if (policyDoc == null) {
				FileLogger.debug("error creating policy document");
			} else {
				WifiPolicy wifiPolicy = parser.parse(policyDoc, certMap);

				if (wifiPolicy == null) {
					FileLogger.debug("parse error in wifi policies");
				} else {
					// apply the policy
					wifiManager.setPolicy(wifiPolicy);
					wifiManager.connectWifi();
				}
			}
		} else {
			wifiManager.removeAllManagedNetworks();
		}
	}
}
