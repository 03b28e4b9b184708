// Stand-in for the Dropbox SDK, whose service can't be reached here (see README): a local-folder Dropbox kept in the
// folder named by the system property dropbox.dir (default: <java.io.tmpdir>/dropbox).
package com.dropbox.core;

/** DbxRequestConfig */
public class h {
    final String clientId;

    h(String clientId) {
        this.clientId = clientId;
    }

    /** newBuilder */
    public static a_2 a(String clientId) {
        return new a_2(clientId);
    }

    public static class a_2 {
        private final String clientId;

        a_2(String clientId) {
            this.clientId = clientId;
        }

        /** withHttpRequestor */
        public a_2 a(com.dropbox.core.a.b requestor) {
            return this;
        }

        /** build */
        public h a() {
            return new h(clientId);
        }
    }
}
