/*
 * Creates, queries and deletes stored data items by ID through native calls. createData takes a
 * map of keys to path lists, plus parameters and the meeting ID last, and returns the new item's
 * ID. queryData returns an item's contents as a string map.
 */
package com.torvodex.coreum.meeting;

import java.util.HashMap;
import java.util.Vector;

public class WhiteDataManager {
    public static interface OnQueryResult {
        public abstract void onSuccess(String idData, HashMap<String, String> contents);

        public abstract void onFailure(int errCode, String errText);
    }

    public static interface OnCreateResult {
        public abstract void onSuccess(String idData);

        public abstract void onFailure(int errCode, String errText);
    }

    public static native void deleteData(String idData, OnResult result);

    public static native void createData(HashMap<String, Vector<String>> dataPathV, HashMap<String, String> params, OnCreateResult result, String meetingId);

    public static native void queryData(String idData, OnQueryResult result);
}
