package com.rallenor.callrec;

public interface RecorderStateListener {
    void onPermissionRetry();

    void onPermissionCancel();
}
