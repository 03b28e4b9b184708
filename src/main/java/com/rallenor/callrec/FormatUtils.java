package com.rallenor.callrec;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class FormatUtils {

    public static String formatDuration(int seconds) {
        int hrs = seconds / 3600;
        int mins = seconds % 3600 / 60;
        int secs = seconds % 60;
        return hrs > 0?twoDigits(hrs) + ":" + twoDigits(mins) + ":" + twoDigits(secs):twoDigits(mins) + ":" + twoDigits(secs);
    }

    public static String formatDurationMillis(int millis) {
        int seconds = millis / 1000;
        int hrs = seconds / 3600;
        int mins = seconds % 3600 / 60;
        int secs = seconds % 60;
        return hrs > 0?twoDigits(hrs) + ":" + twoDigits(mins) + ":" + twoDigits(secs):twoDigits(mins) + ":" + twoDigits(secs);
    }

    public static String twoDigits(int n) {
        return n == 0?"00":(n / 10 == 0?"0" + n:String.valueOf(n));
    }

    public static float dpToPx(float dp, Context context) {
        if(context != null) {
            try {
                Resources resources = context.getResources();
                DisplayMetrics metrics = resources.getDisplayMetrics();
                return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return 0.0F;
    }

    public static String formatFileSize(long bytes, boolean si) {
        int unit = si?1000:1024;
        if(bytes < unit) {
            return bytes + " B";
        } else {
            int exp = (int)(Math.log(bytes) / Math.log(unit));
            String pre = (si?"kMGTPE":"KMGTPE").charAt(exp - 1) + (si?"":"i");
            return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
        }
    }
}
