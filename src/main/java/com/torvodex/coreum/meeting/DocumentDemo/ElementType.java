/*
 * Element type codes; line, value 0, is the only kind, used by LineElement.
 */
package com.torvodex.coreum.meeting.DocumentDemo;

public final class ElementType {
    public static final int ELEMENT_LINE = 0;// 线
}
