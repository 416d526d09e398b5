/*
 * Offers a contact search entry and four ways to invite others: a WEIXIN or QQ web share through
 * the Umeng share library, an SMS draft, and copying the invitation URL. onCreateView binds the
 * four rows and reads the invitation title, content, picture and URL from the system_config
 * preferences. onActivityCreated wires the search row and creates the progress dialog and
 * UMShareAPI that the share methods need. umShareListener shows that dialog while a share runs and
 * closes it with a result toast, and onResume closes it again.
 */
package com.alverio.torvodex.view.fragment;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.CustomProgressDialog;
import com.alverio.torvodex.util.PrefsUtil;
import com.alverio.torvodex.util.ToastUtil;
import com.alverio.torvodex.util.permission.PermissionsChecker;
import com.alverio.torvodex.view.activity.SearchAllActivity;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.utils.SocializeUtils;

import java.util.HashMap;

public class SearchContactFragment extends BaseFragment implements
        View.OnClickListener {
    LayoutInflater inflater;
    View parent;
    private LinearLayout addByWeixin;
    private LinearLayout addByQQ;
    private LinearLayout addByMessage;
    private LinearLayout addByCopyLink;
    /**
     * Filled by initAddFriendsDatas; a config value that is missing or blank leaves the matching
     * field unchanged.
     */
    private String share_title, share_content, share_pic, share_url;
    private Dialog mDialog;
    private UMShareAPI umShareAPI;
    private static final int GET_WXBYTEARRAY_SUCCESS = 100;
    private byte[] wxHtmlByteArray;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        parent = inflater.inflate(R.layout.fragment_search_contact, container,
                false);
        initView(parent);
        initAddFriendsDatas();
        return parent;
    }


    /**
     * CommonUtils.fetchSystemConfig is called with the same four keys before the stored map is
     * read. The map from PrefsUtil.getConfigMap is cast to HashMap, so any other Map type would
     * throw ClassCastException here.
     */
    private void initAddFriendsDatas(){
        CommonUtils.fetchSystemConfig(mContext,
                "registerInvitation-title",
                "registerInvitation-content",
                "registerInvitation-pic",
                "registerInvitation-url");
        HashMap<String, String> map = (HashMap) PrefsUtil.getConfigMap(MainApplication.appContext, "system_config", "star_prefsname");
        if(!CommonUtils.isBlank(map.get("registerInvitation-title"))){
            share_title = map.get("registerInvitation-title");
        }
        if(!CommonUtils.isBlank(map.get("registerInvitation-content"))){
            share_content = map.get("registerInvitation-content");
        }
        if(!CommonUtils.isBlank(map.get("registerInvitation-pic"))){
            share_pic = map.get("registerInvitation-pic");
        }
        if(!CommonUtils.isBlank(map.get("registerInvitation-url"))){
            share_url = map.get("registerInvitation-url");
        }

    }

    /**
     * All four rows use this fragment as their click listener, and onClick tells them apart by
     * view id.
     */
    private void initView(View parent) {
        this.addByWeixin= (LinearLayout) parent.findViewById(R.id.ll_weixin);
        this. addByQQ= (LinearLayout) parent.findViewById(R.id.ll_QQ);
        this.addByMessage= (LinearLayout) parent.findViewById(R.id.ll_message);
        this. addByCopyLink= (LinearLayout) parent.findViewById(R.id.ll_copy_link);
        this. addByWeixin.setOnClickListener(this);
        this. addByQQ.setOnClickListener(this);
        this.addByMessage.setOnClickListener(this);
        this. addByCopyLink.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Closes any share progress dialog each time the fragment resumes.
        SocializeUtils.safeCloseDialog(mDialog);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        inflater = LayoutInflater.from(mContext);
        // Double taps are ignored. On Android 6.0 and later, when
        // PermissionsChecker.checkPermissions returns true for READ_CONTACTS, the fragment
        // requests it with code 802 and stops. Otherwise SearchAllActivity opens with type 2. A
        // granted request opens the same activity with type 1 from onRequestPermissionsResult.
        parent.findViewById(R.id.ll_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(CommonUtils.isDoubleClick()) return;
                //6.0权限
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    String[] neededPermissionGroup = { Manifest.permission.READ_CONTACTS };
                    PermissionsChecker permissionsChecker = new PermissionsChecker(mContext);
                    if (permissionsChecker.checkPermissions(neededPermissionGroup)) {
                        //请求权限
                        requestPermissions(neededPermissionGroup, 802);
                        return;
                    }
                }
                Intent intent = new Intent(mContext, SearchAllActivity.class);
                intent.putExtra("type", 2);
                startActivity(intent);
                CommonUtils.getStatusBarHeight(mContext);
            }
        });

        // Both must exist before any share row is tapped, because the share methods and
        // umShareListener use them.
        mDialog = CustomProgressDialog.create(getActivity());
        umShareAPI = UMShareAPI.get(getActivity());

    }

    /**
     * Only code 802 from the search row is handled here. A grant in the first result opens
     * SearchAllActivity with type 1, while a denial or an empty result array shows the
     * missing-permission dialog. Other codes go to the superclass.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode){
            case 802:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //权限通过
                    Intent intentByQQ = new Intent(mContext, SearchAllActivity.class);
                    intentByQQ.putExtra("type", 1);
                    startActivity(intentByQQ);
                    CommonUtils.getStatusBarHeight(mContext);

                } else {
                    showMissingPermissionDialog("缺少通讯录权限");
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }


    }

    @Override
    public void onClick(View v) {
        // Double taps are ignored for all four rows. The WEIXIN and QQ rows stop with a toast when
        // MainApplication.screenFlag is 0, while SMS and copy-link proceed regardless.
        if(CommonUtils.isDoubleClick()) return;
        switch (v.getId()) {
            case R.id.ll_weixin://微信好友
                if (MainApplication.screenFlag == 0) {
                    mToast.show(getString(R.string.no_net_notice_false));
                    return;
                }

                shareToWeixin(0);
                break;
            case R.id.ll_QQ://QQ好友
                if(MainApplication.screenFlag == 0){
                    mToast.show(getString(R.string.no_net_notice_false));
                    return ;
                }
                shareToTxqq();
                break;
            case R.id.ll_message://短信
                shareToSMS();
                break;
            case R.id.ll_copy_link://复制链接
                copyTorvoDexURL();
                Toast ts = Toast.makeText(MainApplication.getAppContext(), "分享链接已复制", Toast.LENGTH_SHORT);
                ts.setGravity(Gravity.CENTER, 0, 0);
                ts.show();
                break;
            default:
                break;
        }
    }

    /**
     * onStart shows mDialog, and each of the other three callbacks closes it and shows a success,
     * failure or cancel toast, so every completion the library reports closes the dialog.
     */
    private final UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            SocializeUtils.safeShowDialog(mDialog);
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            ToastUtil.getToast(getContext()).show("发送成功");
            SocializeUtils.safeCloseDialog(mDialog);
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            SocializeUtils.safeCloseDialog(mDialog);
            ToastUtil.getToast(getContext()).show("发送失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            SocializeUtils.safeCloseDialog(mDialog);
            ToastUtil.getToast(getContext()).show("发送取消");
        }
    };

    @Override
    protected void handleBaseMessage(Message msg) {
        super.handleBaseMessage(msg);
        switch (msg.what){
            case GET_WXBYTEARRAY_SUCCESS:
                break;
        }
    }

    /**
     * Stops with a centered toast when UMShareAPI reports the WEIXIN client missing. Otherwise it
     * builds a UMWeb for share_url with share_title, share_content and a UMImage thumbnail from
     * share_pic, and shares it with empty text. select 0 targets WEIXIN, 1 targets WEIXIN_CIRCLE,
     * and any other value shares nothing.
     */
    private void shareToWeixin(int select) {
        if (!umShareAPI.isInstall(getActivity(), SHARE_MEDIA.WEIXIN)) {
            Toast toast = Toast.makeText(MainApplication.getAppContext(), "尚未安装微信,请先安装微信", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return;
        }

        UMImage image = new UMImage(getContext(),share_pic);

        UMWeb web = new UMWeb(share_url);
        web.setTitle(share_title);//标题
        web.setThumb(image);  //缩略图
        web.setDescription(share_content);//描述
        if (select == 0) {
            new ShareAction(getActivity()).setPlatform(SHARE_MEDIA.WEIXIN).withText("").withMedia(web)
                    .setCallback(umShareListener)
                    .share();
        } else if (select == 1) {
            new ShareAction(getActivity()).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).withText("").withMedia(web)
                    .setCallback(umShareListener)
                    .share();
        }
    }

    /**
     * Opens an SMS composer with no recipient. The body is the fixed prefix, the app name, "app:"
     * and share_title, followed directly by share_url with no separator.
     */
    private void shareToSMS() {
        String msg = "分享来自"+mContext.getString(R.string.app_name)+"app:" + share_title;
        String content = msg + share_url;
        Uri smsToUri = Uri.parse("smsto:");
        Intent intent = new Intent(Intent.ACTION_VIEW, smsToUri);
        intent.putExtra("sms_body", content);
        intent.setType("vnd.android-dir/mms-sms");
        startActivityForResult(intent,1002);
    }

    /**
     * Puts share_url on the primary clip as plain text; onClick shows the confirmation toast
     * afterwards.
     */
    private void copyTorvoDexURL() {
        String content = share_url;
        ClipboardManager cm = (ClipboardManager)mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData mClipData = ClipData.newPlainText("newPlainTextLabel", content);
        cm.setPrimaryClip(mClipData);
    }

    /**
     * Same flow as shareToWeixin(0), but with SHARE_MEDIA.QQ and its own not-installed toast.
     */
    public void shareToTxqq() {
        if (!umShareAPI.isInstall(getActivity(), SHARE_MEDIA.QQ)){
            Toast toast = Toast.makeText(MainApplication.getAppContext(), "尚未安装QQ,请先安装QQ", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return;
        }

        UMImage image = new UMImage(getContext(),share_pic);

        UMWeb web = new UMWeb(share_url);
        web.setTitle(share_title);//标题
        web.setThumb(image);  //缩略图
        web.setDescription(share_content);//描述
        new ShareAction(getActivity()).setPlatform(SHARE_MEDIA.QQ).withText
                ("").withMedia(web)
                .setCallback(umShareListener)
                .share();
    }

    //判断是否安装qq客户端
    public static boolean isQQClientAvailable(Context context){
        // getApplicationInfo with flags 0 throws NameNotFoundException when no package of that
        // name is installed, and that becomes false; the share methods check installation through
        // UMShareAPI.isInstall instead.
        final PackageManager packageManager = context.getPackageManager();
        try{
            packageManager.getApplicationInfo("com.tencent.mobileqq",0);
            return true;
        }catch (PackageManager.NameNotFoundException e){
            return false;
        }
    }
}
