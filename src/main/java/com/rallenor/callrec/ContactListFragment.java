/*
 * Shows the phone's contacts in a list under a three-way choice of recording type. The choice is
 * stored through RecordTypeStore as "1", "2" or "3" and mirrored in the static selectedMode as 0,
 * 1 or 2, and each change redraws the adapter. onCreateView restores the stored choice. It then
 * either starts a ContactLoadTask that calls back onLoaded, or starts a ContactSyncTask and fills
 * the list at once. Both paths end in refreshList, which queries the contacts provider and builds
 * a ContactsAdapter over the cursor.
 */
package com.rallenor.callrec;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Contacts;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

public class ContactListFragment extends Fragment implements ContactLoadTask.ContactLoadListener {
	
	private Context context = null;
	
	View rootView = null;
	
	private TextView instructionsText;
	private RadioGroup callTypeGroup;

	TextView option1Label;
	TextView option2Label;
	TextView option3Label;

    ProgressBar loadingProgress;
	
	/**
	 * True only when no type was ever stored, and it picks the ContactLoadTask path in
	 * loadContacts.
	 */
	private boolean useDefault = false;
	
	/**
	 * 0, 1 or 2 for the first, second and third button. Being static, it outlives the fragment and
	 * is shared by every instance.
	 */
	public static int selectedMode = 0;
	
	private int savedType = 0; 
	
	/**
	 * Handed to the adapter in refreshList and closed in onDestroy if it is still open.
	 */
	Cursor contactCursor;
    private ContactsAdapter adapter = (ContactsAdapter) null;
    private ListView contactListView = (ListView) null;

    /**
     * Each branch saves the type string, sets the matching instruction text, redraws the list, and
     * colours the chosen label a darker gray and the other two a lighter one.
     */
    RadioGroup.OnCheckedChangeListener checkedListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if(checkedId == R.id.rb1){
                ContactListFragment.selectedMode = 0;
                RecordTypeStore.getInstance(ContactListFragment.this.context).setRecordType("1");
                instructionsText.setText(getResources().getString(R.string.detail_instructions_ignore_contacts));

                if(null != adapter)
                    adapter.notifyDataSetChanged();

                option1Label.setTextColor(getResources().getColor(R.color.text_color_gray));
                option2Label.setTextColor(getResources().getColor(R.color.text_color_lighter_gray));
                option3Label.setTextColor(getResources().getColor(R.color.text_color_lighter_gray));
            }
            else if(checkedId == R.id.rb2){
                ContactListFragment.selectedMode = 1;
                RecordTypeStore.getInstance(ContactListFragment.this.context).setRecordType("2");
                instructionsText.setText(getResources().getString(R.string.detail_instructions_ignore_contacts));

                if(null != adapter)
                    adapter.notifyDataSetChanged();

                option1Label.setTextColor(getResources().getColor(R.color.text_color_lighter_gray));
                option2Label.setTextColor(getResources().getColor(R.color.text_color_gray));
                option3Label.setTextColor(getResources().getColor(R.color.text_color_lighter_gray));
            }
            else if(checkedId == R.id.rb3)
            {
                ContactListFragment.selectedMode = 2;
                RecordTypeStore.getInstance(ContactListFragment.this.context).setRecordType("3");
                instructionsText.setText(getResources().getString(R.string.detail_instructions_record_contacts));

                if(null != adapter)
                    adapter.notifyDataSetChanged();


                option1Label.setTextColor(getResources().getColor(R.color.text_color_lighter_gray));
                option2Label.setTextColor(getResources().getColor(R.color.text_color_lighter_gray));
                option3Label.setTextColor(getResources().getColor(R.color.text_color_gray));
            }
        }
    };

    /**
     * Both parameters are ignored, and the result is a plain new fragment.
     */
    public static ContactListFragment newInstance(String param1, String param2) {
		ContactListFragment fragment = new ContactListFragment();
		return fragment;
	}
	
	/**
	 * Delegates to the adapter's Filter, which runs asynchronously. Before the first adapter
	 * exists the call does nothing.
	 */
	public void filterContacts(String filter)
	{
		try
		{
			if(null != adapter)
				adapter.getFilter().filter(filter);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Filters with an empty string through the same adapter Filter, and does nothing while no
	 * adapter exists.
	 */
	public void clearFilter()
	{
		try
		{
			if(null != adapter)
				adapter.getFilter().filter("");
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		try
		{
			if((null != contactCursor) && !contactCursor.isClosed())
				contactCursor.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.contact_list, null);

		contactListView = (ListView) rootView.findViewById(R.id.contact_list);

        ViewCompat.setNestedScrollingEnabled(contactListView, true);

		context = getActivity().getApplicationContext();

		instructionsText = (TextView) rootView.findViewById(R.id.detail_incstructions);
		
		callTypeGroup = (RadioGroup) rootView.findViewById(R.id.rg_call_type);
		callTypeGroup.setOnCheckedChangeListener(checkedListener);

		String recordType = RecordTypeStore.getInstance(context).getRecordType();

		// The stored string is "999" when nothing was set, otherwise whatever setRecordType last
		// wrote. A non-numeric value throws NumberFormatException here.
		int currentType	= Integer.parseInt(recordType);

		option1Label = (TextView) rootView.findViewById(R.id.label1);
		option2Label = (TextView) rootView.findViewById(R.id.label2);
		option3Label = (TextView) rootView.findViewById(R.id.label3);

		// 999 means no type was stored yet
		if(currentType == 999)
		{
			useDefault = true;
			currentType = 1;
		}
		
		// The listener is attached above, so a check() that changes the selection also runs it and
		// saves the type again. On a first run this stores "1" where nothing was stored before.
		if(currentType == 1){
		    selectedMode = 0;
			callTypeGroup.check(R.id.rb1);

			instructionsText.setText(getResources().getString(R.string.detail_instructions_ignore_contacts));

			option1Label.setTextColor(getResources().getColor(R.color.text_color_gray));
			option2Label.setTextColor(getResources().getColor(R.color.text_color_lighter_gray));
			option3Label.setTextColor(getResources().getColor(R.color.text_color_lighter_gray));
		} else if(currentType == 2) {
            selectedMode = 1;
			callTypeGroup.check(R.id.rb2);

			instructionsText.setText(getResources().getString(R.string.detail_instructions_ignore_contacts));

			option1Label.setTextColor(getResources().getColor(R.color.text_color_lighter_gray));
			option2Label.setTextColor(getResources().getColor(R.color.text_color_gray));
			option3Label.setTextColor(getResources().getColor(R.color.text_color_lighter_gray));
		}

		// This is a separate test. A stored value other than 1, 2 or 3 takes no branch, so no
		// button is checked here and selectedMode keeps its previous value.
		if(currentType == 3)
		{
		    selectedMode = 2;
            callTypeGroup.check(R.id.rb3);

            instructionsText.setText(getResources().getString(R.string.detail_instructions_record_contacts));

            option1Label.setTextColor(getResources().getColor(R.color.text_color_lighter_gray));
            option2Label.setTextColor(getResources().getColor(R.color.text_color_lighter_gray));
            option3Label.setTextColor(getResources().getColor(R.color.text_color_gray));
		}

        loadingProgress = (ProgressBar) rootView.findViewById(R.id.loadingprogress);
        
        loadContacts(useDefault);
		
		return rootView;
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	/**
	 * True runs ContactLoadTask in the background and waits for onLoaded. False starts
	 * ContactSyncTask, then queries and hides the spinner at once without waiting for it.
	 */
	private void loadContacts(boolean loadType)
	{	
		if(loadType)
		{
			new ContactLoadTask(this, getActivity()).execute(new String[0]);
		}
		else
		{
			new ContactSyncTask(CallRecorderApp.getInstance()).start();
			refreshList();

			if(null != loadingProgress)
				loadingProgress.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Only a non-empty result replaces the adapter. An empty or failed query keeps the list shown
	 * before, and exceptions are swallowed.
	 */
	private void refreshList(){
		queryContacts();
		
		try
		{
			if((null != contactCursor) && (contactCursor.getCount() > 0))
			{
				if (adapter != null) adapter.changeCursor(null); // closes the cursor the old rows were read from
				adapter = new ContactsAdapter(getActivity(), getActivity().getApplicationContext(), contactCursor, this);
				contactListView.setAdapter(adapter);
			}
		}
		catch(Exception e)
		{
		}
	}

    /**
     * success is not consulted: the list is re-queried and the spinner hidden either way.
     */
    @Override
    public void onLoaded(boolean success) {
        refreshList();

        if (null != loadingProgress) {
            loadingProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Uses the old Contacts.Phones table on pre-Eclair devices and the contacts data phones URI
     * otherwise, both sorted by name. On failure contactCursor keeps its previous value.
     */
    @SuppressWarnings("deprecation")
	private void queryContacts()
	{
		try
		{
			if(SdkCompat.isLegacySdk)
			{
				contactCursor = getActivity().getContentResolver().query(Contacts.Phones.CONTENT_URI, new String[] {"_id", "name", "number", "person"}, null, null, "name ASC");
			}
			else
			{
				contactCursor = this.getActivity().getContentResolver().query(Uri.parse("content://com.android.contacts/data/phones"), new String[] {"_id", "display_name", "data1", "lookup", "contact_id"}, null, null, "display_name ASC");
			}
		}
		catch(Exception e)
		{
			Log.e("ContactListFragment", "contacts query failed", e);
		}
	}
}
