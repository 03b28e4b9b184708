/*
 * A Handler that passes each message's what, arg1 and arg2 to a ProgressListener held only by a
 * weak reference, so it does not keep the listener alive; once the listener is collected, messages
 * are dropped.
 */
package com.rallenor.callrec;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class WeakHandler extends Handler {

    private final WeakReference<ProgressListener> receiver;

    public WeakHandler(ProgressListener variable) {
        receiver = new WeakReference<ProgressListener>(variable);
    }

    @Override
    public void handleMessage(Message msg) {

        ProgressListener listener = receiver.get();
        if (listener != null) {
            listener.onProgress(msg.what, msg.arg1, msg.arg2);
        }
    }
}
