package com.rallenor.callrec;

import android.Manifest;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.github.clans.fab.FloatingActionMenu;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.io.File;
import java.util.ArrayList;

/**
 * The main screen: the tabs all calls, favorites and contacts, the search field, the player panel,
 * the selection bar of a long press and the settings screens of the options menu.
 */
public class CallRecorder extends FragmentActivity implements PinCodeFragment.PinListener,
        RecorderStateListener, ProgressListener {

    static final String[] PERMISSIONS = {Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.PROCESS_OUTGOING_CALLS, Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private static final Class<?>[] SETTINGS = {RecordSettingsFragment.class, NotificationSettingsFragment.class,
            MemorySettingsFragment.class, ShakeSettingsFragment.class, DropboxSettingsFragment.class,
            GoogleDriveSettingsFragment.class, PinCodeFragment.class};
    private static final int[] SETTINGS_TITLES = {R.string.settings_record, R.string.settings_notification,
            R.string.settings_memory, R.string.settings_shake, R.string.settings_dropbox, R.string.settings_gdrive,
            R.string.settings_pin};
    private static final int NOTE_REQUEST = 1;

    private static CallRecorder instance;
    private static DisplayImageOptions imageOptions;

    public static SlidingUpPanelLayout slidingPanel;
    public static boolean longPressActive = false;
    public static boolean panelOpen = false;
    public static boolean pendingRefresh = false;
    public static boolean firstLoad = true;
    public static int fullPanelHeight = 300;
    public static int collapsedPanelHeight = 68;

    public FloatingActionMenu floatingMenu;
    CallTabsAdapter tabsAdapter;
    ViewPager pager;
    private View selectionBar;
    private CallPlayerFragment playerFragment;
    private Recording playerRecording;
    private String playerFolder;
    private ImageView playAnimation;
    private int selectionFolder;
    private ActionReceiver syncReceiver;

    public static CallRecorder getInstance() {
        return instance;
    }

    public static DisplayImageOptions getImageOptions() {
        if (imageOptions == null) {
            imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).build();
        }
        return imageOptions;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        firstLoad = true;
        panelOpen = false;
        setContentView(R.layout.main);

        slidingPanel = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        slidingPanel.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                if (playerFragment != null) playerFragment.onSlideOffset(slideOffset);
            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState,
                                            SlidingUpPanelLayout.PanelState newState) {
            }
        });

        View header = getLayoutInflater().inflate(R.layout.graph_header, null);
        ((Graphview) header.findViewById(R.id.graph)).setCallback(new Graphview.PointClickListener() {
            @Override
            public void onPointClick(RecordItem point) {
                RecordingListFragment all = listFragment(0);
                if (all != null) all.updateRow(point);
            }
        });
        tabsAdapter = new CallTabsAdapter(getSupportFragmentManager(), this);
        tabsAdapter.headerView = header;
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(tabsAdapter);

        ((EditText) findViewById(R.id.search_text)).addTextChangedListener(searchWatcher);
        selectionBar = findViewById(R.id.selection_bar);
        for (int id : new int[]{R.id.btn_delete, R.id.btn_move, R.id.btn_share, R.id.btn_note, R.id.btn_select_all,
                R.id.cancel_button}) {
            findViewById(id).setOnClickListener(selectionClickListener);
        }

        floatingMenu = (FloatingActionMenu) findViewById(R.id.fab_menu);
        floatingMenu.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
            @Override
            public void onMenuToggle(boolean opened) {
                if (playerFragment != null && playerFragment.slideBackground != null) {
                    playerFragment.slideBackground.setVisibility(opened ? View.VISIBLE : View.GONE);
                }
            }
        });
        findViewById(R.id.fab_speaker).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playerFragment != null) playerFragment.togglePlaybackMode();
                floatingMenu.close(true);
            }
        });
        findViewById(R.id.fab_note).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playerRecording != null) openNote(playerRecording.file, playerFolder);
                floatingMenu.close(true);
            }
        });

        syncReceiver = new ActionReceiver(new WeakHandler(this));
        LocalBroadcastManager.getInstance(this).registerReceiver(syncReceiver,
                new IntentFilter(AppConstants.SYNC_INTENT_FILE_CHANGED_ACTION));

        updateToggleIcons();
        requestMissingPermissions();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(syncReceiver);
        if (instance == this) instance = null;
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (PinStore.needsPinPrompt(this)) {
            startActivity(new Intent(this, PinEntryDialog.class));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        PinStore.recordUnlockTime();
    }

    private void requestMissingPermissions() {
        ArrayList<String> missing = new ArrayList<String>();
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                LoadingDialogFragment.newInstance(permissions[i]).show(getSupportFragmentManager(), "permission");
                return;
            }
        }
    }

    /** Retry of a refused permission. */
    @Override
    public void onPermissionRetry() {
        requestMissingPermissions();
    }

    /** Cancel of a refused permission: the app goes on without it. */
    @Override
    public void onPermissionCancel() {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        for (int i = 0; i < SETTINGS.length; i++) {
            menu.add(Menu.NONE, i, i, SETTINGS_TITLES[i]);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        openSettings(Fragment.instantiate(this, SETTINGS[item.getItemId()].getName()));
        return true;
    }

    void openSettings(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.settings_container, fragment)
                .addToBackStack(null).commit();
    }

    @Override
    public void onPinComplete() {
        getSupportFragmentManager().popBackStack();
    }

    /** A sync broadcast: the files changed, the lists load again. */
    @Override
    public void onProgress(int state, int index, int position) {
        firstLoad = true;
        for (int i = 0; i < 2; i++) {
            RecordingListFragment fragment = listFragment(i);
            if (fragment != null) fragment.reloadRecordings(false, true);
        }
    }

    public void updateToggleIcons() {
        findViewById(R.id.record_toggle).setBackgroundColor(getResources().getColor(
                SettingsStore.getInstance().isRecordCalls() ? R.color.left_drawer_green : R.color.left_drawer_red));
    }

    RecordingListFragment listFragment(int index) {
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof RecordingListFragment && fragment.getView() != null
                    && ((RecordingListFragment) fragment).folderIndex == index) {
                return (RecordingListFragment) fragment;
            }
        }
        return null;
    }

    private ContactListFragment contactsFragment() {
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ContactListFragment) return (ContactListFragment) fragment;
        }
        return null;
    }

    private final TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String text = s.toString();
            ContactListFragment contacts = contactsFragment();
            if (contacts != null) {
                if (text.length() == 0) contacts.clearFilter();
                else contacts.filterContacts(text);
            }
            for (int i = 0; i < 2; i++) {
                RecordingListFragment fragment = listFragment(i);
                if (fragment == null) continue;
                if (text.length() == 0) fragment.resetSelection();
                else fragment.applyFilter(text);
            }
        }
    };

    public void showRecordingPanel(Recording rec, String folder, ImageView playAnim) {
        if (playAnimation != null) playAnimation.setVisibility(View.GONE);
        playAnimation = playAnim;
        if (playAnim != null) playAnim.setVisibility(View.VISIBLE);
        playerRecording = rec;
        playerFolder = folder;
        playerFragment = CallPlayerFragment.newInstance(rec.syncStatus, rec.fullPath, rec.contactName, rec.duration,
                rec.size, rec.timestamp, rec.userId, rec.callType, rec.phoneNumber, folder, rec.fileName);
        getSupportFragmentManager().beginTransaction().replace(R.id.player_container, playerFragment)
                .commitAllowingStateLoss();
        slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        panelOpen = true;
    }

    public void closeSlidePanel() {
        floatingMenu.close(true);
        if (playerFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(playerFragment).commitAllowingStateLoss();
            playerFragment = null;
        }
        if (playAnimation != null) playAnimation.setVisibility(View.GONE);
        slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        panelOpen = false;
    }

    /** Shows the selection bar for the rows selected in the folder; with none left, selection ends. */
    public boolean showLongPressMenu(Recording rec, int position, int folderIndex) {
        int count = RecordingVault.getInstance().getList(folderIndex).size();
        if (count == 0) {
            onLongPressActionDone(0, folderIndex, 0);
            return true;
        }
        longPressActive = true;
        selectionFolder = folderIndex;
        selectionBar.setVisibility(View.VISIBLE);
        findViewById(R.id.btn_note).setEnabled(count == 1);
        return true;
    }

    /** Leaves selection; after an action that changed files (action != 0) the lists load again. */
    public void onLongPressActionDone(int action, int folderIndex, int count) {
        longPressActive = false;
        RecordingVault.getInstance().getList(0).clear();
        RecordingVault.getInstance().getList(1).clear();
        selectionBar.setVisibility(View.GONE);
        for (int i = 0; i < 2; i++) {
            RecordingListFragment fragment = listFragment(i);
            if (fragment == null) continue;
            if (action != 0) fragment.reloadRecordings(false, true);
            else if (fragment.adapter != null) fragment.adapter.notifyDataSetChanged();
        }
    }

    private void openNote(File file, String folder) {
        Intent intent = new Intent(this, NewNoteActivity.class);
        intent.putExtra("file", file.getAbsolutePath());
        intent.putExtra("name", file.getName());
        intent.putExtra("folder", folder);
        startActivityForResult(intent, NOTE_REQUEST);
    }

    /** A saved note or a renamed file: the lists load again. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == NOTE_REQUEST && resultCode == RESULT_OK) onProgress(0, 0, 0);
    }

    private final View.OnClickListener selectionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ArrayList<RecordingInfo> selection = new ArrayList<RecordingInfo>(
                    RecordingVault.getInstance().getList(selectionFolder));
            CallRecordFile files = new CallRecordFile(getApplicationContext());
            int id = v.getId();
            if (id == R.id.btn_select_all) {
                RecordingListFragment fragment = listFragment(selectionFolder);
                if (fragment != null) fragment.buildSelectionList();
                return;
            }
            if (id == R.id.btn_delete) {
                for (RecordingInfo info : selection) files.deleteRecording(info.file);
            } else if (id == R.id.btn_move) {
                for (RecordingInfo info : selection) {
                    File to = new File(info.destFolder, info.fileName);
                    to.getParentFile().mkdirs();
                    if (info.file.renameTo(to)) {
                        CallRecordManager.getInstance().updatePath(info.file.getAbsolutePath(), to.getAbsolutePath(), false, null);
                        files.syncRecordingMove(info.file, to, 1 - selectionFolder, false);
                    }
                }
                CallStateHolder.setFlag(0, true);
                CallStateHolder.setFlag(1, true);
            } else if (id == R.id.btn_share) {
                ArrayList<Uri> uris = new ArrayList<Uri>();
                for (RecordingInfo info : selection) {
                    uris.add(FileProvider.getUriForFile(CallRecorder.this, getPackageName() + ".files", info.file));
                }
                Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("audio/*")
                        .putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(share, getString(R.string.share)));
                onLongPressActionDone(0, selectionFolder, selection.size());
                return;
            } else if (id == R.id.btn_note && selection.size() == 1) {
                openNote(selection.get(0).file, selection.get(0).folderPath);
            }
            onLongPressActionDone(id == R.id.cancel_button || id == R.id.btn_note ? 0 : 1, selectionFolder, selection.size());
        }
    };
}
