// Stand-in for Google Play services, which can't be had here (see README): a small working Google Drive kept in
// the local folder named by the system property gdrive.dir (default: <java.io.tmpdir>/gdrive); sign-in connects at once.
package com.google.android.gms.drive;

/** MetadataChangeSet */
public class l {
    String title;
    String description;

    /** MetadataChangeSet.Builder */
    public static class a_2 {
        private final l changeSet = new l();

        /** setDescription */
        public a_2 a(String description) {
            changeSet.description = description;
            return this;
        }

        /** setTitle */
        public a_2 c(String title) {
            changeSet.title = title;
            return this;
        }

        /** setMimeType */
        public a_2 b(String mimeType) {
            return this;
        }

        /** setStarred */
        public a_2 a(boolean starred) {
            return this;
        }

        /** build */
        public l a() {
            return changeSet;
        }
    }
}
