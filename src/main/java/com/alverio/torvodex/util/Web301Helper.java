package com.alverio.torvodex.util;

import android.app.Activity;

import com.alverio.torvodex.view.activity.WebPageActivity;
import com.alverio.torvodex.view.fragment.WebViewBuilder;

/**
 * 网页重定向: in the mode where each link of a page opens a new page, tells a server redirect of
 * the page being loaded (it arrives right after the load started) from a link the user followed.
 * The redirect is loaded in place; a followed link opens a new page.
 */
public class Web301Helper {

    /** A url asked for within this many ms of a load start is that load's redirect. */
    private static final long REDIRECT_WINDOW = 1500;

    private final Activity activity;
    private final WebViewBuilder webViewControl;
    private long loadStartedAt;
    private boolean released;

    public Web301Helper(Activity activity, WebViewBuilder webViewControl) {
        this.activity = activity;
        this.webViewControl = webViewControl;
    }

    /** The first page load begins. */
    public void start() {
        loadStartedAt = System.currentTimeMillis();
    }

    public void onPageStart(String url) {
        loadStartedAt = System.currentTimeMillis();
    }

    public void redirect(String url) {
        if (released) {
            return;
        }
        if (System.currentTimeMillis() - loadStartedAt < REDIRECT_WINDOW) {
            webViewControl.loadUrl(url);
        } else {
            WebPageActivity.startActivity(activity, url, -1, true, null);
        }
    }

    /** The page is closed: redirects that still arrive are dropped. */
    public void release() {
        released = true;
    }
}
