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
import com.google.android.gms.drive.DriveId;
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


    com.google.android.gms.common.api.j<com.google.android.gms.drive.f.b> createAllRecordingsCallback = new com.google.android.gms.common.api.j<com.google.android.gms.drive.f.b>() {
        @Override
        public void a(com.google.android.gms.drive.f.b result) {
            if (!result.b().c()) {
                Log.e("GDriveUtil", "Couldn't create all recordings folder");
                uploadInProgress = false;
                return;
            }
            Log.d("GDriveUtil", "Created allrecordings");
            saveFolderId("PREF_ALL_RECORDINGS_FOLDER_DRIVE_ID", result.a().a());
            allRecordingsFolderId = result.a().a();
            createFavoritesFolder();
        }
    };

    com.google.android.gms.common.api.j<Status> syncStatusCallback = new com.google.android.gms.common.api.j<Status>() {
        @Override
        public void a(Status status) {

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
            if (!status.b().c()) {
                Log.d("GDriveUtil", "Sync finished but with an error:" + status.b().a());
                return;
            }

        }
    };

    private final com.google.android.gms.common.api.j<com.google.android.gms.drive.f.a_2> fileCreatedCallback =
            new com.google.android.gms.common.api.j<com.google.android.gms.drive.f.a_2>() {
                @Override
                public void a(com.google.android.gms.drive.f.a_2 result) {
                    try {
                        if (!result.b().c()) {
                            Log.e("GDriveUtil", "Error while trying to create the file");
                            Log.d("GDriveUtil", result.b().toString());
                            uploadInProgress = false;
                            return;
                        }

                        Log.d("GDriveUtil", "Created a file: " + result.a().a());
                        new UploadTask().execute(result.a());
                    } catch (Exception e) {
                        uploadInProgress = false;
                        e.printStackTrace();
                    }
                }
            };

    com.google.android.gms.common.api.j<com.google.android.gms.drive.f.b> createFavoritesCallback = new com.google.android.gms.common.api.j<com.google.android.gms.drive.f.b>() {
        @Override
        public void a(com.google.android.gms.drive.f.b result) {
            if (!result.b().c()) {
                Log.e("GDriveUtil", "Couldn't create favorites folder");
                uploadInProgress = false;
                return;
            }
            Log.d("GDriveUtil", "Created favorites");
            saveFolderId("PREF_FAVORITES_FOLDER_DRIVE_ID", result.a().a());
            favoritesFolderId = result.a().a();
            uploadToDrive();
        }
    };


    private DriveId favoritesFolderId = null;

    com.google.android.gms.common.api.j<com.google.android.gms.drive.c.b> findAllRecordingsCallback = new com.google.android.gms.common.api.j<com.google.android.gms.drive.c.b>() {
        @Override
        public void a(com.google.android.gms.drive.c.b result) {
            if (!result.b().c()) {
                Log.d("GDriveUtil", "Error while searching for allrecordings folder");
                uploadInProgress = false;
                return;
            }

            // if results > 0, cycle through them until you find the "allcalls" folder
            if (result.c().b() > 0) {
                for (com.google.android.gms.drive.j metadata : result.c()) {
                    if (!metadata.d() && metadata.c().equalsIgnoreCase("allcalls")) {
                        allRecordingsFolderId = metadata.b();
                        break;
                    }
                }
            }

            result.c().c();
            if (allRecordingsFolderId != null) {
                Log.d("GDriveUtil", "found allrecordings");
                saveFolderId("PREF_ALL_RECORDINGS_FOLDER_DRIVE_ID", allRecordingsFolderId);
                findFavoritesFolder();
            } else {
                uploadInProgress = false;
            }
        }
    };


    com.google.android.gms.common.api.j<com.google.android.gms.drive.c.b> findFavoritesCallback = new com.google.android.gms.common.api.j<com.google.android.gms.drive.c.b>() {
        @Override
        public void a(com.google.android.gms.drive.c.b result) {
            if (!result.b().c()) {
                Log.d("GDriveUtil", "Error while searching for favorites folder");
                uploadInProgress = false;
                return;
            }

            // if results > 0, cycle through them until you find the "favorites" folder
            if (result.c().b() > 0) {
                for (com.google.android.gms.drive.j metadata : result.c()) {
                    if (!metadata.d() && metadata.c().equalsIgnoreCase("favorites")) {
                        favoritesFolderId = metadata.b();
                        break;
                    }
                }
            }

            result.c().c();
            if (favoritesFolderId != null) {
                Log.d("GDriveUtil", "found favorites");
                saveFolderId("PREF_FAVORITES_FOLDER_DRIVE_ID", favoritesFolderId);
                uploadToDrive();
            } else {
                uploadInProgress = false;
            }
        }
    };


    com.google.android.gms.common.api.j<com.google.android.gms.drive.c.b> findCallxFolderCallback = new com.google.android.gms.common.api.j<com.google.android.gms.drive.c.b>() {
        @Override
        public void a(com.google.android.gms.drive.c.b result) {
            if (!result.b().c()) {
                Log.d("GDriveUtil", "Error while searching for callx folder");
                uploadInProgress = false;
                return;
            }

            // if results > 0, cycle through them until you find the
            // callrecorder folder
            if (result.c().b() > 0) {
                for (com.google.android.gms.drive.j metadata : result.c()) {
                    Log.d("GDriveUtil", "how much?");
                    if (!metadata.d()) {
                        callxFolderId = metadata.b();
                        break;
                    }
                }
            }

            // if not found create, else find the allcalls folder
            result.c().c();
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
        callxFolderId.a().a(
                driveClient,
                new com.google.android.gms.drive.query.c.a_2()
                        .a(com.google.android.gms.drive.query.b.a(com.google.android.gms.drive.query.d.a, "favorites"))
                        .a(com.google.android.gms.drive.query.b.a(com.google.android.gms.drive.query.d.b,
                                "application/vnd.google-apps.folder")).a())
                .a(findFavoritesCallback);
    }

    private void findAllRecordingsFolder() {
        // Actually find the drive files
        callxFolderId.a().a(
                driveClient,
                new com.google.android.gms.drive.query.c.a_2()
                        .a(com.google.android.gms.drive.query.b.a(com.google.android.gms.drive.query.d.a, "allcalls"))
                        .a(com.google.android.gms.drive.query.b.a(com.google.android.gms.drive.query.d.b,
                                "application/vnd.google-apps.folder")).a())
                .a(findAllRecordingsCallback);
    }

    private void saveFolderId(String key, DriveId id) {
        SharedPreferences sharedPref = PreferenceManager
                .getDefaultSharedPreferences(CallRecorderApp.getInstance());

        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(key, id.b());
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

    public static void start2(Context context) {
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
        if (driveClient.d()) {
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
            driveClient.b();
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
            driveClient.c();
            stopSelf();
            return;
        }

        // create new contents resource
        Log.d("GDriveUtil", "Starting upload to Drive...");
        Drive.f.a(driveClient).a(fileContentsCallback);

    }

    private final com.google.android.gms.common.api.j<com.google.android.gms.drive.c.a_2> fileContentsCallback =
            new com.google.android.gms.common.api.j<com.google.android.gms.drive.c.a_2>() {
                @Override
                public void a(com.google.android.gms.drive.c.a_2 result) {
                    if (!result.b().c()) {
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

                        com.google.android.gms.drive.l changeSet = new com.google.android.gms.drive.l.a_2()
                                .a(recording.file.getAbsolutePath()).c(
                                        recording.file.getName()).b("audio/mp3")
                                .a(false).a();

                        // create the file in its target folder
                        if (recording.displayName.contains("allcalls")) {
                            // upload to allrecordings
                            allRecordingsFolderId
                                    .a().a(driveClient, changeSet,
                                            result.c())
                                    .a(fileCreatedCallback);
                        } else {
                            // upload to favorites
                            favoritesFolderId
                                    .a().a(driveClient, changeSet,
                                            result.c())
                                    .a(fileCreatedCallback);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        uploadInProgress = false;
                    }
                }
            };

    public class UploadTask extends AsyncTask<com.google.android.gms.drive.e, Void, Boolean> {
        @Override
        protected Boolean doInBackground(com.google.android.gms.drive.e... params) {
            return uploadFile(params);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onUploadResult(result);
        }

        protected Boolean uploadFile(com.google.android.gms.drive.e... params) {
            com.google.android.gms.drive.e driveFile = params[0];
            try {
                com.google.android.gms.drive.h.a_2 fileContents = driveFile.a(driveClient).a();
                File existingFile = new File(fileContents.a().a());

                com.google.android.gms.drive.c.a_2 driveContentsResult = driveFile.a(
                        driveClient,
                        536870912, null).a();
                if (!driveContentsResult.b().c()) {
                    uploadToDrive();
                    return false;
                }

                OutputStream outputStream = driveContentsResult.c().b();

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
                driveContentsResult.c().a(driveClient, null);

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
            Drive.f.c(driveClient).a(syncStatusCallback);
            Log.d("GDriveUtil", "Finished with edit sequence");
            uploadToDrive();

        }
    }

    public void buildDriveClient() {
        try {
            if (driveClient == null) {
                driveClient = new GoogleApiClient.Builder(CallRecorderApp
                        .getInstance())
                        .addApi(Drive.API).a(Drive.b)
                        .addConnectionCallbacks((GoogleApiClient.ConnectionCallbacks) this)
                        .addOnConnectionFailedListener((GoogleApiClient.OnConnectionFailedListener) this)
                        .b();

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
            callxFolderId = DriveId.a(callxIdString);
        }

        String allrecordingsIdString = sharedPref.getString(
                "PREF_ALL_RECORDINGS_FOLDER_DRIVE_ID", null);
        if (allrecordingsIdString != null) {
            allRecordingsFolderId = DriveId.a(allrecordingsIdString);
        }

        String favoritesIdString = sharedPref.getString(
                "PREF_FAVORITES_FOLDER_DRIVE_ID", null);
        if (favoritesIdString != null) {
            favoritesFolderId = DriveId.a(favoritesIdString);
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
        Drive.f.b(driveClient)
                .a(driveClient,
                        new com.google.android.gms.drive.query.c.a_2().a(
                                com.google.android.gms.drive.query.b.a(com.google.android.gms.drive.query.d.a, "callrecorder"))
                                .a(com.google.android.gms.drive.query.b.a(com.google.android.gms.drive.query.d.b,
                                        "application/vnd.google-apps.folder")).a())
                .a(findCallxFolderCallback);
    }


    com.google.android.gms.common.api.j<com.google.android.gms.drive.f.b> createCallxFolderCallback = new com.google.android.gms.common.api.j<com.google.android.gms.drive.f.b>() {
        @Override
        public void a(com.google.android.gms.drive.f.b result) {

            if (!result.b().c()) {
                Log.e("GDriveUtil", "Couldn't create voicex folder");
                uploadInProgress = false;
                return;
            }

            Log.d("GDriveUtil", "created voicex");
            saveFolderId("PREF_CALL_X_FOLDER_DRIVE_ID", result.a().a());
            callxFolderId = result.a().a();
            createAllRecordingsFolder();
        }
    };

    /**
     * Creates the folder on google drive under the root folder
     */
    private void createCallxFolder() {
        Log.d("GDriveUtil", "createFolders()");
        Drive.f.b(driveClient).a(driveClient,
                new com.google.android.gms.drive.l.a_2()
                        .c("callrecorder").a()).a(
                createCallxFolderCallback);
    }

    /**
     * Creates the allcalls folder inside the master folder.
     */
    private void createAllRecordingsFolder() {
        callxFolderId
                .a().a(driveClient,
                        new com.google.android.gms.drive.l.a_2().c("allcalls").a())
                .a(createAllRecordingsCallback);
    }

    private void createFavoritesFolder() {
        callxFolderId
                .a()
                .a(driveClient,
                        new com.google.android.gms.drive.l.a_2().c("favorites").a())
                .a(createFavoritesCallback);
    }

    private DriveId allRecordingsFolderId = null;
    private DriveId callxFolderId = null;


}
