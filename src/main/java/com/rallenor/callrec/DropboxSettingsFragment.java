/*
 * Screen for linking the app to Dropbox and choosing how recordings sync there. State is held in
 * fields (linked, autoSync, leaveCopy, optionType) that loadPreferences fills from default
 * SharedPreferences and SettingsStore. refreshUi copies these fields into the boxes and buttons,
 * and the listeners write user changes back through savePreference. Linking starts the Dropbox
 * OAuth flow and sets awaitingAuth; on the next resume, onResume stores the returned token, marks
 * the account linked and makes Dropbox the cloud provider.
 */
package com.rallenor.callrec;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dropbox.core.android.Auth;
import com.dropbox.core.v2.DbxClientV2;
import com.rallenor.common.util.PrefsCompat;

public class DropboxSettingsFragment extends Fragment implements ProgressListener, FragmentMatcher {

    Context context;
    /**
     * Tapping the title bar pops every entry off the back stack, because a null name with
     * POP_BACK_STACK_INCLUSIVE clears it all.
     */
    View.OnClickListener titleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FragmentManager fm = getFragmentManager();
            fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    };
    int optionType;
    boolean leaveCopy;
    private Button defaultButton = null;
    private Button linkButton = null;
    private Button unlinkButton = null;
    private boolean awaitingAuth = false;
    boolean autoSync = false;
    boolean linked = false;
    DbxClientV2 dropboxClient;
    View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_link:
                    // No token exists yet. It is collected in onResume when the user returns from
                    // the auth screen, which is why awaitingAuth is set here.
                    Auth.startOAuth2Authentication(CallRecorderApp.getInstance(), "YOUR_DROPBOX_APP_KEY");
                    awaitingAuth = true;
                    break;
                case R.id.btn_unlink:
                    // Unlinking clears the stored token and the linked flag, then saves the flag
                    // and disables the sync options through refreshUi.
                    SettingsStore.getInstance().setDropboxAccessToken("");
                    linked = false;
                    savePreference(3, 0);
                    refreshUi();
                    break;
                case R.id.btn_default_provider:
                    // Toggles the default provider between Dropbox and Google Drive, updating the
                    // label and button style to match.
                    if (SettingsStore.getInstance().getCloudProviderId() == AppConstants.PROVIDER_DROPBOX) {
                        updateDefaultProvider(false);
                        SettingsStore.getInstance().setCloudProviderId(AppConstants.PROVIDER_GOOGLE_DRIVE);
                    } else {
                        SettingsStore.getInstance().setCloudProviderId(AppConstants.PROVIDER_DROPBOX);
                        updateDefaultProvider(true);
                    }
                    break;
                default:
                    break;
            }
        }
    };
    CheckBox copyCheck;
    CheckBox autoSyncCheck;
    CheckBox syncFavoritesCheck;
    CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Ids passed to savePreference: 1 saves the leave-copy box, 5 the auto-sync box, and 2
            // the favorites option together with the value to store.
            if (buttonView.getId() == R.id.dropbox_copy_check) {
                savePreference(1, 0);
            } else if (buttonView.getId() == R.id.auto_sync_check) {
                savePreference(5, 0);

            } else if (buttonView.getId() == R.id.dropbox_sync_favorites) {
                // refreshUi checks this box only for OPTION_SYNC_FAVORITES, so these two values
                // round-trip through the box state.
                if (syncFavoritesCheck.isChecked()) {
                    savePreference(2, AppConstants.OPTION_SYNC_FAVORITES);
                } else {
                    savePreference(2, AppConstants.OPTION_SKIP_FAVORITES);
                }
            }
        }
    };
    private View rootView = null;
    RelativeLayout linkHolder;
    int linkState;
    TextView defaultDesc;

    @Override
    public void onResume() {
        super.onResume();
        // Must run before the auth handling below, which may set linked to true; running it
        // afterwards would overwrite that value.
        loadPreferences(); // the boxes as last saved

        try {
            // A stored token means an earlier link, so the shared client is built here. A failure
            // is only printed and leaves dropboxClient as it was.
            String token = SettingsStore.getInstance().getDropboxAccessToken();
            if (token != null && token.length() > 0) {
                DropboxClientHolder.init(token);
                dropboxClient = DropboxClientHolder.getClient();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Store the token handed back once the user returns from the Dropbox auth flow.
        if (awaitingAuth) {
            // Cleared at once, so only the resume right after a link tap looks for a token.
            awaitingAuth = false;
            String accessToken = Auth.getOAuth2Token();
            // A missing or empty token leaves linked as loadPreferences set it.
            if (accessToken != null && accessToken.length() > 0) {
                SettingsStore.getInstance().setCloudProviderId(AppConstants.PROVIDER_DROPBOX);
                SettingsStore.getInstance().setDropboxAccessToken(accessToken);
                linked = true;
            }
        }

        // Runs on every resume so the linked flag in SettingsStore matches the field, including a
        // link completed just above.
        savePreference(3, 0);
        refreshUi();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both loadPreferences and savePreference use this application context to reach default
        // SharedPreferences.
        context = getActivity().getApplicationContext();

        rootView = inflater.inflate(R.layout.dropbox_settings, null);



        RelativeLayout rltitle = (RelativeLayout) rootView.findViewById(R.id.ll_title);
        rltitle.setOnClickListener(titleClickListener);
        linkButton = (Button) rootView.findViewById(R.id.btn_link);
        linkButton.setOnClickListener(buttonClickListener);
        defaultDesc = (TextView) rootView.findViewById(R.id.txt_default_provider);
        unlinkButton = (Button) rootView.findViewById(R.id.btn_unlink);
        unlinkButton.setOnClickListener(buttonClickListener);
        defaultButton = (Button) rootView.findViewById(R.id.btn_default_provider);
        defaultButton.setOnClickListener(buttonClickListener);

        copyCheck = (CheckBox) rootView.findViewById(R.id.dropbox_copy_check);
        copyCheck.setOnCheckedChangeListener(checkListener);

        autoSyncCheck = (CheckBox) rootView.findViewById(R.id.auto_sync_check);
        autoSyncCheck.setOnCheckedChangeListener(checkListener);

        syncFavoritesCheck = (CheckBox) rootView.findViewById(R.id.dropbox_sync_favorites);
        syncFavoritesCheck.setOnCheckedChangeListener(checkListener);

        linkHolder = (RelativeLayout) rootView.findViewById(R.id.btn_link_holder);


        // Called only after every view above has been found, because refreshUi touches each of
        // them.
        loadPreferences();
        refreshUi();

        return rootView;
    }

    /**
     * Changes only the text and button style; callers set the stored provider id.
     */
    private void updateDefaultProvider(boolean def) {
        if (def) {
            defaultDesc.setText(R.string.default_desc_dropbox);
            defaultButton.setBackgroundResource(R.drawable.ripple_button_green);
            defaultButton.setText(R.string.default_cloud_provider);

        } else {
            defaultDesc.setText(R.string.default_desc_not_dropbox);
            defaultButton.setBackgroundResource(R.drawable.ripple_button_gray);
            defaultButton.setText(R.string.set_default_provider);
        }
    }


    private void refreshUi() {
        // setChecked fires checkListener whenever a box changes state. That listener saves the
        // same value that was just loaded.
        autoSyncCheck.setChecked(autoSync);
        // The sync options and the default-provider button are usable only while linked.
        autoSyncCheck.setEnabled(linked);

        copyCheck.setEnabled(linked);
        copyCheck.setChecked(leaveCopy);
        syncFavoritesCheck.setEnabled(linked);
        if (optionType == AppConstants.OPTION_SYNC_FAVORITES) {
            syncFavoritesCheck.setChecked(true);
        } else {
            syncFavoritesCheck.setChecked(false);
        }
        linkButton.setEnabled(!linked);
        unlinkButton.setEnabled(linked);
        defaultButton.setEnabled(linked);

        // The link holder and the unlink button swap visibility, so exactly one of them shows.
        if (linked) {
            linkHolder.setVisibility(View.GONE);
            unlinkButton.setVisibility(View.VISIBLE);
        } else {
            linkHolder.setVisibility(View.VISIBLE);
            unlinkButton.setVisibility(View.GONE);
        }

        if (SettingsStore.getInstance().getCloudProviderId() == AppConstants.PROVIDER_DROPBOX)
            updateDefaultProvider(true);
        else

            updateDefaultProvider(false);


    }

    private void loadPreferences() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // linked and the provider id come from SettingsStore. The three sync options default to
        // false, false and OPTION_SKIP_FAVORITES.
        linked = SettingsStore.getInstance().isDropboxLinked();
        autoSync = prefs.getBoolean("PREF_DROPBOX_AUTO_SYNC", false);
        leaveCopy = prefs.getBoolean("PREF_DROPBOX_LEAVE_COPY", false);
        optionType = prefs.getInt("PREF_DROPBOX_OPTION_TYPE", AppConstants.OPTION_SKIP_FAVORITES);
        linkState = SettingsStore.getInstance().getCloudProviderId();
    }

    /**
     * id picks what to save: 1 the leave-copy box, 2 the given state as the option type, 3 the
     * linked field into SettingsStore, and 5 the auto-sync box; any other id saves nothing. The
     * box values are read from the views, so onCreateView must already have run.
     */
    private void savePreference(int id, int state) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();

        if (id == 1) {
            editor.putBoolean("PREF_DROPBOX_LEAVE_COPY", copyCheck.isChecked());
        } else if (id == 2) {
            editor.putInt("PREF_DROPBOX_OPTION_TYPE", state);
        } else if (id == 3) {
            SettingsStore.getInstance().setDropboxLinked(linked);
        } else if (id == 5) {
            editor.putBoolean("PREF_DROPBOX_AUTO_SYNC", autoSyncCheck.isChecked());
        }

        // The editor is handed to PrefsCompat.applyPrefs for every id, including 3, which puts
        // nothing into it.
        PrefsCompat.applyPrefs(editor);
    }


    @Override
    public void onProgress(int state, int current, int total) {
    }


    @Override
    public boolean matches(Fragment fragment) {
        return (fragment instanceof DropboxSettingsFragment);
    }
}
