// Stand-in for Google Play services, which can't be had here (see README): a small working Google Drive kept in
// the local folder named by the system property gdrive.dir (default: <java.io.tmpdir>/gdrive); sign-in connects at once.
package com.google.android.gms.drive.query;

public class Filters {
    public static Filter eq(String field, String value) {
        return new Filter(field, value);
    }
}
