// Stand-in for the Dropbox SDK, whose service can't be reached here (see README): a local-folder Dropbox kept in the
// folder named by the system property dropbox.dir (default: <java.io.tmpdir>/dropbox).
package com.dropbox.core.e;

import com.dropbox.core.e.b.c;
import com.dropbox.core.h;

/** DbxClientV2 */
public class a_2 {
    private final c files;

    public a_2(h config, String accessToken) {
        files = new c(accessToken);
    }

    /** files */
    public c a() {
        return files;
    }
}
