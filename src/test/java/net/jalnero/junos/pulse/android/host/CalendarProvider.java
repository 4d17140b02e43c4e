package net.jalnero.junos.pulse.android.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CalendarContract;

/**
 * Stands in for the phone's calendar provider (CalendarContract, authority com.android.calendar),
 * which Robolectric lacks: calendars and events in an in-memory SQLite database, with only the
 * query, insert and delete and the columns the app's calendar code uses. Deleted events are
 * removed at once (no sync adapter marks them).
 */
public final class CalendarProvider extends ContentProvider {
    private static final int CALENDARS = 1;
    private static final int EVENTS = 2;
    private static final UriMatcher URIS = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        URIS.addURI(CalendarContract.AUTHORITY, "calendars", CALENDARS);
        URIS.addURI(CalendarContract.AUTHORITY, "events", EVENTS);
    }
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT,"
            + " account_type TEXT, name TEXT, calendar_displayName TEXT, calendar_color INTEGER,"
            + " calendar_access_level INTEGER, ownerAccount TEXT, visible INTEGER, sync_events INTEGER)");
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, calendar_id INTEGER,"
            + " title TEXT, description TEXT, eventLocation TEXT, dtstart INTEGER, dtend INTEGER,"
            + " duration TEXT, allDay INTEGER DEFAULT 0, rrule TEXT, eventTimezone TEXT,"
            + " deleted INTEGER DEFAULT 0)");
        return true;
    }

    private static String table(Uri uri) {
        switch (URIS.match(uri)) {
        case CALENDARS: return "calendars";
        case EVENTS: return "events";
        default: throw new IllegalArgumentException("not stood in for: " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        return db.query(table(uri), projection, selection, args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insertOrThrow(table(uri), null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete(table(uri), selection, args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        throw new UnsupportedOperationException("not stood in for");
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
