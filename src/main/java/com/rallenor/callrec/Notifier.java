/*
 * Posts status-bar notifications and sends a launcher badge-count broadcast. The two notification
 * methods build the same kind of notification. Tapping it opens CallRecorder, and dismissing it
 * sends a broadcast to NotificationReceiver that carries the notification id. On Lollipop and
 * later, a view named right_icon is hidden in the content, heads-up and big layouts wherever they
 * exist. The recordings reminder always uses id 3, which is also the only id cancelNotification
 * removes. Every public method catches all exceptions and only prints them, so the caller never
 * sees a failure.
 */
package com.rallenor.callrec;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.view.View;

import java.util.List;

public class Notifier {


    /**
     * The reminder is shown once at least this many new recordings are waiting, however recently
     * the app was used.
     */
    private static int newRecordingThreshold = 50;
    /**
     * Number of seconds since last use after which any nonzero count shows the reminder; 432000 s
     * is five days.
     */
    private static int maxAgeSeconds = 432000;

    /**
     * Shows a notification with the given id and message.
     */
    static public void showNotification(int id, String messageStr) {


        try {
            Context context = CallRecorderApp.getInstance();

            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // The PendingIntent to launch our activity if the user selects this notification
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(context, CallRecorder.class), PendingIntent.FLAG_UPDATE_CURRENT);

            // The notification id is reused as the dismiss intent's request code, so each id gets
            // its own dismiss broadcast.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                    .setContentTitle("callRecorder")
                    .setContentText(messageStr)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                    .setContentIntent(contentIntent)
                    .setDeleteIntent(createDismissIntent(context, id));

            Notification notification = builder.build();

            // getIdentifier returns 0 when R's package has no id named right_icon, and then the
            // layouts are left alone. Each layout may be null, so each one is checked separately.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                int rightIconId = context.getResources().getIdentifier("right_icon", "id", R.class.getPackage().getName());
                if (rightIconId != 0) {
                    if (notification.contentView != null)
                        notification.contentView.setViewVisibility(rightIconId, View.INVISIBLE);
                    if (notification.headsUpContentView != null)
                        notification.headsUpContentView.setViewVisibility(rightIconId, View.INVISIBLE);
                    if (notification.bigContentView != null)
                        notification.bigContentView.setViewVisibility(rightIconId, View.INVISIBLE);
                }
            }

            // Posting with an id that is already showing replaces that notification instead of
            // adding a second one.
            nm.notify(id, notification);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static public void showRecordingsReminder()
    {

        try
        {
            int count = SettingsStore.getInstance().getNewRecordingsCount();
            // Current time in whole seconds minus the stored last-use time. For the comparison
            // with maxAgeSeconds to hold, getAppUsedTime must return epoch seconds.
            int seconds = (int) (System.currentTimeMillis()/1000) - SettingsStore.getInstance().getAppUsedTime();

            if( count == 0 )
                return;

            // The reminder goes on only when count is at least 50 or more than 432000 s have
            // passed. For example, count 12 after 259200 s returns here, while count 12 after
            // 500000 s, or count 60 after any time, is shown.
            if(count < newRecordingThreshold && seconds <= maxAgeSeconds)
                return;

            Context context = CallRecorderApp.getInstance();

            String messageStr = String.format(context.getResources().getString(R.string.new_recordings), count);

            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // The PendingIntent to launch our activity if the user selects this notification
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(context, CallRecorder.class), PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                    .setContentTitle("callBOX")
                    .setContentText(messageStr)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                    .setContentIntent(contentIntent)
                    .setDeleteIntent(createDismissIntent(context, 3));

            Notification notification = builder.build();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                int rightIconId = context.getResources().getIdentifier("right_icon", "id", R.class.getPackage().getName());
                if (rightIconId != 0) {
                    if (notification.contentView != null)
                        notification.contentView.setViewVisibility(rightIconId, View.INVISIBLE);
                    if (notification.headsUpContentView != null)
                        notification.headsUpContentView.setViewVisibility(rightIconId, View.INVISIBLE);
                    if (notification.bigContentView != null)
                        notification.bigContentView.setViewVisibility(rightIconId, View.INVISIBLE);
                }
            }

            // The fixed id 3 lets a new reminder replace the previous one and lets
            // cancelNotification remove it.
            nm.notify(3, notification);

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }


    static public void cancelNotification()
    {
        try {

            Context context = CallRecorderApp.getInstance();

            int count = SettingsStore.getInstance().getNewRecordingsCount();

            String messageStr = String.format(context.getResources().getString(R.string.new_recordings), count);

            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // Removes only the notification posted under id 3; notifications posted under other
            // ids stay.
            nm.cancel(3);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Builds the broadcast sent when the user dismisses a notification, with the id as an extra.
     * The id is also the request code, so each id gets its own PendingIntent. With flags 0, a
     * later call for the same id returns the existing PendingIntent.
     */
    private static PendingIntent createDismissIntent(Context context, int notificationId) {
        Intent dismissIntent = new Intent(context, NotificationReceiver.class);
        dismissIntent.putExtra("com.my.app.notificationId", notificationId);

        PendingIntent intent = PendingIntent.getBroadcast(context.getApplicationContext(), notificationId, dismissIntent, 0);
        return intent;
    }

    /**
     * Sends the BADGE_COUNT_UPDATE broadcast naming this package and its launcher activity. If no
     * launcher activity is found, it returns without sending anything.
     */
    public static void updateBadgeCount(Context context, int count) {

        try
        {
            String className = getLauncherClassName(context);
            if (className == null) {
                return;
            }
            Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
            intent.putExtra("badge_count", count);
            intent.putExtra("badge_count_package_name", context.getPackageName());
            intent.putExtra("badge_count_class_name", className);
            context.sendBroadcast(intent);

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Returns the class name of the first MAIN/LAUNCHER activity whose package matches this app's
     * package, compared ignoring case. Returns null when none matches or the query throws.
     */
    public static String getLauncherClassName(Context context) {

        try {
            PackageManager pm = context.getPackageManager();

            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);

            List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, 0);
            for (ResolveInfo resolveInfo : resolveInfos) {
                String pkgName = resolveInfo.activityInfo.applicationInfo.packageName;
                if (pkgName.equalsIgnoreCase(context.getPackageName())) {
                    String className = resolveInfo.activityInfo.name;
                    return className;
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }


}
