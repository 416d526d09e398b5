/*
 * Zoom codes 0 to 5: four fixed sizes and two fit modes, page and width.
 */
package com.torvodex.coreum.meeting.DocumentDemo;

public final class ScaleType {
    public static final int SCALE_50 = 0;
    public static final int SCALE_100 = 1;
    public static final int SCALE_150 = 2;
    public static final int SCALE_200 = 3;
    public static final int SCALE_ADAPT_PAGE = 4;
    public static final int SCALE_ADAPT_WIDTH = 5;
}
