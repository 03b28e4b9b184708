// Stand-in for Google Play services, which can't be had here (see README): a small working Google Drive kept in
// the local folder named by the system property gdrive.dir (default: <java.io.tmpdir>/gdrive); sign-in connects at once.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public class GooglePlayServicesUtil {
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity).setMessage("Google Play services error " + errorCode).create();
    }
}
