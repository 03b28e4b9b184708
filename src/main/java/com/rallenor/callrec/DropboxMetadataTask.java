package com.rallenor.callrec;

import android.content.Context;
import android.os.AsyncTask;

class DropboxMetadataTask extends AsyncTask<String, Void, com.dropbox.core.e.b.p> {

    public interface Callback {

        void onSuccess();

        void onError(Exception e);

    }

    private Exception error;
    private final Context context;
    private final com.dropbox.core.e.a_2 dropboxClient;
    private final Callback callback;

    DropboxMetadataTask(Context context, com.dropbox.core.e.a_2 dbClient, Callback callback) {
        this.context = context;
        this.dropboxClient = dbClient;
        this.callback = callback;
    }

    protected void notifyResult(com.dropbox.core.e.b.p r) {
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

    protected com.dropbox.core.e.b.p fetchMetadata(String... files) {

        try {
            return dropboxClient.a().a(
                    files[0], files[1]);
        } catch (Exception e) {
            error = e;
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected com.dropbox.core.e.b.p doInBackground(String... files) {
        return fetchMetadata( files );
    }

    @Override
    protected void onPostExecute(com.dropbox.core.e.b.p r) {
        notifyResult( r );
    }

}
