package com.renralia.vlink.sdk;

import android.os.AsyncTask;

/**
 * Sends one HttpPost off the UI thread and hands its answer back on the UI thread. Parameters:
 * URL, form body and the error code reported when the post fails.
 */
public class AsyncPost extends AsyncTask<String, Void, String> {

    public interface AsyncPostCallback {
        void onPostExecute(String responseString);
    }

    private final AsyncPostCallback callback;

    public AsyncPost(AsyncPostCallback callback) {
        this.callback = callback;
    }

    @Override
    protected String doInBackground(String... params) {
        return HttpPost.getHttpPostResponseData(params[0], params[1], params[2]);
    }

    @Override
    protected void onPostExecute(String responseString) {
        callback.onPostExecute(responseString);
    }
}
