/*
 * Holds the id, title and default thumbnail URL read from one search item, plus a Bitmap that the
 * caller fills in later once it has fetched that URL.
 */
package com.prinevan.gideo.db.domain;

import android.graphics.Bitmap;

import org.json.JSONObject;

/**
 * A video of a YouTube Data API v3 search list
 */
public class YouTubeVideo {

    private String videoId;
    private String title;
    private Thumbnail thumbnailDefault;
    /**
     * Null until setThumbnail is called; the constructor reads only the URL.
     */
    private Bitmap thumbnail;

    public YouTubeVideo(JSONObject item) {
        JSONObject snippet = item.optJSONObject("snippet");
        // The id sits in the item's "id" object, not in "snippet"; optString gives an empty string
        // when the key is absent.
        videoId = item.optJSONObject("id").optString("videoId");
        title = snippet.optString("title");
        thumbnailDefault = new Thumbnail(snippet.optJSONObject("thumbnails").optJSONObject("default"));
    }

    public String getVideoId() {
        return videoId;
    }

    public String getTitle() {
        return title;
    }

    public Thumbnail getThumbnailDefault() {
        return thumbnailDefault;
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
    }

    public static class Thumbnail {

        private String url;

        public Thumbnail(JSONObject thumbnail) {
            url = thumbnail.optString("url");
        }

        public String getUrl() {
            return url;
        }
    }
}
