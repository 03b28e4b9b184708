package com.rallenor.callrec;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import com.rallenor.common.util.PrefsCompat;

public class SettingsStore {

    private static SettingsStore instance = null;
    private Context context;

    private int dropboxUploadLimit = 10;
    private int gdriveUploadLimit = 10;

    private int lastCallTimeoutMillis = 3600000; // An hour

    private String adPlacementIdFirst = "<AD_PLACEMENT_ID_1>";
    private String adPlacementIdSecond = "<AD_PLACEMENT_ID_2>";

    SettingsStore() {
    }

    public static SettingsStore getInstance() {
        if(instance == null) {
            instance = new SettingsStore();
        }

        instance.setContext(CallRecorderApp.getInstance());
        return instance;
    }

    private void setContext(Context context) {
        this.context = context;
    }

    public Recording getLastCall() {
        Recording last = new Recording();

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        last.phoneNumber = settings.getString("LAST_PHONE_NUMBER", "");
        last.callType = settings.getString("LAST_CALL_TYPE", "");
        long timestampMillis = settings.getLong("LAST_CALL_STAMP", 0);

        if(last.phoneNumber != null && last.phoneNumber.length() > 0 &&
                (System.currentTimeMillis() - timestampMillis) < lastCallTimeoutMillis) {
            last.timestamp = timestampMillis + "";
            return last;
        } else {
            return null;
        }
    }

    public void saveLastCall(String phoneNumber, String incoming) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("LAST_PHONE_NUMBER", phoneNumber);
        editor.putString("LAST_CALL_TYPE", incoming);
        editor.putLong("LAST_CALL_STAMP", System.currentTimeMillis());
        PrefsCompat.applyPrefs(editor);
    }

    public boolean isUseVisualizer() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getBoolean("PREF_USE_VISUALIZER", true);
    }

    public boolean isHideAppIcon() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getBoolean("PREF_HIDE_APP_ICON_PHOTOX", false);
    }

    public void setHideAppIcon(boolean enabled) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("PREF_HIDE_APP_ICON_PHOTOX", enabled);
        PrefsCompat.applyPrefs(editor);
    }


    public boolean isShakeToRecord() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getBoolean("PREF_SHAKE_TO_RECORD", false);
    }

    public void setShakeToRecord(boolean enabled) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("PREF_SHAKE_TO_RECORD", enabled);
        PrefsCompat.applyPrefs(editor);
    }


    public int getWidgetX() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getInt("WIDGET_X", 0);
    }

    public void setWidgetX(int val) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("WIDGET_X", val);
        PrefsCompat.applyPrefs(editor);
    }

    public int getWidgetY() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getInt("WIDGET_Y", 0);
    }

    public void setWidgetY(int val) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("WIDGET_Y", val);
        PrefsCompat.applyPrefs(editor);
    }

    public int getShakeSensitivity() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getInt("PREF_SHAKE_SENSITIVITY", 10);
    }

    public void setShakeSensitivity(int val) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("PREF_SHAKE_SENSITIVITY", val);
        PrefsCompat.applyPrefs(editor);
    }

    public boolean isNotifyBarIcon() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getBoolean("PREF_NOTIFY_BAR_ICON", true);
    }

    public void setNotifyBarIcon(boolean enabled) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("PREF_NOTIFY_BAR_ICON", enabled);
        PrefsCompat.applyPrefs(editor);
    }

    public boolean isRecordingWidget() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getBoolean("PREF_RECORDING_WIDGET", true);
    }

    public void setRecordingWidget(boolean enabled) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("PREF_RECORDING_WIDGET", enabled);
        PrefsCompat.applyPrefs(editor);
    }

    public boolean isDropboxTokenError() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getBoolean("DROPBOX_TOKEN_ERROR", false);
    }

    public void setDropboxTokenError(boolean enabled) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("DROPBOX_TOKEN_ERROR", enabled);
        PrefsCompat.applyPrefs(editor);
    }

    public boolean isGdriveLinked() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getBoolean("PREF_GDRIVE_LINKED", false);
    }

    public void setGdriveLinked(boolean enabled) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("PREF_GDRIVE_LINKED", enabled);
        PrefsCompat.applyPrefs(editor);
    }

    public boolean isDropboxLinked() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getBoolean("PREF_DROPBOX_LINKED", false);
    }

    public void setDropboxLinked(boolean enabled) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("PREF_DROPBOX_LINKED", enabled);
        PrefsCompat.applyPrefs(editor);
    }

    public String getDropboxAccessToken() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getString("DROPBOX_ACCESS_TOKEN", "");
    }

    public void setDropboxAccessToken(String val) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("DROPBOX_ACCESS_TOKEN", val);
        PrefsCompat.applyPrefs(editor);
    }


    public int getDropboxUploadCount() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getInt("DROPBOX_UPLOAD_COUNT", 0);
    }

    public boolean updateDropboxUploadCount(int val) {
        int currentValue = val;

        if(val > 0) {
            currentValue = getDropboxUploadCount() + 1;
            if(currentValue >= dropboxUploadLimit) {
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = settings.edit();
                editor.putInt("DROPBOX_UPLOAD_COUNT", 0);
                PrefsCompat.applyPrefs(editor);
                return false;
            }
        }

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("DROPBOX_UPLOAD_COUNT", currentValue);
        PrefsCompat.applyPrefs(editor);
        return true;
    }

    public int getGdriveUploadCount() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getInt("GDRIVE_UPLOAD_COUNT", 0);
    }

    public boolean updateGdriveUploadCount(int val) {

        int currentValue = val;

        if(val > 0) {
            currentValue = getGdriveUploadCount() + 1;
            if(currentValue >= gdriveUploadLimit) {
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = settings.edit();
                editor.putInt("GDRIVE_UPLOAD_COUNT", 0);
                PrefsCompat.applyPrefs(editor);
                return false;
            }
        }

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("GDRIVE_UPLOAD_COUNT", currentValue);
        PrefsCompat.applyPrefs(editor);
        return true;
    }

    public int getNewRecordingsCount() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getInt("NEW_RECORDINGS_COUNT", 0);
    }

    public void setNewRecordingsCount(int val) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("NEW_RECORDINGS_COUNT", val);
        PrefsCompat.applyPrefs(editor);
    }

    public int getAppUsedTime() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getInt("APP_USED_TIME", 0);
    }

    public void setAppUsedTime(int val) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("APP_USED_TIME", val);
        PrefsCompat.applyPrefs(editor);
    }

    public int getUseExitDialog() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getInt("PREF_USE_EXIT_DIALOG", 1);
    }

    public boolean isSwitchedToMic() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getBoolean("PREF_SWITCHED_TO_MIC", false);
    }

    public void setSwitchedToMic(boolean val) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("PREF_SWITCHED_TO_MIC", val);
        PrefsCompat.applyPrefs(editor);
    }

    public boolean isPlaybackSpeaker() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getBoolean("PREF_PLAYBACK_SPEAKER", true);
    }

    public void setPlaybackSpeaker(boolean val) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("PREF_PLAYBACK_SPEAKER", val);
        PrefsCompat.applyPrefs(editor);
    }

    public boolean isFirstTime() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getBoolean("PREF_IS_FIRST_TIME", true);
    }

    public void setFirstTime(boolean val) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("PREF_IS_FIRST_TIME", val);
        PrefsCompat.applyPrefs(editor);
    }

    public int getPlaybackVolumeLevel() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getInt("PREF_PLAYBACK_VOLUME_LEVEL", 90);
    }

    public int getPlaybackVolumeLevelEar() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getInt("PREF_PLAYBACK_VOLUME_LEVEL_EAR", 90);
    }

    public int getLastContactId() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getInt("PREF_LAST_CONTACT_ID", -1);
    }

    public void setLastContactId(int val) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("PREF_LAST_CONTACT_ID", val);
        PrefsCompat.applyPrefs(editor);
    }

    public int getCloudProviderId() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getInt("PREF_CLOUD_PROVIDER_ID", 0);
    }

    public void setCloudProviderId(int providerId) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("PREF_CLOUD_PROVIDER_ID", providerId);
        PrefsCompat.applyPrefs(editor);
    }

    public String getDefaultLocation() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        String loc = Environment.getExternalStorageDirectory().getPath() + "/callrecorder/allcalls";
        return settings.getString("PREF_DEFAULT_LOCATION", loc);
    }

    public String getFavoritesLocation() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        String loc = Environment.getExternalStorageDirectory().getPath() + "/callrecorder/favorites";
        return settings.getString("PREF_FAVORITES_LOCATION", loc);
    }

    public String getRootLocation() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        String loc = Environment.getExternalStorageDirectory().getPath() + "/callrecorder";
        return settings.getString("PREF_ROOT_LOCATION", loc);
    }

    public String getCardLocation() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        String loc = Environment.getExternalStorageDirectory().getPath();
        return settings.getString("PREF_CARD_LOCATION", loc);
    }

    public boolean isRecordCalls() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getBoolean("PREF_RECORD_CALLS", true);
    }

    public void setRecordCalls(boolean flag) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("PREF_RECORD_CALLS", flag);
        PrefsCompat.applyPrefs(editor);
    }

}
