/*
 * Result of a successful conversion as handed to convertSuccess: a result type, page width and
 * height, and the list of output file paths. Width and height default to 0 and the file list to
 * null.
 */
package com.torvodex.coreum.meeting.doc;

import java.util.Vector;

public class DocConvertResponse {
    private int     rsltType;
    private int     width        = 0;
    private int     height       = 0;
    private Vector<String> fileList     = null;

    public int getRsltType() {
        return rsltType;
    }

    public void setRsltType(int rsltType) {
        this.rsltType = rsltType;
    }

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

    public Vector<String> getFileList() {
        return fileList;
    }

    public void setFileList(Vector<String> fileList) {
        this.fileList = fileList;
    }

    @Override
    public String toString() {
        // Calls fileList.toString() directly, so the list must be set before printing; a null list
        // throws NullPointerException here.
        return "{" +
                rsltType +
                "," + width +
                "," + height +
                "," + fileList.toString() +
                "}";
    }
}
