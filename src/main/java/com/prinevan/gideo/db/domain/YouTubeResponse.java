/*
 * Parses a search-list JSON body into YouTubeVideo objects, one per entry of its "items" array, in
 * the order given.
 */
package com.prinevan.gideo.db.domain;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The YouTube Data API v3 search list
 */
public class YouTubeResponse {

    private List<YouTubeVideo> items = new ArrayList<YouTubeVideo>();

    public YouTubeResponse(String json) {
        try {
            JSONArray array = new JSONObject(json).getJSONArray("items");
            for (int i = 0; i < array.length(); i++) {
                items.add(new YouTubeVideo(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            Log.e("GIDEO", "YouTube response exception: " + e.getMessage());
        }
    }

    public List<YouTubeVideo> getItems() {
        return items;
    }
}
