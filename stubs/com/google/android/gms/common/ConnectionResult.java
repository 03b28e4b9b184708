// Stand-in for Google Play services, which can't be had here (see README): a small working Google Drive kept in
// the local folder named by the system property gdrive.dir (default: <java.io.tmpdir>/gdrive); sign-in connects at once.
package com.google.android.gms.common;

import android.app.Activity;

public class ConnectionResult {
    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public boolean hasResolution() {
        return false;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void startResolutionForResult(Activity activity, int requestCode) {
    }
}
