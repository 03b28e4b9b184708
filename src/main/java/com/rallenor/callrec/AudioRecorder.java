package com.rallenor.callrec;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.uraroji.garage.android.lame.LameLibrary;
import com.rallenor.common.util.PrefsCompat;

public class AudioRecorder extends Thread {
    private int audioFormat;
    private int audioSource;
    private int sampleRate;
    private static AudioRecord recorder;
    private static int BUFFER_MULTIPLIER = 2;
    private volatile boolean finished;
    private volatile boolean stopRequested;
    AudioListener sink;
    private String filePath;
    private int sampleBits = 0;
    private Context context;

    public boolean loadNativeLibrary(int whichLib) {
        if(whichLib == 0) {
            try {
                LameLibrary.load();
            } catch (UnsatisfiedLinkError e) {
                e.printStackTrace();
                Crashlytics.log("UnsatisfiedLinkError");
                Crashlytics.logException(e);
                return false;
            }
        }

        return true;
    }

    AudioRecorder() {
        this.finished = false;
        this.audioFormat = 0;
        this.sampleRate = 8000;
        this.stopRequested = false;
    }

    AudioRecorder(Context app) {
        this.finished = false;
        this.audioFormat = 0;
        this.sampleRate = 8000;
        this.stopRequested = false;
        this.context = app;
    }

    private void saveMicSource() {
        SharedPreferences setPref = PreferenceManager.getDefaultSharedPreferences(this.context);
        SharedPreferences.Editor editor = setPref.edit();
        editor.putInt("PREF_AUDIO_SOURCE", MediaRecorder.AudioSource.MIC);
        PrefsCompat.applyPrefs(editor);
    }

    private void saveVoiceCallSource() {
        SharedPreferences setPref = PreferenceManager.getDefaultSharedPreferences(this.context);
        SharedPreferences.Editor editor = setPref.edit();
        editor.putInt("PREF_AUDIO_SOURCE", MediaRecorder.AudioSource.VOICE_COMMUNICATION);
        PrefsCompat.applyPrefs(editor);
    }

    public void prepare(String path) {
        this.filePath = path;
        SharedPreferences setPref = PreferenceManager.getDefaultSharedPreferences(this.context);
        this.audioSource = setPref.getInt("PREF_AUDIO_SOURCE", MediaRecorder.AudioSource.VOICE_CALL);
        int qualityLevel = setPref.getInt("PREF_QUALITY_LEVEL", 2);
        this.audioFormat = setPref.getInt("PREF_AUDIO_FORMAT", 0);
        if(qualityLevel == 0) {
            this.sampleRate = 8000;
            this.sampleBits = 16;
        } else if(qualityLevel == 1) {
            this.sampleRate = 11025;
        } else if(qualityLevel == 2) {
            this.sampleRate = 22050;
        } else if(qualityLevel == 3) {
            this.sampleRate = 44100;
        }

        Log.i("CallRecorder", "Setting Sampling rate to" + this.sampleRate);
    }

    private void startMp3Writer(int bufferSize) {
        this.sink = new Mp3Writer();
        this.sink.onConfigured((short)1, (short)1, this.sampleRate, (short)this.sampleBits, 1000000, bufferSize, this.filePath);
    }

    private void startWavWriter(int bufferSize) {
        this.sink = new WavWriter();
        this.sink.onConfigured((short)1, (short)1, this.sampleRate, (short)16, 1000000, bufferSize, this.filePath);
        this.sink.onStart();
    }

    @Override
    public void run() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
        this.finished = false;
        boolean switchToMic = SettingsStore.getInstance().isSwitchedToMic();

        try {
            int min = AudioRecord.getMinBufferSize(this.sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            int buffSize = this.sampleRate * 2 * 1 * 5;
            short[] buffer = new short[buffSize];
            if(this.audioFormat == 0) {
                this.startMp3Writer(buffSize);
            } else {
                this.startWavWriter(buffSize);
            }

            try {
                if(recorder != null) {
                    Log.i("CallRecorder", "Trying to Close the recorder");
                    recorder.stop();
                    recorder.release();
                    recorder = null;
                    Crashlytics.log("Audio IN::Run, recorder is not null");
                    Crashlytics.logException(new RuntimeException("Recorder Exception"));
                }
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.log("Audio IN::Run, recorder is not null, Exception while trying to restart");
                Crashlytics.logException(e);
            }

            try {
                recorder = new AudioRecord(this.audioSource, this.sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, BUFFER_MULTIPLIER * min);
                recorder.startRecording();
            } catch (Exception e) {
                Log.d("CallRecorder", "Audio IN::Run, new AudioRecord Exception");
                if(this.audioSource != MediaRecorder.AudioSource.VOICE_CALL || switchToMic) {
                    try {
                        this.closeRecording();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }

                    return;
                }

                Log.d("CallRecorder", "ERROR while setting audio source, retrying with MIC");
                this.restartWithMicSource(min);
            }

            Log.d("CallRecorder", "Entering main loop");

            while(!this.stopRequested) {
                int read = recorder.read(buffer, 0, min);
                if(read == 0) {
                    Thread.sleep(20L);
                } else {
                    if(read < 0) {
                        Log.e("CallRecorder", "Error reading voice audio, read returned:" + read);
                        Crashlytics.log("Error reading voice audio, read returned:" + read);
                        Crashlytics.logException(new RuntimeException("Recorder Read Exception"));

                        try {
                            this.closeRecording();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }

                        return;
                    }

                    this.sink.onBuffer(buffer, read);
                }
            }

            try {
                this.closeRecording();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            Log.e("CallRecorder", "Error reading voice audio", e);

            try {
                this.closeRecording();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        } catch (Throwable t) {
            try {
                this.closeRecording();
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            throw t;
        }

    }

    private void restartWithMicSource(int min) {
        try {
            if(recorder != null) {
                recorder.release();
                recorder = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        SettingsStore.getInstance().setSwitchedToMic(true);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            this.audioSource = MediaRecorder.AudioSource.VOICE_COMMUNICATION;
            this.saveVoiceCallSource();
        } else {
            this.audioSource = MediaRecorder.AudioSource.MIC;
            this.saveMicSource();
        }

        recorder = new AudioRecord(this.audioSource, this.sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, BUFFER_MULTIPLIER * min);
        recorder.startRecording();
    }

    public synchronized void closeRecording() {
        Log.i("CallRecorder", "Recording file closed");
        if(recorder != null) {
            try {
                recorder.stop();
                recorder.release();
                recorder = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            if(this.sink != null) {
                this.sink.onStop();
                if(this.sink instanceof Thread) ((Thread)this.sink).join(); // the MP3 writer flushes its last frames
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.finished = true;
    }

    public void stopRecording() {
        Log.i("CallRecorder", "Trying to STOP recording");
        this.stopRequested = true;

        for(int i = 0; !this.finished && i < 20; ++i) {
            try {
                Log.d("CallRecorder", "SLEEPING, WAITING...");
                Thread.sleep(50L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        if(!this.finished) {
            Log.e("CallRecorder", "Audio IN Close, done is still false");
            this.closeRecording();
        }

        Log.d("CallRecorder", "DONE");
    }
}
