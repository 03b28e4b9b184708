package com.rallenor.callrec;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks;
import com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener;
import com.google.android.gms.drive.Drive;
import com.rallenor.common.util.PrefsCompat;
import com.squareup.tape.QueueFile;

import java.io.File;
import java.io.IOException;

/**
 * Settings screen for linking Google Drive. The link state shown here follows the GoogleApiClient
 * callbacks: onConnected marks the account linked, and unlink or an unresolvable failure marks it
 * unlinked.
 */
public class GoogleDriveSettingsFragment extends Fragment implements ConnectionCallbacks, OnConnectionFailedListener, ProgressListener, FragmentMatcher {
  Context context;
  CheckBox autoSyncCheck;
  CheckBox favoritesCheck;
  int defaultProvider;
  RelativeLayout linkHolder;
  TextView providerDescription;
  private GoogleApiClient apiClient;
  View.OnClickListener backClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }
  };
  private Button defaultProviderButton = null;
  private Button linkButton = null;
  private Button unlinkButton = null;
  boolean autoSync = false;
  boolean connected = false;
  View.OnClickListener buttonClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      int id = view.getId();
      // The toggle only switches between Google Drive and Dropbox. Any other stored provider id
      // becomes Google Drive on the first press.
      if (id == R.id.btn_default_provider) {
        if (SettingsStore.getInstance().getCloudProviderId() == AppConstants.PROVIDER_GOOGLE_DRIVE) {
          setProviderView(false);
          SettingsStore.getInstance().setCloudProviderId(AppConstants.PROVIDER_DROPBOX);
        } else {
          SettingsStore.getInstance().setCloudProviderId(AppConstants.PROVIDER_GOOGLE_DRIVE);
          setProviderView(true);
        }
      } else if (id == R.id.btn_link) {
        // The Drive upload queue is emptied before linking and unlinking, so no entries queued
        // under an earlier link are carried over.
        clearQueue();
        apiClient.connect();
      } else if (id == R.id.btn_unlink) {
        clearQueue();
        apiClient.disconnect();
        // saveSetting type 3 ignores its value and stores the current connected field, so
        // connected must be changed first.
        connected = false;
        saveSetting(3, 0);
        updateViews();
      }
    }
  };
  private Handler handler = new WeakHandler(this);
  /**
   * updateViews calls setChecked. That call invokes this listener when the state changes, so it
   * writes back the values just loaded.
   */
  CheckBox.OnCheckedChangeListener checkedListener = new CheckBox.OnCheckedChangeListener() {
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
      if (compoundButton.getId() == R.id.auto_sync_check) {
        // Type 5 reads the checkbox itself, so the value passed here is ignored.
        saveSetting(5, 0);
      } else if (compoundButton.getId() == R.id.gdrive_sync_favorites) {
        if (favoritesCheck.isChecked()) {
          saveSetting(2, AppConstants.OPTION_SYNC_FAVORITES);
        } else {
          saveSetting(2, AppConstants.OPTION_SKIP_FAVORITES);
        }
      }
    }
  };
  private ActionReceiver receiver = null;
  int optionType;
  private View rootView = null;

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // The client is created only once per fragment instance and survives view recreation, so it is
    // disconnected here rather than in onDestroyView.
    if (apiClient != null) apiClient.disconnect();
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // This pairs with the registration made in every onCreateView.
    LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
  }

  @Override
  public View onCreateView(LayoutInflater inflater,
                           ViewGroup container, Bundle savedInstanceState) {
    context = getActivity().getApplicationContext();
    try {
      // The client is built only when absent, so a recreated view reuses the same client and its
      // connection state. A failed build is only logged.
      if (apiClient == null) {
        apiClient = new GoogleApiClient.Builder(getActivity().getApplicationContext()).addApi(Drive.API).addScope(Drive.SCOPE_FILE).addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    rootView = inflater.inflate(R.layout.googledrive_settings, null);
    RelativeLayout headerHolder = (RelativeLayout) rootView.findViewById(R.id.header_holder);
    headerHolder.setBackgroundColor(getResources().getColor(R.color.left_drawer_red));
    favoritesCheck = (CheckBox) rootView.findViewById(R.id.gdrive_sync_favorites);
    favoritesCheck.setOnCheckedChangeListener(checkedListener);
    providerDescription = (TextView) rootView.findViewById(R.id.txt_default_provider);
    linkHolder = (RelativeLayout) rootView.findViewById(R.id.btn_link_holder);
    defaultProviderButton = (Button) rootView.findViewById(R.id.btn_default_provider);
    defaultProviderButton.setOnClickListener(buttonClickListener);
    ((RelativeLayout) rootView.findViewById(R.id.ll_title)).setOnClickListener(backClickListener);
    linkButton = (Button) rootView.findViewById(R.id.btn_link);
    linkButton.setOnClickListener(buttonClickListener);
    unlinkButton = (Button) rootView.findViewById(R.id.btn_unlink);
    unlinkButton.setOnClickListener(buttonClickListener);
    autoSyncCheck = (CheckBox) rootView.findViewById(R.id.auto_sync_check);
    autoSyncCheck.setOnCheckedChangeListener(checkedListener);
    receiver = new ActionReceiver(handler);
    LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(AppConstants.PURCHASE_INTENT_ACTION));
    // loadSettings must run before updateViews, which reads the fields it fills.
    loadSettings();
    updateViews();
    return rootView;
  }

  /**
   * The options and the default-provider button are enabled only while connected. The link holder
   * and the unlink button are never visible together.
   */
  private void updateViews() {
    autoSyncCheck.setChecked(autoSync);
    autoSyncCheck.setEnabled(connected);
    favoritesCheck.setEnabled(connected);
    if (optionType == AppConstants.OPTION_SYNC_FAVORITES) {
      favoritesCheck.setChecked(true);
    } else {
      favoritesCheck.setChecked(false);
    }
    linkButton.setEnabled(!connected);
    unlinkButton.setEnabled(connected);
    defaultProviderButton.setEnabled(connected);
    if (connected) {
      linkHolder.setVisibility(View.GONE);
      unlinkButton.setVisibility(View.VISIBLE);
    } else {
      linkHolder.setVisibility(View.VISIBLE);
      unlinkButton.setVisibility(View.GONE);
    }
    if (SettingsStore.getInstance().getCloudProviderId() == AppConstants.PROVIDER_GOOGLE_DRIVE) {
      setProviderView(true);
    } else {
      setProviderView(false);
    }
  }

  /**
   * Empties the Tape queue in the internal files directory. IO failures are only logged, so link
   * and unlink go ahead anyway. This needs an attached activity.
   */
  private void clearQueue() {
    try {
      File file = new File(getActivity().getFilesDir(), "queue-file-gdrive");
      QueueFile queueFile = new QueueFile(file);
      queueFile.clear();
      queueFile.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  private void setProviderView(boolean isDefault) {
    if (isDefault) {
      providerDescription.setText(R.string.default_desc_gdrive);
      defaultProviderButton.setBackgroundResource(R.drawable.ripple_button_green);
      defaultProviderButton.setText(R.string.default_cloud_provider);
    } else {
      providerDescription.setText(R.string.default_desc_not_gdrive);
      defaultProviderButton.setBackgroundResource(R.drawable.ripple_button_gray);
      defaultProviderButton.setText(R.string.set_default_provider);
    }
  }

  /**
   * When nothing is stored, the defaults are auto sync off and favorites skipped.
   */
  private void loadSettings() {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    connected = SettingsStore.getInstance().isGdriveLinked();
    autoSync = prefs.getBoolean("PREF_GDRIVE_AUTO_SYNC", false);
    optionType = prefs.getInt("PREF_GDRIVE_OPTION_TYPE", AppConstants.OPTION_SKIP_FAVORITES);
    defaultProvider = SettingsStore.getInstance().getCloudProviderId();
  }

  /**
   * Type codes: 2 stores the favorites option, 3 stores the linked flag through SettingsStore, 5
   * stores the auto-sync checkbox. Any other type writes nothing, but the editor is still applied.
   */
  private void saveSetting(int type, int value) {
    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
    if (type == 2) {
      editor.putInt("PREF_GDRIVE_OPTION_TYPE", value);
    } else if (type == 3) {
      SettingsStore.getInstance().setGdriveLinked(connected);
    } else if (type == 5) {
      editor.putBoolean("PREF_GDRIVE_AUTO_SYNC", autoSyncCheck.isChecked());
    }
    PrefsCompat.applyPrefs(editor);
  }

  @Override
  public boolean matches(Fragment fragment) {
    return fragment instanceof GoogleDriveSettingsFragment;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // 1666 is the request code used in onConnectionFailed. The client reconnects only after a
    // successful resolution, and only when it is not already connected.
    if (requestCode == 1666 && resultCode == Activity.RESULT_OK && !apiClient.isConnected()) {
      apiClient.connect();
    }
  }

  /**
   * A resolvable failure starts the resolution activity, and only when attached. An unresolvable
   * failure shows the Play Services error dialog and marks the account unlinked.
   */
  @Override
  public void onConnectionFailed(ConnectionResult connectionResult) {
    try {
      Log.d("GoogleDriveFragment", "GoogleApiClient  failed: " + connectionResult.toString());
      if (connectionResult.hasResolution()) {
        if (getActivity() != null) {
          Log.d("GoogleDriveFragment", "Activity is there...");
          try {
            connectionResult.startResolutionForResult(getActivity(), 1666);
          } catch (Throwable t) {
            Log.e("GoogleDriveFragment", "Exception while starting resolution activity", t);
          }
        } else {
          Log.e("GoogleDriveFragment", "Activity is NOT there!");
        }
      } else {
        // If showing the dialog throws, the catch below leaves the linked flag and views
        // unchanged.
        GooglePlayServicesUtil.getErrorDialog(connectionResult.getErrorCode(), getActivity(), 0).show();
        connected = false;
        saveSetting(3, 0);
        updateViews();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * A successful link also makes Google Drive the default cloud provider, replacing whatever was
   * set before.
   */
  @Override
  public void onConnected(Bundle bundle) {
    Log.d("GoogleDriveFragment", "Google Drive connected!");
    connected = true;
    SettingsStore.getInstance().setCloudProviderId(AppConstants.PROVIDER_GOOGLE_DRIVE);
    saveSetting(3, 0);
    updateViews();
  }

  @Override
  public void onConnectionSuspended(int i) {

  }

  @Override
  public void onProgress(int transferred, int length, int speed) {

  }
}
