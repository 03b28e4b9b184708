// Stand-in for Google Play services, which can't be had here (see README): a small working Google Drive kept in
// the local folder named by the system property gdrive.dir (default: <java.io.tmpdir>/gdrive); sign-in connects at once.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.g;

/** DriveApi */
public class c {

    /** newDriveContents */
    public g<a_2> a(GoogleApiClient client) {
        return new g<a_2>(new a_2(new d(null)));
    }

    /** getRootFolder */
    public f b(GoogleApiClient client) {
        DriveId.root().mkdirs();
        return new f(new DriveId(""));
    }

    /** requestSync */
    public g<Status> c(GoogleApiClient client) {
        return new g<Status>(Status.SUCCESS);
    }

    /** DriveContentsResult */
    public static class a_2 {
        private final d contents;

        a_2(d contents) {
            this.contents = contents;
        }

        public Status b() {
            return Status.SUCCESS;
        }

        public d c() {
            return contents;
        }
    }

    /** MetadataBufferResult */
    public static class b {
        private final k buffer;

        b(k buffer) {
            this.buffer = buffer;
        }

        public Status b() {
            return Status.SUCCESS;
        }

        public k c() {
            return buffer;
        }
    }
}
