/*
 * Streams a YouTube video with the YouTube Android Player API. preProcess initializes the player
 * view with the app's API key and a shared listener, and on success the listener loads whatever
 * videoId holds at that moment. The id arrives through waterfall with EVENT_PASS_OBJ, which stores
 * it and initializes the view again so the listener loads it.
 */
package com.prinevan.gideo.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerFragment;
import com.google.android.youtube.player.YouTubePlayerView;
import com.prinevan.gideo.MyApplication;
import com.prinevan.gideo.R;
import com.prinevan.gideo.interfaces.StandardEventListener;
import com.prinevan.gideo.interfaces.StandardProcessStructure;

public class StreamVideoFragment extends YouTubePlayerFragment
        implements StandardProcessStructure, StandardEventListener{

    private View contextView;

    private YouTubePlayerView youtubeView;
    private String videoId;


    /**
     * One listener serves both initialize calls; it reads videoId only when the callback fires,
     * not when initialization is requested.
     */
    private YouTubePlayer.OnInitializedListener youTubeInitializeListener =
            new YouTubePlayer.OnInitializedListener() {

                @Override
                public void onInitializationSuccess(YouTubePlayer.Provider provider,
                                                    YouTubePlayer player, boolean wasRestored) {

                    Log.d("GIDEO", "On initialized success");

                    /** Start buffering **/
                    player.loadVideo(videoId);
                }

                @Override
                public void onInitializationFailure(YouTubePlayer.Provider provider,
                                                    YouTubeInitializationResult result) {
                    // Failure is only logged; the result is not inspected and nothing is retried.
                    Log.d("GIDEO", "On initialized failed");
                }

            };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        contextView = inflater.inflate(R.layout.fragment_stream_video, container, false);
        preProcess();
        inProcess();
        postProcess();
        return contextView;

    }

    @Override
    public void preProcess() {
        youtubeView = (YouTubePlayerView)contextView.findViewById(R.id.youtube_player_view);

        // Starts player initialization as soon as the view is found, before any video id may have
        // arrived.
        youtubeView.initialize(MyApplication.YOUTUBE_API_KEY, youTubeInitializeListener);
    }

    @Override
    public void inProcess() {

    }

    @Override
    public void postProcess() {

    }

    private void streamVideo() {
        Log.d("GIDEO", "stream video");
        // Initializes the player again so the success callback loads the newly stored id.
        youtubeView.initialize(MyApplication.YOUTUBE_API_KEY, youTubeInitializeListener);
    }

    @Override
    public void waterfall(String eventType, Object... data) {
        // data[0] must be the video id String; events other than EVENT_PASS_OBJ are ignored.
        if(eventType.equals(EVENT_PASS_OBJ)){
            this.videoId = (String) data[0];
            streamVideo();
        }
    }
}
