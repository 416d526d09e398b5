/*
 * Raw screen frame bytes with bit depth, pixel and row sizes, and its rectangle.
 */
package com.torvodex.coreum.meeting.boxmate;

import android.graphics.Rect;

public class RGBData {
    public int _bitsPixel;
    public Rect _rect;
    public byte[] _buf;
    public int _PixelSize;
    public int _rowSize;
}
