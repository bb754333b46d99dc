/*
 * Runs a YouTube video search off the main thread and hands the raw HTTP response to the listener
 * passed to the constructor. doInBackground first deletes the thumbnail folder in the app's
 * external files area, then calls YouTubeWebService.searchVideo with the stored query.
 * onPostExecute forwards the result through onCompletion. saveVideoThumbnails parses a response
 * into YouTubeVideo items and stores each default thumbnail as a PNG, named by video id, in that
 * same folder through FileUtil.
 */
package com.prinevan.gideo.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.prinevan.gideo.db.domain.YouTubeResponse;
import com.prinevan.gideo.db.domain.YouTubeVideo;
import com.prinevan.gideo.interfaces.SyncTaskListener;
import com.prinevan.gideo.util.Counter;
import com.prinevan.gideo.util.FileUtil;
import com.prinevan.gideo.web.WebService;
import com.prinevan.gideo.web.YouTubeWebService;

import java.util.List;

public class SearchYouTubeVideoTask extends StandardSyncTask<Void, Void, WebService.HttpResponseObject> {

    private static final String EXCEPTION = "Exception (SyncTaskListener): ";
    private Counter counter;
    private YouTubeWebService youTubeWebService;
    /**
     * Kept as a field so doInBackground returns whatever was assigned before an exception; it
     * stays null if the search threw.
     */
    private WebService.HttpResponseObject response;
    private String searchQuery;
    private FileUtil fileUtil;

    public SearchYouTubeVideoTask(Context context, String searchQuery, SyncTaskListener syncTaskListener) {
        super(context, syncTaskListener);
        this.searchQuery = searchQuery;
        youTubeWebService = new YouTubeWebService(context);
        fileUtil = FileUtil.getInstance(context);
    }

    @Override
    protected void onPreExecute() {
        if (dp != null) {
            dp.onPreExecute();
        }
    }

    @Override
    protected WebService.HttpResponseObject doInBackground(Void... params) {
        try {
            removeOldThumbnails();
            response = youTubeWebService.searchVideo(searchQuery);
        }
        catch (Exception e) {
            // A failure in either the clean-up or the search is only logged; onCompletion then
            // receives null when no response was assigned.
            Log.d("GIDEO", EXCEPTION + e.getMessage());
            e.printStackTrace();
        }

        return response;
    }

    /**
     * FileUtil.deleteFile removes the folder's direct children and then the folder itself.
     */
    private void removeOldThumbnails() {
        fileUtil.deleteFile(context.getExternalFilesDir(FileUtil.DIR_VIDEO_THUMBNAILS));
    }

    private void saveVideoThumbnails(WebService.HttpResponseObject response) throws Exception {
        YouTubeResponse youTubeResponse = new YouTubeResponse(response.getResponse());
        List<YouTubeVideo> videoList = youTubeResponse.getItems();
        for (YouTubeVideo video : videoList) {
            WebService.HttpResponseObject resp = youTubeWebService.getImage(video.getThumbnailDefault().getUrl());
            // A thumbnail whose request yields no response, or an unsuccessful one, is skipped
            // without error.
            if (resp != null) {
                if (resp.success()) {
                    Bitmap image = BitmapFactory.decodeStream(resp.getRawResponse());
                    fileUtil.saveImageToSdCard(video.getVideoId(), image);
                }
            }
        }
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        if (dp != null) {
            // Passes the counter's done percentage to the listener; AsyncTask runs this only when
            // publishProgress is called.
            dp.onProgressUpdate(counter.getDonePercentage());
        }
    }

    @Override
    protected void onPostExecute(WebService.HttpResponseObject response) {
        if (dp != null) {
            dp.onCompletion(response);
        }
    }
}
