package com.rallenor.callrec;

import java.io.File;

public class RecordingFile {
    File file;
    String displayName = null;
    long lengthMillis = 0L;
}
