/*
 * Sets up and runs one WebView inside a given container. The nested Builder gathers options, and
 * build() passes them to the constructor, sets the flags, then calls create. create finds the
 * views by id, wires pull-to-refresh, configures the WebView in initWebView and registers for
 * network changes. The WebView is given MyWebChromeClient and MyWebViewClient. These do the local
 * work (full-screen video, refresh spinner, failure panel, image unblocking) and forward each
 * callback to the optional chromeClient and mWebViewClient delegates. Callers then drive the page
 * with loadUrl, goBack, resume and pause, and end with destroy, which tears the WebView down and
 * unregisters the network listener.
 */
package com.alverio.torvodex.view.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.pedant.SafeWebViewBridge.InjectedChromeClient;

import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.receiver.NetConnectionReceiver;
import com.torvodex.umtv.simplexmpp.utils.Utils;
import com.alverio.torvodex.util.jsbridge.JsBridgeApi;
import com.alverio.torvodex.view.dialog.ImageShareDialog2;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;

public class WebViewBuilder {
    /**
     * Stored through openMode; isOpenByPage reports whether OPEN_MODE_PAGE was chosen.
     */
    public static final int OPEN_MODE_LOAD = 0;
    public static final int OPEN_MODE_PAGE = 1;
    private static String lastCurrentUrl = "";
    private WebView webView;
    private FrameLayout videoView;
    private ViewGroup container;
    private SwipeRefreshLayout swipeRefreshLayout;
    private String url = "";
    private Context context;
    private boolean isRefresh;
    private boolean isHead;
    private RelativeLayout rl_top;
    private int openMode = OPEN_MODE_LOAD;
    /**
     * Bound to the looper of the thread that constructs the builder; isRefresh posts through it.
     */
    private Handler handler = new Handler();
    private CloudRoomJS roomJS;
    private InjectedChromeClient chromeClient;
    private WebViewClient mWebViewClient;
    private View xCustomView;
    private WebChromeClient.CustomViewCallback xCustomViewCallback;
    private boolean isCanSharePic;//是否允许保存长按图片
    private ImageShareDialog2 imageShareDialog2;//分享图片的dialog
    private LongClickCallBack mOnLongClick;
    private RelativeLayout rl_web_load_fail;
    private ImageView img_reload_web;
    /**
     * URL of the last page that finished loading, set in onPageFinished; the reload button loads
     * it again.
     */
    private String currentUrl = "";

    /**
     * Before create runs, swipeRefreshLayout is null, so the flag is only stored and create
     * applies it. After that, the change is posted to the handler's thread.
     */
    public void isRefresh(boolean refresh) {
        isRefresh = refresh;
        if (swipeRefreshLayout != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setEnabled(refresh);
                }
            });
        }
    }

    public void openMode(int openMode) {
        this.openMode = openMode;
    }

    public void isHead(boolean head) {
        isHead = head;
    }

    public void isSharePic(boolean isSharePic) {
        isCanSharePic = isSharePic;
    }

    /**
     * Needs the container to hold views with these ids. rl_top and swipeRefreshLayout use isHead
     * and isRefresh right away, so those flags must be set before this runs, as build does.
     */
    private void create() {
        webView = (WebView) container.findViewById(R.id.wv_page);
        rl_web_load_fail = (RelativeLayout) container.findViewById(R.id.rl_web_load_fail);
        img_reload_web = (ImageView) container.findViewById(R.id.img_reload_web);
        videoView = (FrameLayout) container.findViewById(R.id.video);
        rl_top = (RelativeLayout) container.findViewById(R.id.rl_top);
        rl_top.setVisibility(isHead ? View.VISIBLE : View.GONE);
        swipeRefreshLayout = (SwipeRefreshLayout) container.findViewById(R.id.moos_refreshLayout);
        swipeRefreshLayout.setEnabled(isRefresh);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                webView.reload();
            }
        });
        // Reports that the page can still scroll up whenever it is scrolled down at all, so a pull
        // starts a refresh only at the top of the page.
        swipeRefreshLayout.setOnChildScrollUpCallback(new SwipeRefreshLayout.OnChildScrollUpCallback() {
            @Override
            public boolean canChildScrollUp(SwipeRefreshLayout parent, @Nullable View child) {
                logger.info("moosurl setOnChildScrollUpCallback  webView.getScrollY()   == " + webView.getScrollY());
                return webView.getScrollY() > 0;
            }
        });
        initWebView(webView);
        // Paired with removeListener in destroy.
        NetConnectionReceiver.addListener(listener);
    }

    /**
     * On each network change, the cache mode is set from the current connection, and the page is
     * told through its networkChange JavaScript function, with MainApplication.screenFlag as the
     * argument.
     */
    NetConnectionReceiver.NetStatusListener listener = new NetConnectionReceiver.NetStatusListener() {
        @Override
        public void onNetStatusChange(int netStatus) {
            checkSetCacheMode();
            sendNetNoticeToWeb();
        }
    };

    private void sendNetNoticeToWeb(){
        // Runs on the Android main thread, where WebView calls belong, and skips the call if
        // webView is null by then.
        AndroidSchedulers.mainThread().createWorker().schedule(new Action0() {
            @Override
            public void call() {
                if (webView != null) {
                    webView.loadUrl("javascript:networkChange('" + MainApplication.screenFlag + "')");
                }
            }
        });
    }

    /**
     * Online, pages load normally; offline, they come from the cache when present. The legacy
     * onReceivedError in MyWebViewClient checks for LOAD_CACHE_ELSE_NETWORK and then skips the
     * failure panel.
     */
    private void checkSetCacheMode() {
        if (webView == null) {
            return;
        }
        AndroidSchedulers.mainThread().createWorker().schedule(new Action0() {
            @Override
            public void call() {
                if (webView != null && context != null) {
                    if (Utils.isNetworkAvailable(context)) {
                        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                    } else {
                        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                    }
                }
            }
        });
    }

    /**
     * Returns the WebView's own current URL, not the url field, which only records what was passed
     * in.
     */
    public String getUrl() {
        return webView.getUrl();
    }

    public WebView getWebView() {
        return webView;
    }

    public boolean canGoBack() {
        return webView.canGoBack();
    }

    public boolean isOpenByPage() {
        return openMode == OPEN_MODE_PAGE;
    }

    public void goBack() {
        webView.goBack();
    }

    /**
     * Records the requested address in url before starting the load.
     */
    public void loadUrl(String url) {
        this.url = url;
        webView.loadUrl(url);
    }

    public void resume() {
        if (webView != null) {
            webView.onResume();
            webView.resumeTimers();
        }
    }

    /**
     * onPause affects this WebView, while pauseTimers pauses JavaScript timers for every WebView
     * in the process; resume undoes both.
     */
    public void pause() {
        if (webView != null) {
            webView.onPause();
            webView.pauseTimers();
        }
    }

    public void destroy() {
        if (webView != null) {
            webView.setVisibility(View.GONE);
            webView.clearHistory();
            webView.clearCache(true);
            //等缩放控件超时之后再进行销毁
            long timeOut = ViewConfiguration.getZoomControlsTimeout();
            // Built-in zoom controls are enabled in initWebView. The WebView is hidden and emptied
            // first, and an IllegalArgumentException from the delayed destroy is only printed.
            AndroidSchedulers.mainThread().createWorker().schedule(new Action0() {
                @Override
                public void call() {
                    if (webView != null) {
                        try {
                            webView.destroy();
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, timeOut, TimeUnit.MILLISECONDS);
        }
        // Closes the image-share dialog if a long press ever opened one.
        if (imageShareDialog2 != null) {
            imageShareDialog2.closeDialog();
        }
        NetConnectionReceiver.removeListener(listener);
    }

    private Logger logger = Logger.getLogger(WebViewBuilder.class);

    /**
     * Called once, from create. Turns on JavaScript, DOM storage, app cache, database and file
     * access. Exposes the optional roomJS object, installs both wrapper clients, and adds the
     * download, long-press and reload handlers.
     */
    private void initWebView(WebView webView) {
        //使得WebView能够处理点击事件
        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);
        //Android8.0
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            webView.getSettings().setSafeBrowsingEnabled(false);
        }
        // 启用支持javascript
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);

        settings.setBlockNetworkImage(true);//页面加载完成前先不加载网络图片
        settings.setDomStorageEnabled(true);
        settings.setAppCacheEnabled(true);
        // The cache lives in a private app_cache directory (mode 0 is Context.MODE_PRIVATE),
        // capped at 60 * 1024 * 1024 = 62,914,560 bytes.
        String appCachePath = context.getApplicationContext().getDir("app_cache", 0).getPath();
        logger.info("appCacheDir == " + appCachePath);
        webView.getSettings().setAppCachePath(appCachePath);
        webView.getSettings().setAppCacheMaxSize(60 * 1024 * 1024);//60M
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setDatabaseEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        String ua = settings.getUserAgentString();
        // The marker is appended with no separator, so a default agent ending in "Safari/537.36"
        // becomes "Safari/537.36torvodex".
        ua = ua + "torvodex";
        settings.setUserAgentString(ua);

        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webView.getSettings().setUseWideViewPort(true); //设置此属性，可任意比例缩放。大视图模式
        webView.getSettings().setLoadWithOverviewMode(true); //和setUseWideViewPort(true)一起解决网页自适应问题

        if (roomJS != null) {
            // Exposes roomJS to page scripts as window.cloudRoomJs; skipped when no object was
            // given.
            webView.addJavascriptInterface(roomJS, "cloudRoomJs");
        }

        // InjectedChromeClient receives the bridge name MoosApi and the JsBridgeApi class. The
        // outer chromeClient only gets forwarded callbacks.
        webView.setWebChromeClient(new MyWebChromeClient("MoosApi", JsBridgeApi.class));

        // A default WebViewClient keeps mWebViewClient non-null after create. MyWebViewClient
        // depends on this when it forwards page callbacks without a null check.
        if (mWebViewClient == null) {
            mWebViewClient = new WebViewClient();
        }
        webView.setWebViewClient(new MyWebViewClient());

        webView.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                // Downloads are handed to whatever app handles ACTION_VIEW for the URL; if none
                // does, the exception is printed and nothing else happens.
                if (context != null) {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Only image hits are handled, and only when sharing was enabled through the
                // builder. The dialog gets the UTF-8 decoded URL, while the callback gets the raw
                // one: "a%20b.png" shows as "a b.png" but is passed on as "a%20b.png".
                if (!isCanSharePic) {
                    return false;
                }
                WebView.HitTestResult result = webView.getHitTestResult();
                int type = result.getType();
                if (type == WebView.HitTestResult.IMAGE_TYPE) {
                    String url = result.getExtra();
                    try {
                        url = URLDecoder.decode(url, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    showImageShareDialog(url);
                    if (mOnLongClick != null) {
                        mOnLongClick.onLongClickCallBack(result.getExtra());
                    }
                }
                // Returning false leaves the long press unconsumed, so the WebView's own handling
                // still runs.
                return false;
            }
        });

        img_reload_web.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the failure panel and loads the last finished URL again.
                setLoadFailShow(false);
                webView.loadUrl(currentUrl);
            }
        });

    }


    /**
     * 展示需要分享的图片的dialog
     *
     * @param url
     */
    private void showImageShareDialog(String url) {
        // The dialog is kept in imageShareDialog2 so destroy can close it.
        if (context != null) {
            imageShareDialog2 = new ImageShareDialog2(context, url);
            imageShareDialog2.show();
        }
    }

    /**
     * Handles full-screen video itself and passes progress, title, alert and prompt callbacks to
     * chromeClient when one was supplied. Alerts and prompts fall back to the default handling
     * only when chromeClient is absent.
     */
    public class MyWebChromeClient extends InjectedChromeClient {

        public MyWebChromeClient(String interfaceName, Class injectedCls) {
            super(interfaceName, injectedCls);
        }

        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            if (chromeClient != null) {
                chromeClient.onProgressChanged(view, newProgress);
            }
        }

        /**
         * context must be an Activity, because it is cast to one for the orientation change. If a
         * custom view is already showing, the new one is declined through its callback at once.
         * Otherwise it goes into videoView, and its view and callback are kept for
         * onHideCustomView.
         */
        @Override
        public void onShowCustomView(final View view, CustomViewCallback callback) {
            //设置横竖屏
            super.onShowCustomView(view, callback);
            logger.info("moosurl MyWebChromeClient  onShowCustomView   设置为横屏 ");
            ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            webView.setVisibility(View.GONE);
            swipeRefreshLayout.setVisibility(View.GONE);
            if (xCustomView != null) {
                callback.onCustomViewHidden();
                return;
            }
            videoView.addView(view);
            xCustomView = view;
            xCustomViewCallback = callback;
            videoView.setVisibility(View.VISIBLE);
            if (chromeClient != null) {
                chromeClient.onShowCustomView(view, callback);
            }
        }


        /**
         * Does nothing when no custom view is held. Otherwise it undoes onShowCustomView: portrait
         * orientation, removes the view, notifies the stored callback, and shows the page and
         * refresh layout again.
         */
        @Override
        public void onHideCustomView() {
            super.onHideCustomView();
            logger.info("moosurl MyWebChromeClient  onHideCustomView   设置为竖屏");
            if (xCustomView == null)
                return;
            ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            xCustomView.setVisibility(View.GONE);
            videoView.removeView(xCustomView);
            xCustomView = null;
            videoView.setVisibility(View.GONE);
            xCustomViewCallback.onCustomViewHidden();
            webView.setVisibility(View.VISIBLE);
            swipeRefreshLayout.setVisibility(View.VISIBLE);
            if (chromeClient != null) {
                chromeClient.onHideCustomView();
            }
        }


        @Override
        public void onReceivedTitle(WebView webView, String s) {
            super.onReceivedTitle(webView, s);
            if (chromeClient != null) {
                chromeClient.onReceivedTitle(webView, s);
            }
        }

        /**
         * The delegate's return value decides whether the alert counts as handled.
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            if (chromeClient != null) {
                return chromeClient.onJsAlert(view, url, message, result);
            } else {
                return super.onJsAlert(view, url, message, result);
            }
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {
            if (chromeClient != null) {
                return chromeClient.onJsPrompt(view, url, message, defaultValue, result);
            } else {
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }
        }
    }


    /**
     * Forwards each page event to mWebViewClient, and adds the handling of the refresh spinner,
     * focus, images and failure panel.
     */
    private class MyWebViewClient extends WebViewClient {

        /**
         * Path for API 24 and up; with no delegate, the default decides.
         */
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            if (mWebViewClient != null) {
                return mWebViewClient.shouldOverrideUrlLoading(view, request);
            } else {
                return super.shouldOverrideUrlLoading(view, request);
            }
        }

        /**
         * Older path: returns false, so the WebView loads the URL itself, unless the delegate
         * reports it handled the URL.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            return mWebViewClient != null && mWebViewClient.shouldOverrideUrlLoading(webView, url);
        }

        @Override
        public void onScaleChanged(WebView view, float oldScale, float newScale) {
            super.onScaleChanged(view, oldScale, newScale);
            //缩放后让webView重新获取焦点
            getWebView().requestFocus();
            getWebView().requestFocusFromTouch();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            mWebViewClient
                    .onPageStarted(view, url, favicon);
        }

        /**
         * Stops the spinner and records the URL for the reload button. Then it unblocks network
         * images, which initWebView held back until now, and forwards the event last.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
            currentUrl = url;
            getWebView().getSettings().setBlockNetworkImage(false);
            mWebViewClient.onPageFinished(view, url);
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            mWebViewClient.onReceivedHttpError(view, request, errorResponse);
        }

        /**
         * Every failing request, sub-resources included, is forwarded, but only a main-frame
         * failure shows the reload panel.
         */
        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
            mWebViewClient.onReceivedError(view, request, error);
            if (!request.isForMainFrame()) return;
            setLoadFailShow(true);
        }

        /**
         * Older callback: after forwarding the error, it returns early in LOAD_CACHE_ELSE_NETWORK
         * mode (set while offline), before stopping the spinner or showing the panel.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            mWebViewClient.onReceivedError(view, errorCode, description, failingUrl);
            if (view.getSettings().getCacheMode() == WebSettings.LOAD_CACHE_ELSE_NETWORK) return;
            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
            setLoadFailShow(true);
        }
    }

    /**
     * 监听网页的长按事件
     *
     * @param onLongClick
     */
    public void setOnLongClick(LongClickCallBack onLongClick) {
        mOnLongClick = onLongClick;
    }

    /**
     * Receives the raw, undecoded image URL from a long press.
     */
    public interface LongClickCallBack {
        void onLongClickCallBack(String url);
    }

    /**
     * 网页加载失败时控制重新加载按钮的显示
     *
     * @param isFail
     */
    public void setLoadFailShow(boolean isFail) {
        // Shows or hides the panel that holds the reload button; the WebView itself is left as it
        // is.
        if (isFail) {
            rl_web_load_fail.setVisibility(View.VISIBLE);
        } else {
            rl_web_load_fail.setVisibility(View.GONE);
        }
    }

    /**
     * Collects options, with defaults of OPEN_MODE_LOAD and every flag false. container is
     * required: the constructor reads its context, and create looks up every view in it.
     */
    public static class Builder {
        private String url;
        private int openMode = OPEN_MODE_LOAD;
        private ViewGroup container;
        private boolean refresh;
        private boolean head;
        private boolean canSharePic;
        private CloudRoomJS roomJS;
        InjectedChromeClient chromeClient;
        private WebViewClient mWebViewClient;

        /**
         * The flags are applied before create because create reads isHead and isRefresh. The url
         * is only stored; loading starts with loadUrl.
         */
        public WebViewBuilder build() {
            WebViewBuilder builder = new WebViewBuilder(container, url, roomJS, chromeClient, mWebViewClient);
            builder.isRefresh(refresh);
            builder.isHead(head);
            builder.isSharePic(canSharePic);
            builder.openMode(openMode);
            builder.create();
            return builder;
        }

        /**
         * Optional; when it is left null, initWebView substitutes a default WebViewClient.
         */
        public Builder webViewClient(WebViewClient webViewClient) {
            mWebViewClient = webViewClient;
            return this;
        }

        public Builder canSharePic(boolean isCanSharePic) {
            canSharePic = isCanSharePic;
            return this;
        }

        public Builder head(boolean head) {
            this.head = head;
            return this;
        }

        public Builder refresh(boolean refresh) {
            this.refresh = refresh;
            return this;
        }

        public Builder container(ViewGroup container) {
            this.container = container;
            return this;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder openMode(int openMode) {
            this.openMode = openMode;
            return this;
        }

        public Builder cloudRoomJS(CloudRoomJS roomJS) {
            this.roomJS = roomJS;
            return this;
        }

        /**
         * Optional; MyWebChromeClient forwards to it when set.
         */
        public Builder webChromeClient(InjectedChromeClient webBrowserImpl) {
            chromeClient = webBrowserImpl;
            return this;
        }
    }

    /**
     * Only stores its arguments and takes the context from the container; views are looked up
     * later, in create.
     */
    public WebViewBuilder(ViewGroup container, String url, CloudRoomJS roomJS, InjectedChromeClient chromeClient, WebViewClient mWebViewClient) {
        this.container = container;
        this.context = container.getContext();
        this.url = url;
        this.roomJS = roomJS;
        this.chromeClient = chromeClient;
        this.mWebViewClient = mWebViewClient;
    }

}
