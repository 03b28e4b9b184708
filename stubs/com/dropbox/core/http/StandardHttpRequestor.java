// Stand-in for the Dropbox SDK, whose service can't be reached here (see README): a local-folder Dropbox kept in the
// folder named by the system property dropbox.dir (default: <java.io.tmpdir>/dropbox).
package com.dropbox.core.http;

/** The stand-in has no network. */
public class StandardHttpRequestor {
    public static final StandardHttpRequestor INSTANCE = new StandardHttpRequestor();
}
