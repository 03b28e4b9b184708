/*
 * Stores and fetches call recordings in the callbox table, keyed by full file path, and fills in
 * contact names from the phone's contacts provider. Each database method opens its own connection
 * through CallRecordDatabaseHelper on the application context rather than sharing one. Failures
 * are logged and swallowed, so callers are not told that a write failed. When no row exists,
 * updateNote and findRecord fall back to RecordingCleaner.fromFile, and the ...ByPath helpers
 * build a Recording carrying only a path and one value.
 */
package com.rallenor.callrec;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.util.HashMap;

public class CallRecordManager {
    private static CallRecordManager instance;
    private static String TAG = "CallDataManager";

    /**
     * Maps a phone number to its looked-up contact: the path field holds the display name and the
     * name field holds the contact id. Nothing here removes entries.
     */
    static HashMap<String, NamedPath> contactCache;

    int maxDays = 7;

    /**
     * 24*60*60*1000 = 86,400,000 milliseconds, one day.
     */
    private long retentionMillis = 24*60*60*1000;

    /**
     * Builds the single instance and the contact cache together, so the cache exists once any
     * caller has passed through here.
     */
    public static CallRecordManager getInstance() {
        if (null == instance) {
            instance = new CallRecordManager();
            contactCache = new HashMap<>();
        }

        return instance;
    }

    /**
     * Updates only the Note column of the row whose FullPath matches. When no row matched, the
     * recording is rebuilt from the file on disk, given the note and inserted, with insertRecord
     * opening a second connection while this one is still open.
     */
    public void updateNote(String path, String newNote){
        SQLiteDatabase db = null;
        try{

            db = new CallRecordDatabaseHelper(CallRecorderApp.getInstance()).getWritableDatabase();

            ContentValues values = new ContentValues();

            values.put("Note", newNote);

            int updated = db.update("callbox", values, "FullPath = ?", new String[] {path});

            // no row yet: create one from the file and attach the note
            if(updated == 0) {
                Recording recording = RecordingCleaner.fromFile(new File(path));
                recording.note = newNote;
                insertRecord(recording);
            }
        }
        catch(Exception e){
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        finally{
            if(null != db) db.close();
        }
    }

    /**
     * Returns the stored row for fullPath, or a Recording built from newFile when no row exists.
     * The fullPath and file fields come from the arguments rather than from the database. Returns
     * null if the database can't be opened or queried.
     */
    public Recording findRecord(String fullPath, File newFile){
        Recording record = null;
        Cursor cursor;
        Recording found;
        SQLiteDatabase db;

        try{
            String[] fields = null;
            String which = "FullPath = ?";
            String[] keys = new String[] { fullPath };
            String groupby = null;
            String having = null;
            String orderby = null;

            db = new CallRecordDatabaseHelper(CallRecorderApp.getInstance()).getReadableDatabase();

            cursor = db.query("callbox", fields, which, keys, groupby, having, orderby);
            found = null;
        }
        catch(Exception e){
            try {
                e.printStackTrace();
                Crashlytics.logException(e);
            } catch (Throwable t) {
                t.printStackTrace();
            }
            return null;
        }

        try{
            if(cursor.getCount() > 0)
            {
                found = new Recording();

                cursor.moveToFirst();

                found.fileName = cursor.getString(cursor.getColumnIndexOrThrow("FileName"));
                found.phoneNumber = cursor.getString(cursor.getColumnIndexOrThrow("Phone"));
                found.callType = cursor.getString(cursor.getColumnIndexOrThrow("Type"));
                found.contactName = cursor.getString(cursor.getColumnIndexOrThrow("Name"));
                found.timestamp = cursor.getString(cursor.getColumnIndexOrThrow("Timestamp"));
                found.duration = cursor.getString(cursor.getColumnIndexOrThrow("Duration"));
                found.userId = cursor.getString(cursor.getColumnIndexOrThrow("Userid"));
                found.note = cursor.getString(cursor.getColumnIndexOrThrow("Note"));
                found.durationString = cursor.getString(cursor.getColumnIndexOrThrow("DurationString"));
                found.size =  cursor.getInt(cursor.getColumnIndexOrThrow("Size"));
                found.format =  cursor.getString(cursor.getColumnIndexOrThrow("Format"));
                found.syncStatus =  cursor.getInt(cursor.getColumnIndexOrThrow("SyncStatus"));

                found.fullPath = fullPath;
                found.file = newFile;
            } else {
                // not stored yet: build the record from the file itself
                found = RecordingCleaner.fromFile(newFile);
            }

            if (null != cursor) cursor.close();
            record = found;
        }
        catch(Exception e){
            // On an Exception the method returns null, even if part of the row was already read.
            Log.e(TAG, "findRecord", e);
        }
        catch(Throwable t){
            // Any other Throwable returns whatever found holds at that point, which may be only
            // partly filled.
            record = found;
        }
        finally{
            db.close();
        }

        return record;
    }

    /**
     * Writes every Recording field as a new callbox row. SQLiteDatabase.insert reports a
     * constraint failure by returning -1 instead of throwing, and that result is not checked, so
     * inserting an already stored path leaves the old row as it was.
     */
    public synchronized void insertRecord(Recording recording){
        SQLiteDatabase db = null;
        try{
            db = new CallRecordDatabaseHelper(CallRecorderApp.getInstance()).getWritableDatabase();

            ContentValues values = new ContentValues();

            values.put("FullPath", recording.fullPath);
            values.put("FileName", recording.fileName);
            values.put("Phone", recording.phoneNumber);
            values.put("Type", recording.callType);
            values.put("Name", recording.contactName);
            values.put("Timestamp", recording.timestamp);
            values.put("Duration", recording.duration);
            values.put("Userid", recording.userId);
            values.put("Note", recording.note);
            values.put("DurationString", recording.durationString);
            values.put("Size", recording.size);
            values.put("Format", recording.format);
            values.put("SyncStatus", recording.syncStatus);

            db.insert("callbox", null, values);

            if(null != db) db.close();
        }
        catch(Exception e){
            e.printStackTrace();
            Crashlytics.logException(e);

            if(null != db) db.close();
        }
        catch(Throwable t){
            if(null != db) db.close();
        }
    }



    /**
     * Writes both Duration and DurationString from the Recording to the row at its fullPath. A
     * path with no row changes nothing.
     */
    public void updateDuration(Recording recording){
        SQLiteDatabase db = null;
        try{

            db = new CallRecordDatabaseHelper(CallRecorderApp.getInstance()).getWritableDatabase();

            ContentValues values = new ContentValues();

            values.put("Duration", recording.duration);
            values.put("DurationString", recording.durationString);

            db.update("callbox", values, "FullPath = ?", new String[] {recording.fullPath});
        }
        catch(Exception e){
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        finally{
            if(null != db) db.close();
        }
    }

    /**
     * Rewrites only the Size column, and a path with no row changes nothing.
     */
    public void updateSize(Recording recording){
        SQLiteDatabase db = null;
        try{

            db = new CallRecordDatabaseHelper(CallRecorderApp.getInstance()).getWritableDatabase();

            ContentValues values = new ContentValues();

            values.put("Size", recording.size);

            db.update("callbox", values, "FullPath = ?", new String[] {recording.fullPath});
        }
        catch(Exception e){
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        finally{
            if(null != db) db.close();
        }
    }

    public void updateSyncStatus(Recording recording){
        SQLiteDatabase db = null;
        try{

            db = new CallRecordDatabaseHelper(CallRecorderApp.getInstance()).getWritableDatabase();

            ContentValues values = new ContentValues();

            values.put("SyncStatus", recording.syncStatus);

            db.update("callbox", values, "FullPath = ?", new String[] {recording.fullPath});
        }
        catch(Exception e){
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        finally{
            if(null != db) db.close();
        }
    }

    /**
     * Moves a row to a new primary key. FileName changes only when newFileName is true. If newPath
     * is already stored, the update violates the primary key, throws and is only logged, so both
     * rows stay as they were.
     */
    public void updatePath(String oldPath, String newPath, boolean newFileName, String newFileNameString){
        SQLiteDatabase db = null;
        try{

            db = new CallRecordDatabaseHelper(CallRecorderApp.getInstance()).getWritableDatabase();

            ContentValues values = new ContentValues();

            values.put("FullPath", newPath);

            if(newFileName)
                values.put("FileName", newFileNameString);

            db.update("callbox", values, "FullPath = ?", new String[] {oldPath});

        }
        catch(Exception e){
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        finally{
            if(null != db) db.close();
        }
    }

    /**
     * Removes the row for fullPath if there is one; the file itself is not touched here.
     */
    public void deleteRecord(String fullPath){
        SQLiteDatabase db = null;
        try{

            db = new CallRecordDatabaseHelper(CallRecorderApp.getInstance()).getWritableDatabase();
            db.delete("callbox", "FullPath = ?", new String[] {fullPath});
            db.close();
        }
        catch(Exception e){
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        finally{
            if(null != db) db.close();
        }
    }

    /**
     * Builds a Recording holding only path and size so updateSize can be reused, since updateSize
     * reads no other field.
     */
    public void updateSizeByPath(String fullPath, int size) {
        Recording recording = new Recording();

        recording.fullPath = fullPath;
        recording.size = size;

        updateSize(recording);
    }

    public void updateSyncStatusByPath(String fullPath, int newStatus) {
        Recording recording = new Recording();

        recording.fullPath = fullPath;
        recording.syncStatus = newStatus;

        updateSyncStatus(recording);
    }

    /**
     * Builds a Recording with only path and duration for updateDuration, which also writes
     * DurationString from whatever this new Recording holds there.
     */
    public void updateDurationByPath(String fullPath, String newDuration) {
        Recording recording = new Recording();

        recording.fullPath = fullPath;
        recording.duration = newDuration;

        updateDuration(recording);
    }

    /**
     * Fills contactName and userId on the given Recording and returns the same object. A null or
     * empty phone number returns it untouched. Otherwise contactCache is checked first and the
     * contacts provider is queried only on a miss, so two recordings from one number cost one
     * successful query. Failures are logged and the Recording comes back filled as far as it got.
     */
    public Recording fillContactInfo(Recording rec) {
        try
        {
            if(null == rec.phoneNumber || rec.phoneNumber.length() == 0) return rec;

            NamedPath named = contactCache.get(rec.phoneNumber);

            if(null != named) {
                rec.contactName = named.path;
                rec.userId = named.name;
            } else {

                String mPhoneNumberProjection[] = {ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID};
                Uri lookupUri    = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(rec.phoneNumber));
                Cursor contactRef = CallRecorderApp.getInstance().getContentResolver().query(lookupUri, mPhoneNumberProjection, null, null, null);

                if(contactRef.moveToFirst()){
                    rec.contactName = contactRef.getString(contactRef.getColumnIndexOrThrow(ContactsContract.PhoneLookup.DISPLAY_NAME));
                    rec.userId = contactRef.getString(contactRef.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID));
                }

                contactRef.close();

                // cache the lookup result, even when no contact was found
                named = new NamedPath();
                // On a miss these are whatever the Recording already held, possibly null, and
                // those values are what later calls for the same number receive.
                named.path = rec.contactName;
                named.name = rec.userId;

                contactCache.put(rec.phoneNumber, named);
            }
        } catch (Exception e) {
            Log.e(TAG, "getAdditionalData", e);
        }
        return rec;
    }
}
