/*
 * Shows the About settings screen: the app name, the installed version, a red dot when an update
 * is flagged, and rows that open feedback, help, badge-reminder help, an easter egg page, or a
 * manual update check. All work goes through mBaseHandler, whose callback forwards every message
 * to handleBaseMessage. Clicks, the update-check callback and the "action_show_mine_update"
 * broadcast only post message codes to it. onCreate queues a redraw and then a silent update
 * check. Each check path ends in SHOW_MINE_UPDATE, which dismisses any progress dialog and queues
 * the redraw again.
 */
package com.alverio.torvodex.view.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.service.UpdateService;
import com.alverio.torvodex.update.UpdateManager;
import com.alverio.torvodex.util.ActivityHelper;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.DialogUtil;
import com.alverio.torvodex.util.PrefsUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 关于云房间页面
 */
public class AboutCloudRoomActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Created in onCreate before the receiver is registered, because onReceive posts to it; it is
     * null until then.
     */
    public Handler mBaseHandler;
    /**
     * title
     */
    private TextView tv_name, tv_version, tv_mine_version;
    /**
     * Code for the check the user starts from the version row; that path shows a progress dialog
     * first.
     */
    private final int UPDATA_CLIENT = 1; // 更新版本
    /**
     * Code for the silent check queued at the end of onCreate; unlike UPDATA_CLIENT it shows no
     * progress dialog.
     */
    private final int UPDATA_CLIENT_ONCREATE = 1238; // 更新版本
    /**
     * Declared as char but used as the int message codes 2 and 3: SHOW_MINE_SUCESS redraws the
     * version row from stored state, and SHOW_MINE_UPDATE ends a check.
     */
    private final char SHOW_MINE_SUCESS = 2;
    private final char SHOW_MINE_UPDATE = 3;
    private RelativeLayout rl_mine_update_version, rl_about_help, rl_about_back,rl_message_reminder_setting,rl_easter_egg;
    /**
     * One Intent is reused by every row click; setClass replaces only the target, so extras put on
     * it earlier, such as url and type, stay on it for later clicks.
     */
    private Intent intent = new Intent();
    private ImageView iv_mine_new;// 检测红点提示
    /**
     * 接受检测通知
     */
    private BroadcastReceiver showMineMsg = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent receivedIntent) {
            // Any broadcast with this action ends a check the same way the update callback does,
            // hiding the dialog and redrawing the version row.
            if (receivedIntent.getAction().equals("action_show_mine_update")) {
                mBaseHandler.sendEmptyMessage(SHOW_MINE_UPDATE);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seting_about_layout);
        MainApplication.addActivity(this);
        // The callback returns false, so after handleBaseMessage the Handler's own handleMessage
        // also runs.
        mBaseHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                handleBaseMessage(msg);
                return false;
            }
        });
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_show_mine_update");
        // Registered only after mBaseHandler exists; onDestroy unregisters it.
        mContext.registerReceiver(showMineMsg, filter);
        initView();
        // Both codes are queued rather than handled here; the redraw from stored state runs first,
        // so the row shows the saved update flag before the silent check starts.
        mBaseHandler.sendEmptyMessage(SHOW_MINE_SUCESS);
        mBaseHandler.sendEmptyMessage(UPDATA_CLIENT_ONCREATE);
    }

    private void initView() {
        initBaseView();
        showLeftTxtBtn(R.drawable.bg_back_selector);
        titleText.setText(getString(R.string.about_back));
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_version = (TextView) findViewById(R.id.tv_version);
        tv_mine_version = (TextView) findViewById(R.id.tv_mine_version);
        rl_mine_update_version = (RelativeLayout) findViewById(R.id.rl_mine_update_version);
        rl_about_help = (RelativeLayout) findViewById(R.id.rl_about_help);
        rl_message_reminder_setting = (RelativeLayout) findViewById(R.id.rl_message_reminder_setting);
        // The reminder row is made visible only when the brand supports badges; otherwise it keeps
        // the visibility from the layout.
        if (CommonUtils.isBrandSupportingBadge()) {
            rl_message_reminder_setting.setVisibility(View.VISIBLE);
        }
        rl_about_back = (RelativeLayout) findViewById(R.id.rl_about_back);
        rl_easter_egg = (RelativeLayout) findViewById(R.id.rl_easter_egg);
        iv_mine_new = (ImageView) findViewById(R.id.iv_mine_new);
        tv_name.setText(R.string.app_name);

        rl_mine_update_version.setOnClickListener(this);
        rl_about_help.setOnClickListener(this);
        rl_message_reminder_setting.setOnClickListener(this);
        rl_about_back.setOnClickListener(this);
        rl_easter_egg.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.rl_about_back://意见反馈
            MobclickAgent.onEvent(mContext, "SettingAboutTorvodexFeedback");
            intent.setClass(mContext, FeedbackActivity.class);
            startActivity(intent);
            CommonUtils.getStatusBarHeight(mContext);
            break;
        case R.id.rl_about_help://帮助
            MobclickAgent.onEvent(mContext, "SettingAboutTorvodexHelp");
            intent.setClass(mContext, WebPageActivity.class);
            intent.putExtra("type", 2);
            startActivity(intent);
            CommonUtils.getStatusBarHeight(mContext);
            break;
        case R.id.rl_message_reminder_setting://消息提醒设置
            // The brand help URL and type 4 go onto the shared intent, so they remain on it for
            // any later row click in this activity.
            String brandHelpUrl = CommonUtils.getBrandHelpUrl();
            intent.putExtra("url", brandHelpUrl);
            intent.putExtra("type", 4);
            intent.setClass(mContext, WebPageActivity.class);
            startActivity(intent);
            CommonUtils.getStatusBarHeight(mContext);
            break;
        case R.id.rl_easter_egg:
            intent.setClass(mContext, EasterEggActivity.class);
            startActivity(intent);
            CommonUtils.getStatusBarHeight(mContext);
            break;
        case R.id.rl_mine_update_version://手动检测新版本
            // Posted instead of handled directly, so the manual check passes through the same
            // download guard and timeout as the startup check.
            Message message = new Message();
            message.what = UPDATA_CLIENT;
            mBaseHandler.sendMessage(message);
            break;
        default:
            break;
        }
    }

    @Override
    protected void handleBaseMessage(Message msg) {
        super.handleBaseMessage(msg);
        switch (msg.what) {
        case UPDATA_CLIENT_ONCREATE:// 更新自己
            // While UpdateService reports a download in progress, no new check starts and a toast
            // is shown instead.
            if (!UpdateService.downloading) {
                // 进度框消失（避免某一类网络异常无响应）
                mBaseHandler.sendEmptyMessageDelayed(SHOW_MINE_UPDATE, 5000);
                // The delayed SHOW_MINE_UPDATE is a 5000 ms fallback that dismisses the dialog
                // even if the check's callback never arrives. When the callback does arrive,
                // SHOW_MINE_UPDATE runs twice, and the second run only redraws the row again.
                updateApk(false);
            } else {
                mToast.show(getString(R.string.update_apk_download_now));
            }
            break;
        case UPDATA_CLIENT: // 更新自己
            if (!UpdateService.downloading) {
                // 进度框消失（避免某一类网络异常无响应）
                mBaseHandler.sendEmptyMessageDelayed(SHOW_MINE_UPDATE, 5000);
                loadProgressDialog("检测版本中", false);
                // true marks the check as started by the user; the startup path passes false.
                updateApk(true);
            } else {
                mToast.show(getString(R.string.update_apk_download_now));
            }
            break;
        case SHOW_MINE_SUCESS:
            // Reads is_update from the setting_info preferences; it is false when absent, so no
            // red dot shows until the flag is stored.
            boolean isUpdate = PrefsUtil.getBoolean(mContext, "is_update", false,
                    "setting_info");
            if (isUpdate)// 显示和更新按钮
            {
                iv_mine_new.setVisibility(View.VISIBLE);
                tv_mine_version.setText(getString(R.string.update_apk_download));
            } else {
                iv_mine_new.setVisibility(View.GONE);
                tv_mine_version.setText(getString(R.string.update_apk_new_version));
            }
            String version = CommonUtils.getAppVersionName(mContext);
            // The unknown-version placeholder is shown as it is; any other name is put into the
            // mine_version format string.
            if (version.equals(getString(R.string.mine_version_unkown))) {
                tv_version.setText(version);
            } else {
                tv_version.setText(String.format(getString(R.string.mine_version), version));
            }
            break;
        case SHOW_MINE_UPDATE:
            // Posted rather than redrawn inline, so the redraw runs after any messages already
            // queued.
            mBaseHandler.sendEmptyMessage(SHOW_MINE_SUCESS);
            dismissProgressDialog();
            break;
        default:
            break;
        }
    }

    // 升级软件
    private void updateApk(boolean isMine) {
        // The listener ignores the returned version code and message and only ends the check,
        // whatever the result.
        UpdateManager.checkUpdate(this, true, UpdateManager.ShowLevel.normal,
                new UpdateManager.CheckResultListener() {
                    @Override
                    public void onCheckResult(int nVersionCode, String szMsg) {
                        // 进度框消失
                        mBaseHandler.sendEmptyMessage(SHOW_MINE_UPDATE);
                    }
                }, isMine);
    }

    /**
     * Builds a dialog that cannot be cancelled by the back key or an outside touch. When cancel is
     * false, a confirm button labelled with the up text dismisses the dialog and then calls
     * sureCallback if it is not null. When cancel is true, the button row is hidden.
     */
    public Dialog createUpdateDialog(String title, boolean cancel, final DialogUtil.SureCallback sureCallback) {
        LinearLayout ly = (LinearLayout) LayoutInflater.from(mContext).inflate(
                R.layout.sure_update_dialog, null);
        LinearLayout ll_sure_button = (LinearLayout) ly
                .findViewById(R.id.ll_sure_button);
        TextView title_txt = (TextView) ly.findViewById(R.id.title_text);
        TextView sure_button = (TextView) ly.findViewById(R.id.sure_button);
        title_txt.setText(title);
        final Dialog dialog = new AlertDialog.Builder(mContext).create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // show is skipped while the activity is finishing, but the window is still configured and
        // the dialog is returned.
        if (!mContext.isFinishing()) {
            dialog.show();
        }
        // Content and width are applied after show so they replace the default AlertDialog
        // content. For a screenWidth of 1080 px the width becomes 864.
        dialog.getWindow().setContentView(ly);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = (int) (MainApplication.screenWidth * 0.8);
        dialog.getWindow().setAttributes(params);
        if (!cancel) {
            ll_sure_button.setVisibility(View.VISIBLE);
            sure_button.setText(R.string.up);
            sure_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Fast repeated taps are dropped before the dialog is dismissed or the
                    // callback runs.
                    if (CommonUtils.isDoubleClick())
                        return;
                    dialog.dismiss();
                    if (sureCallback != null) {
                        sureCallback.sure();
                    }
                }
            });
        } else {
            ll_sure_button.setVisibility(View.GONE);
        }
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        if (showMineMsg != null)
            unregisterReceiver(showMineMsg);
    }

    @Override
    protected void HandleLeftNavBtn() {
        super.HandleLeftNavBtn();
        // After the base back handling, person names are refreshed; onKeyDown sends the hardware
        // back key here as well.
        CommonUtils.refreshPersonNames(mContext);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first down event of a back press is handled, and repeats from holding the key
        // are ignored. The superclass onKeyDown is never called and false is returned for every
        // key, so any back behaviour comes from HandleLeftNavBtn.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            HandleLeftNavBtn();
        }
        return false;
    }
}
