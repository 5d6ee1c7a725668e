/*
 * A query-only provider over static maps keyed by URI path. table declares a path's columns and
 * starts its rows afresh, and row appends values in that column order. query picks the longest
 * declared path that prefixes the URI's path and builds a MatrixCursor; every query URI is logged
 * in QUERIED. The maps are static, so reset must run between tests.
 */
package com.bosch.myspin.keyboardlib;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Test provider standing in for the phone's providers (call log, contacts, calendar): each test
 * fills rows per URI path, a query returns the rows of the longest matching path in their order.
 */
public class AppsTableProvider extends ContentProvider {

    private static final Map<String, String[]> COLUMNS = new HashMap<>();
    private static final Map<String, List<Object[]>> ROWS = new HashMap<>();
    public static final List<Uri> QUERIED = new ArrayList<>();

    public static void reset() {
        COLUMNS.clear();
        ROWS.clear();
        QUERIED.clear();
    }

    public static void table(String path, String... columns) {
        COLUMNS.put(path, columns);
        ROWS.put(path, new ArrayList<Object[]>());
    }

    public static void row(String path, Object... values) {
        // row before table for the same path throws a NullPointerException, because ROWS holds no
        // list for it. Values are not checked against the column count.
        ROWS.get(path).add(values);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        QUERIED.add(uri);
        String best = null;
        for (String path : COLUMNS.keySet()) {
            // Matching compares raw strings, so "/calls" also prefixes "/callsX". With "/calls"
            // and "/calls/filter" declared, a query for "/calls/filter/1" picks "/calls/filter".
            if (uri.getPath().startsWith(path) && (best == null || path.length() > best.length())) {
                best = path;
            }
        }
        if (best == null) {
            // A path with no declared prefix gets a null cursor.
            return null;
        }
        String[] columns = COLUMNS.get(best);
        // Projected names are looked up in the declared columns, and a name not declared stays
        // null in every row. selection, arguments and sortOrder are ignored, so rows always come
        // in insertion order.
        String[] shown = projection != null ? projection : columns;
        MatrixCursor cursor = new MatrixCursor(shown);
        for (Object[] row : ROWS.get(best)) {
            Object[] out = new Object[shown.length];
            for (int i = 0; i < shown.length; i++) {
                for (int j = 0; j < columns.length; j++) {
                    if (columns[j].equals(shown[i])) {
                        out[i] = row[j];
                    }
                }
            }
            cursor.addRow(out);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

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
