// Stands in for the native LAME library loader of the uraroji lame wrapper: the encoder here is
// jump3r (pure Java LAME), so there is no native library to load.
package com.uraroji.garage.android.lame;

public class LameLibrary {
    public static void load() {
    }
}
