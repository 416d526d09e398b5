package com.torvodex.coreum.util;

/**
 * A picture size in pixels.
 */
public class YSize {
	public int width;
	public int height;

	public YSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
