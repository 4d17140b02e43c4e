/*
 * Keeps two JSON-encoded lists of Exchange profiles in private shared preferences: the most
 * recently requested set and the set currently managed on the device. saveProfiles stores the
 * requested set and, if device admin is active, runs syncAccounts. syncAccounts deletes device
 * accounts whose profile hash is gone from the requested set, promotes the requested set to
 * managed, and raises a notification carrying the email of the first requested profile with no
 * device account. applyPassword later sets a password on each managed profile and adds its
 * account. Every static method relies on context and prefs, which stay null until an EasManager
 * has been constructed.
 */
package net.jalnero.junos.pulse.android.mdm.eas;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import net.jalnero.junos.pulse.android.core.DeviceReport;
import net.jalnero.junos.pulse.android.core.FileLogger;
import net.jalnero.junos.pulse.android.core.PulseNotifications;
import net.jalnero.junos.pulse.android.ui.PulseNotificationActivity;

import org.json.JSONArray;
import org.json.JSONException;

public final class EasManager
{
	private static final String PREFS_NAME = "EASManagerSettings";
	
	/**
	 * Profiles promoted by the last syncAccounts run; removals are judged against this list.
	 */
	private static String MANAGED_KEY = "managedEASes";
	/**
	 * Profiles most recently requested through saveProfiles, waiting to be synced.
	 */
	private static String NEW_KEY = "newEASes";
	
	/**
	 * Shared by all static methods and replaced on each construction, so the latest context wins.
	 */
	private static Context context = null;
	
	private static SharedPreferences prefs = null;
	private static SharedPreferences.Editor prefsEditor = null;
	
	public EasManager(Context context)
	{
		EasManager.context = context;
		
		prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
	}
	
	/**
	 * Returns an empty list when the key is absent. On a malformed array it keeps the profiles
	 * parsed before the error and logs it. Entries that EasProfile.fromJson turns into null are
	 * skipped, so the result can be shorter than the stored array.
	 */
	public static List loadRecords(String key)
	{
		List records = new ArrayList();
		String profileStr = prefs.getString(key, null);
		if (profileStr != null) {
			try {
				JSONArray listData = new JSONArray(profileStr);
				
				FileLogger.infoLog(" records from db: " + listData.length());
				
				for (int idx=0; idx<listData.length(); idx++) {
					EasProfile profile = EasProfile.fromJson(listData.optString(idx));
					if (profile != null) {
						records.add(profile);
					}
				}
			} catch (JSONException e) {
				FileLogger.errorLog(e.getMessage());
			}
			FileLogger.infoLog(" converted records from db: " + records.size());
		}
		
		return records;
	}
	
	public static void saveProfiles(List targetList)
	{
		boolean bResult = saveList(targetList, NEW_KEY);
		if (bResult)
			FileLogger.infoLog("Saving DB, new profile: OK.");
		else
			FileLogger.errorLog("Saving DB, new profile: Fail.");
		
		// Without an active admin the requested list stays under NEW_KEY until syncAccounts runs
		// again. Exceptions here are logged and never rethrown.
		try {
			ExchangeAccountManager manager = new ExchangeAccountManager(context);
			if (manager.isAdminActive())
				syncAccounts(manager);
			else
				FileLogger.warn("Admin is not activated yet.");
		} catch (Exception e) {
			FileLogger.errorLog(e.getMessage());
		}
	}
	
	/**
	 * A null manager is accepted and one is built from the shared context.
	 */
	public static void syncAccounts(ExchangeAccountManager manager)
	{
		boolean bNewFound = true;
		
		List managedList = loadRecords(MANAGED_KEY);
		List targetList = loadRecords(NEW_KEY);
		
		try {
			if (manager == null)
				manager = new ExchangeAccountManager(context);
			// Must run before MANAGED_KEY is overwritten, because the old managed list is the only
			// record of which accounts were added earlier.
			removeMissing(manager, managedList, targetList);
			
			/*
			 * 	save target list as the managed profile list.
			 */
			boolean bResult = saveList(targetList, MANAGED_KEY);
			if (bResult)
				FileLogger.infoLog("Saving DB, managed profile: OK.");
			else
				FileLogger.errorLog("Saving DB, managed profile: Fail.");
			
			// Only the first profile lacking an account is reported; with targets A, B, C where B
			// and C are missing, only B's email reaches the notification.
			EasProfile missingProfile = firstMissingAccount(manager, targetList);
			bNewFound = missingProfile != null;
			
			if (bNewFound)
			{
				PulseNotificationActivity.setAccountEmail(missingProfile.getEmail());
				
				PulseNotifications.addNotification(context, 10, 0);
						
				FileLogger.infoLog("Reset New account added: send notification");
			}
			
		} catch (Exception e) {
			FileLogger.errorLog(e.getMessage());
		}
	}
	
	// Removes the accounts whose profile is no longer in the target list
	private static void removeMissing(ExchangeAccountManager manager, List srcList, List targetList)
	{
		// Matching is by hash. With old [A, B] and new [B, C], only A's account is removed. A
		// profile whose fields changed has a new hash, so its old account is removed too.
		for (int outerIdx=0; outerIdx<srcList.size(); outerIdx++) {
			EasProfile oldProfile = (EasProfile)srcList.get(outerIdx);
			
			boolean bMissing = true;
	
			for (int idx=0; idx<targetList.size(); idx++) {
				EasProfile newProfile = (EasProfile)targetList.get(idx);
				if (oldProfile.getHash().equals(newProfile.getHash()))
				{
					bMissing = false;
				}
			}
	
			if (bMissing) {
				manager.removeAccount(oldProfile);
			}
		}
	}
	
	/**
	 * An empty list stores null under the key, which loadRecords reads back as no records. Returns
	 * the synchronous commit() result.
	 */
	private static boolean saveList(List targetList, String key)
	{
		FileLogger.infoLog(" trying to save into db: " + targetList.size());
		
		JSONArray listData = new JSONArray();
		for (Object profileObj: targetList) {
			DeviceReport.getDeviceIdentifier(context);
			listData.put(((EasProfile)profileObj).toJson());
		}
		
		if (targetList == null || targetList.isEmpty())
			prefsEditor.putString(key, null);
		else
			prefsEditor.putString(key, listData.toString());
		
		boolean bResult = prefsEditor.commit();
		
		return bResult;
	}
	
	/**
	 * Returns null when the list is empty or every profile has a non-negative account id.
	 */
	private static EasProfile firstMissingAccount(ExchangeAccountManager manager, List targetList)
	{
		EasProfile missing = null;
		
		/* Check that every new account exists */
		for (int outerIdx=0; outerIdx<targetList.size(); outerIdx++) {
			EasProfile profile = (EasProfile)targetList.get(outerIdx);
			if (manager.findAccountId(profile) < 0) {
				/* may have to add this account */
				missing = profile;
				break;
			}
		}
		
		return missing;
	}
	
	/**
	 * Reads MANAGED_KEY, so only profiles promoted by syncAccounts get accounts. The password is
	 * set on the loaded copies and is not saved back. Failed adds are not logged here.
	 */
	public static void applyPassword(String password)
	{
		ExchangeAccountManager manager = new ExchangeAccountManager(context);
		
		List profileList = loadRecords(MANAGED_KEY);
		for (int idx=0; idx<profileList.size(); idx++) {
			EasProfile profile = (EasProfile)profileList.get(idx);
			profile.setPassword(password);
			if (manager.addAccount(profile)) {
				FileLogger.infoLog(profile.getEmail() + " adding.");
			}
		}
	}
}
