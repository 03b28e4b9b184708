// Stand-in for Google Play services, which can't be had here (see README): a small working Google Drive kept in
// the local folder named by the system property gdrive.dir (default: <java.io.tmpdir>/gdrive); sign-in connects at once.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.g;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;

/** DriveContents: writes straight into the drive file. */
public class d {
    private final File file;

    d(File file) {
        this.file = file;
    }

    /** getOutputStream */
    public OutputStream b() throws FileNotFoundException {
        return new FileOutputStream(file);
    }

    /** commit */
    public g<Status> a(GoogleApiClient client, l changeSet) {
        return new g<Status>(Status.SUCCESS);
    }
}
