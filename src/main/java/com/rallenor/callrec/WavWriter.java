package com.rallenor.callrec;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public class WavWriter implements AudioListener {
    private short audioFormat;
    private int sampleRate;
    private short numChannels;
    private short bitsPerSample;
    private int dataSize;
    byte[] sampleBuffer = null;
    boolean finished = false;
    String filePath = null;
    FileOutputStream outputStream = null;
    RandomAccessFile randomAccessFile = null;
    private int bytesWritten = 0;

    byte[] encodeSamples(byte[] bytes, short[] samples, boolean msbFirst, int count) {
        for(int i = 0; i < count; ++i) {
            byte lsbVal = (byte)(samples[i] & 255);
            byte msbVal = (byte)(samples[i] >> 8 & 255);
            if(msbFirst) {
                bytes[i * 2] = msbVal;
                bytes[i * 2 + 1] = lsbVal;
            } else {
                bytes[i * 2] = lsbVal;
                bytes[i * 2 + 1] = msbVal;
            }
        }

        return bytes;
    }

    @Override
    public void onBuffer(short[] samples, int numSamples) {
        try {
            this.sampleBuffer = this.encodeSamples(this.sampleBuffer, samples, false, numSamples);
            this.outputStream.write(this.sampleBuffer, 0, numSamples * 2);
            this.bytesWritten += numSamples * 2;
        } catch (Exception e) {
            e.printStackTrace();
            this.showErrorNotification();
        }

    }

    @Override
    public void onStop() {
        try {
            if(!this.finished) {
                this.finished = true;
                this.outputStream.close();
                // Patch the RIFF and data chunk sizes with the real byte count
                this.randomAccessFile = new RandomAccessFile(this.filePath, "rw");
                this.randomAccessFile.seek(4L);
                this.randomAccessFile.writeInt(Integer.reverseBytes(this.bytesWritten + 36));
                this.randomAccessFile.seek(40L);
                this.randomAccessFile.writeInt(Integer.reverseBytes(this.bytesWritten));
                this.randomAccessFile.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private static void writeAscii(OutputStream out, String value) throws IOException {
        for(int i = 0; i < value.length(); ++i) {
            out.write(value.charAt(i));
        }

    }

    private static void writeIntLittleEndian(OutputStream out, int value) throws IOException {
        out.write(value >> 0);
        out.write(value >> 8);
        out.write(value >> 16);
        out.write(value >> 24);
    }

    private static void writeShortLittleEndian(OutputStream out, short value) throws IOException {
        out.write(value >> 0);
        out.write(value >> 8);
    }

    @Override
    public String toString() {
        String format = "WaveHeader format=%d numChannels=%d sampleRate=%d bitsPerSample=%d numBytes=%d";
        return String.format(format, this.audioFormat, this.numChannels, this.sampleRate, this.bitsPerSample, this.dataSize);
    }

    @Override
    public void onConfigured(short audioFormat, short numChannels, int sampleRate, short bitsPerSample, int dataSize, int bufferSize, String filePath) {
        this.audioFormat = audioFormat;
        this.sampleRate = sampleRate;
        this.numChannels = numChannels;
        this.bitsPerSample = bitsPerSample;
        this.dataSize = dataSize;
        this.sampleBuffer = new byte[bufferSize];
        this.filePath = filePath;

        try {
            this.outputStream = new FileOutputStream(new File(this.filePath));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onStart() {
        try {
            writeAscii(this.outputStream, "RIFF");
            writeIntLittleEndian(this.outputStream, 36 + this.dataSize);
            writeAscii(this.outputStream, "WAVE");
            writeAscii(this.outputStream, "fmt ");
            writeIntLittleEndian(this.outputStream, 16);
            writeShortLittleEndian(this.outputStream, this.audioFormat);
            writeShortLittleEndian(this.outputStream, this.numChannels);
            writeIntLittleEndian(this.outputStream, this.sampleRate);
            int headerField = this.numChannels * this.sampleRate * this.bitsPerSample / 8;
            writeIntLittleEndian(this.outputStream, headerField);
            headerField = this.numChannels * this.bitsPerSample / 8;
            writeShortLittleEndian(this.outputStream, (short)headerField);
            writeShortLittleEndian(this.outputStream, this.bitsPerSample);
            writeAscii(this.outputStream, "data");
            writeIntLittleEndian(this.outputStream, this.dataSize);
        } catch (Exception e) {
            e.printStackTrace();
        }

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
