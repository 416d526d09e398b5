package com.alverio.torvodex.util.jsbridge;

import android.webkit.WebView;

import org.json.JSONObject;

/**
 * 网页桥: the object the pages see as "MoosApi" (injected by InjectedChromeClient). Its static
 * methods are what a page calls; each tells BridgeManager's listener and remembers the page, so
 * that the answer goes back to it. An instance is bound to one page and sends an answer as a call
 * of the page's onMoosEvent(event, data).
 */
public class JsBridgeApi {

    public static final String EVENT_CONTACT_SELECTED = "contactorSelect";
    public static final String EVENT_PICTURE_URL = "getPictureUrl";

    private final WebView webView;

    JsBridgeApi(WebView webView) {
        this.webView = webView;
    }

    public static void getPictureUrl(WebView webView, String type) {
        BridgeManager.getInstance().onPageCall(webView).getPictureUrl(type);
    }

    public static void contactorSelect(WebView webView, String type) {
        BridgeManager.getInstance().onPageCall(webView).contactorSelect(type);
    }

    /** Answers the page: calls its onMoosEvent(event, data), on the page's thread. */
    public void dispatchEvent(String event, String data) {
        final String js = "javascript:window.onMoosEvent&&onMoosEvent(" + JSONObject.quote(event) + ","
                + JSONObject.quote(data == null ? "" : data) + ")";
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(js);
            }
        });
    }
}
