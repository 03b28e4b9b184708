// Stand-in for Google Play services, which can't be had here (see README): a small working Google Drive kept in
// the local folder named by the system property gdrive.dir (default: <java.io.tmpdir>/gdrive); sign-in connects at once.
package com.google.android.gms.drive;

public class Metadata {
    private final DriveId id;

    Metadata(DriveId id) {
        this.id = id;
    }

    public String getDescription() {
        return DriveId.descriptions.get(id.path);
    }

    public DriveId getDriveId() {
        return id;
    }

    public String getTitle() {
        return id.file().getName();
    }

    public boolean isTrashed() {
        return false;
    }

    String mimeType() {
        return id.file().isDirectory() ? "application/vnd.google-apps.folder" : "application/octet-stream";
    }
}
