package com.rallenor.callrec;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Headless fragment that loads a folder's recordings off the UI thread into CallStateHolder:
 * newest first, a separator row for each day, and a header row (the graph) for all calls.
 */
public class LoadFilesTaskFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    public void loadRecordings(final int index, final String folder) {
        final Context context = CallRecorderApp.getInstance();
        new AsyncTask<Void, Void, ArrayList<Recording>>() {
            @Override
            protected ArrayList<Recording> doInBackground(Void... params) {
                return buildRows(context, index, folder);
            }

            @Override
            protected void onPostExecute(ArrayList<Recording> rows) {
                CallStateHolder.setList(index, rows);
                CallStateHolder.setFlag(index, false);
                CallRecorder.firstLoad = false;
                RecordingListFragment fragment = CallRecorder.getInstance() == null ? null
                        : CallRecorder.getInstance().listFragment(index);
                if (fragment != null) {
                    fragment.onDataLoaded();
                    if (index == 0) fragment.refreshItems(); // the new recordings are seen now
                }
            }
        }.execute();
    }

    static ArrayList<Recording> buildRows(Context context, int index, String folder) {
        ArrayList<Recording> rows = new ArrayList<Recording>();
        File[] files = new RecordingCleaner(folder, context, 0).listRecordingFiles();
        if (index == 0 && files != null && files.length > 0) { // no header over an empty folder
            Recording header = new Recording();
            header.isHeader = true;
            rows.add(header);
        }
        String lastDay = null;
        for (int i = 0; files != null && i < files.length; i++) {
            Recording rec = CallRecordManager.getInstance().findRecord(files[i].getAbsolutePath(), files[i]);
            if (rec == null) continue;
            CallRecordManager.getInstance().fillContactInfo(rec);
            boolean named = rec.contactName != null && rec.contactName.length() > 0;
            rec.title = named ? rec.contactName : rec.phoneNumber;
            rec.subtitle = named ? rec.phoneNumber : "";
            if (rec.size == 0) rec.size = (int) files[i].length();
            long time = Long.parseLong(rec.timestamp);
            rec.date = DateUtils.formatDateTime(context, time, DateUtils.FORMAT_SHOW_TIME);
            String day = DateUtils.formatDateTime(context, time, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY);
            if (!day.equals(lastDay)) {
                Recording separator = new Recording();
                separator.isSeparator = true;
                separator.title = day;
                separator.timestamp = rec.timestamp;
                rows.add(separator);
                lastDay = day;
            }
            rows.add(rec);
        }
        return rows;
    }
}
