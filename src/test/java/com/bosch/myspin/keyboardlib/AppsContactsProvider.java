/*
 * A content provider backed by one static in-memory SQLite database that tests fill through static
 * helpers before queries reach it. reset must run first: it replaces the database and creates the
 * contacts, data (with data1 to data15) and groups tables. contact and data insert rows, and query
 * uses a URI's first path segment as the table name. Because db is static, every provider instance
 * and every test share it until the next reset.
 */
package com.bosch.myspin.keyboardlib;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

/**
 * Test provider standing in for the phone's contacts provider: the contacts, data and groups
 * tables in an in-memory SQLite database, so that the app's own selections and sort orders run.
 */
public class AppsContactsProvider extends ContentProvider {

    /**
     * Null until reset is first called. Before that, contact, data and query throw a
     * NullPointerException.
     */
    private static SQLiteDatabase db;

    /** Every contact carries this 1x1 photo, as phones hand one out for each contact. */
    private static final byte[] PHOTO = android.util.Base64.decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGNoaGgAAAMEAYFL09IQAAAAAElFTkSuQmCC", 0);

    public static void reset() {
        db = SQLiteDatabase.create(null);
        // The loop builds ", data1" to ", data15" for the data table's columns. The contacts table
        // has only data15, where the photo bytes go.
        StringBuilder data = new StringBuilder();
        for (int i = 1; i <= 15; i++) {
            data.append(", data").append(i);
        }
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name, display_name_alt, sort_key,"
                + " sort_key_alt, lookup, starred INTEGER DEFAULT 0, photo_id, photo_uri, has_phone_number, data15)");
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, contact_id INTEGER, raw_contact_id INTEGER, mimetype,"
                + " display_name, display_name_alt, lookup, starred INTEGER DEFAULT 0, is_primary, is_super_primary"
                + data + ")");
        db.execSQL("CREATE TABLE groups (_id INTEGER PRIMARY KEY, title)");
    }

    /** Adds a contact with its name row; returns its id. */
    public static int contact(int id, String given, String family) {
        // For given "A" and family "B", display_name is "A B" and the alternate is "B, A". The
        // sort keys copy these two, and lookup is "lookup" plus the id, e.g. "lookup1".
        String name = given + " " + family;
        String alt = family + ", " + given;
        db.execSQL("INSERT INTO contacts (_id, display_name, display_name_alt, sort_key, sort_key_alt, lookup, data15)"
                + " VALUES (?, ?, ?, ?, ?, ?, ?)", new Object[] {id, name, alt, name, alt, "lookup" + id, PHOTO});
        // The structured-name row holds the full name in data1, the given name in data2 and the
        // family name in data3.
        data(id, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, name, given, family);
        return id;
    }

    /** Adds a data row of the given kind; values fill data1, data2, ... */
    public static void data(int contactId, String mimeType, Object... values) {
        // Columns and placeholders grow together, so values[i] lands in data(i+1). raw_contact_id
        // repeats the contact id, giving one raw contact per contact. More than 15 values would
        // name a column the table lacks, and execSQL throws.
        StringBuilder columns = new StringBuilder("contact_id, raw_contact_id, mimetype");
        StringBuilder marks = new StringBuilder("?, ?, ?");
        Object[] args = new Object[values.length + 3];
        args[0] = contactId;
        args[1] = contactId;
        args[2] = mimeType;
        for (int i = 0; i < values.length; i++) {
            columns.append(", data").append(i + 1);
            marks.append(", ?");
            args[i + 3] = values[i];
        }
        db.execSQL("INSERT INTO data (" + columns + ") VALUES (" + marks + ")", args);
        // every data row carries its contact's names, as in the phone's data view
        db.execSQL("UPDATE data SET display_name = (SELECT display_name FROM contacts WHERE contacts._id = contact_id),"
                + " display_name_alt = (SELECT display_name_alt FROM contacts WHERE contacts._id = contact_id)"
                + " WHERE contact_id = ?", new Object[] {contactId});
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The first segment is used directly as the table name, e.g. "/data/emails" queries table
        // data and "/contacts/5" queries table contacts.
        String table = uri.getPathSegments().get(0);
        if (uri.getPath().equals("/data/emails")) {
            // the e-mail rows, with the e-mail kind's own column names
            String emails = "mimetype = '" + ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE + "'";
            // The caller's selection is ANDed inside parentheses, so an OR in it cannot reach rows
            // of other kinds.
            return db.query(table, projection, selection == null ? emails : emails + " AND (" + selection + ")",
                    selectionArgs, null, null, sortOrder);
        }
        // Any other URI with two or more segments becomes an _id lookup on the second segment. The
        // caller's selection, arguments and sort order are dropped, and only the projection is
        // kept; e.g. "/contacts/1/photo" reads the contacts row with _id 1.
        if (uri.getPathSegments().size() > 1) {
            // a single contact's photo or entry
            return db.query(table, projection, "_id = ?", new String[] {uri.getPathSegments().get(1)},
                    null, null, null);
        }
        // Otherwise the caller's selection, arguments and sortOrder go straight to SQLite, so the
        // app's own SQL runs against these column names.
        return db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * The write methods change nothing. Tests fill the tables only through the static helpers.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
