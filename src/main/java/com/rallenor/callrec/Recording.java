package com.rallenor.callrec;

import java.io.File;

public class Recording {
    String fullPath;
    File file;
    String fileName;
    String phoneNumber;
    String callType;
    String contactName;
    String userId;
    String timestamp;
    String duration;
    String durationString;
    String note;
    int size;
    String format;
    int syncStatus;
    String date;
    String title;
    String subtitle;
    boolean isHeader = false;
    boolean isSeparator = false;
}
