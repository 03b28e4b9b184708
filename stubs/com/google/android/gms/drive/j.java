// Stand-in for Google Play services, which can't be had here (see README): a small working Google Drive kept in
// the local folder named by the system property gdrive.dir (default: <java.io.tmpdir>/gdrive); sign-in connects at once.
package com.google.android.gms.drive;

/** Metadata */
public class j {
    private final DriveId id;

    j(DriveId id) {
        this.id = id;
    }

    /** getDescription */
    public String a() {
        return DriveId.descriptions.get(id.path);
    }

    /** getDriveId */
    public DriveId b() {
        return id;
    }

    /** getTitle */
    public String c() {
        return id.file().getName();
    }

    /** isTrashed */
    public boolean d() {
        return false;
    }

    String mimeType() {
        return id.file().isDirectory() ? "application/vnd.google-apps.folder" : "application/octet-stream";
    }
}
