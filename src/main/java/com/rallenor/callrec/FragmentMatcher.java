package com.rallenor.callrec;

import android.support.v4.app.Fragment;

public interface FragmentMatcher {
    boolean matches(Fragment fragment);
}
