package com.rallenor.callrec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;

import com.google.android.gms.common.ConnectionResult;
import com.squareup.tape.QueueFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class CloudTest {
    @Rule
    public TemporaryFolder cloud = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private File allCalls;
    private File favorites;

    @Before
    public void setUp() {
        System.setProperty("gdrive.dir", new File(cloud.getRoot(), "gdrive").getPath());
        System.setProperty("dropbox.dir", new File(cloud.getRoot(), "dropbox").getPath());
        allCalls = new File(SettingsStore.getInstance().getDefaultLocation());
        favorites = new File(SettingsStore.getInstance().getFavoritesLocation());
        allCalls.mkdirs();
        favorites.mkdirs();
    }

    @After
    public void tearDown() {
        System.clearProperty("gdrive.dir");
        System.clearProperty("dropbox.dir");
        GoogleDriveService.uploadInProgress = false;
    }

    private File recording(File folder, String name, int bytes) throws Exception {
        File file = new File(folder, name);
        FileOutputStream out = new FileOutputStream(file);
        for (int i = 0; i < bytes; i++) out.write(i);
        out.close();
        CallRecordManager.getInstance().insertRecord(RecordingCleaner.fromFile(file));
        return file;
    }

    private int syncStatus(File file) {
        return CallRecordManager.getInstance().findRecord(file.getAbsolutePath(), file).syncStatus;
    }

    private View openSettings(ActivityController<CallRecorder> controller, int menuEntry) {
        shadowOf(controller.get()).clickMenuItem(menuEntry);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return controller.get().findViewById(R.id.settings_container);
    }

    @Test
    public void linkedDriveUploadsNewAndFavoriteRecordingsIntoTheirFolders() throws Exception {
        View screen = openSettings(Robolectric.buildActivity(CallRecorder.class).setup().visible(), 5);
        screen.findViewById(R.id.btn_link).performClick();
        assertTrue(SettingsStore.getInstance().isGdriveLinked());
        assertEquals(AppConstants.PROVIDER_GOOGLE_DRIVE, SettingsStore.getInstance().getCloudProviderId());
        screen.findViewById(R.id.auto_sync_check).performClick();
        screen.findViewById(R.id.gdrive_sync_favorites).performClick();

        File fresh = recording(allCalls, "callrec_inc_1_5551234.mp3", 3000);
        File favorite = recording(allCalls, "callrec_out_2_5550002.mp3", 1000);
        CallRecordFile files = new CallRecordFile(app);
        files.scheduleUpload(fresh);
        File moved = new File(favorites, favorite.getName());
        assertTrue(favorite.renameTo(moved));
        CallRecordManager.getInstance().updatePath(favorite.getAbsolutePath(), moved.getAbsolutePath(), false, null);
        files.syncRecordingMove(favorite, moved, 1, false);

        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(GoogleDriveService.class.getName(), start.getComponent().getClassName());
        Robolectric.buildService(GoogleDriveService.class, start).create().startCommand(0, 1);
        final File drive = new File(cloud.getRoot(), "gdrive/callrecorder");
        Waits.await(200, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !GoogleDriveService.uploadInProgress;
            }
        });
        assertArrayEquals(Files.readAllBytes(fresh.toPath()), Files.readAllBytes(new File(drive, "allcalls/" + fresh.getName()).toPath()));
        assertArrayEquals(Files.readAllBytes(moved.toPath()), Files.readAllBytes(new File(drive, "favorites/" + moved.getName()).toPath()));
        assertEquals(CallRecordFile.STATUS_UPLOADED, syncStatus(fresh));
        assertEquals(CallRecordFile.STATUS_UPLOADED, syncStatus(moved));
        assertNull(new QueueFile(new File(app.getFilesDir(), "queue-file-gdrive")).peek());

        screen.findViewById(R.id.btn_unlink).performClick();
        assertFalse(SettingsStore.getInstance().isGdriveLinked());
        screen.findViewById(R.id.ll_title).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(AppConstants.PURCHASE_INTENT_ACTION))); // the closed screen's receiver is gone
    }

    @Test
    public void failedDriveConnectionLetsTheNextUploadStart() {
        GoogleDriveService.start(app);
        GoogleDriveService service = Robolectric.buildService(GoogleDriveService.class, shadowOf(app).getNextStartedService()).create().get();
        service.onConnectionFailed(new ConnectionResult(7)); // as Play services reports a network error
        GoogleDriveService.start(app);
        assertEquals(GoogleDriveService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void nothingIsQueuedWhileNoProviderIsLinked() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("PREF_GDRIVE_AUTO_SYNC", true)
                .putBoolean("PREF_DROPBOX_AUTO_SYNC", true).commit();
        new CallRecordFile(app).scheduleUpload(recording(allCalls, "callrec_inc_1_5551234.mp3", 100));
        assertNull(shadowOf(app).getNextStartedService());
        assertFalse(new File(app.getFilesDir(), "queue-file-gdrive").exists());
        assertFalse(new File(cloud.getRoot(), "dropbox").exists());
    }

    @Test
    public void linkedDropboxUploadsARecordingAndFollowsItsRename() throws Exception {
        ActivityController<CallRecorder> controller = Robolectric.buildActivity(CallRecorder.class).setup().visible();
        View screen = openSettings(controller, 4);
        screen.findViewById(R.id.btn_link).performClick();
        controller.pause().resume(); // back from the Dropbox sign-in
        assertTrue(SettingsStore.getInstance().isDropboxLinked());
        assertTrue(SettingsStore.getInstance().getDropboxAccessToken().length() > 0);
        screen.findViewById(R.id.auto_sync_check).performClick();
        controller.pause().resume(); // the box keeps its new state

        final File file = recording(allCalls, "callrec_inc_1_5551234.mp3", 2000);
        new CallRecordFile(app).scheduleUpload(file);
        Waits.await(200, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return syncStatus(file) == CallRecordFile.STATUS_UPLOADED;
            }
        });
        File dropbox = new File(cloud.getRoot(), "dropbox");
        assertTrue(new File(dropbox, file.getAbsolutePath()).exists());

        Intent intent = new Intent().putExtra("file", file.getAbsolutePath()).putExtra("name", file.getName());
        NewNoteActivity note = Robolectric.buildActivity(NewNoteActivity.class, intent).setup().get();
        ((EditText) note.findViewById(R.id.edit_filename)).setText("ann");
        note.findViewById(R.id.ok_button).performClick();
        final File renamed = new File(dropbox, new File(allCalls, "ann.mp3").getAbsolutePath());
        Waits.await(200, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return renamed.exists();
            }
        });
        assertFalse(new File(dropbox, file.getAbsolutePath()).exists());

        screen.findViewById(R.id.btn_unlink).performClick();
        controller.pause().resume();
        assertFalse(SettingsStore.getInstance().isDropboxLinked()); // the earlier sign-in doesn't link it again
    }

    @Test
    public void failedUploadLeavesTheRowUnmarked() throws Exception {
        SettingsStore.getInstance().setDropboxAccessToken("token");
        SettingsStore.getInstance().setDropboxLinked(true);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("PREF_DROPBOX_AUTO_SYNC", true).commit();
        File file = recording(allCalls, "callrec_inc_1_5551234.mp3", 100);
        assertTrue(file.delete());
        new CallRecordFile(app).scheduleUpload(file);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CallRecordFile.STATUS_NONE, syncStatus(file));
        assertEquals("Dropbox upload failed", ShadowLog.getLogsForTag("CallRecordFile").get(0).msg);
        assertFalse(new File(cloud.getRoot(), "dropbox" + file.getAbsolutePath()).exists());
    }
}
