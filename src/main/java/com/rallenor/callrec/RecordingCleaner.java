package com.rallenor.callrec;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;
import java.io.FilenameFilter;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class RecordingCleaner {

    private Context context;
    private String directoryPath;
    private int mode;
    private ArrayList<Recording> recordings;
    private static String logTag = "CallRecorder";
    CallRecordFile fileManager;
    private static final long cutoffTime = System.currentTimeMillis() - (7 * 24 * 60 * 60 * 1000);

    int [] dayLimits = new int [] {7, 14, 30, 60, 90, 180};
    int [] countLimits = new int [] {10, 50, 100, 200, 500, 1000};
    long [] sizeLimits = new long [] {5 * 1024 * 1024, 10 * 1024 * 1024, 50 * 1024 * 1024, 100 * 1024 * 1024, 200 * 1024 * 1024, 500 * 1024 * 1024};

    boolean memoryLimitEnabled = false;
    private int limitOption = 0;
    // 1 = file count, 2 = total size, 3 = file age
    private int limitType = 1;

    public RecordingCleaner(String directoryPath, Context context, int mode) {
        this.directoryPath = directoryPath;
        this.context = context;
        this.mode = mode;
        this.fileManager = new CallRecordFile(context);
    }

    private void loadLimitPrefs() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this.context);
        memoryLimitEnabled = settings.getBoolean("USE_MEMORY_LIMIT", false);

        limitType = settings.getInt("MEMORY_LIMIT_TYPE", 1);

        if(limitType == 1) {
            limitOption = settings.getInt("FILE_NUMBER_LIMIT_OPTION", 2);
        } else if(limitType == 2) {
            limitOption = settings.getInt("FILE_SIZE_LIMIT_OPTION", 0);
        } else if(limitType == 3) {
            limitOption = settings.getInt("FILE_DATE_LIMIT_OPTION", 0);
        }
    }

    public boolean cleanupOldRecordings() {

        loadLimitPrefs();
        if(!memoryLimitEnabled) {
            return false;
        }

        try {


            recordings = new ArrayList<Recording>();
            int totalSize = 0;
            String lastTimestamp = "";

            File[] files = listRecordingFiles();

            if(files != null) {
                for (File file : files) {

                    Recording recording = fromFile(file);
                    if (recording != null) {
                        totalSize +=  recording.size;
                        lastTimestamp = recording.timestamp;

                        recordings.add(recording);
                    }

                }

                if(limitType == 1) {
                    enforceCountLimit(recordings.size());
                } else if(limitType == 2) {
                    enforceSizeLimit(totalSize, recordings.size());
                } else if(limitType == 3) {
                    enforceDateLimit(lastTimestamp, recordings.size());
                }
            }

        } catch(Exception ex) {
            Log.e(logTag, "ERROR", ex);
        }

        return false;
    }

    private void enforceCountLimit(int count) {

        if (limitOption >= 0 && limitOption <= 5) {
            try {
                int maxCount = countLimits[limitOption];

                if (count > maxCount) {

                    // recordings are sorted newest first, so everything past maxCount is the oldest
                    for (int i = maxCount; i < count; i++) {
                        Recording rec = recordings.get(i);
                        if (rec != null) {
                            fileManager.deleteRecording(rec.file);
                        }
                    }

                    int totalFiles = 0;
                    for (int i = 0; i < maxCount; i++) {
                        Recording rec = recordings.get(i);
                        if (rec != null) {
                            totalFiles +=  rec.size;
                        }
                    }

                }
            } catch (Exception ex) {
                Log.e(logTag, "", ex);
            }
        }
    }


    private void enforceSizeLimit(int totalSize, int count) {

        if(limitOption >= 0 && limitOption <= 5) {

            long bytesSum = 0;

            try {
                long maxFileSize = sizeLimits[limitOption];
                if (totalSize > maxFileSize) {

                    for (int i = 0; i < count; i++) {
                        Recording rec = recordings.get(i);
                        if (rec != null) {
                            if(bytesSum > maxFileSize) {
                                fileManager.deleteRecording(rec.file);
                            } else {
                                bytesSum +=  rec.size;
                            }
                        }
                    }
                }

            } catch(Exception ex) {
                Log.e(logTag, "", ex);
            }
        }

    }

    private void enforceDateLimit(String lastTimestamp, int count) {

        if(limitOption >= 0 && limitOption <= 5) {

            long bytesSum = 0;

            try {
                int maxDays = dayLimits[limitOption];

                for (int i = 0; i < count; i++) {
                    Recording rec = recordings.get(i);
                    if (rec != null) {

                        long days = daysSince(rec.timestamp);
                        if(days > maxDays) {
                            fileManager.deleteRecording(rec.file);
                        } else {
                            bytesSum +=  rec.size;
                        }
                    }
                }

            } catch(Exception ex) {
                Log.e(logTag, "", ex);
            }
        }

    }

    private long daysSince(String dateno) {
       long dt = Long.parseLong(dateno);
        long now = System.currentTimeMillis();
        Date curDate = new Date(now);
        Date dbDate = new Date(dt);
        long daysSince = ((curDate.getTime() / (24*60*60*1000))
                - (dbDate.getTime() /(24*60*60*1000)));

        return daysSince;

    }

    public static Recording fromFile(File file) {

        Recording item = new Recording();
        String fileName = file.getName();
        item.fullPath = file.getAbsolutePath();
        item.file = file;
        item.fileName = fileName;
        item.phoneNumber = fileName;
        item.duration = "0";
        item.syncStatus = 0;
        item.note = "";
        item.timestamp = file.lastModified() + "";
        item.size = (int) file.length();


        if(fileName.startsWith("callrec_")) {
            String[] itemSplit = fileName.split("\\_");
            if(itemSplit.length == 4) {
                String numberPart = itemSplit[3];
                // strip the extension and turn the 'p' back into '+'
                item.phoneNumber = (numberPart.substring(0, numberPart.length()- 4)).replace("p", "+");
            }
        }

        return item;
    }

    public File[] sortNewestFirst(File[] files) {

        Arrays.sort(files, new Comparator<File>() {
            public int compare(File o1, File o2) {
                long first = 0,second = 0;
                try {
                    first=o1.lastModified();
                    second=o2.lastModified();
                } catch(Exception e) {
                    return 0;
                }

                if (first > second)
                    return -1;
                else if(first < second)
                    return 1;
                else
                    return 0;
            }
        });

        return files;
    }


    public File[] listRecordingFiles() {
        File[] files = null;
        try {

            File directory = new File(this.directoryPath);

            files = directory.listFiles(new FilenameFilter() {
                public boolean accept(File dir, String name) {
                    String lower = name.toLowerCase();

                    return (lower.endsWith("mp3") || lower.endsWith("wav"));
                }
            });

            files = sortNewestFirst(files);

        } catch (Exception ex) {
            Log.e(logTag, "ERROR", ex);
        }

        return files;
    }
}
