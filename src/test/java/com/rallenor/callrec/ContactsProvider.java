package com.rallenor.callrec;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** Test helper: the phone's contacts provider (authority com.android.contacts), serving an in-memory list. */
public class ContactsProvider extends ContentProvider {
    static final List<String[]> contacts = new ArrayList<String[]>(); // {contact id, name, number}
    static byte[] photo; // the first contact's photo


    static void install(String[]... rows) {
        contacts.clear();
        photo = null;
        for (String[] row : rows) contacts.add(row);
        Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        boolean lookup = uri.getPath().startsWith("/phone_lookup");
        MatrixCursor cursor = new MatrixCursor(projection);
        if (uri.getPath().endsWith("/photo")) {
            if (photo != null && uri.getPathSegments().get(1).equals(contacts.get(0)[0])) cursor.addRow(new Object[]{photo});
            return cursor;
        }
        for (String[] c : contacts) {
            if (lookup && !c[2].equals(uri.getLastPathSegment())) continue;
            if (selection != null && selection.startsWith("contact_id >") && Integer.parseInt(c[0]) <= Integer.parseInt(args[0])) continue;
            if (selection != null && selection.startsWith("UPPER") && !(c[1].toUpperCase().startsWith(args[0].replace("*", ""))
                    || c[2].startsWith(args[1].replace("*", "")))) continue;
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                String column = projection[i];
                row[i] = column.equals("display_name") ? c[1] : column.equals("data1") || column.equals("number") ? c[2]
                        : column.equals("lookup") ? "lookup" + c[0] : c[0];
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public boolean onCreate() {
        return true;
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
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
