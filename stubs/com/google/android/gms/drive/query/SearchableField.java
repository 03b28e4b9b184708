// Stand-in for Google Play services, which can't be had here (see README): a small working Google Drive kept in
// the local folder named by the system property gdrive.dir (default: <java.io.tmpdir>/gdrive); sign-in connects at once.
package com.google.android.gms.drive.query;

public class SearchableField {
    public static final String TITLE = "title";
    public static final String MIME_TYPE = "mimeType";
}
