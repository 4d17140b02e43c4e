package net.jalnero.junos.pulse.android.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

/**
 * Stands in for the phone's contacts provider (ContactsContract, authority com.android.contacts),
 * which Robolectric lacks: contacts, raw contacts and their data rows in an in-memory SQLite
 * database, with only the query, insert, delete (and the inherited applyBatch) and the columns
 * the app's contacts code uses. Each raw contact makes its own contact.
 */
public final class ContactsProvider extends ContentProvider {
    private static final int CONTACTS = 1;
    private static final int RAW_CONTACTS = 2;
    private static final int DATA = 3;
    private static final UriMatcher URIS = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        URIS.addURI(ContactsContract.AUTHORITY, "contacts", CONTACTS);
        URIS.addURI(ContactsContract.AUTHORITY, "raw_contacts", RAW_CONTACTS);
        URIS.addURI(ContactsContract.AUTHORITY, "data", DATA);
    }
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT)");
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
            + " account_name TEXT, account_type TEXT)");
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER,"
            + " mimetype TEXT, is_primary INTEGER DEFAULT 0, data1 TEXT, data2 TEXT, data3 TEXT, data4 TEXT,"
            + " data5 TEXT, data6 TEXT, data7 TEXT, data8 TEXT, data9 TEXT, data10 TEXT)");
        // Data rows as the provider gives them: with the contact of their raw contact
        db.execSQL("CREATE VIEW data_view AS SELECT data.*, raw_contacts.contact_id AS contact_id"
            + " FROM data JOIN raw_contacts ON data.raw_contact_id = raw_contacts._id");
        return true;
    }

    private static String table(Uri uri) {
        switch (URIS.match(uri)) {
        case CONTACTS: return "contacts";
        case RAW_CONTACTS: return "raw_contacts";
        case DATA: return "data";
        default: throw new IllegalArgumentException("not stood in for: " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        String table = table(uri);
        return db.query(table.equals("data") ? "data_view" : table, projection, selection, args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = table(uri);
        if (table.equals("raw_contacts")) {
            values = new ContentValues(values);
            values.put("contact_id", db.insertOrThrow("contacts", "display_name", new ContentValues()));
        }
        return ContentUris.withAppendedId(uri, db.insertOrThrow(table, null, values));
    }

    /** Deleting raw contacts deletes their data rows and contacts too. */
    @Override
    public int delete(Uri uri, String selection, String[] args) {
        int count = db.delete(table(uri), selection, args);
        db.execSQL("DELETE FROM data WHERE raw_contact_id NOT IN (SELECT _id FROM raw_contacts)");
        db.execSQL("DELETE FROM contacts WHERE _id NOT IN (SELECT contact_id FROM raw_contacts)");
        return count;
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
