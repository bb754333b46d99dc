/*
 * Pairs a File with an integer scroll position, which stays at 0 when a constructor without a
 * position is used.
 */
package com.prinevan.gideo.domain;

import java.io.File;

public class GideoFile {

	private File file;
	private int scrollPosition = 0;
	
	public GideoFile() {
		
	}
	
	public GideoFile(File file) {
		this.file = file;
	}
	
	public GideoFile(File file, int scrollPosition) {
		this.file = file;
		this.scrollPosition = scrollPosition;
	}
	
	public File getFile() {
		return file;
	}
	
	public void setFile(File file) {
		this.file = file;
	}
	
	public int getScrollPosition() {
		return scrollPosition;
	}
	
	public void setScrollPosition(int scrollPosition) {
		this.scrollPosition = scrollPosition;
	}
	
}
