// Stand-in for Google Play services, which can't be had here (see README): a small working Google Drive kept in
// the local folder named by the system property gdrive.dir (default: <java.io.tmpdir>/gdrive); sign-in connects at once.
package com.google.android.gms.common.api;

public class Status {
    public static final Status SUCCESS = new Status(true, "OK");

    private final boolean success;
    private final String message;

    public Status(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public Status getStatus() {
        return this;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getStatusMessage() {
        return message;
    }
}
