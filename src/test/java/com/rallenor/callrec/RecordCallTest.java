package com.rallenor.callrec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class RecordCallTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ContactsProvider.install(new String[]{"7", "Ann Lee", "5551234"}, new String[]{"9", "Bob Ray", "5559876"});
        CallRecordManager.getInstance();
        CallRecordManager.contactCache.clear();
        // a 440 Hz tone, served at the pace a microphone would
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            int t;

            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++, t++) data[offset + i] = (short) (8000 * Math.sin(t * 2 * Math.PI * 440 / 22050));
                try {
                    Thread.sleep(size * 1000L / 22050);
                } catch (InterruptedException e) {
                    return 0;
                }
                return size;
            }
        });
    }

    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
    }

    private void phoneState(String state, String number) {
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Rings, answers (shaking the phone if asked), talks for a while and hangs up; returns the recording's file, or null if none was started. */
    private File call(String number, boolean shake) throws Exception {
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, number);
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, number);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        for (int i = 0; shake && i < 10; i++) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
                    .setValues(new float[]{12, 12, 12}).setTimestamp(i * 40_000_000L).build());
        }
        Intent started = shadowOf(app).getNextStartedService();
        if (started == null) return null;
        assertEquals(RecordService.class.getName(), started.getComponent().getClassName());
        ServiceController<RecordService> service = Robolectric.buildService(RecordService.class, started).create().startCommand(0, 1);
        Thread.sleep(1500);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, number);
        assertTrue(shadowOf(app).getNextStoppedService().getComponent().getClassName().endsWith("RecordService"));
        service.destroy();
        File[] files = new File(SettingsStore.getInstance().getDefaultLocation()).listFiles();
        assertEquals(1, files.length);
        return files[0];
    }

    @Test
    public void answeredCallLeavesDecodableMp3AndItsCallboxRow() throws Exception {
        File file = call("+5551111", false);
        assertTrue(file.getName().startsWith("callrec_inc_") && file.getName().endsWith("_p5551111.mp3"));
        int frames = Mp3Frames.count(Files.readAllBytes(file.toPath()), 22050);
        assertTrue("MPEG frames: " + frames, frames > 10);

        Recording row = CallRecordManager.getInstance().findRecord(file.getAbsolutePath(), file);
        assertEquals(file.length(), row.size); // the finished file's size
        assertEquals("+5551111", row.phoneNumber);
        assertEquals("inc", row.callType);
        assertEquals("mp3", row.format);
        assertEquals(1, SettingsStore.getInstance().getNewRecordingsCount());
        assertEquals(row.fullPath, RecordingCleaner.fromFile(file).fullPath);
        assertEquals("+5551111", RecordingCleaner.fromFile(file).phoneNumber);
    }

    @Test
    public void wavFormatWritesHeaderSizesThatMatchItsDataAndAfterCallScreenShowsIt() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("PREF_AUDIO_FORMAT", 1)
                .putBoolean("PREF_NOTIFY_AFTER_CALL", true).commit();
        RecordTypeStore.getInstance(app).insertContact("7", 0);
        File file = call("5551234", false);
        assertTrue(file.getName().endsWith(".wav"));
        Intent afterCall = shadowOf(app).getNextStartedActivity();
        AfterCallActivity screen = Robolectric.buildActivity(AfterCallActivity.class, afterCall).setup().get();
        assertEquals("Ann Lee", ((TextView) screen.findViewById(R.id.user_name)).getText().toString());
        assertEquals(file.getName(), ((TextView) screen.findViewById(R.id.edit_filename)).getText().toString());
        RandomAccessFile wav = new RandomAccessFile(file, "r");
        byte[] header = new byte[44];
        wav.readFully(header);
        long length = wav.length();
        wav.close();
        assertEquals("RIFF", new String(header, 0, 4));
        assertEquals(length - 8, littleEndian(header, 4));
        assertEquals(length - 44, littleEndian(header, 40));
        assertTrue(length - 44 > 22050); // more than half a second of 16-bit samples
    }

    @Test
    public void mp3IsFinishedWhenItsRecorderCloses() throws Exception {
        File file = new File(app.getCacheDir(), "closed.mp3");
        AudioRecorder recorder = new AudioRecorder(app);
        recorder.sink = new Mp3Writer();
        recorder.sink.onConfigured((short) 1, (short) 1, 22050, (short) 0, 1000000, 22050, file.getAbsolutePath());
        short[] tone = new short[22050];
        for (int i = 0; i < tone.length; i++) tone[i] = (short) (8000 * Math.sin(i * 2 * Math.PI * 440 / 22050));
        recorder.sink.onBuffer(tone, tone.length);
        Thread.sleep(300);
        recorder.closeRecording();
        long closed = file.length();
        Thread.sleep(300);
        assertEquals(file.length(), closed); // the last frames were written before closeRecording returned
    }

    private static long littleEndian(byte[] b, int at) {
        return (b[at] & 0xff) | (b[at + 1] & 0xff) << 8 | (b[at + 2] & 0xff) << 16 | (long) (b[at + 3] & 0xff) << 24;
    }

    @Test
    public void reminderOfManyNewRecordingsIsDismissedWithItsCount() throws Exception {
        SettingsStore.getInstance().setAppUsedTime((int) (System.currentTimeMillis() / 1000));
        SettingsStore.getInstance().setNewRecordingsCount(49);
        Notifier.showRecordingsReminder();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(shadowOf(manager).getNotification(3));
        SettingsStore.getInstance().setNewRecordingsCount(50);
        Notifier.showRecordingsReminder();
        Notification reminder = shadowOf(manager).getNotification(3);
        reminder.deleteIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, SettingsStore.getInstance().getNewRecordingsCount());
    }

    @Test
    public void recordingOffStartsNothing() throws Exception {
        SettingsStore.getInstance().setRecordCalls(false);
        assertNull(call("5553333", false));
    }

    @Test
    public void shakeDuringAnUnrecordedCallStartsItsRecording() throws Exception {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        SettingsStore.getInstance().setRecordCalls(false);
        SettingsStore.getInstance().setShakeToRecord(true);
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "5553333");
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, "5553333");
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, "5553333"); // told twice
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, "5553333");
        assertTrue(shadowOf(sensors).getListeners().isEmpty()); // no detector outlives the call
        assertNull(call("5553333", false));
        File file = call("5553333", true);
        assertEquals("5553333", CallRecordManager.getInstance().findRecord(file.getAbsolutePath(), file).phoneNumber);
    }

    @Test
    public void recordTypeRulesDecideEachNumber() {
        RecordTypeStore store = RecordTypeStore.getInstance(app);
        String ann = "5551234", bob = "5559876", unknown = "5550000";
        assertTrue(CallStateReceiver.shouldRecord(app, bob)); // fresh install: no contact listed yet, all count as checked
        store.insertContact("7", 0);      // Ann checked in list 0 ("1": all calls)
        store.insertContact("7", 1);      // and in list 1 ("2": contacts only)
        store.insertContact("9", 2);      // Bob checked in list 2 ("3": unknown numbers and these)
        SettingsStore.getInstance().setLastContactId(9); // both listed by the contacts tab

        assertTrue(CallStateReceiver.shouldRecord(app, ann)); // no type chosen yet: "1"
        store.setRecordType("1");
        assertTrue(CallStateReceiver.shouldRecord(app, ann));
        assertFalse(CallStateReceiver.shouldRecord(app, bob));
        assertTrue(CallStateReceiver.shouldRecord(app, unknown));
        store.setRecordType("2");
        assertTrue(CallStateReceiver.shouldRecord(app, ann));
        assertFalse(CallStateReceiver.shouldRecord(app, bob));
        assertFalse(CallStateReceiver.shouldRecord(app, unknown));
        store.setRecordType("3");
        assertFalse(CallStateReceiver.shouldRecord(app, ann));
        assertTrue(CallStateReceiver.shouldRecord(app, bob));
        assertTrue(CallStateReceiver.shouldRecord(app, unknown));
        ContactsProvider.contacts.add(new String[]{"12", "Cy Dee", "5554444"}); // saved after the last visit
        assertFalse(CallStateReceiver.shouldRecord(app, "5554444"));
        store.setRecordType("2");
        assertTrue(CallStateReceiver.shouldRecord(app, "5554444"));
    }
}
