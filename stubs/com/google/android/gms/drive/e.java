// Stand-in for Google Play services, which can't be had here (see README): a small working Google Drive kept in
// the local folder named by the system property gdrive.dir (default: <java.io.tmpdir>/gdrive); sign-in connects at once.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.g;

/** DriveFile */
public class e {
    private final DriveId id;

    e(DriveId id) {
        this.id = id;
    }

    /** getDriveId */
    public DriveId a() {
        return id;
    }

    /** getMetadata */
    public g<h.a_2> a(GoogleApiClient client) {
        return new g<h.a_2>(new h.a_2(new j(id)));
    }

    /** open */
    public g<c.a_2> a(GoogleApiClient client, int mode, Object listener) {
        return new g<c.a_2>(new c.a_2(new d(id.file())));
    }
}
