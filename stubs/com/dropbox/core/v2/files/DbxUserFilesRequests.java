// Stand-in for the Dropbox SDK, whose service can't be reached here (see README): a local-folder Dropbox kept in the
// folder named by the system property dropbox.dir (default: <java.io.tmpdir>/dropbox).
package com.dropbox.core.v2.files;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** The stand-in keeps each file under the path it has on the phone. */
public class DbxUserFilesRequests {
    private final String accessToken;

    public DbxUserFilesRequests(String accessToken) {
        this.accessToken = accessToken;
    }

    private File stored(String path) throws IOException {
        if (accessToken == null || accessToken.length() == 0) throw new IOException("invalid access token");
        return new File(System.getProperty("dropbox.dir", System.getProperty("java.io.tmpdir") + "/dropbox"), path);
    }

    /** Uploads the phone's file at path. */
    public Metadata upload(String path) throws IOException {
        File target = stored(path);
        target.getParentFile().mkdirs();
        InputStream in = new FileInputStream(path);
        OutputStream out = new FileOutputStream(target);
        try {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        } finally {
            in.close();
            out.close();
        }
        return new Metadata(path);
    }

    public Metadata move(String fromPath, String toPath) throws IOException {
        File from = stored(fromPath);
        File to = stored(toPath);
        to.getParentFile().mkdirs();
        if (!from.renameTo(to)) throw new IOException("not found: " + fromPath);
        return new Metadata(toPath);
    }
}
