// Stands in for the Crashlytics crash-report service, which can't be reached here: it writes to the log.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    public static void log(String message) {
        Log.w("Crashlytics", message);
    }

    public static void logException(Throwable t) {
        Log.w("Crashlytics", t);
    }
}
