// Stand-in for Google Play services, which can't be had here (see README): a small working Google Drive kept in
// the local folder named by the system property gdrive.dir (default: <java.io.tmpdir>/gdrive); sign-in connects at once.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.g;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** DriveFolder */
public class f {
    private final DriveId id;

    f(DriveId id) {
        this.id = id;
    }

    /** getDriveId */
    public DriveId a() {
        return id;
    }

    private DriveId child(String title) {
        return new DriveId(id.path + "/" + title);
    }

    /** queryChildren */
    public g<c.b> a(GoogleApiClient client, com.google.android.gms.drive.query.c query) {
        List<j> found = new ArrayList<j>();
        String[] names = id.file().list();
        for (int i = 0; names != null && i < names.length; i++) {
            j metadata = new j(child(names[i]));
            if (query.matches(metadata.c(), metadata.mimeType())) found.add(metadata);
        }
        return new g<c.b>(new c.b(new k(found)));
    }

    /** createFolder */
    public g<b> a(GoogleApiClient client, l changeSet) {
        DriveId folder = child(changeSet.title);
        return new g<b>(new b(folder.file().mkdirs() ? Status.SUCCESS : new Status(false, "mkdirs failed"), new f(folder)));
    }

    /** createFile */
    public g<a_2> a(GoogleApiClient client, l changeSet, d contents) {
        DriveId file = child(changeSet.title);
        Status status = Status.SUCCESS;
        try {
            new File(id.file(), changeSet.title).createNewFile();
            DriveId.descriptions.put(file.path, changeSet.description);
        } catch (IOException e) {
            status = new Status(false, e.toString());
        }
        return new g<a_2>(new a_2(status, new e(file)));
    }

    /** DriveFileResult */
    public static class a_2 {
        private final Status status;
        private final e file;

        a_2(Status status, e file) {
            this.status = status;
            this.file = file;
        }

        public Status b() {
            return status;
        }

        public e a() {
            return file;
        }
    }

    /** DriveFolderResult */
    public static class b {
        private final Status status;
        private final f folder;

        b(Status status, f folder) {
            this.status = status;
            this.folder = folder;
        }

        public Status b() {
            return status;
        }

        public f a() {
            return folder;
        }
    }
}
