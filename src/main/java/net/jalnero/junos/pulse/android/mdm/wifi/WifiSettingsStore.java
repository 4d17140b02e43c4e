/*
 * Keeps Wi-Fi management state in a private SharedPreferences file through static methods. It
 * stores the set of managed SSIDs as a JSON array string and per-configuration integer hashes as a
 * JSON object keyed by name. initPreferences must run first, because the other methods dereference
 * the static preferences and editor it creates. Each write reads the stored JSON, changes it in
 * memory, then rewrites and commits the whole value.
 */
package net.jalnero.junos.pulse.android.mdm.wifi;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class WifiSettingsStore {
	// constants
	private static final String TAG = "WifiManagerSettings";

	private static String bootStartEnabledKey = "wifiManagerBootStartEnabled";
	private static String offloadServerUrlKey = "offloadServerUrl";
	private static String enableMockLocationsKey = "enableMockLocations";
	private static String currentMockLocationKey = "currentMockLocation";
	private static String wifiPolicyKey = "wifiPolicy";
	private static String managedNetworksKey = "managedNetworks";
	private static String networkConfigHashesKey = "networkConfigHashes";
	private static String lastPolicyUpdateTimeKey = "lastPolicyUpdateTime";
	private static String lastPolicyUpdateAttemptTimeKey = "lastPolicyUpdateAttemptTime";
	private static String lastPolicyUpdateErrorKey = "lastPolicyUpdateError";
	private static String policyUpdateIntervalKey = "policyUpdateInterval";
	private static String policyUpdateRetryIntervalKey = 
		"policyUpdateRetryInterval";
	private static String geocodeQueryRetryIntervalKey = 
		"geocodeQueryRetryInterval";
	private static String captivePortalRetryIntervalKey = 
		"captivePortalRetryInterval";
	private static String offloadReportKey = "offloadReport";
	private static String offloadReportIntervalKey = "offloadReportInterval";
	private static String offloadReportRetryIntervalKey = 
		"offloadReportRetryInterval";
	private static String lastOffloadReportTimeKey = "lastOffloadReportTime";
	private static String captivePortalEnabledKey = "enableCaptivePortal";
	private static String storedDeviceIdKey = "storedDeviceId";
	// members
	private static Context context = null;
	private static SharedPreferences preferences = null;
	/**
	 * One editor is shared by every write, and each write method ends with commit.
	 */
	private static SharedPreferences.Editor editor = null;

	/**
	 * Returns a new set on each call. A missing key or unparsable JSON gives an empty set, with
	 * the parse error printed. Repeated entries collapse, e.g. ["a","a"] gives {a}.
	 */
	public static Set getManagedNetworks() {
		HashSet networks = new HashSet();

		String json = preferences.getString(managedNetworksKey, null);
		if (json != null) {
			try {
				JSONArray networkArray = new JSONArray(json);
				for (int i = 0; i < networkArray.length(); i++) {
					networks.add(networkArray.optString(i));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return networks;
	}

	/**
	 * Only the first call sets the context and preferences; a later call with another Context
	 * keeps the first one.
	 */
	public static void initPreferences(Context appContext) {
		// init static vars
		if (context == null) {
			WifiSettingsStore.context = appContext;
			WifiSettingsStore.preferences = context.getSharedPreferences(
					"WifiManagerSettings",
					Context.MODE_PRIVATE);
		}
		if (editor == null) {
			WifiSettingsStore.editor = WifiSettingsStore.preferences.edit();
		}
	}

	/**
	 * Read-modify-write of the whole set; adding an SSID that is already present rewrites an
	 * unchanged set. Returns the commit result.
	 */
	public static boolean addManagedNetwork(String SSID) {
		Set networks = getManagedNetworks();
		networks.add(SSID);
		return saveManagedNetworks(networks);
	}

	/**
	 * A new hash replaces any stored hash for the same name. If the stored JSON cannot be parsed,
	 * nothing is put but commit still runs, so the return value only reports the commit.
	 */
	public static boolean storeConfigHash(String configName, int configHash) {
		try {
			JSONObject hashes = null;
			String json = preferences.getString(networkConfigHashesKey, null);

			if (json == null) {
				hashes = new JSONObject();
			} else {
				hashes = new JSONObject(json);
			}

			hashes.put(configName, configHash);
			WifiSettingsStore.editor.putString(networkConfigHashesKey, 
					hashes.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return WifiSettingsStore.editor.commit();
	}

	/**
	 * The set's iteration order is not fixed, so the stored array order can change between writes.
	 * An empty set stores null, which SharedPreferences treats as removing the key.
	 */
	private static boolean saveManagedNetworks(Set networks) {
		JSONArray networkArray = new JSONArray();
		for (Object SSID : networks) {
			networkArray.put(SSID);
		}
		if (networks.isEmpty() == false) {
			WifiSettingsStore.editor.putString(managedNetworksKey, 
					networkArray.toString());
		} else {
			WifiSettingsStore.editor.putString(managedNetworksKey, null);
		}
		return WifiSettingsStore.editor.commit();
	}

	public static boolean removeManagedNetwork(String SSID) {
		Set networks = getManagedNetworks();
		networks.remove(SSID);
		return saveManagedNetworks(networks);
	}

	/**
	 * Returns 0 when the name has no stored hash and also when no hashes are stored, since the
	 * empty-string default fails to parse and the exception is caught.
	 */
	private static int getConfigHash(String configName) {
		int hash = 0;

		try {
			String json = preferences.getString(networkConfigHashesKey, "");
			JSONObject hashes = new JSONObject(json);

			hash = hashes.getInt(configName);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return hash;
	}
	
	/**
	 * When no hashes are stored, the empty default fails to parse and nothing is written, yet
	 * commit still runs.
	 */
	private static boolean removeConfigHash(String configName) {
		try {
			String json = preferences.getString(networkConfigHashesKey, "");
			JSONObject hashes = null;
			hashes = new JSONObject(json);

			hashes.remove(configName);
			WifiSettingsStore.editor.putString(networkConfigHashesKey, 
					hashes.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return WifiSettingsStore.editor.commit();
	}
}
