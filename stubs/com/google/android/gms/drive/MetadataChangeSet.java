// Stand-in for Google Play services, which can't be had here (see README): a small working Google Drive kept in
// the local folder named by the system property gdrive.dir (default: <java.io.tmpdir>/gdrive); sign-in connects at once.
package com.google.android.gms.drive;

public class MetadataChangeSet {
    String title;
    String description;

    public static class Builder {
        private final MetadataChangeSet changeSet = new MetadataChangeSet();

        public Builder setDescription(String description) {
            changeSet.description = description;
            return this;
        }

        public Builder setTitle(String title) {
            changeSet.title = title;
            return this;
        }

        public Builder setMimeType(String mimeType) {
            return this;
        }

        public Builder setStarred(boolean starred) {
            return this;
        }

        public MetadataChangeSet build() {
            return changeSet;
        }
    }
}
