package com.rallenor.callrec;

public interface ProgressListener {
    void onProgress(int state, int current, int total);
}
