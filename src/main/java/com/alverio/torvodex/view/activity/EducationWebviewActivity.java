/*
 * Hosts a WebView that loads one URL picked from the launching Intent and connects the page to
 * native features through two JavaScript bridge objects. Page script calls into TorvodexJS and
 * CloudRoomJS on a WebView thread, so those methods hand UI work to the handler, runOnUiThread or
 * mBaseHandler. A QR scan runs scanQRCode, then the camera permission check, then CaptureActivity,
 * then onActivityResult, then the GET_QRCODEINFO message, and ends with a javascript:onGetQRCode
 * call back into the page. The share card mRichTextMsg, the reload target currentUrl and the
 * full-screen video view xCustomView are shared between the bridges, the web clients and the click
 * handlers. onCreate must read the Intent before building views, and build views before
 * configuring the WebView.
 */
package com.alverio.torvodex.view.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.hugo.android.scanner.CaptureActivity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.protocol.File.util.MD5Util;
import com.alverio.torvodex.protocol.origin.imp.GeneralManager;
import com.alverio.torvodex.receiver.NetStatusNoticeReceiver;
import com.alverio.torvodex.util.CustomProgressDialog;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.ActivityHelper;
import com.alverio.torvodex.util.BroadcastSender;
import com.alverio.torvodex.util.LogUtil;
import com.alverio.torvodex.util.permission.PermissionsChecker;
import com.alverio.torvodex.view.fragment.WebStackManager;
import com.alverio.torvodex.view.view.share.SharePopWindow;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.utils.SocializeUtils;
import com.torvodex.umtv.simplexmpp.protocol.bean.msgBean.RichTextMsg;

/**
 * Relies on members inherited from BaseActivity: mContext, mBaseHandler, logger, ll_title_left,
 * rightBtn, HandleLeftNavBtn and the registerReceivers/unregisterReceivers hooks.
 */
public class EducationWebviewActivity extends BaseActivity implements OnClickListener {
    /**
     * Bridge exposed to page script under the name cloudRoomJs; created in initWebView.
     */
    private CloudRoomJS cloudRoomJS;
    /**
     * 全屏时加入的VIEW
     */
    private FrameLayout videoView;
    /**
     * Bridge exposed as torvodex; the handler reads its handlerType when it answers a scan.
     */
    private TorvodexJS torvodexJS;
    private WebView webView;
    private TextView title;
    private ImageView img_reload_web;

    private TextView common_title_left_btn;
    private TextView common_title_back_texts;
    private TextView common_title_close_texts;
    private String handlerType;

    /**
     * 全屏时视频加载view
     */
    private View xCustomView;
    /**
     * Kept so onHideCustomView can tell the WebView that the full-screen view it supplied has been
     * removed.
     */
    private WebChromeClient.CustomViewCallback xCustomViewCallback;
    /**
     * Chooses which URL initWebView loads; it stays 0 when the extra is absent, and then no branch
     * loads anything unless a share card was passed.
     */
    private int type = 0;
    private String url_adv = "";
    /**
     * Gets the account and phone query appended in initWebView when a user is logged in.
     */
    private String url_service = "";
    private String url_auth = "";
    private String url = "";
    private String url_rich = "";
    /**
     * Share card; when non-null at launch, it makes initWebView load url_rich and makes initView
     * show the share button. The page can replace it later through onGetShareInfo.
     */
    private RichTextMsg mRichTextMsg = null;
    /**
     * Set on every page start and finish, so the retry image reloads the page shown most recently.
     */
    private String currentUrl = "";
    /**
     * Holds 1 only while the onGetQRCode call is being built and is reset to 0 right after.
     */
    private int resultFlag = 0;// 扫码返回内容标记
    private String QRCodeInfo = "";// 二维码扫码结果
    /**
     * Request code that ties the scanner launch to the branch in onActivityResult.
     */
    private final int BARCODE_REQUST = 1;
    private RelativeLayout rl_web_load_fail;
    private NetStatusNoticeReceiver netStatusNoticeReceiver;
    /**
     * Progress dialog shared with SharePopWindow; onActivityResult closes it when the share SDK
     * returns.
     */
    public Dialog mDialog;
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {

        @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_QRCODEINFO:
                    resultFlag = 1;
                    QRCodeInfo = (String) msg.obj;
                    // 转义扫码内容，避免破坏 JS 字符串
                    String safeQRCodeInfo = QRCodeInfo.replace("\\", "\\\\").replace("'", "\\'")
                            .replace("\n", "\\n").replace("\r", "\\r");
                    // Builds javascript:onGetQRCode('<handlerType>','1','<text>'). The backslash
                    // is escaped before the quote, so a scan of a'b becomes a\'b and not a\\'b.
                    // handlerType echoes the value the page passed to scanQRCode, so the page can
                    // match the answer to its request.
                    webView.loadUrl("javascript:onGetQRCode('" + torvodexJS.handlerType + "','" + resultFlag + "','" + safeQRCodeInfo + "')");
                    // Resets the flag so it reads 0 again until the next scan result.
                    resultFlag = 0;
                    break;
                case GET_SHARE_INFO:
                    // The instanceof test alone already rejects null; anything that is not a card
                    // is ignored.
                    if (msg.obj != null && msg.obj instanceof RichTextMsg) {
                        RichTextMsg richTextMsg = (RichTextMsg) msg.obj;
                        CustomProgressDialog dialog = CustomProgressDialog.create(mContext);
                        // Opens the share popup anchored to the activity's root content view, with
                        // a fresh progress dialog.
                        new SharePopWindow(mContext, richTextMsg, dialog).showPopupWindow(mContext.findViewById(android.R.id.content));
                    }
                    break;
                case GET_SHARE_INFO_TYPE:
                    if (msg.obj != null && msg.obj instanceof Bundle) {
                        Bundle bundle = (Bundle) msg.obj;
                        RichTextMsg richTextMsg = (RichTextMsg) bundle.getSerializable("richTextMsg");
                        String shareType = bundle.getString("shareType");
                        // Reuses the existing dialog so that onActivityResult closes the same
                        // instance.
                        if (mDialog == null) {
                            mDialog = CustomProgressDialog.create(mContext);
                        }
                        // Passes the page-requested shareType together with the card and the
                        // shared dialog.
                        new SharePopWindow(mContext, shareType, richTextMsg, mDialog);
                    }
                    break;
                case GET_TITLE:
                    // String concatenation turns the message object into text; both senders post
                    // only non-null titles.
                    title.setText(msg.obj + "");
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Values for the type extra that initWebView compares against.
     */
    public static final int TYPE_SERVICE = 1;
    public static final int TYPE_ADV = 2;
    public static final int TYPE_AUTH = 3;
    public static final int TYPE_COMMON = 4;
    /**
     * Message codes dispatched by the handler.
     */
    public static final int GET_QRCODEINFO = 2325;
    public static final int GET_SHARE_INFO = 2326;
    public static final int GET_SHARE_INFO_TYPE = 2327;
    public static final int GET_TITLE = 2328;
    /**
     * Title bar container, hidden in landscape by onConfigurationChanged.
     */
    RelativeLayout rl_top, rl_webview_back;

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //横竖屏切换
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        setContentView(R.layout.activity_education_webview);
        // Must run before initView, which checks mRichTextMsg to decide on the share button.
        initIntent();
        initView();
        ActivityHelper.setStatusBarColor(this, getResources().getColor(R.color.theme_dark_blue));
        // Must follow initView, because that is where webView is created and attached.
        initWebView();
        // Registers with the application's activity list; onDestroy removes it.
        MainApplication.addActivity(this);
    }

    private void initIntent() {
        // A missing type extra yields 0, which matches none of the TYPE_ constants.
        type = getIntent().getIntExtra("type", 0);
        url_service = getIntent().getStringExtra("url_service");
        // url_adv and url both read the same url extra; which one is used depends on type.
        url_adv = getIntent().getStringExtra("url");
        url_rich = getIntent().getStringExtra("url_rich");
        url_auth = getIntent().getStringExtra("url_auth");
        url = getIntent().getStringExtra("url");
        mRichTextMsg = (RichTextMsg) getIntent().getSerializableExtra("richTextMsg");
    }

    /**
     * 初始化控件
     */
    private void initView() {
        // Both views are inherited fields, filled here from this layout.
        ll_title_left = (LinearLayout) findViewById(R.id.ll_title_left);
        rightBtn = (TextView) findViewById(R.id.common_title_right_btn);

        rl_top = (RelativeLayout) findViewById(R.id.rl_top);//标题栏
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The WebView is built in code with the application context and attached to the
        // webview_education container, filling it in both directions.
        webView = new WebView(getApplicationContext());
        webView.setLayoutParams(layoutParams);
        ((RelativeLayout) findViewById(R.id.webview_education)).addView(webView);
        videoView = (FrameLayout) findViewById(R.id.video);

        title = (TextView) findViewById(R.id.common_title_middle_text);

        common_title_left_btn = (TextView) findViewById(R.id.common_title_left_btn);
        common_title_back_texts = (TextView) findViewById(R.id.common_title_back_texts);
        common_title_close_texts = (TextView) findViewById(R.id.common_title_close_texts);
        // The back arrow goes on the left text button; its click is routed to onClick through
        // ll_title_left.
        showLeftTxtBtn(R.drawable.bg_back_selector);
        // The share button appears at startup only when a card came in the Intent; bridges can add
        // it later.
        if (mRichTextMsg != null) {
            showRightNavBtn(R.drawable.share_umhelp_icon);
        }

        common_title_close_texts.setOnClickListener(this);

        rl_web_load_fail = (RelativeLayout) findViewById(R.id.rl_web_load_fail);
        img_reload_web = (ImageView) findViewById(R.id.img_reload_web);
        img_reload_web.setOnClickListener(this);
    }

    /**
     * webview 设置
     */
    @SuppressLint({"SetJavaScriptEnabled", "NewApi", "JavascriptInterface"})
    private void initWebView() {
        // Only when a user is logged in, the service URL gets the account and phone appended; for
        // example svc becomes svc?account=J&phone=P.
        if (MainApplication.currentPerson != null) {
            String mobile = MainApplication.currentPerson.getMobile();
            String jid = MainApplication.currentPerson.getJid();
            url_service = url_service + "?account=" + jid + "&phone=" + mobile;
        }
        // Shows the loading dialog; onProgressChanged dismisses it when progress reaches 100.
        loadProgressDialog();
        webView.setWebViewClient(new MyWebViewClient());
        webView.setWebChromeClient(new MyWebChromeClient());
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        // 启用支持javascript
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // 开启 Application Caches 功能
        settings.setAppCacheEnabled(true);
        // App cache files go in the app-private app_cache directory.
        String appCachePath = this.getApplicationContext().getDir("app_cache", Context.MODE_PRIVATE).getPath();
        settings.setAppCachePath(appCachePath);
        settings.setAllowContentAccess(true); // 是否可访问Content Provider的资源，默认值 true
        settings.setAllowFileAccess(true);    // 是否可访问本地文件，默认值 true
        // 开启 database storage API 功能
        settings.setDatabaseEnabled(true);
        //支持http和https
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From API 21, lets an https page load some http subresources instead of blocking all
            // of them.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        String userAgent = settings.getUserAgentString();
        // The marker is appended with no separator, so a user agent ending in Safari/537.36
        // becomes Safari/537.36torvodex.
        settings.setUserAgentString(userAgent + "torvodex");
        // Pinch zoom with the built-in controls, plus wide viewport and overview mode, so pages
        // open fitted to the screen width.
        settings.setBuiltInZoomControls(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        cloudRoomJS = new CloudRoomJS();
        // Page script reaches this object as window.cloudRoomJs; only methods annotated with
        // @JavascriptInterface are callable.
        webView.addJavascriptInterface(cloudRoomJS, "cloudRoomJs");

        torvodexJS = new TorvodexJS();
        webView.addJavascriptInterface(torvodexJS, "torvodex");
        // Downloads are not handled in the WebView; MyWebViewDownLoadListener hands the URL to
        // another app.
        webView.setDownloadListener(new MyWebViewDownLoadListener());
        //加载需要显示的网页
        if (mRichTextMsg != null) {
            webView.loadUrl(url_rich);
            return;
        }
        // TYPE_ADV loads only with a non-blank URL; any other type value loads nothing.
        if (type == TYPE_SERVICE) {
            webView.loadUrl(url_service);
        } else if (type == TYPE_AUTH) {
            webView.loadUrl(url_auth);
        } else if (type == TYPE_ADV && !CommonUtils.isBlank(url_adv)) {// 打开推广链接
            webView.loadUrl(url_adv);
        } else if (type == TYPE_COMMON) {
            webView.loadUrl(url);// 打开普通链接
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) {
            // pauseTimers and resumeTimers act on every WebView in the process, so they are paired
            // exactly with onPause and onResume.
            webView.onResume();
            webView.resumeTimers();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
            webView.pauseTimers();
        }
    }

    /**
     * 设置状态栏
     *
     * @param isVisible
     */
    private void setStatusBarVisibility(boolean isVisible) {
        // setFlags with FLAG_FULLSCREEN as the mask sets that bit when hiding the status bar and
        // clears it when showing it, leaving other flags unchanged.
        int flag = isVisible ? 0 : WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setFlags(flag, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Closes any share progress dialog and forwards the result to the share SDK so its
        // callbacks complete, before checking for a scan result.
        SocializeUtils.safeCloseDialog(mDialog);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        // Only a successful result for BARCODE_REQUST counts as a scan; cancellation and other
        // codes stop here.
        if (resultCode == Activity.RESULT_OK && requestCode == BARCODE_REQUST) {
            if (data == null) return;
            String s = data.getStringExtra("content");
            // Removes every occurrence of the literal marker text from the scanned content before
            // it reaches the page.
            s = s.replace("CloudRoom", "");// 修改二维码扫码结果
            Message msg = new Message();
            msg.what = GET_QRCODEINFO;
            msg.obj = s;
            // The reply goes through the handler, which escapes the text and calls the page's
            // onGetQRCode.
            handler.sendMessage(msg);
        }
    }

    /**
     * 以下这部分是处理click返回键 之类的操作
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            // Back walks the WebView history first; the activity closes only when there is no
            // earlier page.
            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            } else {
                // 返回销毁当前页面
                return super.onKeyDown(keyCode, event);
            }

        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // Hidden right away, but destroy is delayed by ViewConfiguration's zoom-controls
            // timeout, which matches the built-in zoom controls enabled in initWebView.
            webView.setVisibility(View.GONE);
            long timeout = ViewConfiguration.getZoomControlsTimeout();
            LogUtil.log("Blue", "timeout=" + timeout);
            webView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    webView.destroy();
                }
            }, timeout);


        }

        // Pairs with the addActivity call in onCreate.
        MainApplication.removeActivity(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_title_close_texts:
                // Closes the page and then refreshes cached person names.
                mContext.finish();
                CommonUtils.refreshPersonNames(mContext);
                break;
            case R.id.img_reload_web:
                // Hides the failure panel and reloads the most recently started or finished URL.
                setLoadFailShow(false);
                webView.loadUrl(currentUrl);
                break;
            case R.id.ll_title_left:
                // Repeated taps inside the double-click window are ignored, so one tap goes back
                // one page.
                if (CommonUtils.isDoubleClick()) return;
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    // With no web history, falls back to the inherited left-button handler and
                    // then refreshes names.
                    HandleLeftNavBtn();
                    CommonUtils.refreshPersonNames(mContext);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void showLeftTxtBtn(int resId) {
        // 页面左上角文本按钮
        ll_title_left.setVisibility(View.VISIBLE);
        common_title_left_btn.setVisibility(View.VISIBLE);
        common_title_left_btn.setText("");
        // setCompoundDrawables draws nothing without bounds, so the bounds are set from the
        // drawable's minimum size; the text is cleared to show only the icon.
        Drawable img_l = this.getResources().getDrawable(resId);
        img_l.setBounds(0, 0, img_l.getMinimumWidth(), img_l.getMinimumHeight());
        common_title_left_btn.setCompoundDrawables(img_l, null, null, null);
        ll_title_left.setOnClickListener(this);
    }

    protected void showRightNavBtn(int resId) {
        // A resId of zero or less hides the button but keeps its space in the layout.
        if (resId <= 0) {
            rightBtn.setVisibility(View.INVISIBLE);
            return;
        }
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setText("");
        Drawable img_l = this.getResources().getDrawable(resId);
        img_l.setBounds(0, 0, img_l.getMinimumWidth(), img_l.getMinimumHeight());
        rightBtn.setCompoundDrawables(img_l, null, null, null);
        // Creates a new dialog on each call, replacing any earlier mDialog.
        mDialog = CustomProgressDialog.create(this);
        rightBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads mRichTextMsg at click time, so the latest card from the page is shared.
                new SharePopWindow(EducationWebviewActivity.this, mRichTextMsg, mDialog).showPopupWindow(findViewById(android.R.id.content));
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            // 812 is the code used by scanQRCode when the camera permission is missing.
            case 812:
                // When granted, opens the scanner exactly as scanQRCode does; an empty result
                // array counts as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent();
                    intent.setClass(this, CaptureActivity.class);
                    startActivityForResult(intent, BARCODE_REQUST);
                    CommonUtils.getStatusBarHeight(mContext);
                } else {
                    showMissingPermissionDialog("缺少相机权限", false);
                }
                break;
            default:
                // Other request codes are passed on to the base class.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape, requested for instance by onShowCustomView, hides the title bar and the
        // status bar; portrait restores both.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            rl_top.setVisibility(View.GONE);
            ActivityHelper.setStatusBarEnabled(this, false);
            setStatusBarVisibility(false);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            rl_top.setVisibility(View.VISIBLE);
            ActivityHelper.setStatusBarEnabled(this, true);
            setStatusBarVisibility(true);
        }
    }

    private void fullscreen(boolean enable) {
        if (enable) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(lp);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            WindowManager.LayoutParams attr = getWindow().getAttributes();
            attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attr);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    /**
     * Bridge available to page script as window.torvodex; its methods run on a WebView thread, not
     * the UI thread.
     */
    class TorvodexJS {
        /**
         * The tag from the last scanQRCode call, echoed back in onGetQRCode.
         */
        public String handlerType;

        /**
         * @param handlerType 标识
         */
        @JavascriptInterface
        public void scanQRCode(String handlerType) {// 扫码消息
            // Stored before the permission check, so it survives the permission round trip through
            // onRequestPermissionsResult.
            this.handlerType = handlerType;
            // Runtime permission is only needed from API 23; on older versions the scanner opens
            // directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                final String[] cameraPermission = {Manifest.permission.CAMERA};
                PermissionsChecker mPermissionsChecker = new PermissionsChecker(mContext);
                if (mPermissionsChecker.lacksPermissions(cameraPermission)) {
                    // Result arrives in onRequestPermissionsResult under 812, which then opens the
                    // scanner.
                    requestPermissions(cameraPermission, 812);
                    return;
                }
            }
            Intent intent = new Intent();
            intent.setClass(EducationWebviewActivity.this, CaptureActivity.class);
            startActivityForResult(intent, BARCODE_REQUST);
            CommonUtils.getStatusBarHeight(mContext);
        }

        /**
         * 获取token,用于网页请求cloudroom接口
         */
        @JavascriptInterface
        public String getToken() {
            // Returns the token kept by GeneralManager, so the page can call its services.
            return GeneralManager.getTOKEN();
        }

        /**
         * 获取当前用户JID
         */
        @JavascriptInterface
        public String getJid() {
            return GeneralManager.getUserJid();
        }

        /**
         * 获取字符串的md5值
         */
        @JavascriptInterface
        public String getMd5Hex(String str) {
            // Hashes the page-supplied string with MD5Util and returns the result text.
            return MD5Util.md5sumStr(str);
        }

        @JavascriptInterface
        public String getMobile() {
            return GeneralManager.getPHONE();
        }

        /**
         * 获取图文消息/网页卡片/
         *
         * @param shareInfo title:标题 abstract:摘要 iconUrl:图片链接 url: 链接地址 from fromUrl
         */
        @JavascriptInterface
        public void onGetShareInfo(String shareInfo) {
            // Empty input and JSON without a title are ignored, leaving the current card as it is.
            if (TextUtils.isEmpty(shareInfo)) return;
            JsonParser jParser = new JsonParser();
            try {
                JsonObject jobj = jParser.parse(shareInfo).getAsJsonObject();
                if (jobj.get("title") == null) return;
                // The field is replaced before the setters run. If a later key is missing, get
                // returns null, getAsString throws an exception that is caught, and the field
                // keeps a partly filled card while the button is not shown.
                mRichTextMsg = new RichTextMsg();
                mRichTextMsg.setTitle(jobj.get("title").getAsString());
                mRichTextMsg.setAbstractText(jobj.get("abstract").getAsString());
                mRichTextMsg.setIconUrl(jobj.get("iconUrl").getAsString());
                mRichTextMsg.setUrl(jobj.get("url").getAsString());
                mRichTextMsg.setFrom(jobj.get("from").getAsString());//实际的json文字来源为from
                mRichTextMsg.setFromUrl(jobj.get("fromUrl").getAsString());
                // showRightNavBtn changes views, so it is moved to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showRightNavBtn(R.drawable.share_umhelp_icon);
                    }
                });
            } catch (JsonParseException | NullPointerException e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public int getTokenType() {
            // Always returns 0.
            return 0;
        }

    }

    /**
     * Bridge available as window.cloudRoomJs. It repeats the getters of TorvodexJS with logging
     * and adds share, network and scene calls; several methods only log their argument.
     */
    class CloudRoomJS {
        /**
         * Fixed scene value that getWebViewScene returns to the page.
         */
        private String pageType = "2";

        /**
         * 获取token类型
         */
        @JavascriptInterface
        public int getTokenType() {
            logger.info("moosurl  getTokenType  ");
            return 0;
        }

        /**
         * 获取token,用于网页请求cloudroom接口
         */
        @JavascriptInterface
        public String getToken() {
            logger.info("moosurl  getToken  ");
            return GeneralManager.getTOKEN();
        }

        /**
         * 获取当前用户JID
         */
        @JavascriptInterface
        public String getJid() {
            logger.info("moosurl  getJid  ");
            return GeneralManager.getUserJid();
        }

        /**
         * 获取字符串的md5值
         */
        @JavascriptInterface
        public String getMd5Hex(String str) {
            logger.info("moosurl  getMd5Hex  ");
            return MD5Util.md5sumStr(str);
        }

        @JavascriptInterface
        public String getMobile() {
            logger.info("moosurl  getMobile  ");
            return GeneralManager.getPHONE();
        }


        /**
         * 获取图文消息/网页卡片/
         *
         * @param shareInfo title:标题 abstract:摘要 iconUrl:图片链接 url: 链接地址 from fromUrl
         */
        @JavascriptInterface
        public void onGetShareInfo(String shareInfo) {
            logger.info("moosurl  onGetShareInfo  ");
            // Same parsing and field update as TorvodexJS.onGetShareInfo, including the partly
            // filled card when a key is missing.
            if (TextUtils.isEmpty(shareInfo)) return;
            JsonParser jParser = new JsonParser();
            try {
                JsonObject jobj = jParser.parse(shareInfo).getAsJsonObject();
                if (jobj.get("title") == null) return;
                mRichTextMsg = new RichTextMsg();
                mRichTextMsg.setTitle(jobj.get("title").getAsString());
                mRichTextMsg.setAbstractText(jobj.get("abstract").getAsString());
                mRichTextMsg.setIconUrl(jobj.get("iconUrl").getAsString());
                mRichTextMsg.setUrl(jobj.get("url").getAsString());
                mRichTextMsg.setFrom(jobj.get("from").getAsString());//实际的json文字来源为from
                mRichTextMsg.setFromUrl(jobj.get("fromUrl").getAsString());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showRightNavBtn(R.drawable.share_umhelp_icon);
                    }
                });
            } catch (JsonParseException | NullPointerException e) {
                e.printStackTrace();
            }
        }

        /**
         * 网页的分享能力
         */
        @JavascriptInterface
        public void sharepage(String shareInfo) {
            logger.info("moosurl sharepage  shareInfo == " + shareInfo);
            // Parsing and the popup happen in sendShareinfo, which posts GET_SHARE_INFO to the
            // handler.
            sendShareinfo(shareInfo);
        }

        /**
         * 通知网页当前网络状态
         */
        @JavascriptInterface
        public void getNetWorkState() {
            logger.info("moosurl  getNetWorkState ");
            // Answers with a networkChange call into the page, the same call that network
            // broadcasts trigger.
            sendNetNoticeToWeb();
        }

        /**
         * 返回页面场景类型
         */
        @JavascriptInterface
        public String getWebViewScene() {
            logger.info("moosurl getWebViewScene pageType == " + pageType);
            return pageType;
        }

        /**
         * 是否全屏（仅记录日志）
         */
        @JavascriptInterface
        public void setFullScreen(String type) {
            logger.info("moosurl setFullScreen   type == " + type);
        }

        /**
         * 导航栏的显示与隐藏（仅记录日志）
         */
        @JavascriptInterface
        public void setNavBarShow(String resp) {
            logger.info("moosurl setNavBarShow resp == " + resp);
        }

        @JavascriptInterface
        public void setPullRefreshEnabled(String refresh) {
            logger.info("moosurl setPullRefreshEnabled refresh == " + refresh);
        }

        /**
         * 控制mainWebView的跳转策略（仅记录日志）
         */
        @JavascriptInterface
        public void setWebviewSkipTactic(String resp) {

            logger.info("webview 跳转策略-> " + resp);
            logger.info("moosurl setWebviewSkipTactic 跳转策略  resp == " + resp);
        }

        /**
         * 图文分享
         */
        @JavascriptInterface
        public void setShareType(String shareInfo) {
            logger.info("moosurl setShareType  shareInfo == " + shareInfo);
            try {
                JsonParser jParser = new JsonParser();
                JsonObject jobj = jParser.parse(shareInfo).getAsJsonObject();
                // An absent type or a type of 0 continues; any other number ignores the request.
                // For example, {"type":1} returns and {"type":0,...} goes on.
                if (jobj.get("type") != null && jobj.get("type").getAsInt() != 0)
                    return;
                RichTextMsg richTextMsg = new RichTextMsg();
                richTextMsg.setTitle(jobj.get("title").getAsString());
                richTextMsg.setAbstractText(jobj.get("abstract").getAsString());
                richTextMsg.setIconUrl(jobj.get("iconUrl").getAsString());
                richTextMsg.setUrl(jobj.get("url").getAsString());
                richTextMsg.setFrom(jobj.get("from").getAsString());
                richTextMsg.setFromUrl(jobj.get("fromUrl").getAsString());
                // shareType is required; if it is missing, the exception is caught and nothing is
                // sent.
                String shareType = jobj.get("shareType").getAsString();
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putSerializable("richTextMsg", richTextMsg);
                // Stored as Serializable but read back with getString in the handler, which works
                // because String is Serializable.
                bundle.putSerializable("shareType", shareType);
                msg.obj = bundle;
                msg.what = GET_SHARE_INFO_TYPE;
                handler.sendMessage(msg);
            } catch (JsonParseException | NullPointerException e) {
                e.printStackTrace();
            }
        }

        /**
         * 拦截URL（仅记录日志）
         */
        @JavascriptInterface
        public void registerFilter(String filterUrls) {
            logger.info("moosurl registerFilter  filterUrls ==" + filterUrls);
        }

    }

    private class MyWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Every progress tick re-sends the current title to the title bar.
            String title = view.getTitle();
            if (title != null) {
                Message msg = new Message();
                msg.what = GET_TITLE;
                msg.obj = title;
                handler.sendMessage(msg);
            }
            // Closes the dialog from initWebView once the page reports full progress.
            if (newProgress == 100) {
                dismissProgressDialog();
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // 网页标题更新时同步到标题栏
            if (title != null) {
                Message msg = new Message();
                msg.what = GET_TITLE;
                msg.obj = title;
                handler.sendMessage(msg);
            }
            super.onReceivedTitle(view, title);
        }

        // 声明WebView为全屏播放模式
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // Forces landscape and hides the page before checking for an existing view; a second
            // request while a view is showing is refused through its callback.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            webView.setVisibility(View.GONE);
            // 如果一个视图已经存在，那么立刻终止
            if (xCustomView != null) {
                callback.onCustomViewHidden();
                return;
            }
            // The video view fills videoView and is remembered, so onHideCustomView can remove it
            // and notify the WebView.
            videoView.addView(view);
            xCustomView = view;
            xCustomViewCallback = callback;
            videoView.setVisibility(View.VISIBLE);
        }

        // 退出全屏播放
        @Override
        public void onHideCustomView() {
            super.onHideCustomView();
            // Nothing to undo unless onShowCustomView stored a view.
            if (xCustomView == null)// 不是全屏播放状态
                return;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            xCustomView.setVisibility(View.GONE);
            videoView.removeView(xCustomView);
            // Cleared before the callback, so the next onShowCustomView is accepted.
            xCustomView = null;
            videoView.setVisibility(View.GONE);
            xCustomViewCallback.onCustomViewHidden();
            webView.setVisibility(View.VISIBLE);
        }
    }

    private class MyWebViewClient extends WebViewClient {

        // 重写shouldOverrideUrlLoading方法，使点击链接后不使用其他的浏览器打开。
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            logger.info("moosurl  shouldOverrideUrlLoading url == " + url);
            // 去别的网站的链接交给系统浏览器打开，外站页面拿不到 cloudRoomJs、torvodex 两个接口
            if (WebStackManager.getInstance().openOtherSite(EducationWebviewActivity.this, url, currentUrl)) {
                return true;
            }
            // Other links load in this same WebView, keeping both bridges available to them.
            view.loadUrl(url);
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            String title = view.getTitle();
            // Records the finished URL for the retry image.
            currentUrl = url;
            logger.info("moosurl  onPageFinished url == " + url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            currentUrl = url;
            logger.info("moosurl  onPageStarted url == " + url);
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            // HTTP error statuses are only logged; the failure panel is not shown.
            super.onReceivedHttpError(view, request, errorResponse);
            logger.info("moosurl  onReceivedHttpError  ");
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, final WebResourceError error) {
            super.onReceivedError(view, request, error);
            // The request-based overload reports errors for any resource, so a failed image or
            // script also shows the panel.
            setLoadFailShow(true);
            logger.info("moosurl  onReceivedError  ");
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Older callback for failed page loads; shows the same failure panel.
            setLoadFailShow(true);

            logger.info("moosurl  onReceivedError  ");
        }
    }

    class MyWebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            Log.i("moosurl", "url=" + url);
            Log.i("moosurl", "userAgent=" + userAgent);
            Log.i("moosurl", "contentDisposition=" + contentDisposition);
            Log.i("moosurl", "mimetype=" + mimetype);
            Log.i("moosurl", "contentLength=" + contentLength);
            // Hands the download URL to whatever app handles ACTION_VIEW for it.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    /**
     * Builds a card from page JSON and posts it for display. The local variable shadows the field,
     * so the activity's card is unchanged; if any key is missing, the exception is caught and
     * nothing is posted.
     */
    public void sendShareinfo(String shareInfo) {
        if (TextUtils.isEmpty(shareInfo)) return;
        JsonParser jParser = new JsonParser();
        try {
            JsonObject jobj = jParser.parse(shareInfo).getAsJsonObject();
            RichTextMsg mRichTextMsg = new RichTextMsg();
            mRichTextMsg.setTitle(jobj.get("title").getAsString());
            mRichTextMsg.setAbstractText(jobj.get("abstract").getAsString());
            mRichTextMsg.setIconUrl(jobj.get("iconUrl").getAsString());
            mRichTextMsg.setUrl(jobj.get("url").getAsString());
            mRichTextMsg.setFrom(jobj.get("from").getAsString());//实际的json文字来源为from
            mRichTextMsg.setFromUrl(jobj.get("fromUrl").getAsString());
            Message msg = new Message();
            msg.obj = mRichTextMsg;
            msg.what = GET_SHARE_INFO;
            handler.sendMessage(msg);
        } catch (JsonParseException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void registerReceivers() {
        super.registerReceivers();

        // The receiver is created once and reused; each network broadcast forwards the state to
        // the page.
        if (netStatusNoticeReceiver == null) {
            netStatusNoticeReceiver = new NetStatusNoticeReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    sendNetNoticeToWeb();
                }
            };
        }
        registerReceiver(netStatusNoticeReceiver, new IntentFilter(BroadcastSender.netStateChangeAction));

    }

    @Override
    protected void unregisterReceivers() {
        super.unregisterReceivers();
        // Nulled after unregistering, so the next registerReceivers creates a fresh receiver.
        if (netStatusNoticeReceiver != null) {
            unregisterReceiver(netStatusNoticeReceiver);
            netStatusNoticeReceiver = null;
        }
    }

    private void sendNetNoticeToWeb() {
        // Called from bridge threads and broadcasts, so loadUrl is posted to mBaseHandler. The
        // page's networkChange receives MainApplication.screenFlag as a quoted string.
        mBaseHandler.post(new Runnable() {
            @Override
            public void run() {
                if (webView != null) {
                    webView.loadUrl("javascript:networkChange('" + MainApplication.screenFlag + "')");
                }
            }
        });
    }

    public void setLoadFailShow(boolean falg) {
        // Posted to mBaseHandler because callers include WebViewClient error callbacks as well as
        // clicks.
        mBaseHandler.post(new Runnable() {
            @Override
            public void run() {
                if (falg) {
                    rl_web_load_fail.setVisibility(View.VISIBLE);
                } else {
                    rl_web_load_fail.setVisibility(View.GONE);
                }
            }
        });
    }

}
