/*
 * Base data for a drawable page element: id, stacking order, type code, position and pen style.
 */
package com.torvodex.coreum.meeting.DocumentDemo;

import android.graphics.Point;

import com.torvodex.coreum.util.YPen;

public class Element {
    public ElementID idElement;// 元素ID
    public int idOrder = 0;//zordest顺序
    public int type = 0;// 元素的类型
    public Point pos;// 位置
    public YPen pen;// 画笔样式
}
