package net.jalnero.junos.pulse.android.mdm.vpn;

import android.content.Intent;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.jalnero.junos.pulse.android.JunosApplication;
import net.jalnero.junos.pulse.android.R;
import net.jalnero.junos.pulse.android.core.ConnectionManager;
import net.jalnero.junos.pulse.android.core.DeviceReport;
import net.jalnero.junos.pulse.android.core.FileLogger;
import net.jalnero.junos.pulse.android.data.ProfileRecord;
import net.jalnero.junos.pulse.android.ui.GenericPopupActivity;

/**
 * VpnPolicyManager handles the management of a VPN Policy.
 */
public final class VpnPolicyManager
{
	private static final String TAG = "VPNPolicyManager";
	
	private static String hashProfile(ProfileRecord a_profile)
	{ 
		String dataString = a_profile.getUuid() +
							a_profile.getProfileName() +
							a_profile.getProfileUrl() +
							a_profile.getUsername() +
							a_profile.getRealm() +
							a_profile.getRole() +
							a_profile.getCertPath() +
		                    a_profile.getKeyPath();
		return DeviceReport.generateHash(a_profile.getUuid(), dataString);
	}	
	
	/**
	 * Processes an MDM Policy 
	 * @param a_profileList profiles of the MDM policy
	 */
	public static void applyPolicy(List a_profileList)
	{												
		List delList = new Vector();
		List addList = new Vector();
		
		// Get application instance
		JunosApplication application = JunosApplication.getInstance();
		
		// Retrieve existing VPN Profiles
		Map existingProfileMap = new HashMap();				
		List existingProfileList = application.getProfiles();
		Iterator itExisting = existingProfileList.iterator();
		while(itExisting.hasNext())
		{
			ProfileRecord existingProfile = (ProfileRecord)itExisting.next();
			
			// Make sure we are only adding valid profiles (profiles with uuid's)
			if(!TextUtils.isEmpty(existingProfile.getUuid()))
			{
				existingProfileMap.put(existingProfile.getUuid(), existingProfile);
			}
		}		
		
		// Process MDM profiles policy
		List updatedProfiles = new Vector();
		if(!a_profileList.isEmpty())
		{
			Iterator itMDM = a_profileList.iterator();
			while(itMDM.hasNext())
			{
				ProfileRecord mdmProfile = (ProfileRecord)itMDM.next();
				
				// Generate hash of the profile data
				mdmProfile.setHash(VpnPolicyManager.hashProfile(mdmProfile));
				updatedProfiles.add(mdmProfile.getUuid());
					
				// Check if mdmProfile is a new addition or modification
				if(existingProfileMap.containsKey(mdmProfile.getUuid()) == false)
				{
					// mdmProfile is a new addition
					addList.add(mdmProfile);
				}
				else
				{
					FileLogger.debug("Found an existing VPN profile for " + mdmProfile.getProfileName());
					
					ProfileRecord existingProfile = (ProfileRecord)existingProfileMap.get(mdmProfile.getUuid()); 
					
					// Check if mdmProfile has been modified
					if(!mdmProfile.getHash().equals(existingProfile.getHash()))
					{
						FileLogger.debug("VPN Profile data has changed since last update for " + mdmProfile.getProfileName());
						
						// Set profile id
						mdmProfile.setProfileId(existingProfile.getProfileId());						
						
						// Add to update list
						addList.add(mdmProfile);
						
						// Disconnect if the updated profile is the current active profile					
						if (disconnectIfActive(application, existingProfile.getProfileUrl()))
						{
							// Notify the user that the active connection will be terminated
							Intent alertIntent = new Intent(application, GenericPopupActivity.class);
							alertIntent.putExtra("title", application.getString(R.string.vpn_mdm_policy));
							alertIntent.putExtra("message", application.getString(R.string.vpn_mdm_policy_update_active));
							alertIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							application.startActivity(alertIntent);
						}						
					}
					else
					{
						FileLogger.debug("VPN Profile data hasn't changed since last update for " + mdmProfile.getProfileName());
					}
				}
			}
		}
		
		// Iterate through existing profiles to find the MDM managed ones.
		// If such a profile is not part of the current Policy,
		// delete the profile.
		Iterator existingProfileIt = existingProfileMap.values().iterator();
		while(existingProfileIt.hasNext())
		{
			ProfileRecord existingProfile = (ProfileRecord)existingProfileIt.next();
			if(existingProfile.isMdm())
			{
				// Check if existing MDM profiles are part of the current MDM Policy (updatedProfiles)
				if(!updatedProfiles.contains(existingProfile.getUuid()))
				{
					FileLogger.debug("VPN Profile " + existingProfile.getProfileName() + "is no longer part of the policy and will be removed.");
					delList.add(existingProfile);
					
					// Disconnect if the removed profile is the current active profile
					if (disconnectIfActive(application, existingProfile.getProfileUrl()))
					{
						// Notify the user that the active connection will be terminated
						Intent alertIntent = new Intent(application, GenericPopupActivity.class);
						alertIntent.putExtra("title", application.getString(R.string.vpn_mdm_policy));
						alertIntent.putExtra("message", application.getString(R.string.vpn_mdm_policy_delete_active));
						alertIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						application.startActivity(alertIntent);
					}
				}
			}
		}
			
		ConnectionManager connManager = new ConnectionManager(application);
		
		// Remove connections
		if(!delList.isEmpty())
		{
			connManager.deleteConnections(delList);
		}
		
		// Save connections
		if(!addList.isEmpty())
		{
			connManager.saveConnections(addList);
		}
	}

	/**
	 * Disconnects the active connection if it belongs to the given profile
	 * @return true if the active connection was terminated
	 */
	private static boolean disconnectIfActive(final JunosApplication a_application, final String a_profileQualifiedUrl)
	{
		boolean disconnected = false;
		
		// Only disconnect when a VPN session is active
		if(a_application.getConnectionState().isConnected())
		{
			// Get active Profile qualified URL
			String activeUrl = a_application.getHost();
			
			if (activeUrl.equals(a_profileQualifiedUrl)) {
				// Disconnect
				a_application.disconnectVpn();
				
				// Cleanup
				a_application.clearSession();
				
				disconnected = true;
			}
		}
		
		return disconnected;
	}
}
