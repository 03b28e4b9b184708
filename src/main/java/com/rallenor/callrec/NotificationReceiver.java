/*
 * On receipt, stores the current time in whole seconds as SettingsStore's app-used time and resets
 * its new-recordings count to zero.
 */
package com.rallenor.callrec;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        Bundle data = intent.getExtras();
        int notificationId = data.getInt("com.my.app.notificationId");
        SettingsStore.getInstance().setAppUsedTime((int)(System.currentTimeMillis()/1000));
        SettingsStore.getInstance().setNewRecordingsCount(0);

    }






}
