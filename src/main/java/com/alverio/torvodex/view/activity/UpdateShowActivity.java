/*
 * Shows an update prompt for the GetUpdateInfoPacket.UpdateItem passed in the intent, then either
 * installs an APK already on disk or opens a progress dialog and starts the update service.
 * onCreate reads the item and creates the static mBaseHandler. Its messages go to
 * handleBaseMessage, which moves the progress bar, installs on completion or reports failure. The
 * confirm callback and onRequestPermissionsResult run the same install-or-download branch, the
 * second after the storage permission prompt. Each branch ends in endHandler or in the denial
 * branch of onRequestPermissionsResult, and the back key is swallowed, so the dialogs are the only
 * way out.
 */
package com.alverio.torvodex.view.activity;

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
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.protocol.imp.UpdateManager;
import com.alverio.torvodex.protocol.update.packet.GetUpdateInfoPacket;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.ActivityHelper;
import com.alverio.torvodex.util.LogUtil;
import com.alverio.torvodex.util.DialogUtil;
import com.alverio.torvodex.util.permission.PermissionsChecker;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.Serializable;

public class UpdateShowActivity extends BaseActivity {

    /**
     * Assigned only by createUpdateProDialog, so it stays null until the progress dialog exists;
     * progress handling checks for that.
     */
    private ProgressBar progressBar;

    /**
     * Set once in onCreate from the intent extra and read by every later step. The handler and
     * dialog callbacks can assume it is non-null because onCreate finishes before creating them
     * when the extra is missing.
     */
    private GetUpdateInfoPacket.UpdateItem updateInfo;

    public static boolean isInstall = false;

    /**
     * Public and static, so it can be reached without a reference to this activity. Each onCreate
     * with valid data replaces it, so it points at the handler of the latest instance.
     */
    public static Handler mBaseHandler;

    private TextView tv_download_text;//下载百分比显示

    private TextView tv_download_size;//下载的进度
    /**
     * Intent extra key; the value must be an UpdateItem, since onCreate casts it without checking
     * the type.
     */
    public static final String UPDATE_INFO = "update_info";

    /**
     * Message codes for mBaseHandler. Only the progress, failed and completed codes have cases in
     * handleBaseMessage; the other two fall to its default branch.
     */
    public static final int ACTION_NOT_NETWORK_TOAST = 800;
    public static final int ACTION_UPDATE_INSTALL_APK_COMPLETED = 1200;
    public static final int ACTION_UPDATE_INSTALL_APK_FAILED = 1100;
    public static final int ACTION_UPDATE_PROGRESS = 1000;
    public static final int ACTION_UPDATE_SHOW_DOWNLOAD = 300;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_show);
        ActivityHelper.setStatusBarColor(this, getResources().getColor(R.color.transparent));
        Intent intent = getIntent();
        // With no intent or no extra, the activity finishes before mBaseHandler is created or any
        // dialog is shown.
        if (intent == null) {
            LogUtil.log("updateinfo", "intent 为空");
            finish();
        } else {
            Serializable data = intent.getSerializableExtra(UpdateShowActivity.UPDATE_INFO);
            if (data == null) {
                LogUtil.log("updateinfo", "data 为空");
                finish();
            } else {
                updateInfo = (GetUpdateInfoPacket.UpdateItem) data;

                mBaseHandler = new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message message) {
                        handleBaseMessage(message);
                        // Returning false lets the Handler also run its own handleMessage, which
                        // does nothing for a plain Handler, so only handleBaseMessage reacts.
                        return false;
                    }
                });

                showUpdateInfo();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void handleBaseMessage(Message msg) {

        super.handleBaseMessage(msg);
        switch (msg.what) {
            // Expects a data Bundle holding the int downloadCount and the String bytesWritten. For
            // example, downloadCount 42 sets the bar to 42 and the text to "已下载 42% ".
            case ACTION_UPDATE_PROGRESS:
                Bundle bundle = msg.getData();
                if (bundle != null) {

                    int downloadCount = bundle.getInt("downloadCount");
                    String bytesWritten = bundle.getString("bytesWritten");

                    // The views stay null until createUpdateProDialog runs, so a progress message
                    // that arrives earlier skips these UI updates without failing.
                    if (progressBar != null) {
                        progressBar.setProgress(downloadCount);
                    }

                    if (tv_download_text != null) {
                        tv_download_text.setText("已下载 " + downloadCount + "% ");
                    }

                    // The size text is only overwritten when CommonUtils.isBlank(bytesWritten) is false.
                    // Otherwise it keeps its last value.
                    if (!CommonUtils.isBlank(bytesWritten)) {
                        if (tv_download_size != null) {
                            tv_download_size.setText(bytesWritten);
                        }
                    }
                }
                break;
            // Shows a toast, then closes through endHandler, which also ends the process for
            // upgrade mode 0.
            case ACTION_UPDATE_INSTALL_APK_FAILED:
                LogUtil.log("updateinfo", "下载更新包失败");
                mToast.show("下载更新包失败");
                endHandler(updateInfo);
                break;
            case ACTION_UPDATE_INSTALL_APK_COMPLETED:
                LogUtil.log("updateinfo", "下载完成,安装apk");
                // The path is the apk_files directory from CommonUtils.getStarDir with the item's
                // file name appended, the same path the confirm flow installs from.
                CommonUtils.installApk(new File(CommonUtils.getStarDir("/apk_files/") + updateInfo.getFileName()), mContext);
                endHandler(updateInfo);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.log("updateinfo", "关闭弹窗activity");
    }

    /**
     * 显示最新版本信息
     */
    private void showUpdateInfo() {
        LogUtil.log("updateinfo", "显示弹窗");
        // The dialog title is the file name and the body is the description. For upgrade mode 0
        // the cancel label is empty, which makes createUpdateInfoDialog hide the cancel button, so
        // the user can only go ahead.
        createUpdateInfoDialog(
                updateInfo.getFileName(),
                updateInfo.getDesc(),
                getString(R.string.update),
                updateInfo.getUpgradeMode() == 0 ? "" : getString(R.string
                        .cancel_update),
                this,
                new DialogUtil.ButtonCallback() {
                    @Override
                    public void sure() {

                        // On API 23+, if mPermissionsChecker.lacksPermissions returns true, the storage request
                        // is made and the flow resumes in onRequestPermissionsResult with code
                        // 817.
                        if (Build.VERSION.SDK_INT >= 23) {
                            // onRequestPermissionsResult later checks only the grant result of the
                            // first entry, the read permission.
                            String[] PERMISSIONS_STORAGE = new String[]{
                                    Manifest.permission
                                            .READ_EXTERNAL_STORAGE,
                                    Manifest.permission
                                            .WRITE_EXTERNAL_STORAGE};

                            PermissionsChecker mPermissionsChecker = new
                                    PermissionsChecker(mContext);
                            if (mPermissionsChecker.lacksPermissions(PERMISSIONS_STORAGE)) {
                                // 817：下载所需存储权限的请求码
                                requestPermissions(PERMISSIONS_STORAGE, 817);
                                return;
                            }
                        }
                        LogUtil.log("updateinfo", "sure");
                        // When UpdateManager.isHasUpdateApk reports true, the file already on disk
                        // is installed and nothing is downloaded.
                        if (UpdateManager.isHasUpdateApk(mContext, updateInfo)) {
                            CommonUtils.installApk(new File(CommonUtils.getStarDir("/apk_files/") + updateInfo.getFileName()), mContext);
                            endHandler(updateInfo);
                        } else {
                            // The download starts only when MainApplication.screenFlag is positive.
                            // Otherwise the flow ends with a toast.
                            if (MainApplication.screenFlag > 0) {
                                // The progress dialog is built before CommonUtils.isBlank starts the download.
                                // This assigns progressBar and the text views that
                                // ACTION_UPDATE_PROGRESS updates.
                                createUpdateProDialog(updateInfo.getFileName(), (updateInfo.getUpgradeMode() == 0), new
                                        DialogUtil.SureCallback() {
                                            @Override
                                            public void sure() {

                                                // The dialog button exists only for upgrade modes
                                                // other than 0, so this callback only finishes the
                                                // activity and never ends the process.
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
                        // Cancel is visible only for upgrade modes other than 0, so endHandler
                        // here only finishes the activity.
                        endHandler(updateInfo);
                    }
                });
    }

    //结束当前页面，强制更新时关闭应用

    private void endHandler(GetUpdateInfoPacket.UpdateItem _ut) {
        LogUtil.log("updateinfo", "endHandler");
        if (_ut != null) {
            if (_ut.getUpgradeMode() == 0) {
                //强制更新直接关闭应用
                MobclickAgent.onKillProcess(mContext);
                System.exit(0);
                finish();
            } else {
                finish();
            }
        }
    }


    /**
     * 创建更新进度条对话框
     *
     * @param title          对话框标题
     * @param isForced       是否强制更新，true：强制更新，false：非强制更新
     */
    public Dialog createUpdateProDialog(String title, boolean isForced, final DialogUtil.SureCallback callback) {
        // Reassigns progressBar and both download text fields to views in the newly inflated
        // layout, so later ACTION_UPDATE_PROGRESS messages update this dialog. The texts start at
        // 0% and "0 / 0M".
        LayoutInflater builder = LayoutInflater.from(mContext);

        LinearLayout dialogView = (LinearLayout) builder.inflate(R
                .layout.sure_update_dialog, null);
        final LinearLayout buttonView = (LinearLayout) dialogView.findViewById(R.id
                .ll_sure_button);

        TextView titleTxt = (TextView) dialogView.findViewById(R.id.title_text);
        progressBar = (ProgressBar) dialogView.findViewById(R.id.notificationProgress);
        tv_download_text = (TextView) dialogView.findViewById(R.id.tv_download_text);
        tv_download_size = (TextView) dialogView.findViewById(R.id.tv_download_size);
        TextView sureBtn = (TextView) dialogView.findViewById(R.id.sure_button);

        tv_download_text.setText("已下载 " + 0 + "% ");
        tv_download_size.setText("" + 0 + " / " + "0" + "M");

        //dialog提示内容
        titleTxt.setText(title);
        final Dialog dialog = new AlertDialog.Builder(mContext).create();
        // Neither the back key nor an outside touch closes it. When isForced hides the button row,
        // the dialog has no control that closes it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        // show() is skipped while the activity is finishing, but the window below is still
        // configured.
        if (!mContext.isFinishing()) {
            dialog.show();
        }

        // The content is set on the dialog window after show() because AlertDialog installs its
        // own layout when first shown, which would replace content set earlier.
        dialog.getWindow().setContentView(dialogView);
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        // The width is 80% of MainApplication.screenWidth. For example, 1080 gives 864.
        layoutParams.width = (int) (MainApplication.screenWidth * 0.8);
        dialog.getWindow().setAttributes(layoutParams);
        // isForced is true exactly when the upgrade mode is 0, as both callers compute it.
        if (!isForced) {
            //非强制更新,按钮可见
            buttonView.setVisibility(View.VISIBLE);
            sureBtn.setText(R.string.up);

            sureBtn.setOnClickListener(new View.OnClickListener() {
                                           @Override
                                           public void onClick(View v) {
                                               // The click is ignored while CommonUtils.isDoubleClick() returns true.
                                               if (!CommonUtils.isDoubleClick()) {
                                                   dialog.dismiss();
                                                   if (callback != null) {
                                                       callback.sure();
                                                   }
                                               }
                                           }
                                       }
            );
        } else {
            //强制更新,隐藏按钮
            buttonView.setVisibility(View.GONE);
        }
        return dialog;
    }

    /**
     * 创建更新信息对话框
     *
     * @param title          对话框标题
     * @param message        对话框显示信息
     * @param btnUpAndInstall 按钮上显示的名称，一般为升级或下载安装
     * @param btnCancel      按钮上显示的名称，一般为取消
     */
    private void createUpdateInfoDialog(String title, String message,
                                        String btnUpAndInstall, String btnCancel, Context mContext, final DialogUtil.ButtonCallback callback) {
        // Returns nothing; the two button callbacks are the only way the caller learns the user's
        // choice.
        LayoutInflater builder = LayoutInflater.from(mContext);

        final LinearLayout dialogView = (LinearLayout) builder.inflate(R
                .layout.update_show_dialog, null);
        final LinearLayout buttonView = (LinearLayout) dialogView.findViewById(R.id
                .ll_cancel_button);
        TextView titleTxt = (TextView) dialogView.findViewById(R.id.title_text);
        TextView messageTxt = (TextView) dialogView.findViewById(R.id.content_text);
        TextView upBtn = (TextView) dialogView.findViewById(R.id.sure_button);
        TextView cancelBtn = (TextView) dialogView.findViewById(R.id.cancel_button);
        titleTxt.setText(title);
        messageTxt.setText(message);
        if (!CommonUtils.isBlank(btnUpAndInstall)) {
            //如果文字为空,按钮以默认设置进行显示
            upBtn.setText(btnUpAndInstall);
        }
        if (!CommonUtils.isBlank(btnCancel)) {
            //如果文字为空,按钮不可见
            buttonView.setVisibility(View.VISIBLE);
            cancelBtn.setText(btnCancel);
        } else {
            buttonView.setVisibility(View.GONE);
        }

        final Dialog dialog = new AlertDialog.Builder(mContext).create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // Shown without a check on isFinishing, unlike the progress dialog.
        dialog.show();
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        // Same 80% width as the progress dialog; for example, a screenWidth of 720 gives 576.
        layoutParams.width = (int) (MainApplication.screenWidth * 0.8);
        dialog.getWindow().setContentView(dialogView);
        dialog.getWindow().setAttributes(layoutParams);
        upBtn.setOnClickListener(new View.OnClickListener() {
                                     @Override
                                     public void onClick(View v) {

                                         // The double-click guard stops a second tap from running
                                         // callback.sure twice and starting two downloads or
                                         // installs.
                                         if (!CommonUtils.isDoubleClick()) {
                                             dialog.dismiss();
                                             // No null check here. showUpdateInfo, the only
                                             // caller, always passes a callback.
                                             callback.sure();
                                         }
                                     }
                                 }
        );
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!CommonUtils.isDoubleClick()) {
                    dialog.dismiss();
                    callback.cancel();
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Swallowing the back key keeps the user in the dialog flow, where every exit goes through
        // endHandler or the permission branch.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Repeats the confirm path of showUpdateInfo after the storage request. Only
            // grantResults[0], the read permission, decides the outcome, and an empty array counts
            // as a denial.
            case 817: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    LogUtil.log("updateinfo", "sure");
                    if (UpdateManager.isHasUpdateApk(mContext, updateInfo)) {
                        CommonUtils.installApk(new File(CommonUtils.getStarDir("/apk_files/") + updateInfo.getFileName()), mContext);
                        endHandler(updateInfo);
                    } else {
                        if (MainApplication.screenFlag > 0) {
                            createUpdateProDialog(updateInfo.getFileName(), (updateInfo.getUpgradeMode() == 0), new
                                    DialogUtil.SureCallback() {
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
                    // A denial exits the process for upgrade mode 0 and otherwise finishes,
                    // without the analytics call that endHandler makes.
                    mToast.show("缺少存储卡读写权限");
                    if (updateInfo.getUpgradeMode() == 0) {
                        System.exit(0);
                    } else {
                        finish();
                    }
                }
                return;
            }
            default:
                // Any request code other than 817 goes to the base implementation.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
