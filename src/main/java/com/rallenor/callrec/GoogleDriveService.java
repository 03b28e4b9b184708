package com.rallenor.callrec;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.DriveResource;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;
import com.rallenor.common.util.PrefsCompat;
import com.squareup.tape.QueueFile;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

public class GoogleDriveService extends Service implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    private GoogleApiClient driveClient;
    static boolean uploadInProgress = false;


    ResultCallback<DriveFolder.DriveFolderResult> createAllRecordingsCallback = new ResultCallback<DriveFolder.DriveFolderResult>() {
        @Override
        public void onResult(DriveFolder.DriveFolderResult result) {
            if (!result.getStatus().isSuccess()) {
                Log.e("GDriveUtil", "Couldn't create all recordings folder");
                uploadInProgress = false;
                return;
            }
            Log.d("GDriveUtil", "Created allrecordings");
            saveFolderId("PREF_ALL_RECORDINGS_FOLDER_DRIVE_ID", result.getDriveFolder().getDriveId());
            allRecordingsFolderId = result.getDriveFolder().getDriveId();
            createFavoritesFolder();
        }
    };

    ResultCallback<Status> syncStatusCallback = new ResultCallback<Status>() {
        @Override
        public void onResult(Status status) {

            try {

                Intent intent = new Intent(AppConstants.SYNC_INTENT_FILE_CHANGED_ACTION);
                CallRecorder.firstLoad = true;
                intent.putExtra("sync_status", 1);
                intent.putExtra("position", 1);
                intent.putExtra("index", 0);
                LocalBroadcastManager.getInstance(CallRecorderApp.getInstance()).sendBroadcast(intent);
                Log.d("GDriveUtil", "Sync finished");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!status.getStatus().isSuccess()) {
                Log.d("GDriveUtil", "Sync finished but with an error:" + status.getStatus().getStatusMessage());
                return;
            }

        }
    };

    private final ResultCallback<DriveFolder.DriveFileResult> fileCreatedCallback =
            new ResultCallback<DriveFolder.DriveFileResult>() {
                @Override
                public void onResult(DriveFolder.DriveFileResult result) {
                    try {
                        if (!result.getStatus().isSuccess()) {
                            Log.e("GDriveUtil", "Error while trying to create the file");
                            Log.d("GDriveUtil", result.getStatus().toString());
                            uploadInProgress = false;
                            return;
                        }

                        Log.d("GDriveUtil", "Created a file: " + result.getDriveFile().getDriveId());
                        new UploadTask().execute(result.getDriveFile());
                    } catch (Exception e) {
                        uploadInProgress = false;
                        e.printStackTrace();
                    }
                }
            };

    ResultCallback<DriveFolder.DriveFolderResult> createFavoritesCallback = new ResultCallback<DriveFolder.DriveFolderResult>() {
        @Override
        public void onResult(DriveFolder.DriveFolderResult result) {
            if (!result.getStatus().isSuccess()) {
                Log.e("GDriveUtil", "Couldn't create favorites folder");
                uploadInProgress = false;
                return;
            }
            Log.d("GDriveUtil", "Created favorites");
            saveFolderId("PREF_FAVORITES_FOLDER_DRIVE_ID", result.getDriveFolder().getDriveId());
            favoritesFolderId = result.getDriveFolder().getDriveId();
            uploadToDrive();
        }
    };


    private DriveId favoritesFolderId = null;

    ResultCallback<DriveApi.MetadataBufferResult> findAllRecordingsCallback = new ResultCallback<DriveApi.MetadataBufferResult>() {
        @Override
        public void onResult(DriveApi.MetadataBufferResult result) {
            if (!result.getStatus().isSuccess()) {
                Log.d("GDriveUtil", "Error while searching for allrecordings folder");
                uploadInProgress = false;
                return;
            }

            // if results > 0, cycle through them until you find the "allcalls" folder
            if (result.getMetadataBuffer().getCount() > 0) {
                for (Metadata metadata : result.getMetadataBuffer()) {
                    if (!metadata.isTrashed() && metadata.getTitle().equalsIgnoreCase("allcalls")) {
                        allRecordingsFolderId = metadata.getDriveId();
                        break;
                    }
                }
            }

            result.getMetadataBuffer().release();
            if (allRecordingsFolderId != null) {
                Log.d("GDriveUtil", "found allrecordings");
                saveFolderId("PREF_ALL_RECORDINGS_FOLDER_DRIVE_ID", allRecordingsFolderId);
                findFavoritesFolder();
            } else {
                uploadInProgress = false;
            }
        }
    };


    ResultCallback<DriveApi.MetadataBufferResult> findFavoritesCallback = new ResultCallback<DriveApi.MetadataBufferResult>() {
        @Override
        public void onResult(DriveApi.MetadataBufferResult result) {
            if (!result.getStatus().isSuccess()) {
                Log.d("GDriveUtil", "Error while searching for favorites folder");
                uploadInProgress = false;
                return;
            }

            // if results > 0, cycle through them until you find the "favorites" folder
            if (result.getMetadataBuffer().getCount() > 0) {
                for (Metadata metadata : result.getMetadataBuffer()) {
                    if (!metadata.isTrashed() && metadata.getTitle().equalsIgnoreCase("favorites")) {
                        favoritesFolderId = metadata.getDriveId();
                        break;
                    }
                }
            }

            result.getMetadataBuffer().release();
            if (favoritesFolderId != null) {
                Log.d("GDriveUtil", "found favorites");
                saveFolderId("PREF_FAVORITES_FOLDER_DRIVE_ID", favoritesFolderId);
                uploadToDrive();
            } else {
                uploadInProgress = false;
            }
        }
    };


    ResultCallback<DriveApi.MetadataBufferResult> findCallxFolderCallback = new ResultCallback<DriveApi.MetadataBufferResult>() {
        @Override
        public void onResult(DriveApi.MetadataBufferResult result) {
            if (!result.getStatus().isSuccess()) {
                Log.d("GDriveUtil", "Error while searching for callx folder");
                uploadInProgress = false;
                return;
            }

            // if results > 0, cycle through them until you find the
            // callrecorder folder
            if (result.getMetadataBuffer().getCount() > 0) {
                for (Metadata metadata : result.getMetadataBuffer()) {
                    Log.d("GDriveUtil", "how much?");
                    if (!metadata.isTrashed()) {
                        callxFolderId = metadata.getDriveId();
                        break;
                    }
                }
            }

            // if not found create, else find the allcalls folder
            result.getMetadataBuffer().release();
            if (callxFolderId != null) {
                Log.d("GDriveUtil", "Found callx folder");
                saveFolderId("PREF_CALL_X_FOLDER_DRIVE_ID", callxFolderId);
                findAllRecordingsFolder();
            } else {
                Log.d("GDriveUtil", "No callx folder");
                createCallxFolder();
            }
        }
    };


    private void findFavoritesFolder() {
        // Actually find the drive files
        callxFolderId.asDriveFolder().queryChildren(
                driveClient,
                new Query.Builder()
                        .addFilter(Filters.eq(SearchableField.TITLE, "favorites"))
                        .addFilter(Filters.eq(SearchableField.MIME_TYPE,
                                "application/vnd.google-apps.folder")).build())
                .setResultCallback(findFavoritesCallback);
    }

    private void findAllRecordingsFolder() {
        // Actually find the drive files
        callxFolderId.asDriveFolder().queryChildren(
                driveClient,
                new Query.Builder()
                        .addFilter(Filters.eq(SearchableField.TITLE, "allcalls"))
                        .addFilter(Filters.eq(SearchableField.MIME_TYPE,
                                "application/vnd.google-apps.folder")).build())
                .setResultCallback(findAllRecordingsCallback);
    }

    private void saveFolderId(String key, DriveId id) {
        SharedPreferences sharedPref = PreferenceManager
                .getDefaultSharedPreferences(CallRecorderApp.getInstance());

        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(key, id.encodeToString());
        PrefsCompat.applyPrefs(editor);
    }

    boolean queueTimedOut = false;

    private RecordingFile readPendingUpload() {
        try {
            queueTimedOut = false;
            if ((System.currentTimeMillis() - startTime) > (1000 * 60 * 20)) {
                queueTimedOut = true;
                return null;
            }
            File queueFile = new File(getFilesDir(), "queue-file-gdrive");
            QueueFile taskQueue = new QueueFile(queueFile);
            byte[] buffer = taskQueue.peek();
            taskQueue.close();
            if (buffer != null) {
                String filePath = new String(buffer);
                RecordingFile file = new RecordingFile();
                file.file = new File(filePath);
                file.displayName = filePath;
                file.lengthMillis = System.currentTimeMillis();
                return file;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
            com.crashlytics.android.Crashlytics.logException(e);
            clearQueueFile();
        }

        return null;
    }

    private void clearQueueFile() {

        try {
            File queueFile = new File(getFilesDir(), "queue-file-gdrive");
            QueueFile taskQueue = new QueueFile(queueFile);
            taskQueue.clear();
            taskQueue.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    private String readQueueFile() {
        String filePath;
        File queueFile = new File(getFilesDir(), "queue-file-gdrive");
        try {
            QueueFile taskQueue = new QueueFile(queueFile);
            byte[] buffer = taskQueue.peek();
            filePath = new String(buffer);
            taskQueue.remove();
            taskQueue.close();
        } catch (Exception e) {

            e.printStackTrace();
            return null;
        }
        return filePath;
    }

    private boolean waitForNetwork() {
        ConnectivityManager cm;
        NetworkInfo ni;
        int contr = 0;
        while (true) {
            try {
                if (contr < 10) {
                    Thread.sleep(1000);

                    cm = (ConnectivityManager) getBaseContext().getSystemService(
                            Context.CONNECTIVITY_SERVICE);
                    ni = cm.getActiveNetworkInfo();
                    if (ni != null && ni.isConnected()) {

                        Log.d("GDriveUtil", "Device Online! ");
                        return true;
                    } else {
                        Log.d("GDriveUtil", "Device NOT Online sleeping....");
                        contr++;
                    }
                } else {
                    return false;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public static void start(Context context) {
        if (uploadInProgress) {
            Log.d("GDriveUtil", "Gdrive Service already running, returning...");
        } else {
            Log.d("GDriveUtil", "Starting Gdrive Service...");
            uploadInProgress = true;
            try {
                context.startService(new Intent(context, GoogleDriveService.class));
            } catch (Exception e1) {
                uploadInProgress = false;
                e1.printStackTrace();
            }
        }
    }

    private long startTime = 0;

    @Override
    @Deprecated
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        if (driveClient == null) {
            buildDriveClient();
        }

        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                Log.d("GDriveUtil", "Gdrive Service Started!");
                startTime = System.currentTimeMillis();
                if (waitForNetwork())
                    try {
                        upload();
                    } catch (Exception e) {
                        e.printStackTrace();
                        uploadInProgress = false;
                    } catch (Throwable e) {
                        Log.i("GDriveUtil", "Service exited...");
                    } finally {
                        Log.i("GDriveUtil", "Service exited...");
                    }
            }
        });

        thread.start();

    }

    public void upload() {
        if (driveClient.isConnected()) {
            Log.i("GDriveUtil", "Already Connected, uploading...");
            if (loadFolderIds()) {
                uploadToDrive();
            } else {
                findCallxFolder();
            }
        } else {
            // It will actually connect to google play service first, and
            // uploading will start once
            // it successfully connects
            Log.i("GDriveUtil", "Upload file, trying to connect...");
            driveClient.connect();
        }
    }

    private void uploadToDrive() {

        if (!SettingsStore.getInstance().updateGdriveUploadCount(1)) {
            CallRecordManager.getInstance().updateSyncStatusByPath(readQueueFile(),
                    CallRecordFile.STATUS_NONE);
            SettingsStore.getInstance().updateGdriveUploadCount(0);
        }

        if (readPendingUpload() == null) {
            uploadInProgress = false;
            if (!queueTimedOut) {
                SettingsStore.getInstance().updateGdriveUploadCount(0);
            }
            driveClient.disconnect();
            stopSelf();
            return;
        }

        // create new contents resource
        Log.d("GDriveUtil", "Starting upload to Drive...");
        Drive.DriveApi.newDriveContents(driveClient).setResultCallback(fileContentsCallback);

    }

    private final ResultCallback<DriveApi.DriveContentsResult> fileContentsCallback =
            new ResultCallback<DriveApi.DriveContentsResult>() {
                @Override
                public void onResult(DriveApi.DriveContentsResult result) {
                    if (!result.getStatus().isSuccess()) {
                        Log.e("GDriveUtil", "Error while trying to create new file contents");
                        uploadInProgress = false;
                        return;
                    }
                    try {
                        RecordingFile recording = readPendingUpload();
                        if (recording == null) {
                            uploadInProgress = false;
                            if (!queueTimedOut) {
                                SettingsStore.getInstance().updateGdriveUploadCount(0);
                            }
                            return;
                        }

                        MetadataChangeSet changeSet = new MetadataChangeSet.Builder()
                                .setDescription(recording.file.getAbsolutePath()).setTitle(
                                        recording.file.getName()).setMimeType("audio/mp3")
                                .setStarred(false).build();

                        // create the file in its target folder
                        if (recording.displayName.contains("allcalls")) {
                            // upload to allrecordings
                            allRecordingsFolderId
                                    .asDriveFolder().createFile(driveClient, changeSet,
                                            result.getDriveContents())
                                    .setResultCallback(fileCreatedCallback);
                        } else {
                            // upload to favorites
                            favoritesFolderId
                                    .asDriveFolder().createFile(driveClient, changeSet,
                                            result.getDriveContents())
                                    .setResultCallback(fileCreatedCallback);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        uploadInProgress = false;
                    }
                }
            };

    public class UploadTask extends AsyncTask<DriveFile, Void, Boolean> {
        @Override
        protected Boolean doInBackground(DriveFile... params) {
            return uploadFile(params);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onUploadResult(result);
        }

        protected Boolean uploadFile(DriveFile... params) {
            DriveFile driveFile = params[0];
            try {
                DriveResource.MetadataResult fileContents = driveFile.getMetadata(driveClient).await();
                File existingFile = new File(fileContents.getMetadata().getDescription());

                DriveApi.DriveContentsResult driveContentsResult = driveFile.open(
                        driveClient,
                        DriveFile.MODE_WRITE_ONLY, null).await();
                if (!driveContentsResult.getStatus().isSuccess()) {
                    uploadToDrive();
                    return false;
                }

                OutputStream outputStream = driveContentsResult.getDriveContents().getOutputStream();

                Log.d("GDriveUtil", "Start Reading File" + existingFile.getAbsolutePath());
                FileInputStream fis = new FileInputStream(existingFile);
                ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

                int bufferSize = 1024;
                byte[] buffer = new byte[bufferSize];

                int len = 0;
                try {
                    while ((len = fis.read(buffer)) != -1) {
                        byteBuffer.reset();
                        byteBuffer.write(buffer, 0, len);
                        outputStream.write(byteBuffer.toByteArray());
                    }
                } finally {
                    fis.close();
                    outputStream.flush();
                    outputStream.close();
                }
                driveContentsResult.getDriveContents().commit(driveClient, null);

                CallRecordManager.getInstance().updateSyncStatusByPath(existingFile.getAbsolutePath(),
                        CallRecordFile.STATUS_UPLOADED);
                SettingsStore.getInstance().updateGdriveUploadCount(0);

                readQueueFile();
                return true;
            } catch (OutOfMemoryError ome) {
                readQueueFile();
                return false;
            } catch (Throwable e) {
                Log.e("GDriveUtil", "IOException while appending to the output stream", e);
            }
            return false;
        }

        protected void onUploadResult(Boolean result) {

            if (!result) {
                Log.e("GDriveUtil", "Error while editing contents");
                uploadInProgress = false;
                return;
            }
            Log.d("GDriveUtil", "Successfully edited contents");
            Drive.DriveApi.requestSync(driveClient).setResultCallback(syncStatusCallback);
            Log.d("GDriveUtil", "Finished with edit sequence");
            uploadToDrive();

        }
    }

    public void buildDriveClient() {
        try {
            if (driveClient == null) {
                driveClient = new GoogleApiClient.Builder(CallRecorderApp
                        .getInstance())
                        .addApi(Drive.API).addScope(Drive.SCOPE_FILE)
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        .build();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called when the client is temporarily disconnected; nothing is done here.
     */
    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * Called when there was an error connecting the client to the service; the
     * upload ends, and the next start tries again.
     */
    @Override
    public void onConnectionFailed(ConnectionResult result) {
        uploadInProgress = false;
    }

    /**
     * This callback is called once we have successfully connected to the
     * googledrive service and can start uploading files.
     */
    @Override
    public void onConnected(Bundle bundle) {
        Log.i("GDriveUtil", "Connected");
        if (loadFolderIds()) {
            uploadToDrive();
        } else {
            findCallxFolder();
        }
    }

    private boolean loadFolderIds() {

        android.content.SharedPreferences sharedPref = PreferenceManager
                .getDefaultSharedPreferences(CallRecorderApp.getInstance());

        String callxIdString = sharedPref.getString(
                "PREF_CALL_X_FOLDER_DRIVE_ID", null);
        if (callxIdString != null) {
            callxFolderId = DriveId.decodeFromString(callxIdString);
        }

        String allrecordingsIdString = sharedPref.getString(
                "PREF_ALL_RECORDINGS_FOLDER_DRIVE_ID", null);
        if (allrecordingsIdString != null) {
            allRecordingsFolderId = DriveId.decodeFromString(allrecordingsIdString);
        }

        String favoritesIdString = sharedPref.getString(
                "PREF_FAVORITES_FOLDER_DRIVE_ID", null);
        if (favoritesIdString != null) {
            favoritesFolderId = DriveId.decodeFromString(favoritesIdString);
        }

        if ((callxFolderId == null) ||
                (allRecordingsFolderId == null) ||
                (favoritesFolderId == null)) {
            return false;
        }

        return true;

    }

    private void findCallxFolder() {
        Log.d("GDriveUtil", "Starting findVoiceXFolder");
        // Actually find the drive files
        Drive.DriveApi.getRootFolder(driveClient)
                .queryChildren(driveClient,
                        new Query.Builder().addFilter(
                                Filters.eq(SearchableField.TITLE, "callrecorder"))
                                .addFilter(Filters.eq(SearchableField.MIME_TYPE,
                                        "application/vnd.google-apps.folder")).build())
                .setResultCallback(findCallxFolderCallback);
    }


    ResultCallback<DriveFolder.DriveFolderResult> createCallxFolderCallback = new ResultCallback<DriveFolder.DriveFolderResult>() {
        @Override
        public void onResult(DriveFolder.DriveFolderResult result) {

            if (!result.getStatus().isSuccess()) {
                Log.e("GDriveUtil", "Couldn't create voicex folder");
                uploadInProgress = false;
                return;
            }

            Log.d("GDriveUtil", "created voicex");
            saveFolderId("PREF_CALL_X_FOLDER_DRIVE_ID", result.getDriveFolder().getDriveId());
            callxFolderId = result.getDriveFolder().getDriveId();
            createAllRecordingsFolder();
        }
    };

    /**
     * Creates the folder on google drive under the root folder
     */
    private void createCallxFolder() {
        Log.d("GDriveUtil", "createFolders()");
        Drive.DriveApi.getRootFolder(driveClient).createFolder(driveClient,
                new MetadataChangeSet.Builder()
                        .setTitle("callrecorder").build()).setResultCallback(
                createCallxFolderCallback);
    }

    /**
     * Creates the allcalls folder inside the master folder.
     */
    private void createAllRecordingsFolder() {
        callxFolderId
                .asDriveFolder().createFolder(driveClient,
                        new MetadataChangeSet.Builder().setTitle("allcalls").build())
                .setResultCallback(createAllRecordingsCallback);
    }

    private void createFavoritesFolder() {
        callxFolderId
                .asDriveFolder()
                .createFolder(driveClient,
                        new MetadataChangeSet.Builder().setTitle("favorites").build())
                .setResultCallback(createFavoritesCallback);
    }

    private DriveId allRecordingsFolderId = null;
    private DriveId callxFolderId = null;


}
