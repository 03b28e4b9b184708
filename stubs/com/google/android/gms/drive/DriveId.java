// Stand-in for Google Play services, which can't be had here (see README): a small working Google Drive kept in
// the local folder named by the system property gdrive.dir (default: <java.io.tmpdir>/gdrive); sign-in connects at once.
package com.google.android.gms.drive;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/** A file or folder of the stand-in drive, by its path below the drive folder. */
public class DriveId {
    static final Map<String, String> descriptions = new HashMap<String, String>();

    final String path;

    DriveId(String path) {
        this.path = path;
    }

    static File root() {
        return new File(System.getProperty("gdrive.dir", System.getProperty("java.io.tmpdir") + "/gdrive"));
    }

    File file() {
        return new File(root(), path);
    }

    public static DriveId decodeFromString(String encoded) {
        return new DriveId(encoded.substring("DriveId:".length()));
    }

    public String encodeToString() {
        return "DriveId:" + path;
    }

    public DriveFolder asDriveFolder() {
        return new DriveFolder(this);
    }

    @Override
    public String toString() {
        return encodeToString();
    }
}
