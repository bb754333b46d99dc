/*
 * Builds the URLs for YouTube search, thumbnails and video download and fetches each one with the
 * inherited get.
 */
package com.prinevan.gideo.web;

import android.content.Context;

import com.prinevan.gideo.MyApplication;

import java.io.IOException;
import java.net.URLEncoder;

public class YouTubeWebService extends WebService {

    private static final int MAX_RESULTS = 25;

    public YouTubeWebService(Context context) {
        super(context);
    }

    public HttpResponseObject searchVideo(String query) throws IOException {
        // The query is URL-encoded as UTF-8, each search asks for at most 25 results, and the API
        // key comes from MyApplication.
        String url = MyApplication.YOUTUBE_SEARCH_URL + "?part=snippet&type=video&maxResults=" + MAX_RESULTS
                + "&q=" + URLEncoder.encode(query, "UTF-8") + "&key=" + MyApplication.YOUTUBE_API_KEY;
        HttpResponseObject response = get(url);
        // read the list here, off the UI thread
        response.getResponse();
        return response;
    }

    public HttpResponseObject getImage(String url) throws IOException {
        return get(url);
    }

    public HttpResponseObject downloadVideo(String videoId) throws IOException {
        // The encoded id is appended to YOUTUBE_DOWNLOAD_URL with nothing in between, so that
        // constant must end exactly where the id goes.
        return get(MyApplication.YOUTUBE_DOWNLOAD_URL + URLEncoder.encode(videoId, "UTF-8"));
    }
}
