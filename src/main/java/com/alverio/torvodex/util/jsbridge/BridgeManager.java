package com.alverio.torvodex.util.jsbridge;

import android.webkit.WebView;

/**
 * Holds the listener of the screen that shows the bridged pages, and the page waiting for an
 * answer (getJsBridgeApi; null before any call, or after setBridgeCallback(null)).
 */
public class BridgeManager {

    private static final BridgeManager instance = new BridgeManager();

    private JsEventListener listener;
    private JsBridgeApi jsBridgeApi;

    public static BridgeManager getInstance() {
        return instance;
    }

    /** The screen's listener; a later one replaces the former. */
    public void addEventListener(JsEventListener listener) {
        this.listener = listener;
    }

    public JsBridgeApi getJsBridgeApi() {
        return jsBridgeApi;
    }

    public void setBridgeCallback(JsBridgeApi jsBridgeApi) {
        this.jsBridgeApi = jsBridgeApi;
    }

    JsEventListener onPageCall(WebView webView) {
        jsBridgeApi = new JsBridgeApi(webView);
        return listener != null ? listener : new JsEventListener() {
            @Override
            public void getPictureUrl(String type) {
            }

            @Override
            public void contactorSelect(String type) {
            }
        };
    }
}
