/*
 * Opens the monitor.db SQLite database at version 2 and creates three id-and-date log tables; only
 * image_log keys on _id, so sms_log and voice_log accept duplicate ids.
 */
package net.jalnero.junos.pulse.android.core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Utilities for working with application's sql lite database
 *
 */
public final class MonitorDatabaseHelper extends SQLiteOpenHelper
{
    private static final String DATABASE_NAME = "monitor.db";
    private static final int DATABASE_VERSION = 2;

    public MonitorDatabaseHelper(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public final void onCreate(SQLiteDatabase db)
    {
        db.execSQL("CREATE TABLE sms_log (_id INTEGER, date INTEGER);");
        db.execSQL("CREATE TABLE voice_log (_id INTEGER, date INTEGER);");
        db.execSQL("CREATE TABLE image_log (_id INTEGER PRIMARY KEY, date INTEGER);");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // Any version change drops all three tables and recreates them, so logged rows are lost
        // rather than migrated.
        db.execSQL("DROP TABLE IF EXISTS sms_log");
        db.execSQL("DROP TABLE IF EXISTS voice_log");
        db.execSQL("DROP TABLE IF EXISTS image_log");
        onCreate(db);
    }
}
