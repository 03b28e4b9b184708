// Stand-in for the Dropbox SDK, whose service can't be reached here (see README): a local-folder Dropbox kept in the
// folder named by the system property dropbox.dir (default: <java.io.tmpdir>/dropbox).
package com.dropbox.core.v2.files;

/** Of a stored file. */
public class Metadata {
    private final String path;

    Metadata(String path) {
        this.path = path;
    }

    @Override
    public String toString() {
        return path;
    }
}
