package com.rallenor.callrec;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class CallRecorderApp extends Application {
    private static CallRecorderApp instance;

    public static CallRecorderApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        // contact photos are loaded by their contact id through ContactPhotoDownloader
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .imageDownloader(new ContactPhotoDownloader(this)).build());

        // the channel RecordService posts its notification to
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            nm.createNotificationChannel(new NotificationChannel("statusssss", getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_LOW));
        }
    }
}
