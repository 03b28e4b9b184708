// Stand-in for the Dropbox SDK, whose service can't be reached here (see README): a local-folder Dropbox kept in the
// folder named by the system property dropbox.dir (default: <java.io.tmpdir>/dropbox).
package com.dropbox.core;

import com.dropbox.core.http.StandardHttpRequestor;

public class DbxRequestConfig {
    final String clientId;

    DbxRequestConfig(String clientId) {
        this.clientId = clientId;
    }

    public static Builder newBuilder(String clientId) {
        return new Builder(clientId);
    }

    public static class Builder {
        private final String clientId;

        Builder(String clientId) {
            this.clientId = clientId;
        }

        public Builder withHttpRequestor(StandardHttpRequestor requestor) {
            return this;
        }

        public DbxRequestConfig build() {
            return new DbxRequestConfig(clientId);
        }
    }
}
