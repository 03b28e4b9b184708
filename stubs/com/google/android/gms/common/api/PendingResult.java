// Stand-in for Google Play services, which can't be had here (see README): a small working Google Drive kept in
// the local folder named by the system property gdrive.dir (default: <java.io.tmpdir>/gdrive); sign-in connects at once.
package com.google.android.gms.common.api;

/** The stand-in's results are ready at once. */
public class PendingResult<R> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public R await() {
        return result;
    }

    public void setResultCallback(ResultCallback<R> callback) {
        callback.onResult(result);
    }
}
