/*
 * Static helpers around the platform WifiManager for managed Wi-Fi networks. They add, update and
 * remove configurations, copy platform network ids back into stored entries, raise priorities,
 * describe the current connection, and estimate Wi-Fi traffic. Every Wi-Fi call goes through one
 * shared static manager, which setWifiManager or initWifiManager must set before anything else
 * runs; whichever is called first wins. Platform configurations hold SSIDs in quoted form, while
 * scan results and the managed-network set from WifiSettingsStore are compared unquoted. quoteSsid
 * and unquoteSsid convert between the two forms.
 */
package net.jalnero.junos.pulse.android.core;

import android.content.ContentResolver;
import android.content.Context;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiConfiguration.AuthAlgorithm;
import android.net.wifi.WifiConfiguration.KeyMgmt;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.BitSet;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.jalnero.junos.pulse.android.mdm.wifi.WifiNetworkEntry;
import net.jalnero.junos.pulse.android.mdm.wifi.WifiSettingsStore;

public final class WifiUtil {
	private static final String tag = "WifiUtil";
	
	private static int wifiCounter = 0;
	private static int syncFlag = 1;
	
	/**
	 * Null until the first setter or initializer call, and never replaced once set.
	 */
	private static WifiManager wifiManager = null;

	/**
	 * Returns null when the type name is null or unknown. For "WIFI", the security of the matching
	 * configuration is added when one is found, and plain "Wifi" is returned otherwise. A mobile
	 * network gives its subtype and extra info joined by '/'.
	 */
	private static String describeNetwork(NetworkInfo ni) {
		
	    String ret = null;
	    String networkType = ni.getTypeName();
	    String networkSubtype = ni.getSubtypeName();
	    String networkExtra = ni.getExtraInfo();
	    
        if (networkType == null) {
        	ret = null;
        }
        else if (networkType.equals("WIFI")) {
        	WifiConfiguration currentConfig = null;
        	WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        	WifiInfo currentWifi = wifiManager.getConnectionInfo();
        	List configs = wifiManager.getConfiguredNetworks();
        	// The connection SSID is quoted so that it can be compared with configuration SSIDs,
        	// which are stored quoted.
        	String currentSsid = quoteSsid(currentWifi.getSSID());
        	if (currentSsid != null) {
        		/*
        		 * seek out the corresponding wifi network configuration
        		 */
        		for (Iterator iter = configs.iterator(); iter.hasNext();) {
        			WifiConfiguration wc = (WifiConfiguration) iter.next();
        			if (currentSsid.equals(wc.SSID)) {
        				currentConfig = wc;
        				break;
        			}
        		}
        	}
        	if (currentConfig != null) {
        		String security = WifiUtil.describeSecurity(
        				currentConfig.allowedAuthAlgorithms,
        				currentConfig.allowedKeyManagement);
        		ret = "Wifi SSID/" + wifiInfo.getSSID() + "  " + security;
        	} else {
        		ret = "Wifi";
        	}
        }
        else if (networkType.equalsIgnoreCase("mobile")) {
        	ret = "Mobile: " + networkSubtype + '/' + networkExtra;
        }
        else {
            FileLogger.errorLog("unknown network type detected: "+networkType);
        }
        
        return ret;
	}
	
	/**
	 * Checks run in order and the first match wins, with "????" when none match. Empty auth
	 * algorithms with WPA_PSK give "WPA/PSK". SHARED auth with key management NONE gives "WEP",
	 * because the first branch needs an empty auth set.
	 */
	private static String describeSecurity(BitSet allowedAlgs, BitSet keyMgmt) {
		String ret = "????";
		if (allowedAlgs.isEmpty() && keyMgmt.get(KeyMgmt.NONE))
			ret = "Unsecured";
		else if (allowedAlgs.isEmpty() && keyMgmt.get(KeyMgmt.WPA_PSK))
			ret = "WPA/PSK";
		else if (allowedAlgs.isEmpty() && keyMgmt.get(KeyMgmt.WPA_EAP))
			ret = "WPA/EAP";
		else if (allowedAlgs.get(AuthAlgorithm.SHARED)
				&& keyMgmt.get(KeyMgmt.NONE))
			ret = "WEP";
		else if (keyMgmt.get(KeyMgmt.IEEE8021X))
			ret = "802.1X";
		return ret;
	}
	
	private static void initWifiManager(Context ctx) {
		if (wifiManager == null) {
			wifiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
		}
	}
	
	public static void setWifiManager(WifiManager wm) {
		if (wifiManager == null) {
			wifiManager = wm;
		}
	}
	
	/**
	 * Raises the priority of every managed network by the highest priority
	 * found among the configured networks that are not managed.
	 */
	public static void applyPriorities(HashMap networkMap) {
		
		// Starting at 0 means that managed priorities are not changed when no unmanaged network
		// has a positive priority. For example, unmanaged priorities 2 and 5 lift a managed entry
		// from 1 to 6.
		int priority = 0;
		
		List netLst = getConfiguredNetworks();
		for (Iterator iter = netLst.iterator(); iter.hasNext();) {
			WifiConfiguration wc = (WifiConfiguration) iter.next();
			String ssid = unquoteSsid(wc.SSID);
			if (!isRegistered(ssid)) {
				if (wc.priority > priority) {
					priority = wc.priority;
				}
			}
		}

		// The entries' configurations are changed in place, so each call adds the offset again.
		Iterator iter = networkMap.values().iterator();
                while (iter.hasNext()) {
			WifiNetworkEntry entry = (WifiNetworkEntry) iter.next();
			entry.config.priority = entry.config.priority + priority;
		}
	}
	
	/**
	 * Also returns false when Wi-Fi is already on, so false does not by itself mean the enable
	 * failed.
	 */
	private static boolean enableWifi() {
		boolean ret = false;
		
		if (!wifiManager.isWifiEnabled()) {
			ret = wifiManager.setWifiEnabled(true);
		}
		
		return ret;
	}

	/**
	 * Any label other than "Unsecured", including "????", counts as secured.
	 */
	private static boolean isSecured(WifiConfiguration wc) {
		String security = describeSecurity(wc.allowedAuthAlgorithms, wc.allowedKeyManagement);
		if (security.equals("Unsecured"))
			return false;
		else
			return true;
	}
	
	/**
	 * Takes an unquoted SSID. Configurations with a null SSID are skipped.
	 */
	public static boolean hasSsid(String ssid) {
		boolean ret = false;
		
		List netLst = getConfiguredNetworks();
		for (Iterator iter = netLst.iterator(); iter.hasNext();) {
			WifiConfiguration wc = (WifiConfiguration) iter.next();
			
			if (wc.SSID!=null) {
				if (unquoteSsid(wc.SSID).equals(ssid)) {
					ret = true;
					break;
				}
			}
		}
		
		return ret;
	}

	/**
	 * Removes by the stored networkId, which must match the platform's current id. syncNetworkIds
	 * refreshes that id.
	 */
	public static boolean removeNetwork(WifiNetworkEntry existingEntry) {
		
		boolean flag = false;
		
		if (existingEntry==null) {
                    FileLogger.errorLog("trying to remove non-existing network");
                }
                else {
                    FileLogger.infoLog("removing network with ssid = "+existingEntry.name+"ID/"+ existingEntry.config.networkId);
                    if (wifiManager.removeNetwork(existingEntry.config.networkId)==false) {
                        FileLogger.errorLog("unable to remove network id/" + Integer.toString(existingEntry.config.networkId)+" ssid/"+existingEntry.name);
                    }
                    else {
                        flag = true;
                    }
                }
		
		return flag;
		
	}
	
	/**
	 * Both SSIDs are compared in their stored quoted form. Every match is counted, so an SSID
	 * configured twice counts twice and the last matching id is kept.
	 */
	public static int syncNetworkIds(HashMap map) {
		
		int count = 0;
		FileLogger.debug("syncing wifi network IDs");
		
		List netLst = getConfiguredNetworks();
		/*
		 * iterate over entries in the list we want to store
		 */
		for(Iterator iter = map.values().iterator(); iter.hasNext();) {
			WifiNetworkEntry entry = (WifiNetworkEntry) iter.next();
			
			if (entry.config.SSID != null) {
				for (Iterator iter1 = netLst.iterator(); iter1.hasNext();) {
					WifiConfiguration wc = (WifiConfiguration) iter1.next();
					if ((wc.SSID!=null) && wc.SSID.equals(entry.config.SSID)) {
						FileLogger.debug("updating "+entry.config.SSID+" "+Integer.toString(entry.config.networkId)+" --> "+Integer.toString(wc.networkId));
						entry.config.networkId = wc.networkId;
						count++;
					}
				}
			}
		}
	
		return count;
	}
	
	/**
	 * Returns false when Wi-Fi is already off.
	 */
	private static boolean disableWifi() {
		boolean ret = false;
		
		if (wifiManager.isWifiEnabled()) {
			ret = wifiManager.setWifiEnabled(false);
		}
		
		return ret;
	}
	
	/**
	 * A "mock_location" value of "0" means disabled, and any other value counts as enabled.
	 */
	private static boolean isMockLocationEnabled(Context ctx) {
		boolean ret = false;
		
		ContentResolver cr = ctx.getContentResolver();
		if (Settings.Secure.getString(cr, "mock_location").equals("0")) {
			ret = false;
		}
		else {
			ret = true;
		}
		
		return ret;
	}
	
	/**
	 * The match is exact and case-sensitive against the managed set.
	 */
	public static boolean isRegistered(String ssid) {
		
		boolean ret = false;
		
		Set regList = WifiSettingsStore.getManagedNetworks();
		for (Iterator iter = regList.iterator(); iter.hasNext();) {
			String mngdSsid = (String) iter.next();
			if (mngdSsid.equals(ssid)) {
				ret = true;
				break;
			}
		}
		
		return ret;
		
	}
	
	/**
	 * The platform returns -1 to reject the configuration. On success the new id is written into
	 * the entry, and the network is enabled without disabling the others. The method returns true
	 * even when that enable step fails.
	 */
	public static boolean addNetwork(WifiNetworkEntry entry) {
		
		boolean result = false;
		
		int netId = wifiManager.addNetwork(entry.config);
		if (netId == -1) {
			FileLogger.errorLog("error adding wifi network " + entry.config.SSID + " see log cat");
		} else {
			entry.config.networkId = netId;
			
			if (wifiManager.enableNetwork(netId, false) == false) {
				FileLogger.errorLog("error enabling wifi network " + entry.config.SSID + " with netId = " + netId + ", see log cat");
			}
			result = true;
		}
		
		return result;
	}
	
	private static String getDeviceId2(Context ctx) {
		TelephonyManager tm = (TelephonyManager) ctx
				.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}
	
	/**
	 * Adds a quote only on the side that lacks one: abc becomes "abc", "abc becomes "abc", and
	 * null stays null.
	 */
	public static String quoteSsid(String ssid) {
		String ret = ssid;
		
		if (ssid == null) {
			ret = null;
		} else {
			if ((ret.startsWith("\"")) == false)
				ret = "\"" + ret;
			if ((ret.endsWith("\"")) == false)
				ret = ret + "\"";
		}
		
		return ret;
	}
	
	/**
	 * A failed removal is logged and the loop moves on to the next network.
	 */
	private static void removeAllNetworks() {
		List lst = getConfiguredNetworks();
		
	    for (Iterator iter = lst.iterator(); iter.hasNext();) {
			 WifiConfiguration wc = (WifiConfiguration) iter.next();
			 if (wifiManager.removeNetwork(wc.networkId)==false)

				 FileLogger.debug("unable to remove network id/"+wc.networkId);
		 }
	}
	
	/**
	 * Looks up the candidate map by scan-result SSID, so its keys must be unquoted names. A null
	 * scan list gives false.
	 */
	private static boolean hasScanMatch(HashMap cand) {
     
	        List entLst = wifiManager.getScanResults();

		if (entLst == null) {
			return false;
		}
		/*
		 * iterate over scan results
		 */
		for (Iterator iter = entLst.iterator(); iter.hasNext();) {
			ScanResult result = (ScanResult) iter.next();
			WifiNetworkEntry entry = (WifiNetworkEntry) cand.get(result.SSID);
			if (entry!=null) {
				return true;
			}
		}
		return false;
			
	}

	/**
	 * On success it adopts the id the platform returns and records the entry's hashCode under its
	 * name in the settings store.
	 */
	public static boolean updateNetwork(WifiNetworkEntry existingEntry) {
		
		boolean ret = false;
		
		int netId = wifiManager.updateNetwork(existingEntry.config);
		if (netId == -1) {
			FileLogger.errorLog("error updating existing network config "+existingEntry.name);
		}
		else {
			existingEntry.config.networkId = netId;
			WifiSettingsStore.storeConfigHash(existingEntry.name, existingEntry.hashCode());
			ret = true;
		}
		
		return ret;
	}
	
	private static String getSubscriberId2(Context ctx) {
		TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getSubscriberId();
	}

	/**
	 * Trims first and strips quotes only when both ends have one: a padded "abc" becomes abc,
	 * while "abc is returned as is.
	 */
	public static String unquoteSsid(String ssid) {
		String ret = ssid;
		
		if (ssid == null) {
			ret = null;
		} else {
			// get rid of leading and trailing "-quotes
			ret = ssid.trim();
			if (ret.startsWith("\"") && ret.endsWith("\"")) {
				ret = ret.substring(1, ret.length() - 1);
			}
		}
		
		return ret;
	}
	
	private static List getConfiguredNetworks() {
		// The platform answers null while Wi-Fi is disabled.
		List networks = wifiManager.getConfiguredNetworks();
		return (networks == null) ? Collections.EMPTY_LIST : networks;
	}
	
	/**
	 * Uses the same quoted-SSID match as describeNetwork and returns null when no configuration
	 * matches.
	 */
	private static WifiConfiguration findCurrentConfiguration() {
		WifiConfiguration ret = null;
		
    	WifiInfo currentWifi = wifiManager.getConnectionInfo();
    	List configs = wifiManager.getConfiguredNetworks();
    	String currentSsid = quoteSsid(currentWifi.getSSID());
    	if (currentSsid != null) {
    		/*
    		 * seek out the corresponding wifi network configuration
    		 */
    		for (Iterator iter = configs.iterator(); iter.hasNext();) {
    			WifiConfiguration wc = (WifiConfiguration) iter.next();
    			if (currentSsid.equals(wc.SSID)) {
    				ret = wc;
    				break;
    			}
    		}
    	}
		
		return ret;
		
	}
	
	private static String getLine1Number2(Context ctx) {
		TelephonyManager tm = (TelephonyManager) ctx
				.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getLine1Number();
	}

	private static int countRegistered() {
		
		return WifiSettingsStore.getManagedNetworks().size();
		
	}
	
	/**
	 * Only WIFI_STATE_ENABLED counts, so the enabling, disabling and unknown states all give
	 * false.
	 */
	private static boolean isWifiEnabled() {
		
		boolean ret = false;
		
		final int wifiState = wifiManager.getWifiState();
		switch (wifiState) {
		case WifiManager.WIFI_STATE_ENABLED:
			FileLogger.debug("isWifiEnabled: WIFI_STATE_ENABLED");
			ret = true;
			break;
		default:
			FileLogger.debug("isWifiEnabled: "+Integer.toString(wifiState));
			break;
		}
		
		return ret;
	}
	
	/**
	 * Writes every configured network and scan result to the debug log, skipping either list when
	 * it is null.
	 */
	private static void logNetworks() {
		 List lst = wifiManager.getConfiguredNetworks();
		 if (lst!=null) {
			 for(Iterator iter = lst.iterator(); iter.hasNext();) {
				 WifiConfiguration wc = (WifiConfiguration) iter.next();
				 FileLogger.debug("[Wifi Network "+wc.SSID+"]");
				 FileLogger.debug(wc.toString());
			 }
		 }
		 
		 List res = wifiManager.getScanResults();
		 if (res!=null) {
			 for (Iterator iter = res.iterator(); iter.hasNext(); ) {
				 ScanResult scRes = (ScanResult) iter.next();
				 FileLogger.debug(scRes.toString());
			 }
		 }
		
	}
	/**
	 * Estimates Wi-Fi bytes as all received bytes minus mobile bytes: a total of 5000 with 1200
	 * mobile gives 3800. It returns -1 when either counter is unavailable.
	 */
	private static long getWifiRxBytes() {
		long ret = -1;

		long mob = TrafficStats.getMobileRxBytes();
		// -1 if mobile statistics are not available
		if (mob != -1) {
			long total = TrafficStats.getTotalRxBytes();
			// -1 if total is not supported by the device
			if (total != -1) {
				ret = (total - mob);
			}
		}
		return ret;
	}
	
	/**
	 * Uses the same subtraction as the receive counter, applied to transmitted bytes.
	 */
	private static long getWifiTxBytes() {
		long ret = -1;

		long mob = TrafficStats.getMobileTxBytes();
		// -1 if mobile statistics are not available
		if (mob != -1) {
			long total = TrafficStats.getTotalTxBytes();
			// -1 if total is not supported by the device
			if (total != -1) {
				ret = (total - mob);
			}
		}
		return ret;
	}
}
