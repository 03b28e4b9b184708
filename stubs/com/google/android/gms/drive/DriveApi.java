// Stand-in for Google Play services, which can't be had here (see README): a small working Google Drive kept in
// the local folder named by the system property gdrive.dir (default: <java.io.tmpdir>/gdrive); sign-in connects at once.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class DriveApi {

    public PendingResult<DriveContentsResult> newDriveContents(GoogleApiClient client) {
        return new PendingResult<DriveContentsResult>(new DriveContentsResult(new DriveContents(null)));
    }

    public DriveFolder getRootFolder(GoogleApiClient client) {
        DriveId.root().mkdirs();
        return new DriveFolder(new DriveId(""));
    }

    public PendingResult<Status> requestSync(GoogleApiClient client) {
        return new PendingResult<Status>(Status.SUCCESS);
    }

    public static class DriveContentsResult {
        private final DriveContents contents;

        DriveContentsResult(DriveContents contents) {
            this.contents = contents;
        }

        public Status getStatus() {
            return Status.SUCCESS;
        }

        public DriveContents getDriveContents() {
            return contents;
        }
    }

    public static class MetadataBufferResult {
        private final MetadataBuffer buffer;

        MetadataBufferResult(MetadataBuffer buffer) {
            this.buffer = buffer;
        }

        public Status getStatus() {
            return Status.SUCCESS;
        }

        public MetadataBuffer getMetadataBuffer() {
            return buffer;
        }
    }
}
