// Stand-in for Google Play services, which can't be had here (see README): a small working Google Drive kept in
// the local folder named by the system property gdrive.dir (default: <java.io.tmpdir>/gdrive); sign-in connects at once.
package com.google.android.gms.drive.query;

/** Filters: a(field, value) is eq. */
public class b {
    final String field;
    final String value;

    private b(String field, String value) {
        this.field = field;
        this.value = value;
    }

    public static b a(String field, String value) {
        return new b(field, value);
    }
}
