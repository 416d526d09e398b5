/*
 * Java side of one open demo document; every method of the class is native, so its state lives
 * outside Java. Callers read the description and id, move between pages, change zoom, rotation,
 * hotspot and thumbnails, rename, and add, fetch or remove elements on a page chosen by page id.
 * Page images are delivered through OnGetPageImageResult, which has callbacks for progress,
 * success with an image, or failure with a reason and message. Changes are reported to the
 * IDocDemoListener passed to setListener.
 */
package com.torvodex.coreum.meeting.DocumentDemo;

import com.torvodex.coreum.util.YImage;

import java.util.Vector;

public class DocDemoHandler {
    public native void close();

    public final native DocDemoDescribe getDocDescribe();

    public final native DocDemoID getDemoID();

    public native int getCurrentPage();

    public native void setCurrentPage(int page);

    public native void setHotspot(int left, int top, int right);

    public native void scale(int scale);

    public native void rotate(int rotate);

    public native void rename(String name);

    public native void prev();

    public native void next();

    public native void showThumbnail(boolean show);

    public native void getPageImage(int index, OnGetPageImageResult image);

    public native void getCurrentPageImage(OnGetPageImageResult image);

    public native ElementID addLine(int pageID, LineElement element);

    public native void deleteElement(int pageID, ElementID id);

    public native void clearAllElement(int pageID);

    public native Vector<Element> getAllElement(int pageID);

    public native Element getElement(int pageID, ElementID id);

    public native void setListener(IDocDemoListener listener);

    public static interface OnGetPageImageResult {

        public void onProgress(int progress);

        public void onSuccess(YImage image);

        public void onFailure(int reson, String msg);
    }
}
