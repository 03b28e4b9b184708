package com.rallenor.callrec;

import android.content.Context;
import android.os.AsyncTask;

class DropboxLoadTask extends AsyncTask {

    private final Context context;
    private final com.dropbox.core.e.a_2 client;
    private final DropboxLoadCallback callback;
    private Exception error;

    DropboxLoadTask(Context context, com.dropbox.core.e.a_2 client, DropboxLoadCallback callback) {
        this.context = context;
        this.client = client;
        this.callback = callback;
    }

    @Override
    protected void onPostExecute(Object o) {
        deliverResult((com.dropbox.core.e.b.p) o);
    }

    protected void deliverResult(com.dropbox.core.e.b.p account) {
        super.onPostExecute(account);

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

    protected com.dropbox.core.e.b.p fetchInBackground(String... params) {
        com.dropbox.core.e.b.p account = null;

        try {
            account = client.a().a(params[0]);
        } catch (Exception e) {
            this.error = e;
            e.printStackTrace();
        }

        return account;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return fetchInBackground((String[]) params);
    }

    public interface DropboxLoadCallback {
        void onSuccess();

        void onError(Exception error);
    }
}
