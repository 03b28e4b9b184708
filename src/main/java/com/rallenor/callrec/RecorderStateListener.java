package com.rallenor.callrec;

public interface RecorderStateListener {
    void onPause2();

    void onResume2();
}
