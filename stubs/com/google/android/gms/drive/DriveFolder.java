// Stand-in for Google Play services, which can't be had here (see README): a small working Google Drive kept in
// the local folder named by the system property gdrive.dir (default: <java.io.tmpdir>/gdrive); sign-in connects at once.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.query.Query;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DriveFolder {
    private final DriveId id;

    DriveFolder(DriveId id) {
        this.id = id;
    }

    public DriveId getDriveId() {
        return id;
    }

    private DriveId child(String title) {
        return new DriveId(id.path + "/" + title);
    }

    public PendingResult<DriveApi.MetadataBufferResult> queryChildren(GoogleApiClient client, Query query) {
        List<Metadata> found = new ArrayList<Metadata>();
        String[] names = id.file().list();
        for (int i = 0; names != null && i < names.length; i++) {
            Metadata metadata = new Metadata(child(names[i]));
            if (query.matches(metadata.getTitle(), metadata.mimeType())) found.add(metadata);
        }
        return new PendingResult<DriveApi.MetadataBufferResult>(new DriveApi.MetadataBufferResult(new MetadataBuffer(found)));
    }

    public PendingResult<DriveFolderResult> createFolder(GoogleApiClient client, MetadataChangeSet changeSet) {
        DriveId folder = child(changeSet.title);
        return new PendingResult<DriveFolderResult>(new DriveFolderResult(
                folder.file().mkdirs() ? Status.SUCCESS : new Status(false, "mkdirs failed"), new DriveFolder(folder)));
    }

    public PendingResult<DriveFileResult> createFile(GoogleApiClient client, MetadataChangeSet changeSet, DriveContents contents) {
        DriveId file = child(changeSet.title);
        Status status = Status.SUCCESS;
        try {
            new File(id.file(), changeSet.title).createNewFile();
            DriveId.descriptions.put(file.path, changeSet.description);
        } catch (IOException e) {
            status = new Status(false, e.toString());
        }
        return new PendingResult<DriveFileResult>(new DriveFileResult(status, new DriveFile(file)));
    }

    public static class DriveFileResult {
        private final Status status;
        private final DriveFile file;

        DriveFileResult(Status status, DriveFile file) {
            this.status = status;
            this.file = file;
        }

        public Status getStatus() {
            return status;
        }

        public DriveFile getDriveFile() {
            return file;
        }
    }

    public static class DriveFolderResult {
        private final Status status;
        private final DriveFolder folder;

        DriveFolderResult(Status status, DriveFolder folder) {
            this.status = status;
            this.folder = folder;
        }

        public Status getStatus() {
            return status;
        }

        public DriveFolder getDriveFolder() {
            return folder;
        }
    }
}
