// Stand-in for Google Play services, which can't be had here (see README): a small working Google Drive kept in
// the local folder named by the system property gdrive.dir (default: <java.io.tmpdir>/gdrive); sign-in connects at once.
package com.google.android.gms.common.api;

/** PendingResult: the stand-in's results are ready at once. */
public class g<R> {
    private final R result;

    public g(R result) {
        this.result = result;
    }

    /** await */
    public R a() {
        return result;
    }

    /** setResultCallback */
    public void a(j<R> callback) {
        callback.a(result);
    }
}
