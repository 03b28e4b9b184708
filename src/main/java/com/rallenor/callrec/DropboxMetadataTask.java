/*
 * Moves a Dropbox path to a new path on a background thread and reports the outcome to an optional
 * callback on the main thread. doInBackground hands its arguments to fetchMetadata, which stores
 * any exception in the error field. onPostExecute then goes through notifyResult, which calls
 * onError with that exception, onError(null) when no metadata came back, or onSuccess otherwise.
 */
package com.rallenor.callrec;

import android.content.Context;
import android.os.AsyncTask;

import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.Metadata;

class DropboxMetadataTask extends AsyncTask<String, Void, Metadata> {

    public interface Callback {

        void onSuccess();

        void onError(Exception e);

    }

    private Exception error;
    private final Context context;
    private final DbxClientV2 dropboxClient;
    private final Callback callback;

    DropboxMetadataTask(Context context, DbxClientV2 dbClient, Callback callback) {
        this.context = context;
        this.dropboxClient = dbClient;
        this.callback = callback;
    }

    protected void notifyResult(Metadata r) {
        super.onPostExecute(r);

        if (callback != null) {

            if (error != null) {
                callback.onError( error );
            } else if (r == null) {
                callback.onError( null );
            } else {

                callback.onSuccess();

            }

        }
    }

    protected Metadata fetchMetadata(String... files) {

        try {
            // Expects the source path at index 0 and the destination at index 1. Passing fewer
            // arguments throws inside this try, so the failure is stored and reported like any
            // other.
            return dropboxClient.files().move(
                    files[0], files[1]);
        } catch (Exception e) {
            error = e;
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected Metadata doInBackground(String... files) {
        return fetchMetadata( files );
    }

    @Override
    protected void onPostExecute(Metadata r) {
        notifyResult( r );
    }

}
