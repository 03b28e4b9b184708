package com.rallenor.callrec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private ActivityController<CallRecorder> controller;
    private CallRecorder main;

    @After
    public void tearDown() {
        ShadowMediaPlayer.setCreateListener(null);
    }

    /** Opens the main screen and the settings screen of the options menu's entry. */
    private View open(int menuEntry) {
        controller = Robolectric.buildActivity(CallRecorder.class).setup().visible();
        main = controller.get();
        shadowOf(main).clickMenuItem(menuEntry);
        idle();
        return main.findViewById(R.id.settings_container);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    /** A touch at the right of a CircleSeekBar: a quarter of its maximum. */
    private static void touchRight(View seekBar) {
        seekBar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, seekBar.getWidth(), seekBar.getHeight() / 2f, 0));
    }

    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static int color(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void recordSettingsAreWhatTheRecorderPreparesWith() throws Exception {
        View screen = open(0);
        screen.findViewById(R.id.recording_check).performClick();
        assertFalse(SettingsStore.getInstance().isRecordCalls());
        assertEquals(main.getResources().getColor(R.color.left_drawer_red), color(screen.findViewById(R.id.header_holder)));
        assertEquals(main.getResources().getColor(R.color.left_drawer_red), color(main.findViewById(R.id.record_toggle)));

        touchRight(screen.findViewById(R.id.seek_audio_quality)); // quality 1 of 3, which forces WAV
        ((Spinner) screen.findViewById(R.id.audio_source_spinner)).setSelection(0);
        idle();
        AudioRecorder recorder = new AudioRecorder(app);
        recorder.prepare("call.wav");
        assertEquals(11025, field(recorder, "sampleRate"));
        assertEquals(1, field(recorder, "audioSource"));
        assertEquals(1, field(recorder, "audioFormat"));
        assertTrue(new CallRecordFile(app).createOutputFile("1").getName().endsWith(".wav"));

        screen.findViewById(R.id.ll_title).performClick();
        idle();
        assertEquals(0, ((android.view.ViewGroup) screen).getChildCount());
    }

    @Test
    public void notificationSettingsPlayTheChosenSoundAndReachRecordService() {
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                return new ShadowMediaPlayer.MediaInfo(500, 0);
            }
        });
        final ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(android.media.MediaPlayer mediaPlayer, ShadowMediaPlayer shadow) {
                player[0] = shadow;
            }
        });
        View screen = open(1);
        screen.findViewById(R.id.play_sound_check).performClick();
        screen.findViewById(R.id.notification_bar_check).performClick();
        ((SeekBar) screen.findViewById(R.id.seekBarVolume)).setProgress(80);
        ((Spinner) screen.findViewById(R.id.sound_type_spinner)).setSelection(2);
        idle();
        assertEquals(ShadowMediaPlayer.State.STARTED, player[0].getState());
        screen.findViewById(R.id.ll_title).performClick();
        idle();
        assertFalse(LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(AppConstants.PURCHASE_INTENT_ACTION))); // the closed screen's receiver is gone

        RecordService service = Robolectric.buildService(RecordService.class).create().get();
        assertTrue(service.playSound);
        assertEquals(R.raw.male, service.soundResId);
        assertEquals(0.8f, service.soundVolume, 0.001);
        assertFalse(service.showNotification);
    }

    @Test
    public void memoryCleanUpKeepsTheNewestFilesUpToTheCountAndSizeLimits() throws Exception {
        Waits.runAsyncTasksInline(); // the clean-up may end before its dialog is shown
        File dir = new File(SettingsStore.getInstance().getDefaultLocation());
        dir.mkdirs();
        for (int i = 0; i < 12; i++) {
            File file = new File(dir, "callrec_inc_" + i + "_555000" + i + ".mp3");
            new FileOutputStream(file).close();
            file.setLastModified(System.currentTimeMillis() - i * 60000L);
        }
        View screen = open(2);
        screen.findViewById(R.id.memory_limit_check).performClick();
        screen.findViewById(R.id.ib1).performClick();
        ((SeekBar) screen.findViewById(R.id.seekbar)).setProgress(0);
        assertEquals("10 files", ((TextView) screen.findViewById(R.id.limit_desc)).getText().toString());
        screen.findViewById(R.id.btn_cleanup).performClick();
        idle();
        assertEquals(10, dir.list().length);
        assertFalse(new File(dir, "callrec_inc_11_55500011.mp3").exists());
        assertTrue(new File(dir, "callrec_inc_9_5550009.mp3").exists());
        assertEquals("10", ((TextView) screen.findViewById(R.id.files_occupied)).getText().toString());
        assertNull(main.getSupportFragmentManager().findFragmentById(R.id.settings_container)
                .getChildFragmentManager().findFragmentByTag("MemorySettingsFragment"));

        double[] mebibytes = {2.5, 1.5, 1.2, 0.9, 0.4}; // newest first, newer than the ten above
        for (int i = 0; i < mebibytes.length; i++) {
            RandomAccessFile file = new RandomAccessFile(new File(dir, "callrec_out_" + i + "_555100" + i + ".mp3"), "rw");
            file.setLength((long) (mebibytes[i] * 1024 * 1024));
            file.close();
            new File(dir, "callrec_out_" + i + "_555100" + i + ".mp3").setLastModified(System.currentTimeMillis() + (5 - i) * 60000L);
        }
        screen.findViewById(R.id.ib2).performClick();
        assertEquals("5MB", ((TextView) screen.findViewById(R.id.limit_desc)).getText().toString());
        screen.findViewById(R.id.btn_cleanup).performClick();
        idle();
        assertEquals(3, dir.list().length); // the oldest went until the rest fit: 2.5, 1.5 and 1.2 MiB stay
        assertTrue(new File(dir, "callrec_out_2_5551002.mp3").exists());
    }

    @Test
    public void ageLimitDeletesRecordingsOlderThanTheChosenDays() throws Exception {
        File dir = new File(SettingsStore.getInstance().getDefaultLocation());
        dir.mkdirs();
        File old = new File(dir, "callrec_inc_1_5550001.mp3"), recent = new File(dir, "callrec_inc_2_5550002.mp3");
        new FileOutputStream(old).close();
        new FileOutputStream(recent).close();
        old.setLastModified(System.currentTimeMillis() - 9 * 24 * 3600 * 1000L);
        prefs().edit().putBoolean("USE_MEMORY_LIMIT", true).putInt("MEMORY_LIMIT_TYPE", 3).putInt("FILE_DATE_LIMIT_OPTION", 0).commit();
        new RecordingCleaner(dir.getPath(), app, 0).cleanupOldRecordings();
        assertFalse(old.exists());
        assertTrue(recent.exists());
    }

    @Test
    public void shakeSettingsStoreSensitivityAndDetectAShake() throws Exception {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        SettingsStore.getInstance().setShakeSensitivity(20); // saved earlier: the detector starts with it
        View screen = open(3);
        for (int i = 0; i < 10; i++) { // a shake of about 17, under the saved 20
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                    .setValues(new float[]{10, 10, 10}).setTimestamp(i * 40_000_000L).build());
        }
        assertEquals(main.getString(R.string.shake_me), ((TextView) screen.findViewById(R.id.button_shake_me)).getText().toString());
        screen.findViewById(R.id.shake_check).performClick();
        assertTrue(SettingsStore.getInstance().isShakeToRecord());
        touchRight(screen.findViewById(R.id.seekBar1)); // 5 of 20
        assertEquals("Sensitivity: 5", ((TextView) screen.findViewById(R.id.sensitivity)).getText().toString());
        for (int i = 0; i < 10; i++) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                    .setValues(new float[]{12, 12, 12}).setTimestamp(i * 40_000_000L + 1_000_000_000L).build());
        }
        assertEquals(main.getString(R.string.shake_detected), ((TextView) screen.findViewById(R.id.button_shake_me)).getText().toString());
        shadowOf(main).clickMenuItem(4);
        idle();
        main.getSupportFragmentManager().popBackStack(); // back to the shake screen, whose view is made again
        idle();
        assertEquals(1, shadowOf(sensors).getListeners().size());
        screen = main.findViewById(R.id.settings_container);
        screen.findViewById(R.id.ll_title).performClick();
        idle();
        assertEquals(15, SettingsStore.getInstance().getShakeSensitivity());
    }

    @Test
    public void pinSettingsWarnThenSaveAFourDigitPin() {
        View screen = open(6);
        screen.findViewById(R.id.pin_enable_check).performClick();
        EditText pin = (EditText) screen.findViewById(R.id.pin);
        EditText confirmation = (EditText) screen.findViewById(R.id.pin_confirmation);
        pin.setText("12");
        screen.findViewById(R.id.ok_button).performClick();
        assertEquals(main.getString(R.string.pin_warning), pin.getError().toString());
        pin.setText("1234");
        screen.findViewById(R.id.ok_button).performClick();
        assertEquals(main.getString(R.string.pin_confirmation_warning), confirmation.getError().toString());
        confirmation.setText("1243");
        screen.findViewById(R.id.ok_button).performClick();
        assertEquals(main.getString(R.string.pin_match_warning), confirmation.getError().toString());
        assertEquals("", confirmation.getText().toString());
        assertFalse(PinStore.isPinLocked(app));
        confirmation.setText("1234");
        screen.findViewById(R.id.ok_button).performClick();
        idle();
        assertTrue(PinStore.isPinLocked(app));
        assertEquals("1234", PinStore.getSavedPin(app));
        assertNull(main.getSupportFragmentManager().findFragmentById(R.id.settings_container));
    }

    private static void enter(PinEntryDialog dialog, String digits) {
        for (char digit : digits.toCharArray()) {
            dialog.findViewById(dialog.getResources().getIdentifier("button" + digit, "id", dialog.getPackageName())).performClick();
        }
    }

    @Test
    public void pinEntryClearsAWrongPinAndOpensTheMainScreenOnTheRightOne() throws Exception {
        PinStore.savePin(app, true, "1234");
        PinEntryDialog dialog = Robolectric.buildActivity(PinEntryDialog.class).setup().get();
        enter(dialog, "1111");
        assertTrue(dialog.locked);
        for (int i = 0; i < 60 && dialog.locked; i++) {
            Thread.sleep(50);
            idle();
        }
        assertFalse(dialog.locked);
        assertEquals("", dialog.enteredPin);
        assertFalse(dialog.isFinishing());
        enter(dialog, "1234");
        assertTrue(dialog.isFinishing());
        assertEquals(CallRecorder.class.getName(), shadowOf(dialog).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void returnAfterMoreThanEightSecondsAsksForThePin() throws Exception {
        PinStore.savePin(app, true, "1234");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CallRecorder.PERMISSIONS);
        controller = Robolectric.buildActivity(CallRecorder.class).setup();
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        controller.pause().stop();
        Field lastUnlock = PinStore.class.getDeclaredField("lastUnlockTime");
        lastUnlock.setAccessible(true);
        lastUnlock.set(null, System.currentTimeMillis() - 9000);
        controller.restart().start().resume();
        assertEquals(PinEntryDialog.class.getName(),
                shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusedPermissionExplainsItAndRetryAsksAgain() {
        PermissionInfo info = new PermissionInfo();
        info.name = Manifest.permission.RECORD_AUDIO;
        info.nonLocalizedLabel = "record audio";
        info.nonLocalizedDescription = "Allows the app to record audio.";
        shadowOf(app.getPackageManager()).addPermissionInfo(info);
        open(0);
        Object firstRequest = shadowOf(main).getLastRequestedPermission();
        main.onRequestPermissionsResult(1, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNotSame(firstRequest, shadowOf(main).getLastRequestedPermission());
        assertFalse(dialog.isShowing());

        main.onRequestPermissionsResult(1, new String[]{"com.example.permission.UNKNOWN"},
                new int[]{PackageManager.PERMISSION_DENIED}); // a permission the package manager doesn't know
        idle();
        assertEquals("com.example.permission.UNKNOWN", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
