/*
 * Fetches a URL off the UI thread, saves the body as a video under the given title when the
 * request succeeds, then passes the response to a DuringProcess callback on the UI thread. The id
 * only tags log messages.
 */
package com.prinevan.gideo.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.prinevan.gideo.util.FileUtil;
import com.prinevan.gideo.web.WebService;

import java.io.IOException;

/**
 * Downloads a video and saves it under its title
 */
public class DownloadVideoTask extends AsyncTask<Void, Void, WebService.HttpResponseObject> {

    private Context context;
    private int id;
    private String url;
    private String title;
    private DuringProcess dp;

    public DownloadVideoTask(Context context, int id, String url, String title, DuringProcess duringProcess) {
        this.context = context;
        this.id = id;
        this.url = url;
        this.title = title;
        this.dp = duringProcess;
    }

    @Override
    protected WebService.HttpResponseObject doInBackground(Void... params) {
        WebService.HttpResponseObject response = null;
        // If get throws, response stays null and that null reaches processResponse; a response
        // that is not a success is passed on without anything being saved.
        try {
            response = new WebService(context).get(url);
            if (response.success()) {
                FileUtil.getInstance(context).saveVideo(title, response.getRawResponse());
            }
        }
        catch (IOException e) {
            Log.e("GIDEO", "Download video " + id + " exception: " + e.getMessage());
        }
        return response;
    }

    @Override
    protected void onPostExecute(WebService.HttpResponseObject response) {
        // The callback is optional; without it the result is dropped.
        if (dp != null) {
            dp.processResponse(response);
        }
    }

    public interface DuringProcess {
        void onProgressUpdate(int donePercentage);

        void processResponse(WebService.HttpResponseObject httpResponseObject);
    }
}
