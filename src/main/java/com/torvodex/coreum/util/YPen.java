package com.torvodex.coreum.util;

// Holds the pen data: color and pen width for drawing on the view.
public class YPen {
	/**
	 * Defaults are color 0 and width 1; both fields are public and set directly.
	 */
	public int color=0;
	public float width=1;

}
