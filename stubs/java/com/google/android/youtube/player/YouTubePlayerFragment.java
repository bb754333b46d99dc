/*
 * Stand-in for the YouTube Android Player API, which no registry serves: the fragment that
 * hosts a YouTube player.
 */
package com.google.android.youtube.player;

import android.app.Fragment;

public class YouTubePlayerFragment extends Fragment {
}
