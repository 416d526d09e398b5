package com.alverio.torvodex.util.jsbridge;

/**
 * What a web page asked the app for through the bridge; the screen showing the page answers by
 * BridgeManager.getJsBridgeApi().dispatchEvent.
 */
public interface JsEventListener {

    /** The page wants a picture uploaded; type says which one. */
    void getPictureUrl(String type);

    /** The page wants contacts chosen. */
    void contactorSelect(String type);
}
