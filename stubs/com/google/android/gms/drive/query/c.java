// Stand-in for Google Play services, which can't be had here (see README): a small working Google Drive kept in
// the local folder named by the system property gdrive.dir (default: <java.io.tmpdir>/gdrive); sign-in connects at once.
package com.google.android.gms.drive.query;

import java.util.ArrayList;
import java.util.List;

/** Query */
public class c {
    private final List<b> filters = new ArrayList<b>();

    public boolean matches(String title, String mimeType) {
        for (b filter : filters) {
            String actual = d.a.equals(filter.field) ? title : mimeType;
            if (!filter.value.equals(actual)) return false;
        }
        return true;
    }

    /** Query.Builder */
    public static class a_2 {
        private final c query = new c();

        /** addFilter */
        public a_2 a(b filter) {
            query.filters.add(filter);
            return this;
        }

        /** build */
        public c a() {
            return query;
        }
    }
}
