// Stand-in for Google Play services, which can't be had here (see README): a small working Google Drive kept in
// the local folder named by the system property gdrive.dir (default: <java.io.tmpdir>/gdrive); sign-in connects at once.
package com.google.android.gms.drive;

import java.util.Iterator;
import java.util.List;

/** MetadataBuffer */
public class k implements Iterable<j> {
    private final List<j> items;

    k(List<j> items) {
        this.items = items;
    }

    @Override
    public Iterator<j> iterator() {
        return items.iterator();
    }

    /** getCount */
    public int b() {
        return items.size();
    }

    /** release */
    public void c() {
    }
}
