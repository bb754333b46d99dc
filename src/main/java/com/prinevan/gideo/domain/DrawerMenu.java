/*
 * Describes one navigation drawer entry by id, icon resource and title, and maps the id to the
 * screen fragment that the entry opens.
 */
package com.prinevan.gideo.domain;

import android.support.v4.app.Fragment;

import com.prinevan.gideo.fragment.AboutFragment;
import com.prinevan.gideo.fragment.ComingsoonFragment;
import com.prinevan.gideo.fragment.ConversionFragment;
import com.prinevan.gideo.fragment.HistoryFragment;
import com.prinevan.gideo.fragment.PlaylistFragment;
import com.prinevan.gideo.fragment.SearchFragment;

@SuppressWarnings("unused")
public class DrawerMenu {

	/**
	 * These ids are the cases that getFragment switches on, so a new entry needs both a constant
	 * and a case.
	 */
	public static final int ID_SEARCH_YOUTUBE = 0;
	public static final int ID_HISTORY = 1;
	public static final int ID_CONVERTER = 2;
	public static final int ID_PLAYLIST = 3;
	public static final int ID_ABOUT = 4;
	
	private int id;
	private int iconId;
	private String title;
	
	public DrawerMenu() {
		
	}
	
	public DrawerMenu(int id, int iconId, String title) {
		this.id = id;
		this.iconId = iconId;
		this.title = title;
	}
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getIconId() {
		return iconId;
	}
	
	public void setIconId(int iconId) {
		this.iconId = iconId;
	}
	
	public String getTitle() {
		return title;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	/**
	 * Builds a new fragment on every call. An id with no case, such as 7, keeps the coming-soon
	 * fragment created first, while 3 gives a PlaylistFragment.
	 */
	public Fragment getFragment() {
		Fragment f = new ComingsoonFragment();
		switch(id) {
		case ID_SEARCH_YOUTUBE:
			f = new SearchFragment();
			break;
		case ID_HISTORY:
			f = new HistoryFragment();
			break;
		case ID_CONVERTER:
			f = new ConversionFragment();
			break;
		case ID_PLAYLIST:
			f = new PlaylistFragment();
			break;
		case ID_ABOUT:
			f = new AboutFragment();
			break;
		}
		
		return f;
	}
	
}
