/*
 * Base AsyncTask that keeps the caller's Context and SyncTaskListener for subclasses, which read
 * them as context and dp. Both constructors store the same two values. The default doInBackground
 * does nothing and returns null, and subclasses that delegate to super pass that null on as their
 * result.
 */
package com.prinevan.gideo.task;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.prinevan.gideo.interfaces.SyncTaskListener;

public class StandardSyncTask<Params,Progress,Result> extends AsyncTask<Params,Progress,Result> {

    protected Context context;
    protected SyncTaskListener dp;

    public StandardSyncTask(Context context, SyncTaskListener listener) {
        this.context = context;
        this.dp = listener;
    }

    public StandardSyncTask(Activity context, SyncTaskListener listener) {
        this.context = context;
        this.dp = listener;
    }

    public SyncTaskListener getDp() {
        return dp;
    }

    public void setDp(SyncTaskListener listener) {
        this.dp = listener;
    }

    @Override
    protected Result doInBackground(Params... params) {
        return null;
    }
}
