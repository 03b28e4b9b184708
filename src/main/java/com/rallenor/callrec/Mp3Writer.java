package com.rallenor.callrec;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.uraroji.garage.android.lame.Encoder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.concurrent.ConcurrentLinkedQueue;

public class Mp3Writer extends Thread implements AudioListener {
    private static int queueDepth = 5;
    Encoder encoder = null;
    ConcurrentLinkedQueue<AudioBuffer> pendingBuffers;
    ConcurrentLinkedQueue<AudioBuffer> freeBuffers;
    int bitRate = 0;
    int sampleRate = 0;
    byte[] mp3Buffer = null;
    FileOutputStream outputStream = null;
    volatile boolean running = false;

    @Override
    public void onConfigured(short audioFormat, short numChannels, int sampleRate, short bitRate, int dataSize, int bufferSize, String filePath) {
        this.sampleRate = sampleRate;
        this.bitRate = bitRate;
        this.pendingBuffers = new ConcurrentLinkedQueue<AudioBuffer>();
        this.freeBuffers = new ConcurrentLinkedQueue<AudioBuffer>();
        this.allocateBuffers(bufferSize);
        this.encoder = new Encoder.Builder(this.sampleRate, 1, this.sampleRate, this.bitRate).create();
        this.mp3Buffer = new byte[(int) (7200 + bufferSize * 2 * 1.25)];

        try {
            this.outputStream = new FileOutputStream(new File(filePath));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        this.running = true; // before the thread starts, so that an early onStart isn't undone
        this.start();
    }

    private void allocateBuffers(int numSamples) {
        for(int i = 0; i < queueDepth + 1; ++i) {
            AudioBuffer buffer = new AudioBuffer();
            buffer.samples = new short[numSamples];
            buffer.length = 0;
            this.freeBuffers.add(buffer);
        }

    }

    @Override
    public void onBuffer(short[] samples, int numSamples) {
        if(numSamples > 0) {
            try {
                AudioBuffer buffer = this.freeBuffers.poll();
                if(buffer != null) {
                    System.arraycopy(samples, 0, buffer.samples, 0, numSamples);
                    buffer.length = numSamples;
                    // When the encoder falls behind, the oldest pending buffer is dropped and reused
                    if(this.pendingBuffers.size() >= queueDepth) {
                        this.freeBuffers.add(this.pendingBuffers.poll());
                    }

                    this.pendingBuffers.add(buffer);
                } else {
                    Log.d("CallRecorder", "Store queue is empty");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void run() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

        while(true) {
            while(this.running) {
                try {
                    AudioBuffer buffer = this.pendingBuffers.poll();
                    if(buffer != null) {
                        int numBytes = this.encoder.encode(buffer.samples, buffer.samples, buffer.length, this.mp3Buffer);
                        if(numBytes < 0) {
                            Log.e("CallRecorder", "Encoder failed to encode");
                            this.finishEncoding();
                            Log.i("CallRecorder", "Threaded MP3 Encoder Released");
                            return;
                        }

                        if(numBytes != 0) {
                            try {
                                this.outputStream.write(this.mp3Buffer, 0, numBytes);
                            } catch (Throwable t) {
                                Log.e("CallRecorder", "Error writing to mp3 file", t);
                                Crashlytics.log("Error writing to mp3 file");
                                Crashlytics.logException(t);
                                this.showErrorNotification();
                            }
                        }

                        this.freeBuffers.add(buffer);
                        continue;
                    }

                    Thread.sleep(10L);
                } catch (Throwable t) {
                    Crashlytics.log("Audio IN writedata general Exception");
                    Crashlytics.logException(t);
                    t.printStackTrace();
                    this.finishEncoding();
                    Log.i("CallRecorder", "Threaded MP3 Encoder Released");
                    return;
                }
            }

            this.finishEncoding();
            Log.i("CallRecorder", "Threaded MP3 Encoder Released");
            return;
        }
    }

    private void finishEncoding() {
        try {
            try {
                int flushed = this.encoder.flush(this.mp3Buffer);
                if(flushed != 0) {
                    this.outputStream.write(this.mp3Buffer, 0, flushed);
                }
            } finally {
                this.outputStream.close();
                this.encoder.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
        Log.i("CallRecorder", "Stoping MP3 Encoder...");
        this.running = false;
    }

    private void showErrorNotification() {
        try {
            Context context = CallRecorderApp.getInstance();
            NotificationManager mNotifyMgr = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder builder = (new android.support.v4.app.NotificationCompat.Builder(context)).setContentTitle("CallX ERROR").setContentText("MEMORY FULL").setSmallIcon(R.mipmap.ic_launcher);
            Notification n = builder.build();
            mNotifyMgr.notify(3, n);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
