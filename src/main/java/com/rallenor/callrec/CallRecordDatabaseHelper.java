/*
 * Defines the SQLite file callrec.db: a callbox table of recordings keyed by full path, and three
 * identically shaped tables of contact ids. The version is fixed at 1 and the upgrade and
 * downgrade hooks do nothing, so a schema change in onCreate reaches only database files created
 * after it.
 */
package com.rallenor.callrec;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CallRecordDatabaseHelper extends SQLiteOpenHelper {
    public CallRecordDatabaseHelper(Context context) {
        super(context, "callrec.db", null, 1);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // FullPath is the primary key, so a second insert for the same path is rejected rather
        // than adding a duplicate row.
        String CREATE_TABLE = "CREATE TABLE callbox ("
                + "FullPath TEXT PRIMARY KEY,"
                + "FileName TEXT,"
                + "Phone TEXT,"
                + "Type TEXT,"
                + "Name TEXT,"
                + "Timestamp TEXT,"
                + "Duration TEXT,"
                + "Userid TEXT,"
                + "Note TEXT,"
                + "DurationString TEXT,"
                + "Size INTEGER,"
                + "Format TEXT,"
                + "SyncStatus INTEGER"
                +" )";

        db.execSQL(CREATE_TABLE);

        // The three list tables put no uniqueness constraint on userid, so inserting one id
        // repeatedly adds repeated rows.
        CREATE_TABLE = "CREATE TABLE all_contact_list ("
                + "id"+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "userid INTEGER"
                +" )";
        db.execSQL(CREATE_TABLE);

        CREATE_TABLE = "CREATE TABLE contact_contact_list ("
                + "id"+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "userid INTEGER"
                +" )";
        db.execSQL(CREATE_TABLE);

        CREATE_TABLE = "CREATE TABLE unknown_contact_list ("
                + "id"+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "userid INTEGER"
                +" )";
        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
