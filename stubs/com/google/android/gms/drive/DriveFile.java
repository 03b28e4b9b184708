// Stand-in for Google Play services, which can't be had here (see README): a small working Google Drive kept in
// the local folder named by the system property gdrive.dir (default: <java.io.tmpdir>/gdrive); sign-in connects at once.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

public class DriveFile {
    public static final int MODE_WRITE_ONLY = 536870912;

    private final DriveId id;

    DriveFile(DriveId id) {
        this.id = id;
    }

    public DriveId getDriveId() {
        return id;
    }

    public PendingResult<DriveResource.MetadataResult> getMetadata(GoogleApiClient client) {
        return new PendingResult<DriveResource.MetadataResult>(new DriveResource.MetadataResult(new Metadata(id)));
    }

    public PendingResult<DriveApi.DriveContentsResult> open(GoogleApiClient client, int mode, Object listener) {
        return new PendingResult<DriveApi.DriveContentsResult>(new DriveApi.DriveContentsResult(new DriveContents(id.file())));
    }
}
