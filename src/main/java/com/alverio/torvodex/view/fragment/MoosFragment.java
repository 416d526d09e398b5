/*
 * Hosts a home web page in a web view and connects that page's script calls to native screens,
 * sharing, photos and contacts. onViewCreated finds the container and calls getMoosHome, which
 * loads the home URL cached in preferences at once and rebuilds the web view if the server later
 * reports a different URL. Link clicks are routed by a substring filter list that the page itself
 * registers: matching links stay in this view and the rest open WebPageActivity. The static
 * currentUrl, lastCurrentUrl and webviewControl are shared with the static isViewCanBack and
 * viewGoBack, which work back navigation from outside the fragment. Photo requests go camera or
 * gallery, then crop, then upload, and end in a bridge event that carries the uploaded URL.
 */
package com.alverio.torvodex.view.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.protocol.File.FileManager;
import com.alverio.torvodex.protocol.imp.InteractService;
import com.alverio.torvodex.protocol.origin.imp.GeneralManager;
import com.alverio.torvodex.util.CustomProgressDialog;
import com.alverio.torvodex.util.ContactJsonBuilder;
import com.alverio.torvodex.util.PrefsUtil;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.ActivityHelper;
import com.alverio.torvodex.util.jsbridge.JsBridgeApi;
import com.alverio.torvodex.util.jsbridge.BridgeManager;
import com.alverio.torvodex.util.jsbridge.JsEventListener;
import com.alverio.torvodex.util.permission.PermissionsChecker;
import com.alverio.torvodex.util.DialogUtil;
import com.alverio.torvodex.util.FileUploader;
import com.alverio.torvodex.view.activity.IndexActivity;
import com.alverio.torvodex.view.activity.SelectContactActivity;
import com.alverio.torvodex.view.activity.SelectImageActivity;
import com.alverio.torvodex.view.activity.WebPageActivity;
import com.alverio.torvodex.view.activity.workline.WorklineEditOrSendActivity;
import com.alverio.torvodex.view.view.share.SharePopWindow;
import com.umeng.socialize.utils.ContextUtil;
import com.umeng.socialize.utils.SocializeUtils;
import com.torvodex.common.httpmodule.HttpModuleManager;
import com.torvodex.umtv.simplexmpp.protocol.bean.msgBean.RichTextMsg;
import com.torvodex.umtv.simplexmpp.protocol.bean.msgBean.TextPicAtMsg;
import com.torvodex.umtv.simplexmpp.protocol.sysconfig.packet.SystemConfigPacket;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.apache.log4j.Logger;

/**
 * 主菜单 页面
 */

public class MoosFragment extends BaseFragment {

    /**
     * Set on every page start and finish, and compared with lastCurrentUrl to decide whether a
     * back step may be granted.
     */
    private static String currentUrl = "";  // 当前url
    /**
     * Holds the URL that was current when a back step was last granted; it stays empty while no
     * back step is pending. onPageStarted clears it when that same URL starts loading again.
     */
    private static String lastCurrentUrl = "";  // 用于记录 返回时 当前url 和上一次 当前Url 一直时
    /**
     * Static so the static back methods can reach it; each initWebView replaces it with a newly
     * built instance.
     */
    private static WebViewBuilder webviewControl;

    private static Logger logger = Logger.getLogger(MoosFragment.class);

    private ViewGroup container;

    /**
     * Handler message codes that the share callbacks send and handleBaseMessage dispatches.
     */
    public static final int GET_SHARE_INFO = 2328;
    public static final int GET_SHARE_INFO_TYPE = 2329;  // 配置分享类型
    private static Handler handler;

    /**
     * Only answers the question; the caller navigates. Trace: page A starts, so currentUrl=A and
     * lastCurrentUrl is empty. The first call finds canGoBack true, records A and returns true. A
     * second call made before another page starts sees A==A and returns false.
     */
    public static boolean isViewCanBack() {

        // Both fields start empty, so this also returns false before any page has started.
        if (TextUtils.equals(currentUrl, lastCurrentUrl)) {
            return false;
        }

        if (webviewControl != null && webviewControl.canGoBack()) {

            // Records the page we leave from; onPageStarted compares the next started URL against
            // this value.
            lastCurrentUrl = currentUrl;
            return true;
        } else {

            return false;
        }

    }

    /**
     * 网页的基础
     */
    public static String HOME_URL = HttpModuleManager.getInstance().getConfig().getBaseUrl() + "/Moos/static/mobile/index.html/home";
    /**
     * 过滤好的url
     */
    private List<String> filterUrls;

    private CloudRoomJS cloudRoomJS;

    /**
     * Progress dialog handed to SharePopWindow; the share branches create it, and onResume closes
     * it if it is still open.
     */
    private Dialog mDialog;

    /**
     * Output Uri given to the camera; onActivityResult crops from it on IMG_FROM_CAMERA, and
     * ignores the result while this is null.
     */
    private Uri cameraImg;
    private String photoPath;
    private String PHOTO_PATH = "phot_Path";

    // 获取 moos  网页 首页url 地址
    public void getMoosHome() {

        // The cached system config is read first, so the web view can load without waiting for the
        // server.
        HashMap sysConfig = (HashMap) PrefsUtil.getObject(MainApplication.appContext, "system_config", "star_prefsname");

        String moosHomeUrl = (String) sysConfig.get("mobilemooshome");

        logger.info("moosurl 开始  getMoosHome== " + moosHomeUrl + ")(HOME_URL ==" + HOME_URL);

        // A blank cached value keeps the built-in HOME_URL.
        if (!CommonUtils.isBlank(moosHomeUrl)) {

            HOME_URL = moosHomeUrl;
        }

        // Builds and loads the web view straight away with whatever HOME_URL now holds.
        initCreateWebView();

        // The server is asked for the same key. Example: cache gave X and the server returns Y, so
        // HOME_URL becomes Y and the view is rebuilt; if the server returns X, nothing changes.
        InteractService.getMoosHome(GeneralManager.getUserJid(), GeneralManager.getServiceSystemConfig(), new InteractService.OnInteractListener() {
            @Override
            public void onResult(boolean success, Object obj) {

                String moos_service = "";

                if (success && obj != null) {

                    if (obj instanceof SystemConfigPacket) {

                        SystemConfigPacket pack = (SystemConfigPacket) obj;
                        HashMap<String, String> map = pack.getConfigValues();

                        if (map != null) {
                            moos_service = map.get("mobilemooshome");

                            logger.info("moosurl 得到配置的moosHome首页  == " + moos_service);
                        }

                    }

                }

                // Failure, a non-SystemConfigPacket result or a missing map all leave moos_service
                // blank, and the page already shown stays.
                if (CommonUtils.isBlank(moos_service)) return;

                if (!TextUtils.equals(HOME_URL, moos_service)) {

                    logger.info("moosurl 首页  HOME_URL== " + HOME_URL + ")(moos_service == " + moos_service);

                    HOME_URL = moos_service;
                    // The rebuild is posted to mBaseHandler rather than run inside the service
                    // callback.
                    mBaseHandler.post(new Runnable() {
                        @Override
                        public void run() {

                            initCreateWebView();
                        }
                    });

                }

            }
        }, mContext, "mobilemooshome");

    }

    /**
     * Unlike isViewCanBack and canGoBacks, this leaves lastCurrentUrl untouched.
     */
    public static void viewGoBack() {

        if (webviewControl != null) {
            webviewControl.goBack();
        }

    }

    /**
     * Crop output location written by getCropImageIntent and read when the crop result arrives
     * with code 10004.
     */
    private String image_file_location;

    /**
     * 保存图片
     */
    public void savePictureToFile(String url) {

        // The directory is created before download; the file name is the current time in
        // milliseconds plus "qrcode.png", so successive saves get different names.
        File documentFile = new File(CommonUtils.getStarDir("/images/"));

        documentFile.mkdirs();

        File file = new File((CommonUtils.getStarDir("/images/") + Calendar.getInstance().getTimeInMillis() + "qrcode.png"));

        FileUploader.download(url, file.getAbsolutePath(), 1, new FileUploader.DownloadCallback() {
            @Override
            public void onResult(boolean success, String url, int type) {

                // Only success scans the file into the media store and shows a toast; a failed
                // download is silent. The scan uses the path the callback reports.
                if (success) {

                    logger.info(url + "保存图片成功");

                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    intent.setData(Uri.fromFile(new File(url)));
                    MoosFragment.this.getActivity().sendBroadcast(intent);

                    mToast.show("保存图片成功");
                }
            }
        });

    }

    /**
     * True once a full-screen type has actually been sent to IndexActivity; while it is false,
     * onHiddenChanged replays mCurrentFullScreenType.
     */
    private boolean isConsumeFullScreenEvent = false;

    /**
     * 设置是否 全屏
     */
    public void sendFullScreen(String type) {

        logger.info("moosurl   setFullScreen  type == " + type);

        /**
         * 增加 模块 事件消耗 事件 防止 事件消耗错误
         */
        if (isHidden()) {

            // While hidden, the type is only stored and marked unconsumed, so it is sent when
            // onHiddenChanged runs after the fragment is shown.
            mCurrentFullScreenType = type;

            isConsumeFullScreenEvent = false;

            return;
        }

        if (CommonUtils.isBlank(type)) return;

        // Example: "1" parses to deal 1. "abc" throws and returns before anything is stored, so
        // the earlier stored type is kept.
        int deal = 1;

        try {
            deal = Integer.parseInt(type);
        } catch (Exception e) {

            logger.info("moosurl Exception  setFullScreen  type == " + type);

            return;
        }

        // Without IndexActivity or its handler nothing is sent, and the stored type and flag stay
        // as they were.
        if (!MainApplication.hasIndexActivity()) return;

        if (IndexActivity.handler == null) return;

        // Sent to IndexActivity as ACTION_SET_FULLSCREEN with the parsed type in arg1; the type is stored
        // and marked consumed only after it has been sent.
        Message message = new Message();
        message.arg1 = deal;
        message.what = IndexActivity.ACTION_SET_FULLSCREEN;
        IndexActivity.handler.sendMessage(message);

        mCurrentFullScreenType = type;
        isConsumeFullScreenEvent = true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        logger.info("moosurl onCreateView()");

        // Only inflates the layout; the container inside it is looked up in onViewCreated.
        return inflater.inflate(R.layout.layout_web_page, container, false);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        logger.info("moosurl onViewCreated()");
        super.onViewCreated(view, savedInstanceState);

        // Must be set before getMoosHome, because initWebView passes container to the web view
        // builder.
        container = (ViewGroup) view.findViewById(R.id.container);

        getMoosHome();
    }

    /**
     * Runs on the first build and again after the server reports a new home URL; each call builds
     * a new web view through initView and loads HOME_URL.
     */
    private void initCreateWebView() {

        // Rebuilt from the saved list on each web view rebuild and then extended with HOME_URL so
        // the home page loads in place; copied, since the list registerFilter saved takes no add.
        filterUrls = new ArrayList<>(getFilterUrls());

        /**
         * 设置 moos 首页  不用过滤
         */
        filterUrls.add(HOME_URL);

        initView();
    }

    /**
     * Receives the messages that the share callbacks in MyICloudRoomJS post to mBaseHandler, so
     * the share windows are built in the handler's callback.
     */
    @Override
    protected void handleBaseMessage(Message msg) {

        super.handleBaseMessage(msg);
        switch (msg.what) {

            // This branch reuses an existing dialog and passes the share type read from the bundle
            // to SharePopWindow.
            case GET_SHARE_INFO_TYPE: {

                if (msg.obj != null && msg.obj instanceof Bundle) {

                    Bundle bundle = (Bundle) msg.obj;

                    RichTextMsg shareInfo = (RichTextMsg) bundle.getSerializable("richTextMsg");

                    String shareType = bundle.getString("shareType");

                    if (mDialog == null) {
                        mDialog = CustomProgressDialog.create(mContext);
                    }

                    new SharePopWindow(mContext, shareType, shareInfo, mDialog);

                }


            }
            break;

            // This branch creates a fresh dialog each time and shows the window anchored to the
            // activity's content view.
            case GET_SHARE_INFO: {

                if (msg.obj != null && msg.obj instanceof RichTextMsg) {

                    RichTextMsg shareInfo = (RichTextMsg) msg.obj;

                    mDialog = CustomProgressDialog.create(mContext);

                    SharePopWindow window = new SharePopWindow(mContext, shareInfo, mDialog);

                    window.showPopupWindow(mContext.findViewById(android.R.id.content));

                }

            }
            break;

            // Code 234 comes from shareWithTextPicAtMsg; the local picture path travels in the
            // message data bundle under "localUrl".
            case 234: {

                if (msg.obj != null && msg.obj instanceof TextPicAtMsg) {
                    TextPicAtMsg textPicAtMsg = (TextPicAtMsg) msg.obj;
                    String picUrl = msg.getData().getString("localUrl");
                    mDialog = CustomProgressDialog.create(mContext);
                    SharePopWindow window = new SharePopWindow(mContext, textPicAtMsg, 1, mDialog, picUrl);
                    window.showPopupWindow(mContext.findViewById(android.R.id.content));
                }
            }
            break;

            default:
                break;
        }
    }


    /**
     * 来自相机的图片请求码
     */
    private static final int IMG_FROM_CAMERA = 1;

    private void initView() {

        initWebView();

    }

    /**
     * Receives calls made by the page through CloudRoomJS. Most either update this fragment's
     * state or hand the work to mBaseHandler, the UI thread or another activity.
     */
    private class MyICloudRoomJS implements CloudRoomJS.ICloudRoomJS {

        @Override
        public void onWebviewSkipTacticChange(String config) {

            // Only the exact string "1" selects mode 1; any other value, null included, selects
            // mode 0.
            if ("1".equals(config)) {

                webviewControl.openMode(1);
            } else {

                webviewControl.openMode(0);
            }
        }

        @Override
        public void registerFilter(String filter) {

            logger.info("moosurl registerFilter  filterUrls == " + filter + "Thread == " + Thread.currentThread().getId());


            // The filter is comma-separated. For example, "a.com,b.com/x" becomes [a.com,
            // b.com/x]; it replaces the in-memory list and is persisted. The in-memory list lacks
            // HOME_URL until initCreateWebView next rebuilds it from the saved copy.
            if (TextUtils.isEmpty(filter)) return;

            // 注册Filter
            List<String> urlList = Arrays.asList(filter.split(","));

            filterUrls = urlList;

            logger.info("moosurl registerFilter  urlList == " + urlList);

            if (urlList == null) return;

            saveFilterUrls(urlList);

        }

        @Override
        public void shareWithTextPicAtMsg(TextPicAtMsg textPicAtMsg, File file, String url) {
            // Packs the message and sends it to handleBaseMessage as code 234; the picture path
            // goes in the data bundle, not in obj.
            Message message = new Message();
            message.obj = textPicAtMsg;
            message.what = 234;
            Bundle bundle = new Bundle();
            bundle.putString("localUrl", url);
            bundle.putSerializable("file", file);
            message.setData(bundle);

            mBaseHandler.sendMessage(message);
        }

        @Override
        public void shareWithRichTextMsg(RichTextMsg shareInfo) {

            logger.info("moosurl   分享信息 shareWithRichTextMsg  shareInfo == " + shareInfo.getAbstractText() + ")(Thread == " + Thread.currentThread().getId());

            Message message = new Message();

            message.obj = shareInfo;

            // Handled by the GET_SHARE_INFO branch, which shows the share window.
            message.what = GET_SHARE_INFO;

            mBaseHandler.sendMessage(message);
        }

        @Override
        public void setShowWebUrl(final String url) {

            // Opens the URL in WebPageActivity in the same way as unfiltered links.
            goToWebActivity(url);
        }

        @Override
        public void onGetShareInfo(final RichTextMsg shareInfo) {

        }

        @Override
        public void storePicture(String url) {
            savePictureToFile(url);
        }

        @Override
        public void canGoBacks() {

            // Runs on the UI thread, since the web view is touched. It records the URL the same
            // way isViewCanBack does, but skips the equality check and navigates itself.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (webviewControl.canGoBack()) {

                        lastCurrentUrl = currentUrl;

                        webviewControl.goBack();
                    }

                }
            });


        }

        @Override
        public void setShareType(RichTextMsg shareInfo, String shareType) {

            // Handled by the GET_SHARE_INFO_TYPE branch, which reads both values back from this
            // bundle.
            Message message = new Message();
            Bundle bundle = new Bundle();
            bundle.putSerializable("richTextMsg", shareInfo);
            bundle.putSerializable("shareType", shareType);
            message.obj = bundle;
            message.what = GET_SHARE_INFO_TYPE;
            mBaseHandler.sendMessage(message);
        }

        @Override
        public void setNavBarShow(String isShow) {

        }

        @Override
        public void setPullRefreshEnabled(final String refresh) {

            logger.info("setPullRefreshEnabled  refresh == " + refresh + ")( Thread == " + Thread.currentThread().getId());

            if (webviewControl != null) {

                // "0" disables pull-to-refresh and "1" enables it; other values are ignored.
                // onPageStarted enables it again on every page start.
                if ("0".equals(refresh)) {

                    webviewControl.isRefresh(false);
                } else if ("1".equals(refresh)) {

                    webviewControl.isRefresh(true);
                }
            }

        }

        @Override
        public void setFullScreen(String type) {

            logger.info("moosurl    setFullScreen  type == " + type);
            sendFullScreen(type);

        }
    }

    /**
     * Each call shows a progress dialog, creates a new CloudRoomJS bridge and web view, registers
     * a bridge event listener and then loads HOME_URL.
     */
    @SuppressLint({"SetJavaScriptEnabled", "NewApi", "JavascriptInterface"})
    private void initWebView() {

        loadProgressDialog();

        cloudRoomJS = new CloudRoomJS(getContext(), "1");
        MyICloudRoomJS js = new MyICloudRoomJS();
        cloudRoomJS.setListener(js);

        webviewControl = new WebViewBuilder
                .Builder()
                .head(false)
                .refresh(true)
                .cloudRoomJS(cloudRoomJS)
                .webChromeClient(new MyWebChromeClient("MoosApi", JsBridgeApi.class))
                .webViewClient(new MyWebViewClient())
                .container(container)
                .canSharePic(true)
                .openMode(0)
                .build();

        // The listener methods hop to the UI thread and are dropped once the fragment has no
        // activity.
        BridgeManager.getInstance().addEventListener(new JsEventListener() {

            @Override
            public void getPictureUrl(String type) {

                if (getActivity() == null) return;

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        uploadMoosLogo();
                    }
                });
            }

            @Override
            public void contactorSelect(String type) {

                if (getActivity() == null) return;

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        Intent intent = new Intent();

                        // 表示进入选择联系人列表
                        intent.setClass(mContext, SelectContactActivity.class);

                        intent.putExtra("create_type", SelectContactActivity.CHOOSE_MEMBERS);

                        // Request code 10000 is answered in onActivityResult, which sends the
                        // picked contacts to the page.
                        startActivityForResult(intent, 10000);

                    }
                });
            }
        });

        webviewControl.loadUrl(HOME_URL);
    }


    //与js交互时用到的方法，在js里直接调用的
    private class MyWebChromeClient extends cn.pedant.SafeWebViewBridge.InjectedChromeClient {

        public MyWebChromeClient(String objectName, Class<?> clazz) {
            super(objectName, clazz);
        }

        /**
         * Dismisses the dialog opened by loadProgressDialog when loading reaches 100 percent.
         */
        @Override
        public void onProgressChanged(WebView view, int newProgress) {

            super.onProgressChanged(view, newProgress);

            if (newProgress == 100) {

                dismissProgressDialog();
            }
        }

        /**
         * Shows the alert text in an app dialog whose two buttons both just dismiss
         * DialogUtil.currentDialog; the return value comes from the superclass.
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {

            /**
             * 处理Java 层
             */

            DialogUtil.showStandardDialog(message, "取消", "确定", mContext, new DialogUtil.ButtonCallback() {
                @Override
                public void sure() {

                    if (DialogUtil.currentDialog != null) {
                        DialogUtil.currentDialog.dismiss();
                    }
                }

                @Override
                public void cancel() {
                    if (DialogUtil.currentDialog != null) {
                        DialogUtil.currentDialog.dismiss();
                    }
                }
            });

            return super.onJsAlert(view, url, message, result);
        }
    }

    //    当网页中的链接被点击时，WebViewClient的shouldOverrideUrlLoading方法会被调用
    private class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            logger.info("moosurl  shouldOverrideUrlLoading url== " + url + ")(webviewControl.isOpenByPage() == " +
                    webviewControl.isOpenByPage() + ")( this == " + mContext);

            // A link to another site than HOME_URL's opens in the system's browser, so that no page
            // of another site loads in a web view that carries the app's bridges.
            if (WebStackManager.getInstance().openOtherSite(getActivity(), url, HOME_URL)) {
                return true;
            }

            // In page mode every other link opens in WebPageActivity and the filter list is ignored;
            // the fourth argument here is false where goToWebActivity passes true.
            if (webviewControl != null && webviewControl.isOpenByPage()) { // 打开页面 方式

                /**
                 * check  该url  使用Activity 打开
                 *
                 */
                WebPageActivity.startActivity(mContext, url, -1, false, null);
            } else {

                //不使用内置浏览器 使用webView 打开
                if (filterUrls == null || filterUrls.size() == 0) {

                    goToWebActivity(url);
                } else {

                    int i = 0;

                    for (; i < filterUrls.size(); i++) {

                        if (url.contains(filterUrls.get(i)))
                            break;
                    }

                    if (i == filterUrls.size()) {

                        goToWebActivity(url);
                    } else {

                        view.loadUrl(url);
                    }


                }
            }

            // Always true, so the web view never follows a link on its own; links that stay here
            // were loaded explicitly above.
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            super.onPageStarted(view, url, favicon);

            logger.info("moosurlt  onPageStarted  currentUrl  url== " + url + ")(lastCurrentUrl == " + lastCurrentUrl);

            currentUrl = url;

            // The started page matches the url recorded when back was last granted, so the record
            // is cleared and IndexActivity is sent MOVE_TASK_TO_BACK, only when that activity exists.
            if (TextUtils.equals(lastCurrentUrl, currentUrl)) {

                lastCurrentUrl = "";
                logger.info("moosurlt  onPageStarted  currentUrl  url== " + url + ")(lastCurrentUrl == " + lastCurrentUrl);

                if (IndexActivity.handler != null && MainApplication.hasIndexActivity()) {
                    IndexActivity.handler.sendEmptyMessage(IndexActivity.MOVE_TASK_TO_BACK);
                }
            }

            // Pull-to-refresh is switched back on at every page start, so a page that wants it off
            // must turn it off again.
            if (webviewControl != null) {

                webviewControl.isRefresh(true);
            }

        }

        @Override
        public void onPageFinished(WebView view, String url) {

            logger.info("moosurl  onPageFinished url== " + url);
            super.onPageFinished(view, url);

            // Updated again on finish, since the finished URL can differ from the one passed to
            // onPageStarted.
            currentUrl = url;

        }

        @Override
        public void onReceivedError(final WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);

            logger.info("moosurl  onReceivedError  ");

            if (view.getSettings().getCacheMode() == WebSettings.LOAD_CACHE_ELSE_NETWORK) {
                return;
            }
        }

        @Override

        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);//这两种错误处理方法，这种针对api小于23的版本的

            logger.info("moosurl  onReceivedError  failingUrl == " + failingUrl);

            if (view.getSettings().getCacheMode() == WebSettings.LOAD_CACHE_ELSE_NETWORK) {
                return;
            }

            logger.info("错误信息：" + errorCode + ".................." + description);
        }

    }

    /**
     * Resumes the shared web view and closes a share progress dialog that is still open.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (webviewControl != null) {
            webviewControl.resume();
        }

        if (mDialog != null) {

            SocializeUtils.safeCloseDialog(mDialog);
        }

    }

    /**
     * Runs both when the fragment is hidden and when it is shown. Trace: type "2" arrived while
     * hidden and was stored unconsumed; once the fragment is shown, this resends "2", which is
     * then sent and marked consumed.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        /**
         * 设置屏幕是否全屏
         */
        if (!isConsumeFullScreenEvent) {

            logger.info("moosurl   onHiddenChanged  setFullScreen  mCurrentFullScreenType == " + mCurrentFullScreenType);

            sendFullScreen(mCurrentFullScreenType);
        }
    }

    @Override
    public void onPause() {

        super.onPause();
        if (webviewControl != null) {
            webviewControl.pause();
        }
    }


    @Override
    public void onDestroy() {

        super.onDestroy();
        if (webviewControl != null) {
            // Only destroys the web view; the static field still refers to it until the next
            // initWebView.
            webviewControl.destroy();
        }
    }

    /**
     * Stored under "web_filter_urls", the same key getFilterUrls reads when the web view is
     * rebuilt.
     */
    public void saveFilterUrls(List<String> filterUrls) {
        logger.info("moosurl this.getContext() == " + mContext);

        PrefsUtil.putList(mContext, "web_filter_urls", filterUrls);
    }


    public List<String> getFilterUrls() {
        return PrefsUtil.getList(mContext, "web_filter_urls");
    }

    private void goToWebActivity(String url) {

        // Passes true as the fourth argument, where page-mode links in shouldOverrideUrlLoading
        // pass false.
        WebPageActivity.startActivity(getActivity(), url, -1, true, null);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Landscape hides the status bar and portrait shows it again; any other orientation
        // changes nothing.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            logger.info("moosurl 已经是 横屏 ");

            ActivityHelper.setPortrait(mContext, false);

            setStatusBarVisibility(false);  // 设置横屏

        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

            logger.info("moosurl 已经是 竖屏 ");

            ActivityHelper.setPortrait(mContext, true);


            setStatusBarVisibility(true);  // 设置竖屏

        }

    }

    /**
     * 屏幕 是否 横屏  竖屏
     */
    private void setStatusBarVisibility(boolean visible) {


        // setFlags changes only the bits in the mask, so 0 clears FLAG_FULLSCREEN and
        // FLAG_FULLSCREEN sets it, leaving all other window flags as they were.
        int flag = visible ? 0 : WindowManager.LayoutParams.FLAG_FULLSCREEN;

        logger.info("moosurl 设置屏幕 flag ==  " + flag);

        mContext.getWindow().setFlags(flag, WindowManager.LayoutParams.FLAG_FULLSCREEN);

    }

    /**
     * moos的头像
     */
    public void uploadMoosLogo() {

        // Reached from the page's picture request. The first listener takes a photo, the second
        // picks from the gallery, and the third resets
        // WorklineEditOrSendActivity.show_photo_from_dialog on the positive button.
        DialogUtil.showWorklinePopup(mContext, "", "", "", new DialogInterface.OnClickListener() {

            /**
             * 拍照选择
             */
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Taking a photo requires mounted external storage; otherwise only a toast is
                // shown.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

                    // On Android 6.0 and later, a missing permission is requested and this tap
                    // returns without taking a photo.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                        PermissionsChecker mPermissionsChecker = new PermissionsChecker(mContext);
                        if (mPermissionsChecker.lacksPermissions(permissions)) {
                            MoosFragment.this.requestPermissions(permissions, 812);
                            return;
                        }
                    }

                    doTakePhoto();// 用户已经同意该权限
                } else {
                    mToast.show("没有SD卡");
                }


            }
        }, new DialogInterface.OnClickListener() {

            /**
             * 本地相册选择
             */
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The gallery path needs only the two storage permissions and uses its own request
                // code.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    PermissionsChecker mPermissionsChecker = new PermissionsChecker(mContext);
                    if (mPermissionsChecker.lacksPermissions(permissions)) {
                        MoosFragment.this.requestPermissions(permissions, 817);
                        return;
                    }
                }

                doPickPhotoFromGallery();// 用户已经同意该权限


            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        WorklineEditOrSendActivity.show_photo_from_dialog = false;
                        break;
                }
            }
        });

    }


    /**
     * Opens SelectImageActivity limited to one image; the chosen path returns under request code
     * 10003.
     */
    private void doPickPhotoFromGallery() {
        try {
            Intent intent = new Intent(getContext(), SelectImageActivity.class);
            intent.putExtra("type", 0);

            intent.putExtra("workline_imgnum", 0); // 个人头像
            intent.putExtra("max_size", 1); // 个人头像

            startActivityForResult(intent, 10003);

            CommonUtils.getStatusBarHeight(mContext);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * A random UUID names the file in image_files. Android 7.0 and later get a FileProvider
     * content Uri under the package name plus ".fileprovider"; older versions get a file Uri.
     */
    private void doTakePhoto() {

        File dirs = new File(CommonUtils.getStarDir("/image_files/"));
        dirs.mkdirs();
        String fileName = UUID.randomUUID() + ".jpg";
        File newFile = new File(dirs.getAbsolutePath() + "/" + fileName);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { // >7.0 使用FileProvider

            cameraImg = FileProvider.getUriForFile(mContext, ContextUtil.getPackageName() + ".fileprovider", newFile);
        } else {

            cameraImg = Uri.fromFile(newFile);
        }

        photoPath = newFile.getAbsolutePath();

        Intent takePhotoIntent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImg);

        startActivityForResult(takePhotoIntent, IMG_FROM_CAMERA);

    }


    /**
     * Sends the result under code 10004; any exception while starting the crop is only printed, so
     * the flow stops there.
     */
    protected void doCropPhoto(Uri uri) {

        try {
            // 启动gallery去剪辑这个照片
            final Intent intent = getCropImageIntent(uri);
            startActivityForResult(intent, 10004);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Asks for a 1:1 crop scaled to 480x480 pixels. With return-data false, the image goes to the
     * output Uri, which is also kept in image_file_location.
     */
    public Intent getCropImageIntent(Uri photoUri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        // Grants read access so the crop activity can open a FileProvider content Uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(photoUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1); // 裁剪框比例
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 480); // 输出图片大小
        intent.putExtra("outputY", 480);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("return-data", false);
        image_file_location = "file:///sdcard/" + System.currentTimeMillis()
                + ".jpg";
        intent.putExtra("output", Uri.parse(image_file_location));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        return intent;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Cancelled or failed results are dropped for every request code.
        if (resultCode == Activity.RESULT_OK) {

            switch (requestCode) {

                case 10000:
                    // The picked contacts are read from SelectContactActivity's static list; an
                    // empty list sends an empty event payload.
                    if (SelectContactActivity.selectContact.size() == 0) {

                        BridgeManager.getInstance().getJsBridgeApi().dispatchEvent(JsBridgeApi.EVENT_CONTACT_SELECTED, "");
                    } else {

                        logger.info("转信息：" + ContactJsonBuilder.buildContactsJson(SelectContactActivity.selectContact));


                        if (BridgeManager.getInstance().getJsBridgeApi() != null) {

                            BridgeManager.getInstance().getJsBridgeApi().dispatchEvent(JsBridgeApi.EVENT_CONTACT_SELECTED, ContactJsonBuilder.buildContactsJson(SelectContactActivity.selectContact));

                            // The bridge callback is cleared only after a non-empty selection has
                            // been dispatched.
                            BridgeManager.getInstance().setBridgeCallback(null);
                        }

                    }
                    break;

                case 10003:

                    // The gallery returns a "bundle" extra holding the path under "data"; it is
                    // turned into a Uri by the same version rule as doTakePhoto before cropping.
                    if (data == null) {
                        return;
                    }
                    Bundle bundle = data.getBundleExtra("bundle"); // 返回一个图片的地址
                    String path = bundle.getString("data");
                    logger.info("图片路径:" + path);
                    File pickedFile = new File(path);
                    doCropPhoto(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(mContext, ContextUtil.getPackageName() + ".fileprovider", pickedFile) : Uri.fromFile(pickedFile));//裁剪
                    break;

                case IMG_FROM_CAMERA:
                    if (cameraImg == null) {
                        return;
                    }
                    logger.info(cameraImg.toString());
                    doCropPhoto(cameraImg);

                    break;

                case 10004:

                    // The crop output is uploaded as a private avatar under the current profile
                    // id; success and failure both dispatch EVENT_PICTURE_URL with the URL the
                    // callback reports.
                    logger.info("裁剪图片OK" + image_file_location);

                    new File(image_file_location);

                    FileUploader.upload(GeneralManager.getFileServer(), image_file_location == null ? "" : image_file_location.toString(), FileManager.DirType.avatar, FileManager.Category.pri.toString(), "" + MainApplication.currentPerson.getProfileId(), -1,
                            new FileUploader.UploadCallback() {
                                @Override
                                public void onResult(boolean success, String url, int code) {
                                    if (success) {

                                        BridgeManager.getInstance().getJsBridgeApi().dispatchEvent(JsBridgeApi.EVENT_PICTURE_URL, url);
                                    } else {
                                        BridgeManager.getInstance().getJsBridgeApi().dispatchEvent(JsBridgeApi.EVENT_PICTURE_URL, url);
                                    }
                                }
                            });

                    break;
            }
        }

    }


    /**
     * Last type passed to sendFullScreen, stored even while hidden; it stays null until the first
     * call.
     */
    private String mCurrentFullScreenType; // 当前全屏型号

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
