package com.rallenor.callrec;

import android.view.View;
import android.widget.RelativeLayout;

import java.io.File;

public class RecordingInfo {
    View view;
    RelativeLayout container;
    int index;
    String fileName;
    String folderPath;
    String destFolder;
    String title;
    String subtitle;
    String phone;
    File file;
}
