package com.rallenor.callrec;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

/**
 * Hands a sync broadcast's status, index and position on to its handler.
 */
public class ActionReceiver extends BroadcastReceiver {
    private final Handler handler;

    public ActionReceiver(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        handler.obtainMessage(intent.getIntExtra("sync_status", 0), intent.getIntExtra("index", 0),
                intent.getIntExtra("position", 0)).sendToTarget();
    }
}
