package net.jalnero.junos.pulse.android.mdm.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.jalnero.junos.pulse.android.JunosApplication;
import net.jalnero.junos.pulse.android.core.FileLogger;
import net.jalnero.junos.pulse.android.core.WifiUtil;

/**
 * Lazily created singleton. setPolicy must come before connectWifi, since policy, context and
 * wifiManager are set there.
 */
public final class PulseWifiManager {
	// singleton pattern
	private static PulseWifiManager instance = null;
	private final String logTag = "PulseWifiManager";

	// members
	private WifiManager wifiManager;
	private WifiPolicy policy;
	/**
	 * True only between this class turning Wi-Fi on and the enabled state arriving. Only then does
	 * a state change apply the config.
	 */
	boolean wifiEnabledByUs;
	Context context;
	// wifi settings that we are managing
	private HashMap appliedNetworks = null;

	BroadcastReceiver wifiStateReceiver = null;

	public static PulseWifiManager getInstance() {
		if (instance == null) {
			instance = new PulseWifiManager();
		}
		return instance;
	}
	
	void onWifiStateChanged(int state) {
		if ((state == WifiManager.WIFI_STATE_ENABLED) && 
				wifiEnabledByUs) {
			// wifi is now enabled, apply new settings

			wifiEnabledByUs = false;
			// Flag cleared and receiver unregistered first, so later state changes do not apply
			// the config again.
			context.unregisterReceiver(wifiStateReceiver);
			applyConfig();
		} 
	}
	
	private PulseWifiManager() {
		wifiStateReceiver = new WifiStateReceiver(this);
	}

	// initialize wifi manager. some functionality requires this to be initialized.
	private void initWifiManager() {
		// The WifiManager is fetched once and reused, but WifiUtil is handed it on every call.
		context = JunosApplication.getInstance();
		if(context != null){
			WifiSettingsStore.initPreferences(context);	
		}
		if (wifiManager == null) {
			wifiManager = (WifiManager)context.getSystemService(
					Context.WIFI_SERVICE);
		}

		// we use the wifi util class to abstract some functionality out
		WifiUtil.setWifiManager(wifiManager);
	}
	
	/**
	 * Built once from the stored managed SSIDs, keeping only names present in the current policy.
	 * Names missing from the policy are logged and dropped. Only the names are stored, so each entry
	 * is the policy's own and mergeNetworks replaces its network. mergeNetworks replaces the map
	 * afterwards.
	 */
	private void loadAppliedNetworks() {
		// load the applied networks if we haven't already
		if (appliedNetworks == null) {
			appliedNetworks = new HashMap();

			Set networks = WifiSettingsStore.getManagedNetworks();
			Iterator it = networks.iterator();
			while (it.hasNext()) {
				String ssid = (String)it.next();
				WifiNetworkEntry entry = (WifiNetworkEntry)policy.networksByName.get(ssid);
				if (entry == null) {
					FileLogger.errorLog("managed network not found in policy");
					continue;
				}
				appliedNetworks.put(ssid, entry);
			}
		}
	}
	
	// register for wifi state changes triggered by android intents
	private void registerWifiReceiver() {
		IntentFilter wifiFilter = new IntentFilter();
		wifiFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		context.registerReceiver(wifiStateReceiver, wifiFilter);
		FileLogger.debug("listening for wifi events...");
	}

	// apply the networks of the current policy
	boolean applyConfig() {

		// False only when the policy has no network map. Failed adds or updates during the merge
		// still return true.
		boolean rc = true;
		HashMap networks = policy.networksByName;
		if (networks == null) {
			FileLogger.debug("Could not apply wifi config");
			rc = false;
		} else {
			Iterator it = networks.values().iterator();
			while (it.hasNext()) {
				WifiNetworkEntry entry = (WifiNetworkEntry)it.next();
				FileLogger.debug("  --> matched network:  " + entry.name);
			}

			FileLogger.debug("syncing wifi priorities...");
			WifiUtil.applyPriorities(networks);
			FileLogger.debug("merging " + Integer.toString(networks.size()) + 
					" networks...");
			int changeCount = mergeNetworks(networks);

			if (changeCount > 0) {
				FileLogger.debug("updated " + Integer.toString(changeCount) + 
						" network configurations");
			}
		}
		return rc;
	}

	/**
	 * Three cases per policy entry. A registered network is re-added if missing, replaced if
	 * changed, or left alone. A missing unregistered name is added. An existing unmanaged one is
	 * taken over by update. Then registered networks absent from the policy are removed. A
	 * replaced configuration is not counted in the result.
	 */
	private int mergeNetworks(HashMap networks) {
		FileLogger.infoLog("attempting to merge " + Integer.toString(networks.size()) + 
				" network configurations");
		int changeCount = 0;

		// load the applied networks if we haven't already
		loadAppliedNetworks();

		// sync up configuration with actual wifi network IDs
		WifiUtil.syncNetworkIds(networks);

		// for all entries in the wifi policy,
		Iterator it = networks.values().iterator();
		// WifiConfigurationEx.equals compares networkId, so the change check below depends on the
		// ids synced just above.
		while (it.hasNext()) {
			WifiNetworkEntry entry = (WifiNetworkEntry)it.next();

			// if we are already managing this configuration
			if (WifiUtil.isRegistered(entry.name)) {
				// A registered name with no applied entry skips add and update, and is only
				// enabled.
				WifiNetworkEntry registeredEntry = 
					(WifiNetworkEntry)appliedNetworks.get(entry.name);
				if (registeredEntry != null) {


					// if the network doesn't exist
					if (WifiUtil.hasSsid(
							WifiUtil.unquoteSsid(entry.config.SSID)) == false) {
						FileLogger.infoLog("adding existing managed network " + 
								registeredEntry.name);

						if (WifiUtil.addNetwork(entry)) {
							WifiSettingsStore.addManagedNetwork(entry.name);
							changeCount++;
						} else {
							FileLogger.debug("error adding wifi config: " + entry.name);
						}
						// if the network configuration has changed
					} else if (registeredEntry == entry || registeredEntry.config.equals(entry.config) == false) {
						// A changed config is replaced by removing the old id and adding again,
						// not updated in place.
						if (wifiManager.removeNetwork(registeredEntry.config.networkId) == false) {
							FileLogger.debug("unable to remove network id/" + 
									Integer.toString(registeredEntry.config.networkId) + 
									" ssid/" + registeredEntry.config.SSID);
						}

						if (WifiUtil.addNetwork(entry) == false) {
							FileLogger.debug("error adding wifi config: " + 
									entry.name);
						}						
						// otherwise the config is already good
					} else {
						FileLogger.infoLog("no change in existing managed network " + 
								registeredEntry.name);
					}
				}

				// enable the network without disabling the others
				wifiManager.enableNetwork(entry.config.networkId, false);
			} else if (WifiUtil.hasSsid(entry.name) == false) {
				// but if we are not already managing the config and there isn't
				// one already there which we could manage,
				FileLogger.infoLog("adding new network " + entry.name);

				if (WifiUtil.addNetwork(entry)) {
					WifiSettingsStore.addManagedNetwork(entry.name);
					changeCount++;
				} else {
					FileLogger.debug("error adding wifi config: " + 
							entry.name);
				}
			} else {
				FileLogger.infoLog("network already present in unmanaged state, " + 
						"updating configuration: " + entry.name);
				// if a config by this name already exists, update the 
				// configuration
				if (WifiUtil.updateNetwork(entry)) {
					WifiSettingsStore.addManagedNetwork(entry.name);
					changeCount++;
				} else {
					FileLogger.debug("error updating wifi config: " + 
							entry.name);
				}
			}
		}

		// remove deployed networks that are no longer needed
		List configuredNetworks = wifiManager.getConfiguredNetworks();
		if (configuredNetworks == null) configuredNetworks = Collections.EMPTY_LIST;
		// Only networks WifiUtil reports as registered and absent from the policy are removed.
		// Networks not under management are left alone.
		it = configuredNetworks.iterator();

		while (it.hasNext()) {
			WifiConfiguration networkConfig = (WifiConfiguration)it.next();
			String configName = WifiUtil.unquoteSsid(networkConfig.SSID);
			if ((WifiUtil.isRegistered(configName))) {
				if (networks.containsKey(configName) == false) {
					FileLogger.infoLog("removing network " + configName);

					if (wifiManager.removeNetwork(networkConfig.networkId) == false) {
						FileLogger.errorLog("unable to remove network id/" + 
								Integer.toString(networkConfig.networkId) + " ssid/" + 
								networkConfig.SSID);
					}
					WifiSettingsStore.removeManagedNetwork(configName);
					changeCount++;
				}
			}
		}

		// save configuration
		if (wifiManager.saveConfiguration () == false) {
			FileLogger.errorLog("error saving wifi configuration, see log cat");
		}

		// sync up the current list of managed networks
		WifiUtil.syncNetworkIds(policy.networksByName);
		// Ids are synced again because re-added networks get new ids. appliedNetworks now refers
		// to the policy's own map, not a copy.
		appliedNetworks = networks;

		FileLogger.debug("---[ Updated Wifi Network Priorities ]---");
		List configuredNetworks2 = wifiManager.getConfiguredNetworks();
		if (configuredNetworks2 == null) configuredNetworks2 = Collections.EMPTY_LIST;
		it = configuredNetworks2.iterator();
		while (it.hasNext()) {
			WifiConfiguration config = (WifiConfiguration)it.next();
			FileLogger.debug("    ssid/" + config.SSID + " --> " + 
					config.priority);
		}

		return changeCount;
	}

	private int removeManagedNetworks() {
		int count = 0;

		// remove any managed networks created from state
		Iterator it = policy.networksByName.values().iterator();
		while (it.hasNext()) {			
			WifiNetworkEntry entry = (WifiNetworkEntry)it.next();

			if (WifiUtil.isRegistered(entry.name)) {
				if (WifiUtil.removeNetwork(entry)) {
					count++;
				}

				WifiSettingsStore.removeManagedNetwork(entry.name);
				appliedNetworks.remove(entry.name);
			}
		}

		if (wifiManager.saveConfiguration() == false) {
			count = 0;
		}

		return count;
	}

	public final void setPolicy(WifiPolicy wifiPolicy) {
		initWifiManager();

		policy = wifiPolicy;
	}

	public final void connectWifi(){



		if (wifiManager.isWifiEnabled() == false) {

			// wait for wifi to be enabled before applying the settings
			IntentFilter wifiFilter = new IntentFilter();
			wifiFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
			// Registered before enabling Wi-Fi, so the enabled-state broadcast cannot arrive
			// unheard. The config is applied from there, not here.
			context.registerReceiver(wifiStateReceiver, wifiFilter);
			FileLogger.debug("listening for wifi events...");

			if (wifiManager.setWifiEnabled(true) == false) {
				FileLogger.errorLog("Could not enable wifi device");
				context.unregisterReceiver(wifiStateReceiver);
			} else {
				this.wifiEnabledByUs = true;
			}

		} else {

			if (applyConfig() == false) {
				FileLogger.debug("error applying wifi configs");
			}
		}
	}


	protected final void removeAllManagedNetworks() {
		// Removes every configured network WifiUtil reports as registered, regardless of policy.
		// appliedNetworks is left as it is.
		initWifiManager();

		// remove all managed networks
		List configuredNetworks = wifiManager.getConfiguredNetworks();
		if (configuredNetworks == null) {
			FileLogger.errorLog("could not read configured wifi networks");
			return;
		}
		Iterator it = configuredNetworks.iterator();

		while (it.hasNext()) {
			WifiConfiguration networkConfig = (WifiConfiguration)it.next();
			String configName = WifiUtil.unquoteSsid(networkConfig.SSID);
			if ((WifiUtil.isRegistered(configName))) {
				FileLogger.infoLog("removing network " + configName);

				if (wifiManager.removeNetwork(networkConfig.networkId) == false) {
					FileLogger.debug("unable to remove network id/" + 
							Integer.toString(networkConfig.networkId) + " ssid/" + 
							networkConfig.SSID);
				}

				WifiSettingsStore.removeManagedNetwork(configName);
			}
		}

	}

}
