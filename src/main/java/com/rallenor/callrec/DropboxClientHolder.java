/*
 * Keeps one process-wide Dropbox client. init builds a new DbxClientV2 only when none exists or
 * the access token has changed. getClient returns that client and throws IllegalStateException
 * until init has run.
 */
package com.rallenor.callrec;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.http.StandardHttpRequestor;
import com.dropbox.core.v2.DbxClientV2;

public class DropboxClientHolder {

    private static DbxClientV2 client;
    private static String clientToken;

    public static void init(String accessToken) {
        // A repeated call with the same token reuses the client. Once a client exists, accessToken
        // must be non-null, since equals is called on it.
        if (client == null || !accessToken.equals(clientToken)) {
            DbxRequestConfig config = DbxRequestConfig.newBuilder("ID").withHttpRequestor(StandardHttpRequestor.INSTANCE).build();
            client = new DbxClientV2(config, accessToken);
            clientToken = accessToken;
        }
    }

    public static DbxClientV2 getClient() {
        if (client != null) {
            return client;
        }

        throw new IllegalStateException("Client not initialized.");
    }
}
