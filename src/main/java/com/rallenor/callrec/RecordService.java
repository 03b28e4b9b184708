package com.rallenor.callrec;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.io.File;

/**
 * Foreground service that records one call per start. On destroy it finalizes the recording,
 * schedules its upload, cleans up old recordings and shows the after-call screen.
 */
public class RecordService extends Service implements MediaRecorder.OnErrorListener, MediaRecorder.OnInfoListener{
	
	/**
	 * The service is start-only and cannot be bound.
	 */
	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public void onRebind(Intent intent)
	{
	}

	@Override
	public boolean onUnbind(Intent intent)
	{
		return false;
	}

	AudioRecorder recorder;
	Context appContext;
	
	SharedPreferences prefs;
	
    int dropboxOption = 0;
	
	private CallRecordFile recordingFiles;
	
	private String callType = null;

	boolean showAfterCall = false;
	boolean showNotification = false;
	private boolean dropboxAutoSync=false;
	private boolean dropboxEnabled=false;
	int audioFormat = 0;
	int soundResId;

	public MediaPlayer soundPlayer = null;
	
	private String phoneNumber = null;
	boolean playSound = false;
	
	@Override
    public void onCreate()
    {
        appContext = getApplicationContext();
        
        prefs = PreferenceManager.getDefaultSharedPreferences(appContext);

		// Settings must load before the notification is built, because showNotification picks
		// which one.
		loadSettings();
		
		// If building fails, the error is only logged and startForeground below still runs.
		Notification notification = null;
		try {
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, CallRecorder.class), 0);

			if (showNotification) {
				NotificationManager nr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

				// On Android O and later a notification needs a channel id.
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
					Notifier.cancelNotification();
					notification = new NotificationCompat.Builder(this)
							.setChannelId("statusssss")
							.setSmallIcon(R.drawable.icon)
							.setContentTitle("CallRecorder")
							.setContentText(getResources().getString(R.string.recording_call))
							.setContentIntent(contentIntent)
							.build();
				} else {
					Notifier.cancelNotification();
					notification = new NotificationCompat.Builder(this)
							.setSmallIcon(R.drawable.icon)
							.setContentTitle("CallRecorder")
							.setContentText(getResources().getString(R.string.recording_call))
							.setContentIntent(contentIntent)
							.build();
				}
			} else {
				// A foreground service must post a notification, so a hidden-icon setting still
				// posts one with an empty icon and blank text.
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
					NotificationManager nr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
					notification = new NotificationCompat.Builder(this)
							.setChannelId("statusssss")
							.setSmallIcon(R.drawable.empty)
							.setContentTitle("")
							.setContentText("")
							.setContentIntent(contentIntent)
							.build();
				} else {
					notification = new NotificationCompat.Builder(this)
							.setSmallIcon(R.drawable.empty)
							.setContentTitle("")
							.setContentText("")
							.setContentIntent(contentIntent)
							.build();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		startForeground(1337, notification);
    }

    /**
     * Falls back to format 1 when the native library for the chosen format fails to load. commit
     * writes synchronously, so the next start reads format 1.
     */
    private void saveDefaultAudioFormat() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putInt("PREF_AUDIO_FORMAT", 1);
        audioFormat = 1;

        editor.commit();
    }

	@Override
	public void onStart(Intent intent, int startId) {
		try{
			// Only one recorder is active. A recording from an earlier start is stopped before a
			// new one begins.
			if (recorder != null) recorder.stopRecording(); // a recording of an earlier start
			recorder = new AudioRecorder(appContext);
            boolean res = recorder.loadNativeLibrary(audioFormat);
            if(res == false){
                saveDefaultAudioFormat();
            }

			recordingFiles = new CallRecordFile(appContext);

			//get the phone number if it is passed in by Intent
			Bundle bundle = null;
			if(intent != null) {
				bundle = intent.getExtras();
			}

			// Without extras, phoneNumber keeps its previous value (null on the first start), and
			// that value is passed to createOutputFile.
			if(bundle == null){
				Log.w("CallRecorder", "Phone number NOT provided!");
			} else {

				phoneNumber = (String)bundle.get("phonenumber");
				callType = (String)bundle.get("calltype");
	
				recordingFiles.setCallInfo(phoneNumber, callType, 0, 0);
				Log.i("CallRecorder", "Phone number:"+phoneNumber);
			}
			
			File tmpfile = recordingFiles.createOutputFile(phoneNumber);
	
			if(tmpfile == null){
				Crashlytics.logException(new RuntimeException("tmpfile is null"));
				Log.e("CallRecorder", "RecordService::tmp file is null");
				return;
			}
	
			recorder.prepare(tmpfile.getAbsolutePath());
			recorder.start();
	
			startTime = System.currentTimeMillis();

			playNotifySound();

		}catch (Exception e){
			// A recorder that failed in prepare or start is stopped here.
			Log.e("CallRecorder", "RecordService::onStart caught unexpected exception", e);
			if(recorder != null) {
				recorder.stopRecording();
			}
		}
	}
	
	private long startTime;
	
	@Override
	public void onDestroy() {
		Log.i("CallRecorder", "RecordService::onDestroy calling recorder.release(0)");
		super.onDestroy();

		Log.i("CallRecorder", "RecordService::onDestroy calling recorder.release(1)");
		// All finishing steps share one try. A failure in any step skips the steps after it. The
		// recorder is stopped before finishRecording so the file is complete.
		try {
			if (recorder != null) {
				recorder.stopRecording();
				recorder = null;
			}

			// If onStart never ran, recordingFiles is null and the catch below absorbs the
			// failure.
			Recording rd = recordingFiles.finishRecording();
			if (rd != null) {
				recordingFiles.scheduleUpload(rd.file);
				Log.i("CallRecorder", "RecordService::onDestroy rd"+(rd.duration));

				//cleanup old recordings if required
				RecordingCleaner cleaner = new RecordingCleaner(SettingsStore.getInstance().getDefaultLocation(), getApplicationContext(), 0);
				cleaner.cleanupOldRecordings();

				//show the after-call screen for this recording
				startAfterCallActivity(rd);

				//add one to the new recordings count
				int count = SettingsStore.getInstance().getNewRecordingsCount();
				count = count + 1;
				SettingsStore.getInstance().setNewRecordingsCount(count);

				if (showNotification) {
					Notifier.showRecordingsReminder();
					Notifier.updateBadgeCount(this, count);
				}
			}
		} catch(Throwable t) {
			Log.e("CallRecorder", "Record Service onDestroy error", t);
		}
		Log.i("CallRecorder", "RecordService::onDestroy calling recorder.release(2)");

		if(soundPlayer != null) {
			try {
				Log.i("CallRecorder", "RecordService::onDestroy calling recorder.release()3");
				soundPlayer.stop();

				soundPlayer.release();

				soundPlayer = null;
				Log.i("CallRecorder", "RecordService::onDestroy calling recorder.release()4");
			} catch (Exception e) {
				Log.e("CallRecorder", "Player Release Exception:", e);
			}
		}
	}

	@Override
	public void onInfo(MediaRecorder mr, int what, int extra) {
		Log.i("CallRecorder", "RecordService got MediaRecorder onInfo callback with what: "+what+" extra: "+extra);
	}

	@Override
	public void onError(MediaRecorder mr, int what, int extra) {
		Log.e("CallRecorder", "RecordService got MediaRecorder onError callback with what: "+what+" extra: "+extra);
		mr.release();
	}

	/**
	 * The first call creates and prepares the player from the raw resource. Later calls rewind the
	 * existing player. Errors are swallowed. If creation failed, start throws and that is
	 * swallowed too.
	 */
	private void playNotifySound() {
		if(playSound == true) {
			MediaPlayer beepSoundPlayer = soundPlayer;
		
			try {
				if (beepSoundPlayer == null) {

					AssetFileDescriptor sndfd = getResources().openRawResourceFd(soundResId);
					soundPlayer = new MediaPlayer();
					// Volume is set only when the player is created.
					soundPlayer.setVolume(soundVolume, soundVolume);
					soundPlayer.setDataSource(
							sndfd.getFileDescriptor(),
							sndfd.getStartOffset(),
							sndfd.getLength());

					sndfd.close();

					soundPlayer.prepare();
				} else {
					beepSoundPlayer.pause();
					beepSoundPlayer.seekTo(0);
				}
			} catch (Exception e) {
			}
			try {
				soundPlayer.start();
			} catch (Exception e) {
			}
		}
	}
	
	private void startAfterCallActivity(Recording rec) {
		if(showAfterCall) {
			try {
				Intent intent = new Intent(appContext, AfterCallActivity.class);

				intent.putExtra("filename", rec.fileName);
				intent.putExtra("type", rec.callType);
				intent.putExtra("duration", rec.duration);
				intent.putExtra("format", rec.format);
				// Every 'p' in the stored number is shown as '+'. A null number throws, and the
				// screen is then silently skipped.
				intent.putExtra("phone", rec.phoneNumber.replace("p", "+"));
				intent.putExtra("name", rec.contactName);
				intent.putExtra("size", rec.size);
				intent.putExtra("date", rec.date);

				// Starting an activity from a non-activity context requires
				// FLAG_ACTIVITY_NEW_TASK.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				appContext.startActivity(intent);
			} catch (Exception e) {
			}
		}
	}
	
	private void loadSettings() { 
		audioFormat = prefs.getInt("PREF_AUDIO_FORMAT", 0);

		showNotification = SettingsStore.getInstance().isNotifyBarIcon();
		showAfterCall = prefs.getBoolean("PREF_NOTIFY_AFTER_CALL", false);

		dropboxOption = prefs.getInt("PREF_DROPBOX_OPTION_TYPE", AppConstants.OPTION_SKIP_FAVORITES);
		dropboxEnabled=SettingsStore.getInstance().isDropboxLinked();
		dropboxAutoSync = prefs.getBoolean("PREF_DROPBOX_AUTO_SYNC", false);

		playSound = prefs.getBoolean("PREF_NOTIFY_SOUND", false);
		int soundType = prefs.getInt("PREF_NOTIFY_SOUND_TYPE", 0);

		// A sound type outside 0 to 3 leaves soundResId at 0. Opening that resource then fails
		// inside playNotifySound's catch.
		if(soundType == 0) {
			soundResId = R.raw.beep;
		} else if(soundType == 1) {
			soundResId = R.raw.coindrop;
		} else if(soundType == 2) {
			soundResId = R.raw.male;
		} else if(soundType == 3) {
			soundResId = R.raw.female;
		}

		int soundVolumePercent = prefs.getInt("PREF_NOTIFY_SOUND_VOLUME", 50);
		// Maps percent to the 0 to 1 volume range, e.g. 50 gives 0.5f and 100 gives 1.0f.
		soundVolume = soundVolumePercent/100.0f;
	}

	float soundVolume = 0.0f;
}
