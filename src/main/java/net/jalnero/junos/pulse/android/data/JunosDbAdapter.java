/*
 * Wraps one SQLite database with three tables (connection profiles, log records and browsing
 * history) and turns app objects into rows and back. A caller builds it with a Context, calls
 * open() to get a writable database through JunosDbHelper, uses the insert, update, delete and
 * query methods, then calls close(). Every data method dereferences the database field, so none
 * works before open(). Log and history rows are filled from LogRecord and Bookmark objects, while
 * pushProfiles reads the whole profiles table into ProfileRecord objects and hands the list to the
 * application singleton. Cursors from the query methods are returned open, and the caller must
 * close them.
 */
package net.jalnero.junos.pulse.android.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import net.jalnero.junos.pulse.android.JunosApplication;
import net.jalnero.junos.pulse.android.bookmarks.Bookmark;
import net.jalnero.junos.pulse.android.core.FileLogger;

public final class JunosDbAdapter {
	private static final String TAG = "JunosDbAdapter";
	
	/**
	 * Passed to a new helper on each open() call.
	 */
	private final Context context;
	/**
	 * Both this and database stay null until open() runs; database is the writable handle that
	 * every query and write uses.
	 */
	private JunosDbHelper dbHelper;
	private SQLiteDatabase database;
	
	// columns
	// log
	private static String idColumn = "_id";
	private static String messageLengthColumn = "message_length";
	private static String fieldNumberColumn = "field_number";
	/**
	 * Shared by the logs table, where it holds formatted date text, and the history table, where
	 * insertHistory stores the bookmark's visit time as an integer.
	 */
	private static String dateColumn = "date";
	private static String timeColumn = "time";
	private static String logLevelColumn = "log_level";
	private static String userColumn = "user";
	private static String processNameColumn = "process_name";
	private static String moduleNameColumn = "module_name";
	private static String processIdColumn = "process_id";
	private static String threadIdColumn = "thread_id";
	private static String messageColumn = "message";
	private static String millisColumn = "millis";
	
	// profile
	private static String profileNameColumn = "profile_name";
	private static String profileUrlColumn = "profile_url";
	private static String profileCertPathColumn = "profile_cert_path";
	private static String profileKeyPathColumn = "profile_key_path";
	private static String profileUsernameColumn = "profile_username";
	private static String profileRealmColumn = "profile_realm";
	private static String profileRoleColumn = "profile_role";
	/**
	 * Holds the boolean isMdm as an integer; pushProfiles treats only the value 1 as true.
	 */
	private static String profileMdmColumn = "profile_mdm";
	private static String profileUuidColumn = "profile_uuid";
	/**
	 * Left unchanged by updateProfile when the new hash is null or empty.
	 */
	private static String profileHashColumn = "profile_hash";
	
	// history
	private static String linkNameColumn = "link_name";
	private static String linkUrlColumn = "link_url";
	/**
	 * getHistoryByConnection filters on this column, so history is kept separately for each
	 * connection URL.
	 */
	private static String connectionUrlColumn = "connection_url";
	private static String userNameColumn = "user_name";
	
	// table definitions
	private static final String CREATE_PROFILES_TABLE = "create table profiles (_id integer primary key autoincrement, profile_name text not null, profile_url text not null,profile_cert_path text, profile_key_path text,profile_username text, profile_realm text, profile_role text,profile_mdm integer default 0 not null, profile_uuid text, profile_hash text);";
	private static final String CREATE_HISTORY_TABLE = "create table history (_id integer primary key autoincrement, link_name text not null, link_url text not null,connection_url text not null, user_name text, date integer not null);";
	private static final String CREATE_LOGS_TABLE = "create table logs (_id integer primary key autoincrement, message_length text not null, field_number text not null, date text not null, time text not null, log_level text not null, user text not null, process_name text not null, module_name text not null, process_id text not null, thread_id text not null, message text not null, millis integer not null);";
	
	// tables
	private static final String PROFILES_TABLE = "profiles";
	private static final String LOGS_TABLE = "logs";
	private static final String HISTORY_TABLE = "history";
	
	/**
	 * Same name and version that JunosDbHelper passes to SQLiteOpenHelper.
	 */
	private static final int DATABASE_VERSION = 10;
	private static final String DATABASE_NAME = "junos";
	
	public JunosDbAdapter(Context ctx) {
		context = ctx;
	}

	/**
	 * Returns the new row id, or -1 if SQLiteDatabase.insert fails, for example when profileName
	 * or profileUrl is null and breaks a not null constraint. The uuid is written only here,
	 * because updateProfile never touches it.
	 */
	public final long insertProfile(String profileName, String profileUrl, 
			String username, String realm, String role, String certPath, String keyPath, boolean isMdm, String uuid, String hash) {
		
		ContentValues values = new ContentValues();
		values.put(profileNameColumn, profileName);
		values.put(profileUrlColumn, profileUrl);
		values.put(profileUsernameColumn, username);
		values.put(profileRealmColumn, realm);
		values.put(profileRoleColumn, role);
		values.put(profileCertPathColumn, certPath);
		values.put(profileKeyPathColumn, keyPath);
		values.put(profileMdmColumn, isMdm);
		values.put(profileHashColumn, hash);
		values.put(profileUuidColumn, uuid);
		
		return database.insert(PROFILES_TABLE, null, values);
	}
	
	/**
	 * Copies every field of a populated LogRecord into one logs row. Every column is not null, so
	 * a record whose populate() never ran makes insert return -1 instead of a row id.
	 */
	public final long insertLog(LogRecord log) {
		ContentValues values = new ContentValues();
		values.put(messageLengthColumn, log.getMessageLength());
		values.put(fieldNumberColumn, log.getFieldNumber());
		values.put(dateColumn, log.getDate());
		values.put(timeColumn, log.getTime());
		values.put(logLevelColumn, log.getLogLevel());
		values.put(userColumn, log.getUser());
		values.put(processNameColumn, log.getProcessName());
		values.put(moduleNameColumn, log.getModuleName());
		values.put(processIdColumn, log.getProcessId());
		values.put(threadIdColumn, log.getThreadId());
		values.put(messageColumn, log.getMessage());
		values.put(millisColumn, log.getMillis());
		return database.insert(LOGS_TABLE, null, values);
	}
	
	/**
	 * The connection URL is bound as a parameter rather than concatenated into the selection. Rows
	 * come back in no declared order, and connection_url is not among the returned columns.
	 */
	public final Cursor getHistoryByConnection(String connectionUrl) {
		return database.query(
				HISTORY_TABLE, 
				new String[] {idColumn, linkNameColumn, linkUrlColumn, userNameColumn, dateColumn}, 
				(connectionUrlColumn + "=?"), 
				new String[] { connectionUrl }, null, null, null);
	}
	
	/**
	 * Creates a new helper on every call and opens the writable database, creating or upgrading it
	 * if needed. Returns this so that construction and opening can be chained.
	 */
	public final JunosDbAdapter open() {
		dbHelper = new JunosDbHelper(context);
		database = dbHelper.getWritableDatabase();
		return this;
	}
	
	/**
	 * After the insert, the new row id (or -1 on failure) is written into the bookmark through
	 * setStartTime. updateHistory later finds the row by reading that value back with
	 * getStartTime.
	 */
	public final void insertHistory(Bookmark bookmark, String connectionUrl,
			String userName) {
		ContentValues values = new ContentValues();
		values.put(linkNameColumn, bookmark.getName());
		values.put(linkUrlColumn, bookmark.getUrl());
		values.put(connectionUrlColumn, connectionUrl);
		values.put(userNameColumn, userName);
		values.put(dateColumn, bookmark.getVisitTime());
		
		long rowId = database.insert(HISTORY_TABLE, null, values);
		bookmark.setStartTime(rowId);
	}
	
	/**
	 * True when at least one row was removed, false when no row has this id.
	 */
	public final boolean deleteProfile(long profileId) {
		return database.delete(PROFILES_TABLE, idColumn + "=" + profileId, null) > 0;
	}
	
	/**
	 * Rewrites every editable column of one profile row. Returns true only if a row with profileId
	 * existed.
	 */
	public final boolean updateProfile(long profileId, String profileName, String profileUrl, 
			String username, String realm, String role, String certPath, String keyPath, boolean isMdm, String hash) {
		FileLogger.debug("Updating profile " + profileName);
		ContentValues values = new ContentValues();
		values.put(profileNameColumn, profileName);
		values.put(profileUrlColumn, profileUrl);
		values.put(profileUsernameColumn, username);
		values.put(profileRealmColumn, realm);
		values.put(profileRoleColumn, role);
		values.put(profileCertPathColumn, certPath);
		values.put(profileKeyPathColumn, keyPath);
		values.put(profileMdmColumn, isMdm);

		// A null or empty hash keeps the stored hash instead of clearing it, so callers can change
		// other fields without supplying it.
		if (!TextUtils.isEmpty(hash)) {
			values.put(profileHashColumn, hash);
		}

		return database.update(PROFILES_TABLE, values, idColumn + "=" + profileId, null) > 0;
	}

	/**
	 * Closes the helper and the database it opened; open() must run again before the adapter is
	 * used further.
	 */
	public final void close() {
		dbHelper.close();
	}
	
	public final void updateHistory(Bookmark bookmark, String connectionUrl,
			String userName) {
		ContentValues values = new ContentValues();
		values.put(linkNameColumn, bookmark.getName());
		values.put(linkUrlColumn, bookmark.getUrl());
		values.put(connectionUrlColumn, connectionUrl);
		values.put(userNameColumn, userName);
		values.put(dateColumn, bookmark.getVisitTime());
		
		// Updates only the row whose _id equals the bookmark's start time, the value insertHistory
		// set.
		database.update(HISTORY_TABLE, values, idColumn + "=" + bookmark.getStartTime(), null);
	}
	
	/**
	 * Synchronized on the adapter, as are deleteAllLogs and getLogIds, though insertLog is not.
	 * Returns true if a row with rowId was removed.
	 */
	public final synchronized boolean deleteLog(long rowId) {
		return database.delete(LOGS_TABLE, (idColumn + "=\"" + rowId + "\""), null) > 0;
	}

	/**
	 * Returns all log rows in no declared order, without _id or millis. getLogIds supplies the ids
	 * that deleteLog needs.
	 */
	public final Cursor getLogs() {
		return database.query(LOGS_TABLE, new String[] { messageLengthColumn,
				fieldNumberColumn, dateColumn, timeColumn, logLevelColumn,
				userColumn, processNameColumn, moduleNameColumn,
				processIdColumn, threadIdColumn, messageColumn, }, null, null,
				null, null, null);
	}
	
	public final void deleteHistory(long id) {
		database.delete(HISTORY_TABLE, idColumn + "=" + id, null);
	}

	/**
	 * Deletes all logs
	 * @return true if deleted, false otherwise
	 */
	public final synchronized boolean deleteAllLogs() {
		// Returns false when the table was already empty, because delete then reports zero rows.
		return database.delete(LOGS_TABLE, null, null) > 0;
	}
	
	/**
	 * Returns only the ids, ordered by millis ascending, so walking the cursor meets the oldest
	 * entries first.
	 */
	public final synchronized Cursor getLogIds() {
		return database.query(LOGS_TABLE, new String[] { idColumn }, null, null,
				null, null, millisColumn + " ASC");
	}
	
	public final void deleteAllHistory() {
		database.delete(HISTORY_TABLE, null, null);
	}
	
	/**
	 * Loads every profile row into a ProfileRecord list and passes it to setProfiles on the
	 * application singleton. An empty table passes an empty list.
	 */
	public final void pushProfiles() {
		Cursor c = database.query(PROFILES_TABLE, new String[] {
			idColumn,
			profileNameColumn,
			profileUrlColumn,
			profileCertPathColumn,
			profileKeyPathColumn,
			profileUsernameColumn,
			profileRealmColumn,
			profileRoleColumn,
			profileMdmColumn,
			profileUuidColumn,
			profileHashColumn
		}, null, null, null, null, null);
		
		// call JunosApplication.setProfiles()
		List<ProfileRecord> profiles = new ArrayList<ProfileRecord>();
		// c: in-app Connection profiles database representation
		while (c.moveToNext()) {
			ProfileRecord record = new ProfileRecord();
			// If any column read throws, the message is logged and the partly filled record is
			// still added, so the list keeps one entry per row.
			try {
				record.setProfileId(c.getInt(c.getColumnIndex(idColumn)));
				record.setProfileName(c.getString(c.getColumnIndex(profileNameColumn)));
				record.setProfileUrl(c.getString(c.getColumnIndex(profileUrlColumn)));
				record.setCertPath(c.getString(c.getColumnIndex(profileCertPathColumn)));
				record.setKeyPath(c.getString(c.getColumnIndex(profileKeyPathColumn)));
				record.setUsername(c.getString(c.getColumnIndex(profileUsernameColumn)));
				record.setRealm(c.getString(c.getColumnIndex(profileRealmColumn)));
				record.setRole(c.getString(c.getColumnIndex(profileRoleColumn)));
				record.setUuid(c.getString(c.getColumnIndex(profileUuidColumn)));
				record.setHash(c.getString(c.getColumnIndex(profileHashColumn)));

				// Only the stored value 1 counts as MDM; 0 and any other number read as false.
				boolean isMdm = c.getInt(c.getColumnIndex(profileMdmColumn)) == 1;
				record.setMdm(isMdm);
			} catch(Exception e) {
				FileLogger.debug("Failed to sync in-app Connection profiles object");
			}
			profiles.add(record);
		}
		JunosApplication.getInstance().setProfiles(profiles);
		c.close();
		
	}
}
