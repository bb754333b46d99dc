package com.prinevan.gideo.fragment;

/**
 * Playlists are not built yet: the screen says so
 */
public class PlaylistFragment extends ComingsoonFragment {

}
