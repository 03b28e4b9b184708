/*
 * Holds app-wide numeric codes and intent action strings as public static fields. None is final,
 * so any code can reassign them at runtime, and the numbers mean only what the code reading them
 * makes of them.
 */
package com.rallenor.callrec;

public class AppConstants {
    public static int FLAG_SEVEN = 7;
    public static int FLAG_FOUR = 4;

    /**
     * Has no initializer, so it starts at 0.
     */
    public static int PROVIDER_DROPBOX;

    public static int OPTION_SYNC_FAVORITES = 1;
    public static int OPTION_SKIP_FAVORITES = 2;

    public static int MODE_ONE = 1;
    public static int MODE_TWO = 2;
    public static int MODE_THREE = 3;

    public static int LEVEL_ONE = 1;

    public static int PROVIDER_GOOGLE_DRIVE = 1;
    public static int TYPE_RECORD_ALL = 2;

    public static int ERROR_CODE_220 = 220;
    public static int ERROR_CODE_404 = 404;
    public static int ERROR_CODE_602 = 602;

    public static int COUNT_SIX = 6;
    public static int COUNT_FIVE = 5;
    public static int COUNT_EIGHT = 8;

    public static int STATE_ONE_ALT = 1;
    public static int LEVEL_ONE_ALT = 1;

    public static String SYNC_INTENT_FILE_CHANGED_ACTION = "SYNC_INTENT_FILE_CHANGED";

    public static String NATIVE_ADS_LIST_LOADED_ACTION = "NATIVE_ADS_LIST_LOADED";

    public static String PURCHASE_INTENT_ACTION = "PURCHASE_INTENT";
}
