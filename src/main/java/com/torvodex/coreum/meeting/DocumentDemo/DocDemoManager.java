/*
 * Static native entry points for creating, finding, listing, closing and cancelling demo
 * documents, plus the manager listener.
 */
package com.torvodex.coreum.meeting.DocumentDemo;

import java.util.Vector;

public class DocDemoManager {
    /**
     * Overload that passes an empty docName to the native create call.
     */
    public static void createDocDemo(String path, OnCreateDocDemoResult createResult) {
        createDocDemo(path, createResult, "");
    }

    public native static void createDocDemo(String path, OnCreateDocDemoResult createResult, String docName);

    public native static void closeDocDemo(DocDemoHandler doc);

    public native static Vector<DocDemoHandler> getAllDocDemoHandler();

    public native static DocDemoHandler getDocDemoHandler(DocDemoID id);

    public native static void setListener(IDocDemoManagerListener listener);

    public native static void cancelDocDemo();
}
