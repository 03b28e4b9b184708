package com.rallenor.callrec;

public interface AudioListener {
    void onConfigured(short audioFormat, short numChannels, int sampleRate, short bitsPerSample, int dataSize, int bufferSize, String filePath);

    void onBuffer(short[] samples, int numSamples);

    void onStart();

    void onStop();
}
