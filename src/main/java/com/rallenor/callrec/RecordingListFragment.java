/*
 * Lists the recordings of one folder, picked by an index argument (0 default location, 1
 * favourites), in a ListView backed by CallRowAdapter. onCreateView reads the index, resolves the
 * folder names, builds the adapter and watches scrolling; onResume decides whether to reload
 * through a headless LoadFilesTaskFragment shared under one tag, and onDataLoaded clears the
 * loading flag and refreshes the adapter afterwards. A tap opens the recording panel, or while
 * long-press mode is active joins the same selection path as a long press. Selected rows are
 * described by RecordingInfo objects kept per folder in RecordingVault and announced through
 * CallRecorder.showLongPressMenu; static flags on CallRecorder and cached lists in CallStateHolder
 * carry state between fragments.
 */
package com.rallenor.callrec;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class RecordingListFragment extends Fragment implements ProgressListener {
    ImageView emptyListView;
    public View spareView;
    private TextView noFilesText;
    private boolean loading = false;
    private ListView listView = null;
    public CallRowAdapter adapter;
    /**
     * Scroll position captured in reloadRecordings and restored by setSelectionFromTop in
     * setupAdapter.
     */
    int savedFirstVisible = 0;
    int savedTopOffset = 0;
    private Context appContext;

    /**
     * First visible row from the previous scroll callback, compared in onScroll to spot jumps.
     */
    private int lastScrollPosition = 0;
    /**
     * Refreshes the long-press menu with a null recording at position 1 after a select-all; a cast
     * or activity failure is printed and swallowed.
     */
    final Runnable refreshTask=new Runnable() {
        @Override
        public void run() {
            try {
                ((CallRecorder) getActivity()).showLongPressMenu(null, 1, folderIndex);
            }catch(Exception ex){
                ex.printStackTrace();
            }
        }
    };

    private class RecordingClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> a, View v, int position, long id) {
            Log.w("RecListFragment", "CallLog just got an item clicked: " + position);

            // While long-press mode is active a tap goes through the same selection path as a long
            // press instead of opening the panel.
            if(CallRecorder.longPressActive){
                handleItemSelected(a,v,position,id);
            }else{
                Recording rec = (Recording) a.getItemAtPosition(position);
                // The row's view tagged play_anim is handed to the panel together with the
                // recording and folder.
                ImageView playAnim = (ImageView)v.findViewWithTag( "play_anim");
                CallRecorder.getInstance().showRecordingPanel(rec, folderName, playAnim);
            }
        }
    }

    /**
     * Builds a RecordingInfo from the clicked Recording and the row's tagged views, marks the row
     * in the adapter, then returns whatever the activity's showLongPressMenu returns. False is
     * returned when the activity is gone or anything throws.
     */
    private boolean handleItemSelected(AdapterView<?> a, View v, int position, long id){
        try {
            Recording rec = (Recording) a.getItemAtPosition(position);

            RecordingInfo info=new RecordingInfo();
            info.view=v.findViewWithTag( "zika_row_header");
            info.container=(RelativeLayout)v.findViewWithTag( "check_frame");
            info.index=position;
            info.fileName=rec.fileName;
            info.folderPath=folderName;
            info.destFolder=altFolderName;
            info.title=rec.title;
            info.phone=rec.phoneNumber;
            info.file=rec.file;

            // A null or empty subtitle falls back to the title.
            if(rec.subtitle!=null && rec.subtitle.length()>0) {
                info.subtitle=rec.subtitle;
            }else{
                info.subtitle=rec.title;
            }

            adapter.selectRow(position, info);



            CallRecorder f=(CallRecorder)getActivity();
            if(f!=null){
                return f.showLongPressMenu(rec,position,folderIndex);
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Selects every real row of this folder: the RecordingVault list for the folder is cleared and
     * refilled with one RecordingInfo per item, skipping headers and separators. The menu is shown
     * once, for the first real item; if at least one was added, refreshTask is posted and the
     * adapter redrawn. An empty adapter, or one holding only headers and separators, leaves the
     * vault list empty and posts nothing.
     */
    public void buildSelectionList(){
        try {
            if (adapter != null) {
                boolean showMenu = true;
                int len = adapter.getCount();
                RecordingVault.getInstance().getList(folderIndex).clear();
                for (int i = 0; i < len; i++) {
                    Recording rec = (Recording) adapter.getItem(i);
                    if (rec.isHeader == true || rec.isSeparator == true) {
                        continue;
                    }
                    RecordingInfo info = new RecordingInfo();
                    // ListView children exist only for rows on screen, so the adapter position is
                    // shifted by the first visible position: with row 5 first on screen, item 7 is
                    // child 2. Off-screen items get null view and container.
                    View v = listView.getChildAt(i - listView.getFirstVisiblePosition());

                    if (v != null) {
                        info.view = v.findViewWithTag("zika_row_header");
                        info.container = (RelativeLayout) v.findViewWithTag("check_frame");
                    }

                    info.index = i;
                    info.fileName = rec.fileName;
                    info.folderPath = folderName;
                    info.destFolder = altFolderName;
                    info.title = rec.title;
                    info.phone = rec.phoneNumber;
                    info.file = rec.file;
                    RecordingVault.getInstance().getList(folderIndex).add(info);
                    if (showMenu) {
                        ((CallRecorder) getActivity()).showLongPressMenu(rec, i, folderIndex);
                        showMenu = false;
                    }
                }

                if (showMenu == false) {
                    // Posting with zero delay runs the menu refresh after the current message has
                    // finished.
                    handler.postDelayed(refreshTask, 0);
                    adapter.notifyDataSetChanged();
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }


    private class RecordingLongClickListener implements AdapterView.OnItemLongClickListener {
        @Override
        public boolean onItemLongClick(AdapterView<?> a, View v, int position, long id) {
            // While the recording panel is open a long click is not consumed and does nothing.
            if(CallRecorder.panelOpen==true){
                return false;
            }

            Log.w("RecListFragment", "CallLog just got an item long-clicked: " + position);
            return handleItemSelected(a, v, position, id);
        }
    }

    /**
     * The index travels in the arguments bundle and is read back in onCreateView, so fragments
     * should be created here.
     */
    public static RecordingListFragment newInstance(int index) {

        RecordingListFragment fragment = new RecordingListFragment();
        Bundle args = new Bundle();

        args.putInt("index", index);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * These delegates do nothing until onCreateView has created the adapter.
     */
    public void applyFilter(String text) {
        if(adapter!=null){
            adapter.filter(text);
        }
    }

    public void refreshItems() {
        if(adapter!=null){
            adapter.markAllViewed();
        }
    }

    public void resetSelection(){
        if(adapter!=null){
            adapter.clearFilter();
        }

    }

    public void updateRow(RecordItem rec){
        if(adapter!=null){
            adapter.scrollToItem(listView, rec);
        }
    }

    /**
     * Used only to post refreshTask from buildSelectionList.
     */
    private Handler handler=new WeakHandler(this);
    int folderIndex = 0;
    String folderName;
    String altFolderName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Folder 0 uses the default location as source and favourites as destination; folder 1 swaps
     * them. Any other index leaves both names untouched, which is null on a fresh instance.
     */
    private void loadFolderNames() {
        if (folderIndex == 0) {
            folderName = SettingsStore.getInstance().getDefaultLocation();
            altFolderName = SettingsStore.getInstance().getFavoritesLocation();
        } else if (folderIndex == 1) {
            folderName = SettingsStore.getInstance().getFavoritesLocation();
            altFolderName = SettingsStore.getInstance().getDefaultLocation();
        }
    }

    View rootView = null;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.call_log, null);
        listView = (ListView) rootView.findViewById(R.id.play_file_list);
        ViewCompat.setNestedScrollingEnabled(listView,true);
        noFilesText = (TextView) rootView.findViewById(R.id.no_files);
        emptyListView = (ImageView)rootView.findViewById(R.id.empty_list);

        // getArguments is expected to be set, as newInstance does; without it this line throws.
        folderIndex = getArguments().getInt("index");
        loadFolderNames();
        appContext = getActivity().getApplicationContext();
        // setupAdapter needs folderIndex, the folder names and appContext set above, and expects
        // CallStateHolder to hold a list for this index because it calls size on it.
        setupAdapter();

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // A jump of more than one row between callbacks, say from row 3 to row 6, clears
                // CallRecorder.pendingRefresh; single-row steps leave it set.
                if(Math.abs(lastScrollPosition - firstVisibleItem)>1){
                    CallRecorder.pendingRefresh=false;
                }
                lastScrollPosition = firstVisibleItem;
            }
        });


        return rootView;
    }

    @Override
    public void onResume(){
        super.onResume();
        Log.i("RecListFragment", "CallLog onResume about to load recording list again, does this work?, index:" +folderIndex);
        // A reload happens on the app's first load, when no list is cached for this folder, or
        // when its flag is set. Otherwise the cached list is kept, the selection for this folder
        // is cleared and any active long-press mode is ended.
        if(CallRecorder.firstLoad){
            Log.i("RecListFragment", "CallLog Refreshing Folder, new recordings");
            reloadRecordings(false, true);
        }else if(CallStateHolder.getList(folderIndex)==null){
            reloadRecordings(false, true);
        }else if(CallStateHolder.getFlag(folderIndex)){
            reloadRecordings(false, true);
        }else{
            RecordingVault.getInstance().getList(folderIndex).clear();
            if(CallRecorder.longPressActive){
                ((CallRecorder) getActivity()).onLongPressActionDone(0,0,0);
            }
        }
    }

    /**
     * Unless redraw is true, a call made while a load is running returns at once. Otherwise the
     * scroll position is saved, the progress bar optionally shown, the loading flag set and the
     * work handed to the task fragment; onDataLoaded later clears the flag.
     */
    public void reloadRecordings(boolean redraw, boolean showProgress){


        try {
            if((redraw==false) && loading){
                Log.i("RecListFragment","Refresh all from Service, DIR LOADING ALREADY, returning...");
                return;
            }
        }catch(Throwable tx){
            Log.e("RecListFragment", "Error in RefreshFolders:", tx);
        }

        savedFirstVisible = listView.getFirstVisiblePosition();
        View v = listView.getChildAt(0);
        // The top of the first child is its pixel offset within the list; with no children the
        // offset is 0.
        savedTopOffset = (v == null) ? 0 : v.getTop();

        if(showProgress){
            ProgressBar progress= (ProgressBar)rootView.findViewById(R.id.loadingprogress);
            if(progress!=null){
                progress.setVisibility(View.VISIBLE);
            }
        }
        loading = true;

        loadFolderNames();

        // start loading recordings through the task fragment
        if (getActivity() != null) {
            FragmentManager fm = getActivity().getSupportFragmentManager();
            LoadFilesTaskFragment mTaskFragment = (LoadFilesTaskFragment) fm.findFragmentByTag("LoadFilesTaskFragment");
            // One task fragment is found by tag and reused for every folder; it is created and
            // added only when absent, committing without a state check.
            if(mTaskFragment==null){
                mTaskFragment=new LoadFilesTaskFragment();
                fm.beginTransaction().add(
                        mTaskFragment,
                        "LoadFilesTaskFragment").commitAllowingStateLoss();
            }
            // The reference is used directly because a fragment just added is not found by tag
            // until the transaction has run.
            mTaskFragment.loadRecordings(folderIndex, folderName);
        }
    }

    /**
     * Creates a fresh adapter and click listeners, restores the saved scroll position, hides the
     * progress bar and shows the empty-list image when the cached list for this folder is empty.
     */
    public void setupAdapter(){
        Log.e("RecListFragment", "Creating adapter, Setting adapter. Index: " +folderIndex +", Folder: " +folderName);
        adapter = new CallRowAdapter(appContext, folderIndex, this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new RecordingClickListener());
        listView.setOnItemLongClickListener(new RecordingLongClickListener());
        listView.setSelectionFromTop(savedFirstVisible, savedTopOffset);

        ProgressBar progress= (ProgressBar)rootView.findViewById(R.id.loadingprogress);
        if(progress!=null){
            progress.setVisibility(View.GONE);
        }

        if(CallStateHolder.getList(folderIndex).size()==0){
            emptyListView.setVisibility(View.VISIBLE);
        }else{
            emptyListView.setVisibility(View.GONE);
        }
    }

    /**
     * Expects onCreateView to have run, since it uses the adapter and root view; it refreshes the
     * adapter from the loaded data and updates the progress bar and empty-list image the same way
     * setupAdapter does.
     */
    public void onDataLoaded(){
        loading=false;
        Log.e("RecListFragment", "DATA LOADED. Index: " +folderIndex +", Folder: " +folderName);
        adapter.reload();
        ProgressBar progress= (ProgressBar)rootView.findViewById(R.id.loadingprogress);
        if(progress!=null){
            progress.setVisibility(View.GONE);
        }

        if(CallStateHolder.getList(folderIndex).size()==0){
            emptyListView.setVisibility(View.VISIBLE);
        }else{
            emptyListView.setVisibility(View.GONE);
        }
    }


	@Override
	public void onProgress(int index, int max, int percent) {
		
	}
}
