/*
 * Shows the update prompt for the UpdateItem passed under UPDATE_INFO and drives what follows.
 * Confirming first asks for storage permission on Android M and later. It then installs an already
 * downloaded file that parses and, when a verify code is present, matches its MD5; otherwise it
 * shows a progress dialog and starts UpdateService. The service reports back through the static
 * mBaseHandler created in onCreate, whose messages feed handleBaseMessage to update progress or to
 * install. Upgrade mode 0 hides the cancel and hide buttons, and endHandler then closes every
 * activity and exits the process. The back key is swallowed, so only the dialog buttons end the
 * flow.
 */
package com.alverio.torvodex.update;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alverio.torvodex.protocol.File.util.MD5Util;
import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.service.UpdateService;
import com.alverio.torvodex.util.AppDataManager;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.ActivityHelper;
import com.alverio.torvodex.util.LogUtil;
import com.alverio.torvodex.util.permission.PermissionsChecker;
import com.alverio.torvodex.util.DialogUtil.ButtonCallback;
import com.alverio.torvodex.util.DialogUtil.SureCallback;
import com.alverio.torvodex.view.activity.BaseActivity;
import com.umeng.analytics.MobclickAgent;
import com.torvodex.umtv.simplexmpp.protocol.update.packet.GetUpdateInfoPacket.UpdateItem;

import java.io.File;
import java.io.Serializable;

public class UpdateShowActivity extends BaseActivity {

    /**
     * Extra key written by UpdateManager.showUpdateDialog; UpdateService reads the same literal
     * from its own start intent.
     */
    public static final String UPDATE_INFO = "update_info";

    private UpdateItem updateInfo;

    /**
     * Static so UpdateService can post to it without binding. It is created in onCreate and
     * released in onDestroy only when no download is running.
     */
    public static Handler mBaseHandler;

    /* 发现到升级通知 */
    public static final int ACTION_UPDATE_SHOW_DOWNLOAD = 300;

    /**
     * What codes for the progress, failure and completion messages posted by UpdateService.
     */
    public static final int ACTION_UPDATE_PROGRESS = 1000;

    public static final int ACTION_UPDATE_INSTALL_APK_FAILED = 1100;

    public static final int ACTION_UPDATE_INSTALL_APK_COMPLETED = 1200;

    public static final int ACTION_NOT_NETWORK_TOAST = 800;

    /**
     * 判断是否开始安装程序
     */
    public static boolean isInstall = false;

    /**
     * The three progress views are assigned only in createUpdateProDialog and stay null before it
     * runs, hence the null checks in handleBaseMessage.
     */
    private ProgressBar progressBar;

    private TextView tv_download_text;

    private TextView tv_download_size;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_show);
        ActivityHelper.setStatusBarColor(this, getResources().getColor(R.color.transparent));
        Intent intent = getIntent();
        if (intent == null) {
            LogUtil.log("updateinfo", "intent 为空");
            finish();
            return;
        }
        Serializable data = intent.getSerializableExtra(UPDATE_INFO);
        // Without an item nothing can be shown, so the activity finishes before the handler is
        // created.
        if (data == null) {
            LogUtil.log("updateinfo", "data 为空");
            finish();
            return;
        }
        updateInfo = (UpdateItem) data;
        // The handler is created on the main thread, so service messages are handled there.
        // Returning false lets the Handler's own handleMessage run as well.
        mBaseHandler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                handleBaseMessage(msg);
                return false;
            }
        });
        showUpdateInfo();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    @Override
    protected void handleBaseMessage(Message msg) {
        super.handleBaseMessage(msg);
        switch (msg.what) {
            // Sets the bar and the percent text from "downloadCount" and, when non-blank, the size
            // text from "bytesWritten".
            case ACTION_UPDATE_PROGRESS: {
                logger.info("updateinfo 版本下载进度更新");
                Bundle b = msg.getData();
                if (b != null) {
                    int downloadCount = b.getInt("downloadCount");
                    logger.info("updateinfo 版本下载进度更新 downloadCount == " + downloadCount);
                    String bytesWritten = b.getString("bytesWritten");
                    if (progressBar != null) {
                        progressBar.setProgress(downloadCount);
                    }
                    if (tv_download_text != null) {
                        tv_download_text.setText("已下载 " + downloadCount + "% ");
                    }
                    if (!CommonUtils.isBlank(bytesWritten) && tv_download_size != null) {
                        tv_download_size.setText(bytesWritten);
                    }
                }
            }
            break;
            case ACTION_UPDATE_INSTALL_APK_COMPLETED:
                logger.info("updateinfo  下载完成,安装apk");
                // Rebuilds the path UpdateService wrote to, from this activity's own item.
                File apkFile = new File(CommonUtils.getStarDir("/apk_files/") + updateInfo.getFileName());
                String code = updateInfo.getVerifyCode();
                // A blank verify code skips the checksum; otherwise the file's MD5 must equal it
                // exactly, since equals is case-sensitive.
                if (CommonUtils.isBlank(code) || code.equals(MD5Util.md5sumFile(apkFile.getPath()))) {
                    // needClean 1 clears all local DAO data before the installer is launched.
                    if (updateInfo.getNeedClean() == 1) {
                        // 查询到需要清理文件
                        // 执行清理本地文件的操作。
                        AppDataManager.clearAllDaos(mContext);
                    }
                    CommonUtils.installApk(apkFile, mContext);
                    // Ends the activity after the installer is launched; in mode 0 this also exits
                    // the process.
                    endHandler(updateInfo);
                } else {
                    mToast.show("解析文件失败");
                    // A mismatched file is deleted so the next attempt downloads a fresh copy.
                    apkFile.delete();
                    finish();
                }
                break;
            case ACTION_UPDATE_INSTALL_APK_FAILED:
                LogUtil.log("updateinfo", "下载更新包失败");
                mToast.show("下载更新包失败");
                // On failure a forced update still goes through endHandler, so mode 0 exits the
                // process.
                endHandler(updateInfo);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // While UpdateService downloads, its completion still reaches this handler to install.
        if (mBaseHandler != null && !UpdateService.downloading) {
            // Drops any pending messages before the reference is released.
            mBaseHandler.removeCallbacksAndMessages(null);
            mBaseHandler = null;
        }
        LogUtil.log("updateinfo", "关闭弹窗activity");
    }

    /**
     * 显示升级信息弹窗
     */
    private void showUpdateInfo() {
        LogUtil.log("updateinfo", "显示弹窗");
        String title = updateInfo.getFileName();
        String msgBox = updateInfo.getDesc();
        String yesBtn = getString(R.string.update);
        String noBtn = "";
        // Only optional updates get a cancel label; the empty string leaves the cancel button
        // hidden in createUpdateInfoDialog.
        if (updateInfo.getUpgradeMode() != 0) {
            noBtn = getString(R.string.cancel_update);
        }
        createUpdateInfoDialog(title, msgBox, yesBtn, noBtn, this, new ButtonCallback() {

            @Override
            public void sure() {
                // 第一步，检查安装包存储卡读写权限
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Runtime storage permission is needed from Android M on. Request code 817 is
                    // handled in onRequestPermissionsResult, which repeats the steps below after a
                    // grant, so this click stops here.
                    String[] PERMISSION = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    PermissionsChecker mPermissionsChecker = new PermissionsChecker(mContext);
                    // 缺少存储卡读写权限
                    if (mPermissionsChecker.lacksPermissions(PERMISSION)) {
                        requestPermissions(PERMISSION, 817);
                        return;
                    }
                }
                LogUtil.log("updateinfo", "sure");

                // isUpdateApkValid also deletes a file that cannot be parsed, so the else branch
                // then downloads it again.
                if (UpdateManager.isUpdateApkValid(mContext, updateInfo)) {

                    File apkFile = new File(CommonUtils.getStarDir("/apk_files/") + updateInfo.getFileName());
                    // MD5验证
                    String code = updateInfo.getVerifyCode();
                    if (CommonUtils.isBlank(code) || code.equals(MD5Util.md5sumFile(apkFile.getPath()))) {
                        if (updateInfo.getNeedClean() == 1) {
                            // 查询到需要清理文件
                            // 执行清理本地文件的操作。
                            AppDataManager.clearAllDaos(mContext);
                        }
                        CommonUtils.installApk(apkFile, mContext);
                        endHandler(updateInfo);
                    } else {
                        mToast.show("解析文件失败");
                        apkFile.delete();
                        finish();
                    }
                } else {

                    // A non-positive MainApplication.screenFlag takes the branch that reports no
                    // network and ends without downloading.
                    if (MainApplication.screenFlag > 0) {
                        // Created before the service starts so the progress views exist when the
                        // first message arrives. Forced updates get no button; otherwise the
                        // button ends this activity while the download continues.
                        createUpdateProDialog(updateInfo.getFileName(), updateInfo.getUpgradeMode() == 0, new SureCallback() {
                            @Override
                            public void sure() {
                                endHandler(updateInfo);
                            }
                        });
                        CommonUtils.startUpdateService(updateInfo, mContext);
                    } else {
                        mToast.show("没有网络");
                        endHandler(updateInfo);
                    }

                }
            }

            @Override
            public void cancel() {
                LogUtil.log("updateinfo", "cancel");
                // Cancel is reachable only when the button is visible, which means a non-forced
                // mode, so endHandler just finishes.
                endHandler(updateInfo);
            }
        });
    }

    /**
     * 根据强制的标示结束程序。
     */
    private void endHandler(UpdateItem item) {
        LogUtil.log("updateinfo", "endHandler");
        // A null item does nothing, and the activity stays open.
        if (item == null) return;
        // 0 为强制升级
        if (item.getUpgradeMode() == 0) {
            // 友盟统计
            MobclickAgent.onKillProcess(mContext);
            // Mode 0 closes every activity and then exits the process, so the app cannot keep
            // running after a forced update ends. Other modes finish only this activity.
            MainApplication.finishAllActivities();
            finish();
            System.exit(0);
        } else {
            finish();
        }
    }

    /**
     * Fills the progressBar and download text fields that handleBaseMessage updates. The dialog
     * cannot be cancelled by back or an outside tap, so a forced update leaves it open until the
     * download ends.
     */
    public Dialog createUpdateProDialog(String title, boolean isForceUpdate, final SureCallback callback) {
        LinearLayout dialogWindow = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.sure_update_dialog, null);
        LinearLayout ll_sure_button = (LinearLayout) dialogWindow.findViewById(R.id.ll_sure_button);
        TextView titleText = (TextView) dialogWindow.findViewById(R.id.title_text);
        progressBar = (ProgressBar) dialogWindow.findViewById(R.id.notificationProgress);
        tv_download_text = (TextView) dialogWindow.findViewById(R.id.tv_download_text);
        tv_download_size = (TextView) dialogWindow.findViewById(R.id.tv_download_size);
        TextView sureBtn = (TextView) dialogWindow.findViewById(R.id.sure_button);
        tv_download_text.setText("已下载 0% ");
        tv_download_size.setText("0 / 0M");
        titleText.setText(title);
        final Dialog dialog = new AlertDialog.Builder(mContext).create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // Showing is skipped if the activity is finishing, but the content is still set up below.
        if (!mContext.isFinishing()) {
            dialog.show();
        }
        // Set after show so this layout replaces the AlertDialog's default content.
        dialog.getWindow().setContentView(dialogWindow);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // Width is 80% of MainApplication.screenWidth; e.g. 1080 gives 864.
        lp.width = (int) (MainApplication.screenWidth * 0.8);
        dialog.getWindow().setAttributes(lp);
        // Only a non-forced update gets a button; it dismisses the dialog and runs the callback.
        if (!isForceUpdate) {
            ll_sure_button.setVisibility(View.VISIBLE);
            sureBtn.setText(R.string.up);
            sureBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // isDoubleClick is used to ignore rapid repeat taps.
                    if (!CommonUtils.isDoubleClick()) {
                        dialog.dismiss();
                        if (callback != null) {
                            callback.sure();
                        }
                    }
                }
            });
        } else {
            ll_sure_button.setVisibility(View.GONE);
        }
        return dialog;
    }

    /**
     * An empty or blank cancelTxt hides the cancel row. Both buttons dismiss the dialog and call
     * onButtonCallback, which must be non-null.
     */
    private void createUpdateInfoDialog(String title, String msg, String sureTxt, String cancelTxt, Context context, final ButtonCallback onButtonCallback) {
        LinearLayout dialogWindow = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.update_show_dialog, null);
        LinearLayout ll_cancel_button = (LinearLayout) dialogWindow.findViewById(R.id.ll_cancel_button);
        TextView titleText = (TextView) dialogWindow.findViewById(R.id.title_text);
        TextView contentText = (TextView) dialogWindow.findViewById(R.id.content_text);
        TextView sureBtn = (TextView) dialogWindow.findViewById(R.id.sure_button);
        TextView cancelBtn = (TextView) dialogWindow.findViewById(R.id.cancel_button);
        titleText.setText(title);
        contentText.setText(msg);
        if (!CommonUtils.isBlank(sureTxt)) {
            sureBtn.setText(sureTxt);
        }
        if (!CommonUtils.isBlank(cancelTxt)) {
            ll_cancel_button.setVisibility(View.VISIBLE);
            cancelBtn.setText(cancelTxt);
        } else {
            ll_cancel_button.setVisibility(View.GONE);
        }
        final Dialog dialog = new AlertDialog.Builder(context).create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // The content view and width are applied after show, the same as in createUpdateProDialog.
        dialog.show();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = (int) (MainApplication.screenWidth * 0.8);
        dialog.getWindow().setContentView(dialogWindow);
        dialog.getWindow().setAttributes(lp);

        sureBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!CommonUtils.isDoubleClick()) {
                    dialog.dismiss();
                    onButtonCallback.sure();
                }
            }
        });
        cancelBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!CommonUtils.isDoubleClick()) {
                    dialog.dismiss();
                    onButtonCallback.cancel();
                }
            }
        });
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed, so the activity closes only through the dialog buttons or
        // endHandler.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 817:
                // Only the first result, the read permission, is checked.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    LogUtil.log("updateinfo", "sure");

                    // Repeats the confirm steps from showUpdateInfo now that access is granted.
                    if (UpdateManager.isUpdateApkValid(mContext, updateInfo)) {
                        File apkFile = new File(CommonUtils.getStarDir("/apk_files/") + updateInfo.getFileName());
                        // MD5验证
                        String code = updateInfo.getVerifyCode();
                        if (CommonUtils.isBlank(code) || code.equals(MD5Util.md5sumFile(apkFile.getPath()))) {
                            if (updateInfo.getNeedClean() == 1) {
                                // 查询到需要清理文件
                                // 执行清理本地文件的操作。
                                AppDataManager.clearAllDaos(mContext);
                            }
                            CommonUtils.installApk(apkFile, mContext);
                            endHandler(updateInfo);
                        } else {
                            mToast.show("解析文件失败");
                            apkFile.delete();
                            finish();
                        }
                    } else {

                        if (MainApplication.screenFlag > 0) {
                            createUpdateProDialog(updateInfo.getFileName(), updateInfo.getUpgradeMode() == 0, new SureCallback() {
                                @Override
                                public void sure() {
                                    endHandler(updateInfo);
                                }
                            });
                            CommonUtils.startUpdateService(updateInfo, mContext);
                        } else {
                            mToast.show("没有网络");
                            endHandler(updateInfo);
                        }

                    }
                } else {
                    // Without storage access, a forced update exits the process and an optional
                    // one just finishes.
                    mToast.show("缺少存储卡读写权限");
                    if (updateInfo.getUpgradeMode() == 0) {
                        System.exit(0);
                    }
                    finish();
                }
                break;
            default:
                // Other request codes go to the base class.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }


}
