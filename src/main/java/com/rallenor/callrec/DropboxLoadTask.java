/*
 * Runs one Dropbox upload off the UI thread and reports the outcome to a callback. doInBackground
 * calls client.files().upload with the first parameter and keeps any exception in error.
 * onPostExecute then sends onSuccess for a non-null result, onError with the saved exception, or
 * onError(null) when the result is null without an exception.
 */
package com.rallenor.callrec;

import android.content.Context;
import android.os.AsyncTask;

import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.Metadata;

class DropboxLoadTask extends AsyncTask<String, Void, Metadata> {

    private final Context context;
    private final DbxClientV2 client;
    private final DropboxLoadCallback callback;
    /**
     * Written in the background step and read in onPostExecute; AsyncTask makes that write visible
     * on the UI thread.
     */
    private Exception error;

    DropboxLoadTask(Context context, DbxClientV2 client, DropboxLoadCallback callback) {
        this.context = context;
        this.client = client;
        this.callback = callback;
    }

    @Override
    protected void onPostExecute(Metadata o) {
        deliverResult(o);
    }

    protected void deliverResult(Metadata account) {
        super.onPostExecute(account);

        // With a null callback, the outcome is dropped.
        if (this.callback != null) {
            if (this.error != null) {
                this.callback.onError(this.error);
            } else if (account == null) {
                this.callback.onError(null);
            } else {

                this.callback.onSuccess();
            }
        }
    }

    protected Metadata fetchInBackground(String... params) {
        Metadata account = null;

        try {
            // params needs at least one element. An empty call throws here and is reported like
            // any other upload failure.
            account = client.files().upload(params[0]);
        } catch (Exception e) {
            this.error = e;
            e.printStackTrace();
        }

        return account;
    }

    @Override
    protected Metadata doInBackground(String... params) {
        return fetchInBackground(params);
    }

    public interface DropboxLoadCallback {
        void onSuccess();

        void onError(Exception error);
    }
}
