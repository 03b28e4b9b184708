// Plain stand-in for Dropbox's sign-in (com.dropbox.core.android.Auth), which can't be reached here:
// starting the sign-in succeeds at once and leaves a token for getOAuth2Token().
package com.dropbox.core.android;

import android.content.Context;

public class Auth {
    private static String token;

    public static void startOAuth2Authentication(Context context, String appKey) {
        token = "standin-" + appKey + "-" + System.currentTimeMillis();
    }

    public static String getOAuth2Token() {
        return token;
    }
}
