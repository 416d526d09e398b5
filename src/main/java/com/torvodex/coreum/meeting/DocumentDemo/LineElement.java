/*
 * Line element: its constructor sets type to ELEMENT_LINE, and trail holds its points.
 */
package com.torvodex.coreum.meeting.DocumentDemo;

import android.graphics.Point;

import java.util.Vector;

public class LineElement extends Element {
    public Vector<Point> trail;

    public LineElement() {
        type = ElementType.ELEMENT_LINE;
    }
}
