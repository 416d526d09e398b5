/*
 * Shows a web page inside a WebView, chosen either from a fixed set of URLs by an integer type or
 * from a URL passed in the intent, and links that page's JavaScript to native actions. The page
 * calls back through two channels: CloudRoomJS callbacks, handled by MyICloudRoomJS, and
 * BridgeManager events for contact and picture requests. Share requests are posted to mBaseHandler
 * and turned into popups in handleBaseMessage. Taking a picture is a chain of activity results:
 * camera or gallery, then crop, then upload, and the uploaded URL is sent back to the page. Link
 * clicks are routed by the substring filters that the page registers and that are persisted in
 * preferences.
 */
package com.alverio.torvodex.view.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.pedant.SafeWebViewBridge.InjectedChromeClient;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.scan.ScanResultHandler;
import com.alverio.torvodex.protocol.File.FileManager;
import com.alverio.torvodex.protocol.origin.imp.GeneralManager;
import com.alverio.torvodex.util.CustomProgressDialog;
import com.alverio.torvodex.util.ContactJsonBuilder;
import com.alverio.torvodex.util.PrefsUtil;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.ActivityHelper;
import com.alverio.torvodex.util.Web301Helper;
import com.alverio.torvodex.util.jsbridge.JsBridgeApi;
import com.alverio.torvodex.util.jsbridge.BridgeManager;
import com.alverio.torvodex.util.jsbridge.JsEventListener;
import com.alverio.torvodex.util.permission.PermissionsChecker;
import com.alverio.torvodex.util.DialogUtil;
import com.alverio.torvodex.util.FileUploader;
import com.alverio.torvodex.view.activity.workline.WorklineEditOrSendActivity;
import com.alverio.torvodex.view.dialog.ImageShareDialog2;
import com.alverio.torvodex.view.fragment.CloudRoomJS;
import com.alverio.torvodex.view.fragment.MoosFragment;
import com.alverio.torvodex.view.fragment.WebStackManager;
import com.alverio.torvodex.view.fragment.WebViewBuilder;
import com.alverio.torvodex.view.view.share.SharePopWindow;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.utils.SocializeUtils;
import com.torvodex.umtv.simplexmpp.protocol.bean.msgBean.RichTextMsg;
import com.torvodex.umtv.simplexmpp.protocol.bean.msgBean.TextPicAtMsg;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

public class WebPageActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request codes for startActivityForResult, matched in onActivityResult: contact picker,
     * gallery pick and crop. The camera uses the literal 1 instead.
     */
    public static final int CHOOSE_CLASS_MEMBER = 10000;
    public static final int UPLOAD_MOOS_PIC_PHOTO = 10003;
    public static final int REQUEST_CODE_CROP = 10004;
    public static final int WEBPAGE_TO_WORKLINE = 2;
    /**
     * Values of type that applyType2url maps to a fixed URL and title. The caller value -1 means
     * the page loads the URL from the intent extra.
     */
    public static final int TYPE_PRIVATE = 0;
    public static final int TYPE_SERVICE = 1;
    public static final int TYPE_HELP = 2;
    public static final int TYPE_TICKET = 3;
    public static final int TYPE_MESAGET_SET = 4;
    /**
     * onCreate overwrites this with the "type" extra, whose default 0 is TYPE_PRIVATE, so an
     * intent without a type opens the privacy page.
     */
    private int type = TYPE_PRIVATE;
    /**
     * Fixed URLs for types 0 to 3. url4 holds the intent's "url" extra and serves type -1 and
     * TYPE_MESAGET_SET.
     */
    private String url1 = "http://www.portal.example/servicePrivacyItem.jsp";
    private String url2 = "http://www.portal.example/serviceUseItem.jsp";
    private String url3 = "http://www.portal.example/UserGuide.jsp";
    private String url5 = "http://org.portal.example/invoiceDesc.do";
    private String url4 = "";
    /**
     * The URL currently chosen by applyType2url. It is also the base passed to openOtherSite, and
     * the key used for WebStackManager in onDestroy and on a skip-tactic change.
     */
    String url = "";
    /**
     * 1 shows the top bar and 0 hides it. It is set from the hasback extra or from the page
     * through setNavBarShowUI, and it is re-applied when the screen returns to portrait.
     */
    private int rl_top_show = 1;
    RelativeLayout rl_top;
    private RelativeLayout rl_web_load_fail;
    /**
     * URL substrings that mark links as handled inside this activity. They are loaded from
     * preferences in initView and replaced by registerFilter.
     */
    private List<String> filterUrls;
    private WebViewBuilder webViewControl;
    private WebChromeClient.CustomViewCallback xCustomViewCallback;
    /**
     * what codes for mBaseHandler messages posted by MyICloudRoomJS and consumed in
     * handleBaseMessage, which moves share UI work off the callback's thread.
     */
    public static final int GET_SHARE_INFO = 232;
    public static final int GET_SHARE_INFO_TYPE = 233;
    public static final int GET_SHARE_IMAGE = 234;
    /**
     * Either the marker string "hasback" or null. When set, it hides the top bar and disables the
     * WebView header.
     */
    private String hasBack;
    private RichTextMsg richTextMsg;
    private ImageShareDialog2 imageShareDialog2;
    private Web301Helper mWeb301Helper;
    private Dialog mDialog;
    private int redirectFlag = 0;
    private boolean isSkipTacticHappen = false;

    /**
     * Opens the page with type -1, so url is loaded as given and a share button appears because
     * richTextMsg is supplied. No hasback marker is added.
     */
    public static void startActivityRich(Context context, String url,
            RichTextMsg richTextMsg) {
        startActivity(context, url, -1, false,
                richTextMsg);
    }

    /**
     * Each extra is added only when present, so onCreate falls back to its defaults. A null type
     * becomes 0, the privacy page, and a false hasBack keeps the top bar. Example: (ctx, "u", -1,
     * true, null) gives type -1, url "u" and the hasback marker, so the bar is hidden.
     */
    public static void startActivity(Context context, String url,
            Integer type, boolean hasBack, RichTextMsg richTextMsg) {
        Intent intent = new Intent();
        intent.setClass(context, WebPageActivity.class);
        if (url != null) {
            intent.putExtra("url", url);
        }
        if (type != null) {
            intent.putExtra("type", type);
        }
        if (hasBack) {
            intent.putExtra("hasback", "hasback");
        }
        if (richTextMsg != null) {
            intent.putExtra("richTextMsg", richTextMsg);
        }
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Every extra must be read before initView, because applyType2url and the top-bar logic
        // inside it use type, url4, richTextMsg and hasBack.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_web_page);
        ActivityHelper.initWindow(this);
        type = getIntent().getIntExtra("type", 0);

        if (getIntent().hasExtra("richTextMsg")) {
            richTextMsg = (RichTextMsg) getIntent().getSerializableExtra(
                    "richTextMsg");
        }
        if (getIntent().hasExtra("hasback")) {
            hasBack = getIntent().getStringExtra("hasback");
        }
        url4 = getIntent().getStringExtra("url");
        initView();
        // Built after initView because it needs the webViewControl that initView creates.
        mWeb301Helper = new Web301Helper(WebPageActivity.this, webViewControl);
        mWeb301Helper.start();
        // Bridge callbacks switch to the UI thread before they show the photo popup or start the
        // contact picker. The contact result comes back as CHOOSE_CLASS_MEMBER in
        // onActivityResult.
        BridgeManager.getInstance().addEventListener(new JsEventListener() {
            @Override
            public void getPictureUrl(String url) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        uploadMoosLogo();
                    }
                });
            }

            @Override
            public void contactorSelect(String contact) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent();
                        intent.setClass(mContext, SelectContactActivity.class);
                        intent.putExtra("create_type",
                                SelectContactActivity.CHOOSE_MEMBERS);
                        startActivityForResult(intent, CHOOSE_CLASS_MEMBER);
                    }
                });
            }
        });
        // Paired with removeActivity in onDestroy.
        MainApplication.addActivity(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that the getIntent calls below read the new extras.
        setIntent(intent);
        type = getIntent().getIntExtra("type", 0);
        if (getIntent().hasExtra("richTextMsg")) {
            richTextMsg = (RichTextMsg) getIntent().getSerializableExtra(
                    "richTextMsg");
        }
        if (getIntent().hasExtra("hasback")) {
            hasBack = getIntent().getStringExtra("hasback");
        }
        url4 = getIntent().getStringExtra("url");

        applyType2url();
        webViewControl.loadUrl(url);
    }

    /**
     * Handles torvodex links routed from shouldOverrideUrlLoading. The "operation" query parameter
     * picks a branch, which copies chosen query parameters into a JSON string under the "content"
     * extra. That string is handed to ScanResultHandler as if it were a scan result, and then the
     * activity finishes. A null uri or any other operation does nothing, and the page stays open.
     */
    private void processScheme(Uri uri) {
        if (uri == null) {
            return;
        }
        String operation = uri.getQueryParameter("operation");
        if (TextUtils.equals(operation, "authorize")) {
            String device = uri.getQueryParameter("device");
            String barCode = uri.getQueryParameter("barCode");
            String barSign = uri.getQueryParameter("barSign");
            String tokenType = uri.getQueryParameter("tokenType");
            JsonObject jsonContent = new JsonObject();
            jsonContent.addProperty("device", device);
            jsonContent.addProperty("barCode", barCode);
            jsonContent.addProperty("barSign", barSign);
            jsonContent.addProperty("tokenType", tokenType);
            String content = jsonContent.toString();
            Intent intent = new Intent();
            intent.putExtra("content", content);
            // The two branches pass different first arguments as the request code, which
            // ScanResultHandler uses to tell the results apart.
            ScanResultHandler.getInstance(this).onActivityResult(
                    30781, Activity.RESULT_OK, intent);
            finish();
        } else if (TextUtils.equals(operation, "operatelive")) {
            String url = uri.getQueryParameter("url");
            String boxId = uri.getQueryParameter("boxId");
            JsonObject jsonContent = new JsonObject();
            jsonContent.addProperty("url", url);
            jsonContent.addProperty("boxId", boxId);
            String content = jsonContent.toString();
            Intent intent = new Intent();
            intent.putExtra("content", content);
            ScanResultHandler.getInstance(this).onActivityResult(
                    Activity.RESULT_OK, Activity.RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Reads from and saveFilterUrls writes to the same preference key, so filters registered by a
     * page still apply after a restart.
     */
    private List<String> getFilterUrls() {
        return PrefsUtil.getStringList(mContext, "web_filter_urls");
    }

    private void saveFilterUrls(List<String> strings) {
        logger.info("moosurl this.getContext() == " + mContext);
        PrefsUtil.saveStringList(mContext, "web_filter_urls", strings);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initView() {
        initBaseView();
        if (mDialog == null) {
            mDialog = CustomProgressDialog.create(this);
        }

        applyType2url();
        showLeftTxtBtn(R.drawable.bg_back_selector);
        filterUrls = getFilterUrls();
        leftBtn.setText("返回");
        rl_web_load_fail = (RelativeLayout) findViewById(R.id.rl_web_load_fail);
        rl_top = (RelativeLayout) findViewById(R.id.rl_top);

        // With the hasback marker the top bar is hidden and rl_top_show records that, so rotating
        // back to portrait keeps it hidden.
        if (hasBack != null && hasBack.equals("hasback")) {
            rl_top.setVisibility(View.GONE);
            rl_top_show = 0;
        }

        // MyICloudRoomJS receives this object's callbacks for filters, sharing, navigation and the
        // nav bar.
        CloudRoomJS cloudRoomJS = new CloudRoomJS(this, "2");
        cloudRoomJS.setListener(new MyICloudRoomJS());

        ViewGroup container = (ViewGroup) findViewById(R.id.container);
        // The injected chrome client exposes JsBridgeApi to page scripts under the global name
        // "MoosApi".
        MyWebChromeClient webChromeClient = new MyWebChromeClient("MoosApi",
                JsBridgeApi.class);
        boolean head = (hasBack != null && hasBack.equals("hasback"));
        // true ^ head equals !head, so the header is enabled only without the hasback marker.
        // openMode starts at 0 and may be switched by onWebviewSkipTacticChange.
        webViewControl = new WebViewBuilder.Builder()
                .cloudRoomJS(cloudRoomJS)
                .webViewClient(new MyWebViewClient())
                .webChromeClient(webChromeClient)
                .container(container)
                .refresh(false)
                .head(true ^ head)
                .canSharePic(true)
                .openMode(0).build();

        webViewControl.loadUrl(url);
    }


    /**
     * Sets url and, except for -1, a fixed title. For -1 the title comes later from
     * onReceivedTitle, and a progress dialog is shown until onPageFinished or progress 100
     * dismisses it. An unknown type leaves url and the title as they were.
     */
    private void applyType2url() {
        switch (type) {
            case -1:
                loadProgressDialog();
                url = url4;
                logger.info("moosurl  url == " + url);
                // The share button appears only when a share message came with the intent.
                // HandleRightNavBtn relies on it being non-null.
                if (richTextMsg != null) {
                    showRightNavaBtn(R.drawable.share_umhelp_icon);
                }
                break;
            case TYPE_PRIVATE:
                titleText.setText(R.string.create_org_agree2);
                url = url1;
                break;
            case TYPE_SERVICE:
                titleText.setText(R.string.create_org_agree3);
                url = url2;
                break;
            case TYPE_HELP:
                titleText.setText(R.string.help);
                url = url3;
                break;
            case TYPE_TICKET: // 购票说明
                titleText.setText(R.string.inv_explain);
                url = url5;
                break;
            case TYPE_MESAGET_SET:
                titleText.setText(R.string.message_reminder_setting);
                url = url4;
                break;

        }
    }

    @Override
    protected void HandleLeftNavBtn() {
        WebPageActivity.this.finish();
        CommonUtils.refreshPersonNames(mContext);
    }

    @Override
    protected void HandleRightNavBtn() {
        super.HandleRightNavBtn();
        SharePopWindow sharePopWindow = new SharePopWindow(mContext,
                richTextMsg, mDialog);
        sharePopWindow.showPopupWindow(mContext.findViewById(android.R.id.content));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // cameraImg was stored by doTakePhoto, because the camera writes to
                    // EXTRA_OUTPUT and the result intent does not carry the URI.
                    if (cameraImg != null) {
                        logger.info(cameraImg.toString());
                        doCropPhoto(cameraImg);
                    }
                    break;
                case CHOOSE_CLASS_MEMBER:
                    logger.info("转信息："
                            + ContactJsonBuilder
                            .buildContactsJson(SelectContactActivity.selectContact));
                    // An empty selection sends the event value "1" instead of a contacts JSON.
                    if (SelectContactActivity.selectContact.size() == 0) {
                        BridgeManager.getInstance().getJsBridgeApi()
                                .dispatchEvent(
                                        JsBridgeApi.EVENT_CONTACT_SELECTED, "1");
                    } else {
                        logger.info("转信息："
                                + ContactJsonBuilder
                                .buildContactsJson(SelectContactActivity.selectContact));
                        if (BridgeManager.getInstance().getJsBridgeApi() != null) {

                            // This comparison only feeds the log line below. The event always
                            // carries the freshly built contacts JSON.
                            boolean equals = "{'data':[{'profileid':'100000001','mobile':'13800000000','name':'0000'}]}"
                                    .equals(ContactJsonBuilder
                                            .buildContactsJson(SelectContactActivity.selectContact));
                            logger.info("转信息：" + equals);
                            BridgeManager
                                    .getInstance()
                                    .getJsBridgeApi()
                                    .dispatchEvent(JsBridgeApi.EVENT_CONTACT_SELECTED,
                                            ContactJsonBuilder
                                                    .buildContactsJson(SelectContactActivity.selectContact));
                        }
                    }
                    break;
                case UPLOAD_MOOS_PIC_PHOTO:
                    // Returning here skips the dialog close and share-SDK forwarding at the end of
                    // the method.
                    if (data == null) {
                        return;
                    }
                    Bundle extras = data.getBundleExtra("bundle");
                    String filePath = extras.getString("data");
                    logger.info("图片路径:" + filePath);
                    File pickedFile = new File(filePath);
                    doCropPhoto(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(mContext, getPackageName() + ".fileprovider", pickedFile) : Uri.fromFile(pickedFile));
                    break;
                case REQUEST_CODE_CROP:
                    logger.info("裁剪图片OK" + image_file_location);
                    File cropFile = new File(image_file_location);
                    // Uploads the file that getCropImageIntent told the crop app to write, as a
                    // private avatar tagged with the current profile id. The outcome is dispatched
                    // to the page as EVENT_PICTURE_URL either way, and the bridge callback is then
                    // cleared.
                    FileUploader.upload(GeneralManager.getFileServer(),
                            image_file_location == null ? ""
                                    : image_file_location.toString(),
                            FileManager.DirType.avatar, FileManager.Category.pri.toString(),
                            MainApplication.currentPerson.getProfileId() + "",
                            -1, new FileUploader.UploadCallback() {
                                @Override
                                public void onResult(boolean isSucceed,
                                                     String result, int reason) {
                                    if (isSucceed) {
                                        BridgeManager
                                                .getInstance()
                                                .getJsBridgeApi()
                                                .dispatchEvent(
                                                        JsBridgeApi.EVENT_PICTURE_URL,
                                                        result);
                                    } else {
                                        BridgeManager
                                                .getInstance()
                                                .getJsBridgeApi()
                                                .dispatchEvent(
                                                        JsBridgeApi.EVENT_PICTURE_URL,
                                                        result);
                                    }
                                    BridgeManager.getInstance()
                                            .setBridgeCallback(null);
                                }
                            });
                    break;
            }
        }
        SocializeUtils.safeCloseDialog(mDialog);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 分享到短信
     */
    private void shareToSMS() {
        String shareInfo = "分享来自" + getString(R.string.app_name) + "app: "
                + CommonUtils.unwrapCData(richTextMsg.getTitle())
                + CommonUtils.unwrapCData(richTextMsg.getUrl());
        Uri smsToUri = Uri.parse("smsto:");
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, smsToUri);
        intent.putExtra("sms_body", shareInfo);
        intent.setType("vnd.android-dir/mms-sms");
        startActivityForResult(intent, 1002);
    }

    /**
     * 复制umlink的链接
     */
    private void copyTorvoDexURL() {
        String url = CommonUtils.unwrapCData(richTextMsg.getUrl());
        ClipboardManager cmb = (ClipboardManager) mContext
                .getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData newPlainText = ClipData.newPlainText("newPlainTextLabel", url);
        cmb.setPrimaryClip(newPlainText);
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            logger.info("moosurl  shouldOverrideUrlLoading url== " + url + ")" +
                    "(webViewControl.isOpenByPage() == " + webViewControl.isOpenByPage() + ")" +
                    "( this == " + mContext);
            if (TextUtils.equals(MoosFragment.HOME_URL, url)) {
                logger.info("moosurl  shouldOverrideUrlLoading url== " + url + ")(HOME_URL==" +
                        " " + MoosFragment.HOME_URL + ")" +
                        "( this == " + mContext);
                WebStackManager.getInstance().removeAll();
                return true;
            }
            // 去别的网站的链接交给系统浏览器打开，外站页面不进带 js 接口的网页
            if (WebStackManager.getInstance().openOtherSite(WebPageActivity.this, url, WebPageActivity.this.url)) {
                return true;
            }
            if (webViewControl.isOpenByPage()) {
                if (WebStackManager.getInstance().isUrlEqule(url, webViewControl.getUrl()))
                    webViewControl.loadUrl(url);
                else
                    mWeb301Helper.redirect(url);
                return true;
            }
            // i ends at the index of the first filter contained in url, or at size() if none
            // matches. With an empty list, every URL that reaches this point opens a new activity.
            int i = 0;
            for (; i < filterUrls.size(); i++) {
                if (url.contains(filterUrls.get(i))) {
                    break;
                }
            }
            if (i == filterUrls.size()) {
                Intent intent = new Intent();
                intent.setClass(WebPageActivity.this, EducationWebviewActivity.class);
                intent.putExtra("type", TYPE_MESAGET_SET);
                intent.putExtra("url", url);
                startActivity(intent);
                return true;
            } else if (url.startsWith("torvodex")) {
                processScheme(Uri.parse(url));
                return true;
            } else if (url.startsWith("http:")) {
                view.loadUrl(url);
                return true;
            } else {
                return false;
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            logger.info("moosurl onPageFinished  url == " + url);
            super.onPageFinished(view, url);
            dismissProgressDialog();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            logger.info("moosurl onPageStarted  url == " + url + " " + this);
            mWeb301Helper.onPageStart(url);

            if (webViewControl != null) {
                webViewControl.isRefresh(true);
            }
        }

        @Override
        public void onReceivedHttpError(WebView view,
                                        WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            logger.info("moosurl  onReceivedHttpError url == " + WebPageActivity.this.url);

        }
    }

    private class MyWebChromeClient extends InjectedChromeClient {
        public MyWebChromeClient(String globalField, Class methodInjectedObject) {
            super(globalField, methodInjectedObject);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            if (newProgress == 100) {
                logger.info("moosurl  onProgressChanged url == " + url +
                        ")(newProgress == " + newProgress);
                dismissProgressDialog();
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            titleText.setText(title);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                                 JsResult result) {
            DialogUtil.showCancelDialog(message, "取消", "确定", WebPageActivity.this, new DialogUtil.SureCancelCallback() {
                @Override
                public void cancel() {
                    DialogUtil.currentDialog.dismiss();
                }

                @Override
                public void sure() {

                }
            });
            return super.onJsAlert(view, url, message, result);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (webViewControl.canGoBack()) {
                webViewControl.goBack(); //goBack()表示返回WebView的上一页面
                return true;
            } else {
                HandleLeftNavBtn();

                return false;
            }

        } else
            return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webViewControl != null) {
            webViewControl.resume();
        }
        if (mDialog != null) {
            SocializeUtils.safeCloseDialog(mDialog);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (webViewControl != null) {
            webViewControl.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webViewControl != null) {
            webViewControl.destroy();
        }
        if (null != imageShareDialog2) {
            imageShareDialog2.dismiss();
        }
        if (webViewControl != null && webViewControl.isOpenByPage()) {
            WebStackManager.getInstance().remove(url);
        }
        if (mWeb301Helper != null)
            mWeb301Helper.release();
        MainApplication.removeActivity(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            rl_top.setVisibility(View.GONE);
            ActivityHelper.setStatusBarEnabled(this, false);
            setStatusBarVisibility(false);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (rl_top_show == 0) {
                rl_top.setVisibility(View.GONE);
            } else if (rl_top_show == 1) {
                rl_top.setVisibility(View.VISIBLE);
            }
            ActivityHelper.setStatusBarEnabled(this, true);
            setStatusBarVisibility(true);
        }
    }

    private void setStatusBarVisibility(boolean isShow) {
        // setFlags(value, mask) changes only the bits in mask. A value of 0 clears FLAG_FULLSCREEN
        // and shows the status bar; FLAG_FULLSCREEN sets it and hides the status bar.
        int value = isShow ? 0 : WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setFlags(value, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_lianjie:
                copyTorvoDexURL();
                Toast toast = Toast.makeText(MainApplication.getAppContext(), "分享链接已复制", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                break;
            case R.id.ll_message:
                shareToSMS();
                break;
        }
    }

    @Override
    protected void handleBaseMessage(Message msg) {
        super.handleBaseMessage(msg);
        switch (msg.what) {
            case GET_SHARE_INFO:
                // 获取到js传回来的share信息
                if (msg.obj != null && msg.obj instanceof RichTextMsg) {
                    RichTextMsg shareInfo = (RichTextMsg) msg.obj;
                    if (mDialog == null) {
                        mDialog = CustomProgressDialog.create(mContext);
                    }
                    SharePopWindow sharePopWindow = new SharePopWindow(mContext, shareInfo, mDialog);
                    sharePopWindow.showPopupWindow(mContext.findViewById(android.R.id.content));
                }
                break;
            case GET_SHARE_INFO_TYPE:
                if (msg.obj != null && msg.obj instanceof Bundle) {
                    Bundle bundle = (Bundle) msg.obj;
                    RichTextMsg shareMsg = (RichTextMsg) bundle
                            .getSerializable("richTextMsg");
                    String shareType = bundle.getString("shareType");
                    if (mDialog == null) {
                        mDialog = CustomProgressDialog.create(mContext);
                    }
                    SharePopWindow sharePopWindow = new SharePopWindow(mContext, shareType, shareMsg, mDialog);
                }
                break;
            case GET_SHARE_IMAGE:
                if (msg.obj != null && msg.obj instanceof TextPicAtMsg) {
                    TextPicAtMsg picMsg = (TextPicAtMsg) msg.obj;
                    String url = msg.getData().getString("localUrl");
                    if (mDialog == null) {
                        mDialog = CustomProgressDialog.create(mContext);
                    }
                    SharePopWindow sharePopWindow = new SharePopWindow(mContext, picMsg, 1, mDialog, url);
                    sharePopWindow.showPopupWindow(mContext.findViewById(android.R.id.content));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Expects JSON such as {"show":"0"}. Only digit strings are applied: 0 hides the top bar and 1
     * shows it, while other digits are stored without changing visibility. A missing "show" key
     * causes a NullPointerException, which is caught and only printed. The view change runs on the
     * UI thread.
     */
    public void setNavBarShowUI(String resp) {
        logger.info("moosurl  setNavBarShowUI  resp == " + resp);
        if (TextUtils.isEmpty(resp)) {
            return;
        }
        JsonParser parser = new JsonParser();
        try {
            JsonObject jsonObject = parser.parse(resp).getAsJsonObject();
            String str_show = jsonObject.get("show").getAsString();
            if (CommonUtils.isDigits(str_show)) {
                rl_top_show = Integer.parseInt(str_show);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (rl_top != null) {
                            logger.info("moosurl  setNavBarShowUI  rl_top_show == " + rl_top_show);
                            if (rl_top_show == 0) {
                                rl_top.setVisibility(View.GONE);
                            } else if (rl_top_show == 1) {
                                rl_top.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
            }
        } catch (JsonParseException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a three-action popup. Camera needs mounted external storage, and gallery does not. On
     * Android M and later, either choice first checks its permissions and, if any are missing,
     * requests them instead of continuing. The third listener resets a flag in
     * WorklineEditOrSendActivity when which is -1, the positive-button value.
     */
    public void uploadMoosLogo() {
        DialogUtil.showWorklinePopup(mContext, "", "", "",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (Environment.getExternalStorageState().equals(
                                Environment.MEDIA_MOUNTED)) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                String[] permissions = {
                                        Manifest.permission.CAMERA,
                                        Manifest.permission.READ_EXTERNAL_STORAGE,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                                };
                                if (new PermissionsChecker(mContext).lacksPermissions(permissions)) {
                                    requestPermissions(permissions, 812);
                                } else {
                                    doTakePhoto();
                                }
                            } else {
                                doTakePhoto();
                            }
                        } else {
                            mToast.showToast("没有SD卡");
                        }
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            String[] permissions = {
                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                            };
                            if (new PermissionsChecker(mContext).lacksPermissions(permissions)) {
                                requestPermissions(permissions, 817);
                            } else {
                                doPickPhotoFromGallery();
                            }
                        } else {
                            doPickPhotoFromGallery();
                        }
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == -1) {
                            WorklineEditOrSendActivity.show_photo_from_dialog = false;
                        }
                    }
                });
    }

    /**
     * 请求Gallery程序
     */
    private void doPickPhotoFromGallery() {
        try {
            Intent wantNumber = new Intent(this, SelectImageActivity.class);
            wantNumber.putExtra("type", SelectImageActivity.TYPE_WORKLINE);
            int currentImageNumber = 0;
            wantNumber.putExtra("workline_imgnum", currentImageNumber);
            wantNumber.putExtra("max_size", 1);
            startActivityForResult(wantNumber, UPLOAD_MOOS_PIC_PHOTO);
            CommonUtils.getStatusBarHeight(mContext);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 请求Camera程序
     */
    private void doTakePhoto() {
        File imageFolder = new File(CommonUtils.getStarDir("/image_files/"));
        imageFolder.mkdirs();
        UUID uuid = UUID.randomUUID();
        String imageName = uuid.toString() + ".jpg";
        final File image = new File(imageFolder.getAbsolutePath() + "/"
                + imageName);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            cameraImg = FileProvider.getUriForFile(mContext, getPackageName() + ".fileprovider", image);
        } else {
            cameraImg = Uri.fromFile(image);
        }
        photoPath = image.getAbsolutePath();

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImg);

        // 指定调用相机拍照后照片的储存路径
        startActivityForResult(intent, 1);

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Any failure to start cropping, including having no app that handles the crop action, is only
     * printed, and the photo flow stops.
     */
    protected void doCropPhoto(Uri uri) {
        try {
            Intent intent = getCropImageIntent(uri);
            startActivityForResult(intent, REQUEST_CODE_CROP);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Set by each getCropImageIntent call and read when REQUEST_CODE_CROP returns, so only the
     * latest crop's file is uploaded.
     */
    private String image_file_location;
    private Uri cameraImg;
    private String photoPath;
    private String PHOTO_PATH = "phot_Path";

    public Intent getCropImageIntent(Uri dataUri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(dataUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 480);
        intent.putExtra("outputY", 480);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("return-data", false);
        image_file_location = "file:///sdcard/" + System.currentTimeMillis()
                + ".jpg";
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse(image_file_location));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        return intent;
    }

    /**
     * Receives the page's CloudRoomJS calls. Anything that touches views either posts to
     * mBaseHandler or uses runOnUiThread.
     */
    private class MyICloudRoomJS implements CloudRoomJS.ICloudRoomJS {
        @Override
        public void registerFilter(String filterUrls) {
            logger.info("moosurl registerFilter  filterUrls == " + filterUrls + "Thread == " + Thread.currentThread().getId());
            if (TextUtils.isEmpty(filterUrls)) {
                return;
            }
            String[] strArray = filterUrls.split(",");
            List<String> list = Arrays.asList(strArray);
            WebPageActivity.this.filterUrls = list;
            logger.info("moosurl registerFilter  urlList == " + list);
            if (list == null) {
                return;
            }
            WebPageActivity.this.saveFilterUrls(list);
        }

        @Override
        public void shareWithRichTextMsg(final RichTextMsg shareInfo) {
            logger.info("moosurl   分享信息 shareWithRichTextMsg  shareInfo == " + shareInfo.getAbstractText() + ")(Thread == " + Thread.currentThread().getId());
            Message msg = new Message();
            msg.obj = shareInfo;
            msg.what = GET_SHARE_INFO;
            mBaseHandler.sendMessage(msg);
        }

        @Override
        public void shareWithTextPicAtMsg(TextPicAtMsg picMsg, File localFile, String localUrl) {
            Message msg = new Message();
            msg.obj = picMsg;
            msg.what = GET_SHARE_IMAGE;
            Bundle bundle = new Bundle();
            bundle.putString("localUrl", localUrl);
            bundle.putSerializable("file", localFile);
            msg.setData(bundle);
            mBaseHandler.sendMessage(msg);
        }

        @Override
        public void setFullScreen(String type) {
            logger.info("moosurl  setFullScreen type== " + type);
        }

        @Override
        public void storePicture(String url) {
            savePictureToFile(url);
        }

        @Override
        public void canGoBacks() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (webViewControl.canGoBack()) {
                        webViewControl.goBack();
                    } else {
                        WebPageActivity.this.finish();
                    }
                }
            });
        }

        @Override
        public void setNavBarShow(String resp) {
            setNavBarShowUI(resp);
        }

        @Override
        public void onGetShareInfo(final RichTextMsg msg) {
            if (msg == null) return;
            richTextMsg = msg;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showRightNavaBtn(R.drawable.share_umhelp_icon);
                }
            });
        }

        @Override
        public void setShareType(RichTextMsg msg, String shareType) {
            Message message = new Message();
            Bundle bundle = new Bundle();
            bundle.putSerializable("richTextMsg", msg);
            bundle.putSerializable("shareType", shareType);
            message.obj = bundle;
            message.what = GET_SHARE_INFO_TYPE;
            mBaseHandler.sendMessage(message);
        }

        @Override
        public void setPullRefreshEnabled(String enabled) {
            if (webViewControl == null) {
                return;
            }
            if ("0".equals(enabled)) {
                webViewControl.isRefresh(false);
            } else if ("1".equals(enabled)) {
                webViewControl.isRefresh(true);
            }
        }

        @Override
        public void onWebviewSkipTacticChange(String type) {
            isSkipTacticHappen = true;
            if (webViewControl == null) {
                return;
            }
            logger.info("moosurl onWebviewSkipTacticChange 跳转策略初始化成功 - type: " + type);
            if ("1".equals(type)) {
                WebStackManager.getInstance().replace(url, WebPageActivity.this);
                webViewControl.openMode(1);
            } else {
                webViewControl.openMode(0);
            }
        }

        @Override
        public void setShowWebUrl(String url) {
            startActivity(mContext, url, -1, true, null);
        }
    }

    /**
     * Downloads the image into the images directory under a timestamp-plus-"qrcode.png" name. On
     * success it broadcasts a media scan so gallery apps list the file, then shows a toast. A
     * failed download produces no message.
     */
    public void savePictureToFile(String url) {
        //创建文件夹
        new File(CommonUtils.getStarDir("/images/")).mkdirs();
        FileUploader.download(url, new File(CommonUtils.getStarDir("/images/") + Calendar.getInstance().getTimeInMillis() + "qrcode.png").getAbsolutePath(), 1, new FileUploader.SaveCallback() {
            @Override
            public void onResult(boolean isSucceed, String result, int index) {
                if (isSucceed) {
                    logger.info(result + "保存图片成功");
                    Intent intent2 = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri uri = Uri.fromFile(new File(result));
                    intent2.setData(uri);
                    sendBroadcast(intent2);
                    mToast.showToast("保存图片成功");
                }
            }
        });
    }
}
