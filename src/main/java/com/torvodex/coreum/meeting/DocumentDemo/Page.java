/*
 * One page: resource id, page id, type code, cached image and the elements drawn on it.
 */
package com.torvodex.coreum.meeting.DocumentDemo;

import com.torvodex.coreum.util.YImage;

import java.util.Vector;

public class Page {
    public static final int BACKGROUND_IMAGE = 0;// 背景图
    public String idResource;
    public int idPage = 0;
    public int type = 0;
    public YImage cacheImage;
    public Vector<Element> elements;
}
