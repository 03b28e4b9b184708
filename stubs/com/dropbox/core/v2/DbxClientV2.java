// Stand-in for the Dropbox SDK, whose service can't be reached here (see README): a local-folder Dropbox kept in the
// folder named by the system property dropbox.dir (default: <java.io.tmpdir>/dropbox).
package com.dropbox.core.v2;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.v2.files.DbxUserFilesRequests;

public class DbxClientV2 {
    private final DbxUserFilesRequests files;

    public DbxClientV2(DbxRequestConfig config, String accessToken) {
        files = new DbxUserFilesRequests(accessToken);
    }

    public DbxUserFilesRequests files() {
        return files;
    }
}
