/*
 * Runs the first BaseHttpRequest's execute off the main thread; subclasses receive the body in
 * onPostExecute.
 */
package com.renralia.joshige.tenka.en.task;

import android.os.AsyncTask;

public abstract class BaseHttpRequestTask extends AsyncTask<BaseHttpRequest, Void, String> {
    @Override
    protected String doInBackground(BaseHttpRequest... request) {
        return request[0].execute();
    }
}
