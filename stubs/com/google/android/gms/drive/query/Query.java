// Stand-in for Google Play services, which can't be had here (see README): a small working Google Drive kept in
// the local folder named by the system property gdrive.dir (default: <java.io.tmpdir>/gdrive); sign-in connects at once.
package com.google.android.gms.drive.query;

import java.util.ArrayList;
import java.util.List;

public class Query {
    private final List<Filter> filters = new ArrayList<Filter>();

    public boolean matches(String title, String mimeType) {
        for (Filter filter : filters) {
            String actual = SearchableField.TITLE.equals(filter.field) ? title : mimeType;
            if (!filter.value.equals(actual)) return false;
        }
        return true;
    }

    public static class Builder {
        private final Query query = new Query();

        public Builder addFilter(Filter filter) {
            query.filters.add(filter);
            return this;
        }

        public Query build() {
            return query;
        }
    }
}
