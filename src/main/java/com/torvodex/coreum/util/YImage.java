/*
 * Holds one frame's pixel dimensions, format code and raw bytes as plain mutable fields; each
 * setter stores its value as given, with no check that data matches width and height.
 */
package com.torvodex.coreum.util;

/**
 * An image frame: width, height, format (0 YUV420P, 1 RGB32) and its bytes.
 */
public class YImage {
	public int width;
	public int height;
	public int format;
	public byte[] data;

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setFormat(int format) {
		this.format = format;
	}

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}
}
