/*
 * Stores connection profiles through the database adapter and keeps the application's in-memory
 * profile list in step, saving a status message for each outcome. Each public method opens the
 * adapter, runs one private helper per row, and closes the adapter again. The private insert,
 * update and delete helpers assume the adapter is already open. Add and save also call
 * pushProfiles before closing. The first profile inserted while no profile is active (active id
 * -1) becomes the active one.
 */
package net.jalnero.junos.pulse.android.core;

import java.util.Iterator;
import java.util.List;

import net.jalnero.junos.pulse.android.JunosApplication;
import net.jalnero.junos.pulse.android.data.JunosDbAdapter;
import net.jalnero.junos.pulse.android.data.ProfileRecord;
import net.jalnero.junos.pulse.android.error.ErrorUtils;

public final class ConnectionManager {

	/**
	 * Holds the in-memory profile list and the active profile id, and serves as both context
	 * arguments when status messages are saved.
	 */
	private JunosApplication app;
	/**
	 * Opened and closed by every public method. The private helpers must only run between those
	 * two calls.
	 */
	private JunosDbAdapter profiles;
	
	/**
	 * Binds to the application singleton.
	 */
	public ConnectionManager() {
		this(JunosApplication.getInstance());
	}
	
	public ConnectionManager(JunosApplication app) {
		this.app = app;
		this.profiles = new JunosDbAdapter(app);
	}
	
	/**
	 * The adapter's long row id is narrowed to int, and a negative value means the insert failed.
	 * For example, if the first insert returns row 1 while the active id is -1, row 1 becomes
	 * active. Later inserts leave the active profile alone.
	 */
	private int insertConnection(String profileName, String profileUrl, String username,
    		String realm, String role, String certPath, String keyPath, boolean isMdm, String uuid, String hash) {
		int rowId = (int) profiles.insertProfile(profileName, profileUrl, username, realm, role, certPath, keyPath, isMdm, uuid, hash);
		if (rowId >= 0) {
			ErrorUtils.saveStatus("New connection created: " + profileUrl, 0, app, app);
			if (app.getActiveProfileId() == -1) {
				ErrorUtils.saveStatus("First connection created: " + profileUrl, 0, app, app);
				app.setActiveProfile(rowId);
			}
		} else {
			ErrorUtils.saveStatus("New connection was not created: " + profileUrl, 0, app, app);
		}
		return rowId;
	}
	
	private boolean updateConnection(long rowId, String profileName, String profileUrl,
			String username, String realm, String role, String certPath, String keyPath, boolean isMdm, String hash) {
		// The database row is written first, and the application's copy is changed only when that
		// write succeeds. This keeps memory from showing an edit that was not stored.
		boolean updated = profiles.updateProfile(rowId, profileName, profileUrl, username, realm, role, certPath, keyPath, isMdm, hash);
		if (updated) {
			FileLogger.debug("Profile was updated");
			app.updateProfile(rowId, profileName, profileUrl, username, realm, role, certPath, keyPath, isMdm, hash);
			ErrorUtils.saveStatus("Connection updated: " + profileUrl, 0, app, app);
		} else {
			FileLogger.debug("Profile wasn't updated");
			ErrorUtils.saveStatus("Connection could not be updated: " + profileUrl, 0, app, app);
		}
		return updated;
	}
	
	private boolean deleteConnection(long rowId) {
		boolean deleted = profiles.deleteProfile(rowId);
		// The URL for the status text comes from the in-memory list. That entry is still present
		// here because it is removed only after a successful delete.
		String profileUrl = app.findProfile(rowId).getProfileUrl();
		if (deleted) {
			app.removeProfile(rowId);
			ErrorUtils.saveStatus("Connection deleted: " + profileUrl, 0, app, app);			
		} else {
			ErrorUtils.saveStatus("Connection could not be deleted: " + profileUrl, 0, app, app);
		}
		return deleted;
	}
	
	/**
	 * New connections from this path are never MDM and carry a null hash. The caller gets the row
	 * id, which is negative on failure.
	 */
	public int addConnection(String profileName, String profileUrl, String username,
			String realm, String role, String certPath, String keyPath, String uuid) {
		profiles.open();
		int rowId = insertConnection(profileName, profileUrl, username, realm, role, certPath, keyPath, false, uuid, null);
		profiles.pushProfiles();
		profiles.close();
		return rowId;
	}
	
	public boolean removeConnection(long rowId) {
		profiles.open();
		boolean deleted = deleteConnection(rowId);
		profiles.close();
		return deleted;
	}
	
	/**
	 * Passes a null hash, whatever hash the profile held before.
	 */
	public boolean editConnection(long rowId, String profileName, String profileUrl,
			String username, String realm, String role, String certPath, String keyPath,boolean isMdm) {
		profiles.open();
		boolean updated = updateConnection(rowId, profileName, profileUrl, username, realm, role, certPath, keyPath, isMdm, null);
		profiles.close();
		return updated;
	}
	
	/**
	 * A record with an id above -1 is updated and any other record is inserted; for example, ids
	 * [3, -1] update row 3 and then add a new row. A failure clears the result flag but does not
	 * stop the remaining records.
	 */
	public boolean saveConnections(List profileRecords) {
		boolean flag = true;
		profiles.open();
		for (Iterator iter = profileRecords.iterator(); iter.hasNext(); ) {
			ProfileRecord profileRecord = (ProfileRecord) iter.next();
			if (profileRecord.getProfileId() > -1) {
				if (!updateConnection(profileRecord.getProfileId(), profileRecord.getProfileName(), profileRecord.getProfileUrl(),				
						profileRecord.getUsername(), profileRecord.getRealm(), profileRecord.getRole(), profileRecord.getCertPath(), 
						profileRecord.getKeyPath(), profileRecord.isMdm(), profileRecord.getHash())) {
					flag = false;
				}
			} else {
				int rowId = insertConnection(profileRecord.getProfileName(), profileRecord.getProfileUrl(), profileRecord.getUsername(),
						profileRecord.getRealm(), profileRecord.getRole(), profileRecord.getCertPath(), profileRecord.getKeyPath(), profileRecord.isMdm(), profileRecord.getUuid(),
						profileRecord.getHash());
				// Only a row id of exactly -1 is counted as a failure here.
				if (rowId == -1) {
					flag = false;
				}
			}
		}
		profiles.pushProfiles();
		profiles.close();
		return flag;
	}
	
	/**
	 * Deletes each record by its profile id and keeps going after a failure. It returns false if
	 * any delete failed, and unlike saveConnections it does not push profiles.
	 */
	public boolean deleteConnections(List profileRecords) {
		boolean flag = true;
		profiles.open();
		for (Iterator iter = profileRecords.iterator(); iter.hasNext(); ) {
			ProfileRecord profileRecord = (ProfileRecord) iter.next();
			if (!deleteConnection(profileRecord.getProfileId())) {
				flag = false;
			}
		}
		profiles.close();
		return flag;
	}
}
