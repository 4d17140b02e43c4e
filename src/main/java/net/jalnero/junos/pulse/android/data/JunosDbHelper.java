/*
 * Creates, upgrades and downgrades the SQLite database named "junos" at schema version 10 through
 * SQLiteOpenHelper, which calls these methods when JunosDbAdapter first asks for a writable
 * database. A fresh install gets all three tables at once, and a downgrade drops and recreates
 * them. An upgrade applies cumulative steps keyed on the old version.
 */
package net.jalnero.junos.pulse.android.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.UUID;

import net.jalnero.junos.pulse.android.core.FileLogger;

final class JunosDbHelper extends SQLiteOpenHelper {

	JunosDbHelper(Context cxt) {
		// Name and version match the constants in JunosDbAdapter. Existing installs are migrated
		// by raising this number and adding a matching step to onUpgrade.
		super(cxt, "junos", null, 10);
	}

	@Override
	public final void onCreate(SQLiteDatabase db) {
		db.execSQL("create table profiles (_id integer primary key autoincrement, profile_name text not null, profile_url text not null,profile_cert_path text, profile_key_path text,profile_username text, profile_realm text, profile_role text,profile_mdm integer default 0 not null, profile_uuid text, profile_hash text);");
		db.execSQL("create table logs (_id integer primary key autoincrement, message_length text not null, field_number text not null, date text not null, time text not null, log_level text not null, user text not null, process_name text not null, module_name text not null, process_id text not null, thread_id text not null, message text not null, millis integer not null);");
		db.execSQL("create table history (_id integer primary key autoincrement, link_name text not null, link_url text not null,connection_url text not null, user_name text, date integer not null);");
	}

	@Override
	public final void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		FileLogger.warn("Downgrading database from version " + oldVersion + " to "
				+ newVersion + ", which will destroy all old data");
		db.execSQL("DROP TABLE IF EXISTS profiles");
		db.execSQL("DROP TABLE IF EXISTS logs");
		db.execSQL("DROP TABLE IF EXISTS history");
		onCreate(db);
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		FileLogger.warn("Upgrading database from version " + oldVersion + " to "
				+ newVersion);
		// The steps are not exclusive: a database at version 7 runs all three blocks in order,
		// while one at version 9 runs only the last. Below version 8, logs and history are
		// rebuilt, so their rows are lost while profile rows are kept.
		if (oldVersion < 8) {
			db.execSQL("ALTER TABLE profiles ADD COLUMN profile_username text");
			db.execSQL("ALTER TABLE profiles ADD COLUMN profile_realm text");
			db.execSQL("ALTER TABLE profiles ADD COLUMN profile_role text");
			db.execSQL("DROP TABLE IF EXISTS logs");
			db.execSQL("DROP TABLE IF EXISTS history");
			db.execSQL("create table logs (_id integer primary key autoincrement, message_length text not null, field_number text not null, date text not null, time text not null, log_level text not null, user text not null, process_name text not null, module_name text not null, process_id text not null, thread_id text not null, message text not null, millis integer not null);");
			db.execSQL("create table history (_id integer primary key autoincrement, link_name text not null, link_url text not null,connection_url text not null, user_name text, date integer not null);");
		}
		if (oldVersion < 9) {
			// The default of 0 lets existing rows satisfy not null, so they read as non-MDM.
			db.execSQL("ALTER TABLE profiles ADD COLUMN profile_mdm integer default 0 not null");
		}
		if (oldVersion < 10) {
			db.execSQL("ALTER TABLE profiles ADD COLUMN profile_uuid text");
			db.execSQL("ALTER TABLE profiles ADD COLUMN profile_hash text");

			/* add uuids to existing profiles */
			Cursor cursor = db.query(
					"profiles",
					new String[] { "_id" },
					null, null, null, null, null);
			// Profiles stored before version 10 have no uuid, so each row gets a random one. An
			// empty table skips the transaction but still closes the cursor.
			if (cursor != null && cursor.getCount() > 0) {
				try {
					db.beginTransaction();
					while(cursor.moveToNext()) {
						Integer profileId = cursor.getInt(cursor.getColumnIndex("_id"));

						ContentValues values = new ContentValues();
						values.put("profile_uuid", UUID.randomUUID().toString());
						db.update("profiles", values, "_id=?", new String[] { profileId.toString() });
					}
					db.setTransactionSuccessful();
				} catch(Exception e) {
					// On any failure the transaction ends without being marked successful, so
					// every uuid written in this pass is rolled back, while the two added columns
					// remain.
					return;
				} finally {
					cursor.close();
					db.endTransaction();
				}
			} else if (cursor != null) {
				cursor.close();
			}
		}
	}
}
