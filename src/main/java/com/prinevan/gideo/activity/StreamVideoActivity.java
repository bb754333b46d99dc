/*
 * Plays one video through the YouTube player. onCreate reads the video id from the launching
 * intent's EXTRA_STREAM_VIDEO extra, then starts player initialization with the application's API
 * key. On success the listener cues that id, which loads the video without starting playback; on
 * failure the listener only logs.
 */
package com.prinevan.gideo.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.FrameLayout;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.prinevan.gideo.MyApplication;
import com.prinevan.gideo.R;

public class StreamVideoActivity extends YouTubeBaseActivity {

    public static final String EXTRA_STREAM_VIDEO = "extra stream video";

    private YouTubePlayerView youtubeView;
    private String videoId;

    private FrameLayout fragmentContainer;

    private YouTubePlayer.OnInitializedListener youTubeInitializeListener = new YouTubePlayer.OnInitializedListener() {
        @Override
        public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean b) {
            Log.d("GIDEO", "On initialized success");

            // videoId stays null when the launching intent carried no extras.
            youTubePlayer.cueVideo(videoId);
        }

        @Override
        public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {
            Log.d("GIDEO", "On initialized failed");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The window feature must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_stream_video);

        Bundle bundle = getIntent().getExtras();
        if(bundle != null) {
            videoId = bundle.getString(EXTRA_STREAM_VIDEO);
        }

        youtubeView = (YouTubePlayerView) findViewById(R.id.youtube_player_view);
        youtubeView.initialize(MyApplication.YOUTUBE_API_KEY, youTubeInitializeListener);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
