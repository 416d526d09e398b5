package com.alverio.torvodex.entity;

import com.torvodex.coreum.meeting.DocumentDemo.LineElement;

import java.util.ArrayList;

/**
 * 白板画线: the strokes drawn on one page of a shared document. setList adds one stroke to the
 * page.
 */
public class PictureLineEntity {
    private int pages;
    private ArrayList<LineElement> list = new ArrayList<>();

    public int getPages() {
        return pages;
    }

    public void setPages(int pages) {
        this.pages = pages;
    }

    public ArrayList<LineElement> getList() {
        return list;
    }

    public void setList(LineElement lineElement) {
        list.add(lineElement);
    }

    /**
     * Removes the stroke at that position of the page's list.
     */
    public void deleteLine(int index) {
        list.remove(index);
    }
}
