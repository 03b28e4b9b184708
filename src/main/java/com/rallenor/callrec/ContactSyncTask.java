package com.rallenor.callrec;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

/**
 * Adds the contacts that are newer than the last one seen to the record lists 0 and 1.
 */
public class ContactSyncTask extends Thread {
    private final Context context;

    public ContactSyncTask(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        int lastId = SettingsStore.getInstance().getLastContactId();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(Uri.parse("content://com.android.contacts/data/phones"),
                    new String[]{"contact_id"}, "contact_id > ?", new String[]{String.valueOf(lastId)}, null);
            RecordTypeStore repo = RecordTypeStore.getInstance(context);
            int maxId = lastId;
            while (cursor != null && cursor.moveToNext()) {
                String id = cursor.getString(0);
                repo.insertContact(id, 0);
                repo.insertContact(id, 1);
                maxId = Math.max(maxId, Integer.parseInt(id));
            }
            SettingsStore.getInstance().setLastContactId(maxId);
        } catch (Exception e) {
            Log.e("ContactSyncTask", "contact sync failed", e);
        } finally {
            if (cursor != null) cursor.close();
        }
    }
}
