/*
 * Runs RecordingCleaner.cleanupOldRecordings on an AsyncTask worker thread, then reports
 * completion on the main thread to the TaskCallback given at construction.
 */
package com.rallenor.callrec;

import android.content.Context;
import android.os.AsyncTask;

public class CallProcessingTask  extends AsyncTask<Void, Void, Void> {
  private TaskCallback m_callback;
  RecordingCleaner m_cleaner;

  @Override
  protected Void doInBackground(Void... params )
    {
    return this.doWork(params);
    }

  @Override
  protected void onPostExecute(Void result)
    {
    this.onTaskFinished(result);
    }

  public CallProcessingTask(Context context, String recPath, TaskCallback callback, int mode) {
    m_callback = callback;
    m_cleaner = new RecordingCleaner(recPath, context, mode);
  }

  protected Void doWork(Void... path) {
    m_cleaner.cleanupOldRecordings();
    return null;
  }

  /**
   * Any exception from the callback is swallowed, and the cleaner reference is released only after
   * the callback has run.
   */
  protected void onTaskFinished(Void data) {
    super.onPostExecute(data);
    try {
      m_callback.onTaskDone(this);
    } catch (Exception ignored) {
    }
    m_cleaner = null;
  }

  public static interface TaskCallback {
    void onTaskDone(CallProcessingTask task);
  }
}
