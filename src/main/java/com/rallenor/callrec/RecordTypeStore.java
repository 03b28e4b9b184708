/*
 * Keeps two kinds of setting. The recording type is a string under "rec_type" in the default
 * SharedPreferences, and there are sets of contact ids in three tables chosen by list_type 0, 1 or
 * 2. Each table method opens its own database connection and logs failures instead of throwing.
 * The context is static and replaced on every getInstance call, so preference reads and writes use
 * whichever context was passed last.
 */
package com.rallenor.callrec;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import com.crashlytics.android.Crashlytics;
import com.rallenor.common.util.PrefsCompat;

public class RecordTypeStore {
    private static RecordTypeStore instance;

    private static Context context;

    public static RecordTypeStore getInstance(Context _context) {

        context = _context;

        if (null == instance) {
            instance = new RecordTypeStore();
        }
        return instance;
    }

    /**
     * A list_type outside 0 to 2 touches nothing. Every row holding the id is deleted, so
     * duplicates go too.
     */
    public void deleteContact(String user_id,int list_type) {
        SQLiteDatabase db = null;
        try {
            db = new CallRecordDatabaseHelper(CallRecorderApp.getInstance()).getWritableDatabase();
            if(list_type == 0)
                db.delete("all_contact_list", "userid = ?",
                        new String[]{user_id});
            else if(list_type == 1)
                db.delete("contact_contact_list", "userid = ?",
                        new String[]{user_id});
            else if(list_type == 2)
                db.delete("unknown_contact_list", "userid = ?",
                        new String[]{user_id});
        }
        catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            } finally {
                if(null != db) db.close();
            }
        }

    /**
     * True when at least one row holds the id. Any other list_type leaves the cursor null, and
     * that, like a database failure, ends in the catch and yields false.
     */
    public boolean containsContact(String user_id,int list_type)
    {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try
        {
            db = new CallRecordDatabaseHelper(CallRecorderApp.getInstance()).getReadableDatabase();
            if(list_type == 0)
                cursor = db.query("all_contact_list", null, "userid = ?",
                    new String[]{user_id}, null, null, null);

            else if(list_type == 1)
                cursor = db.query("contact_contact_list",null, "userid = ?",
                        new String[]{user_id}, null, null, null);

            else if(list_type == 2)
                cursor =  db.query("unknown_contact_list",null, "userid = ?",
                        new String[]{user_id}, null, null, null);

            if(cursor.getCount() > 0 )
            {
                return true;
            }
            return false;
        }
        catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        } finally {
            if(null != cursor) cursor.close();
            if(null != db) db.close();
        }
        return false;
    }

    /**
     * user_id is parsed first, so a non-numeric id fails before the database is opened and is only
     * logged. Nothing checks for an existing row, so inserting the same id twice stores it twice.
     */
    public synchronized void insertContact(String user_id,int list_type) {
        SQLiteDatabase db = null;
        try {
            int userId = Integer.parseInt(user_id);
            db = new CallRecordDatabaseHelper(CallRecorderApp.getInstance()).getWritableDatabase();

            if(list_type == 0) {
                ContentValues values = new ContentValues();
                values.put("userid", userId);
                db.insert("all_contact_list", null, values);
            } else if(list_type == 1) {
                ContentValues values = new ContentValues();
                values.put("userid", userId);
                db.insert("contact_contact_list", null, values);
            } else if(list_type == 2) {
                ContentValues values = new ContentValues();
                values.put("userid", userId);
                db.insert("unknown_contact_list", null, values);
            }

            if(null != db) db.close();
        } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);

                if(null != db) db.close();
            } catch (Throwable t) {
                if(null != db) db.close();
            }

    }

    /**
     * "999" means nothing has been stored yet; ContactListFragment parses the result as an int.
     */
    public String getRecordType() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        return prefs.getString("rec_type", "999");
    }

    /**
     * Any string is stored without checking, although ContactListFragment later parses it as an
     * int.
     */
    public void setRecordType(String action) {

        /* save in preferences */
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString("rec_type", action);

        PrefsCompat.applyPrefs(editor);
    }
}
