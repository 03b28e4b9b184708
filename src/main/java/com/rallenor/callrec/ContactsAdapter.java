/*
 * Backs the contact list. Each row shows a contact's name, number, initials and photo, plus a
 * check box showing whether the contact is stored in RecordTypeStore under
 * ContactListFragment.selectedMode; toggling the box writes straight back to the store. Rows read
 * the cursor by index, so the cursor must follow CONTACT_PROJECTION_OLD or CONTACT_PROJECTION_NEW
 * according to SdkCompat.isLegacySdk. Filtering requeries the provider with a prefix match on name
 * or number, and convertToString gives a row's number as its text.
 */
package com.rallenor.callrec;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.Contacts;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CursorAdapter;
import android.widget.FilterQueryProvider;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class ContactsAdapter extends CursorAdapter implements Filterable {

    /**
     * Index 3, PERSON_ID, is the contact id on the legacy provider; newView and bindView read it
     * by position.
     */
    public static final String[] CONTACT_PROJECTION_OLD = new String[]{
            BaseColumns._ID,
            Contacts.People.NAME,
            Contacts.People.NUMBER,
            Contacts.Phones.PERSON_ID
    };

    /**
     * Index 4, CONTACT_ID, is the contact id here; this adapter never reads LOOKUP_KEY at index 3.
     */
    public static final String[] CONTACT_PROJECTION_NEW = new String[]{
            BaseColumns._ID,
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Phone.NUMBER,
            ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY,
            ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
    };

    private Context context;
    private Activity activity;
    private LayoutInflater inflater;
    private ContentResolver contentResolver;
    private ContactListFragment callback;

    public ContactsAdapter(Activity activity, Context context, Cursor cursor, ContactListFragment callback) {
        super(context, cursor);
        contentResolver = context.getContentResolver();
        inflater = LayoutInflater.from(context);
        this.activity = activity;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // newView fills in the name, number, photo and check state itself; only bindView sets the
        // initials.
        View row = inflater.inflate(R.layout.contact_row, parent, false);
        TextView txtName = (TextView) row.findViewById(R.id.user_name);
        TextView txtNumber = (TextView) row.findViewById(R.id.phone_number);
        ImageView photo = (ImageView) row.findViewById(R.id.avatar_image);
        CheckBox checkBox = (CheckBox) row.findViewById(R.id.check_contact);
        String contactId = cursor.getString(SdkCompat.isLegacySdk ? 3 : 4); // the contact id: "person" on a legacy SDK

        // The check state is set before the listener is attached, so showing an already stored
        // contact does not write to the store.
        if (RecordTypeStore.getInstance(this.context).containsContact(contactId, ContactListFragment.selectedMode)) {
            checkBox.setChecked(true);
        }

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The id comes from the tag rather than a captured variable, because bindView
                // retags recycled rows and the listener must act on the row's current contact.
                String id = (String) buttonView.getTag();
                if (isChecked) {
                    RecordTypeStore.getInstance(ContactsAdapter.this.context).insertContact(id, ContactListFragment.selectedMode);
                } else {
                    RecordTypeStore.getInstance(ContactsAdapter.this.context).deleteContact(id, ContactListFragment.selectedMode);
                }
            }
        });


        photo.setImageDrawable(null);

        // The contact id is passed as the image URI, and ContactPhotoDownloader turns it into the
        // contact's photo stream.
        ImageLoader.getInstance().displayImage(contactId, photo, CallRecorder.getImageOptions());

        txtName.setText(cursor.getString(1));
        txtNumber.setText(cursor.getString(2));
        checkBox.setTag(contactId);

        return row;
    }

    public void bindView(View row, Context context, Cursor cursor) {

        TextView txtName = (TextView) row.findViewById(R.id.user_name);
        TextView txtNumber = (TextView) row.findViewById(R.id.phone_number);
        CheckBox checkBox = (CheckBox) row.findViewById(R.id.check_contact);

        ImageView photo = (ImageView) row.findViewById(R.id.avatar_image);

        TextView txtFirst = (TextView) row.findViewById(R.id.first_letter);
        TextView txtLast = (TextView) row.findViewById(R.id.second_letter);

        String name = cursor.getString(1);
        txtName.setText(name);
        txtNumber.setText(cursor.getString(2));
        String id = cursor.getString(SdkCompat.isLegacySdk ? 3 : 4);
        // Tagged before setChecked below, because setChecked fires the listener when the state
        // changes. With the tag already set, the listener inserts or deletes this row's own
        // contact, which only restates what the store already holds.
        checkBox.setTag(id);

        // Cleared so a recycled row does not keep the previous contact's photo while this one
        // loads.
        photo.setImageDrawable(null);


        ImageLoader.getInstance().displayImage(id, photo, CallRecorder.getImageOptions());

        if (RecordTypeStore.getInstance(this.context).containsContact(id, ContactListFragment.selectedMode)) {
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }


        // Initials come from the first two whitespace-separated words: "Ada Lovelace" gives "A"
        // and "L", and "Cher" gives "C" and "". " Bob" splits into "" and "Bob", so the first
        // letter is skipped and the second is "B".
        if (name != null && name.length() != 0) {
            txtFirst.setText("");
            txtLast.setText("");

            // Initials from the first two words of the name
            String[] parts = name.split("\\s+");

            if (parts != null && parts.length > 0) {
                if (parts[0] != null && parts[0].length() > 0) {
                    txtFirst.setText(parts[0].substring(0, 1));
                }

                if (parts.length > 1) {

                    if (parts[1] != null && parts[1].length() > 0) {
                        txtLast.setText(parts[1].substring(0, 1));
                    }
                }

            }


        } else {
            // With no name, a question mark is shown, and any second letter left over from a
            // recycled row is cleared.
            txtFirst.setText("?");
            txtLast.setText("");
        }
    }


    public String getNumber(Cursor c) {
        return c.getString(2);
    }

    /**
     * The filter machinery uses this as the row's text, so choosing a row yields its phone number.
     */
    @Override
    public CharSequence convertToString(Cursor cursor) {
        return getNumber(cursor);
    }

    public Cursor runQueryOnBackgroundThread(
            CharSequence constraint) {

        String selection = null;
        String[] selectionArgs = null;
        String order = null;

        // A provider set through setFilterQueryProvider takes over the whole query, including null
        // constraints.
        FilterQueryProvider filter = getFilterQueryProvider();

        if (filter != null)
            return (filter.runQuery(constraint));

        // A null constraint leaves the selection empty, so every phone row is returned.
        if (constraint != null) {
            StringBuilder query = new StringBuilder();


            if (SdkCompat.isLegacySdk) {
                query.append("UPPER(").append(Contacts.People.NAME)
                        .append(") GLOB ? ");
                query.append(" OR ").append(Contacts.People.NUMBER).append(" GLOB ?");
            } else {
                query.append("UPPER(").append(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)
                        .append(") GLOB ? ");
                query.append(" OR ").append(ContactsContract.CommonDataKinds.Phone.NUMBER).append(" GLOB ?");
            }

            selection = query.toString();
            // Both placeholders get the same upper-cased prefix pattern. "jo" becomes "JO*",
            // matching names that start with Jo in any case, and "555" becomes "555*", matching
            // numbers that start with 555. Typed *, ? or [ characters act as GLOB wildcards.
            selectionArgs = new String[]{constraint.toString().toUpperCase() + '*', constraint.toString().toUpperCase() + '*'};
        }

        // Uses the same provider, projection order and name ordering as ContactLoadTask, so the
        // column indexes read in newView and bindView still match.
        if (SdkCompat.isLegacySdk) {
            order = Contacts.People.NAME + " ASC";
            return (contentResolver.query(Contacts.Phones.CONTENT_URI, CONTACT_PROJECTION_OLD,
                    selection, selectionArgs, order));
        } else {
            order = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC";
            Uri queryUri = Uri.parse("content://com.android.contacts/data/phones");

            return (contentResolver.query(queryUri, CONTACT_PROJECTION_NEW, selection, selectionArgs, order));
        }

    }


}
