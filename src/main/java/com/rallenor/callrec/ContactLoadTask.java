/*
 * Copies every phone row from the device's contacts into RecordTypeStore in the background, then
 * tells a listener it is done. doInBackground runs runSync. runSync queries either the legacy
 * Contacts provider or ContactsContract, depending on SdkCompat.isLegacySdk, and passes the cursor
 * to syncContacts before closing it. onPostExecute then calls finishLoad on the UI thread. While
 * copying, the highest numeric contact id seen is saved through SettingsStore.
 */
package com.rallenor.callrec;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.BaseColumns;
import android.provider.Contacts;
import android.provider.ContactsContract;
import android.util.Log;

public class ContactLoadTask extends AsyncTask<String, Void, String> {
    private final String logTag = "CallRecorder";
    ContactLoadListener listener;
    Cursor cursor;
    Context context;

    public ContactLoadTask(ContactLoadListener listener, Context context) {
        this.listener = listener;
        this.context = context;

    }

    /**
     * Ignores its arguments and always returns null, so finishLoad receives no data, only the
     * signal that loading ended.
     */
    protected String runSync(final String... path) {
        loadContacts();
        return null;
    }

    private void loadContacts() {

        try {
            // Both projections keep the name at index 1 and the number at index 2. The owning
            // contact's id sits at index 3 on the legacy provider and at index 4 with
            // ContactsContract, and syncContacts reads it by that index.
            if (SdkCompat.isLegacySdk) {
                cursor = context.getContentResolver().query(Contacts.Phones.CONTENT_URI, new String[]{
                                BaseColumns._ID,
                                Contacts.People.NAME,
                                Contacts.People.NUMBER,
                                Contacts.Phones.PERSON_ID},
                        null, null, Contacts.People.NAME + " ASC");
            } else {
                Uri queryUri = Uri.parse("content://com.android.contacts/data/phones");

                cursor = context.getContentResolver().query(queryUri, new String[]{
                                BaseColumns._ID,
                                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                                ContactsContract.CommonDataKinds.Phone.NUMBER,
                                ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY,
                                ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                        },
                        null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
            }


            syncContacts(cursor);


            if (cursor != null) {
                cursor.close();
            }

        } catch (Exception ex) {
            if (cursor != null) {
                cursor.close();
            }
        } catch (Throwable t) {
            if (cursor != null) {
                cursor.close();
            }
            throw t;
        }
    }


    private void syncContacts(Cursor cursor) {
        // Stays 0 if no row has a numeric id, and 0 is then what gets stored as the last contact
        // id.
        int maxId = 0;
        try {
            RecordTypeStore repo = RecordTypeStore.getInstance(context);

            // Walks the cursor by position from 0 to getCount()-1. An empty cursor skips the loop,
            // and maxId 0 is still saved.
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                String id = cursor.getString(SdkCompat.isLegacySdk ? 3 : 4); // the contact id: "person" on a legacy SDK
                try {

                    // An id that fails to parse is only printed, and the row is still inserted
                    // below; for example, ids "12", "7" and "x" leave maxId at 12.
                    int number = Integer.parseInt(id);

                    if (number > maxId) {
                        maxId = number;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Each row is inserted under both modes 0 and 1. insertContact runs once per phone
                // row, so a contact with several numbers is passed more than once.
                repo.insertContact(id, 0);
                repo.insertContact(id, 1);
            }

            cursor.moveToFirst();

            SettingsStore.getInstance().setLastContactId(maxId);

        } catch (Exception e) {
            Log.e(this.logTag, "", e);
        }
    }

    /**
     * Always reports true, because every Exception during loading is caught before this point;
     * listener must be non-null.
     */
    protected void finishLoad(final String result) {
        super.onPostExecute(result);

        listener.onLoaded(true);
    }

    @Override
    protected String doInBackground(final String... params) {
        return runSync(params);
    }

    @Override
    protected void onPostExecute(final String result) {
        finishLoad(result);
    }

    public interface ContactLoadListener {
        void onLoaded(boolean loaded);

    }


}
