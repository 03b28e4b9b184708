package com.rallenor.common.util;

import android.content.SharedPreferences;

public class PrefsCompat {

    public static void applyPrefs(SharedPreferences.Editor editor) {
        editor.apply();
    }
}
