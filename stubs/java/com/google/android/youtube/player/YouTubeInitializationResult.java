/*
 * Stand-in for the YouTube Android Player API, which no registry serves: the reason an
 * initialisation failed. The YouTubePlayerView stand-in never fails, so it has no values.
 */
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
}
