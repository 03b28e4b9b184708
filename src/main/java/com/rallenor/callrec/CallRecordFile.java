package com.rallenor.callrec;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.util.Log;

import com.dropbox.core.v2.DbxClientV2;
import com.squareup.tape.QueueFile;

import java.io.File;

/**
 * The file of a call being recorded, and what follows a recording's file: its callbox row,
 * its upload to the linked cloud providers, its deletion and its move.
 */
public class CallRecordFile {
    public static final int STATUS_NONE = 0;
    public static final int STATUS_UPLOADED = 1;

    private final Context context;
    private final Recording current = new Recording();
    private long startTime;

    public CallRecordFile(Context context) {
        this.context = context;
    }

    public void setCallInfo(String phoneNumber, String callType, int syncStatus, int size) {
        current.phoneNumber = phoneNumber;
        current.callType = callType;
        current.syncStatus = syncStatus;
        current.size = size;
    }

    /** callrec_<type>_<start millis>_<number, + as p>.<mp3|wav>, as RecordingCleaner.fromFile reads it back. */
    public File createOutputFile(String phoneNumber) {
        File dir = new File(SettingsStore.getInstance().getDefaultLocation());
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        startTime = System.currentTimeMillis();
        current.format = prefs().getInt("PREF_AUDIO_FORMAT", 0) == 0 ? "mp3" : "wav";
        String number = phoneNumber == null ? "" : phoneNumber.replace("+", "p");
        current.file = new File(dir, "callrec_" + current.callType + "_" + startTime + "_" + number + "." + current.format);
        return current.file;
    }

    /** Stores the finished recording in the callbox table; null when nothing was recorded. */
    public Recording finishRecording() {
        if (current.file == null || !current.file.exists()) {
            return null;
        }
        Recording rec = current;
        int seconds = (int) ((System.currentTimeMillis() - startTime) / 1000);
        rec.fullPath = rec.file.getAbsolutePath();
        rec.fileName = rec.file.getName();
        rec.timestamp = String.valueOf(startTime);
        rec.duration = String.valueOf(seconds);
        rec.durationString = FormatUtils.formatDuration(seconds);
        rec.size = (int) rec.file.length();
        rec.note = "";
        rec.date = DateUtils.formatDateTime(context, startTime, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME);
        CallRecordManager.getInstance().fillContactInfo(rec);
        CallRecordManager.getInstance().insertRecord(rec);
        CallStateHolder.setFlag(0, true);
        return rec;
    }

    /** Sends a new recording to each linked provider whose auto-sync is on. */
    public void scheduleUpload(File file) {
        SharedPreferences prefs = prefs();
        if (SettingsStore.getInstance().isGdriveLinked() && prefs.getBoolean("PREF_GDRIVE_AUTO_SYNC", false)) {
            queueForDrive(file);
        }
        if (SettingsStore.getInstance().isDropboxLinked() && prefs.getBoolean("PREF_DROPBOX_AUTO_SYNC", false)) {
            uploadToDropbox(file);
        }
    }

    public void deleteRecording(File file) {
        file.delete();
        CallRecordManager.getInstance().deleteRecord(file.getAbsolutePath());
        CallStateHolder.setFlag(0, true);
        CallStateHolder.setFlag(1, true);
    }

    /** Follows a rename or a move into folder destIndex (1 favorites) in the linked providers. */
    public void syncRecordingMove(File from, final File to, int destIndex, boolean renamed) {
        SharedPreferences prefs = prefs();
        if (SettingsStore.getInstance().isDropboxLinked()) {
            new DropboxMetadataTask(context, dropboxClient(), new DropboxMetadataTask.Callback() {
                @Override
                public void onSuccess() {
                    CallRecordManager.getInstance().updateSyncStatusByPath(to.getAbsolutePath(), STATUS_UPLOADED);
                }

                @Override
                public void onError(Exception e) {
                    Log.w("CallRecordFile", "Dropbox move failed", e);
                }
            }).execute(from.getAbsolutePath(), to.getAbsolutePath());
        }
        if (renamed || destIndex != 1) {
            return;
        }
        if (SettingsStore.getInstance().isGdriveLinked()
                && prefs.getInt("PREF_GDRIVE_OPTION_TYPE", AppConstants.OPTION_SKIP_FAVORITES) == AppConstants.OPTION_SYNC_FAVORITES) {
            queueForDrive(to);
        }
        if (SettingsStore.getInstance().isDropboxLinked()
                && prefs.getInt("PREF_DROPBOX_OPTION_TYPE", AppConstants.OPTION_SKIP_FAVORITES) == AppConstants.OPTION_SYNC_FAVORITES) {
            uploadToDropbox(to);
        }
    }

    private void queueForDrive(File file) {
        try {
            QueueFile queue = new QueueFile(new File(context.getFilesDir(), "queue-file-gdrive"));
            queue.add(file.getAbsolutePath().getBytes());
            queue.close();
            GoogleDriveService.start(context);
        } catch (Exception e) {
            Log.e("CallRecordFile", "queueing the upload failed", e);
        }
    }

    private void uploadToDropbox(final File file) {
        new DropboxLoadTask(context, dropboxClient(), new DropboxLoadTask.DropboxLoadCallback() {
            @Override
            public void onSuccess() {
                CallRecordManager.getInstance().updateSyncStatusByPath(file.getAbsolutePath(), STATUS_UPLOADED);
            }

            @Override
            public void onError(Exception error) {
                Log.w("CallRecordFile", "Dropbox upload failed", error);
            }
        }).execute(file.getAbsolutePath());
    }

    private static DbxClientV2 dropboxClient() {
        DropboxClientHolder.init(SettingsStore.getInstance().getDropboxAccessToken());
        return DropboxClientHolder.getClient();
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
