/*
 * Settings screen that sends taps to sub-screens, clears the local chat cache and logs the user
 * out. Every click goes through onClick. Clearing shows a progress dialog, passes the storage
 * permission check in clearCache, then runs doClearCache on a worker thread that reports back
 * through mBaseHandler to handleBaseMessage. Logout is reached from either the plain confirmation
 * or the file-transfer warning, and both run loginout. That method clears account, push, cookie,
 * network, meeting and session state, then opens the login screen. The back key is routed to
 * HandleLeftNavBtn, which adds a slide-left exit.
 */
package com.alverio.torvodex.view.activity.mine;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.protocol.File.transfer.FileTransferManager;
import com.alverio.torvodex.protocol.http.MoosHttpManager;
import com.alverio.torvodex.protocol.http.ValidCodeManager;
import com.alverio.torvodex.protocol.http.WeiXinCodeLoginManager;
import com.alverio.torvodex.service.ChatNotificationManager;
import com.alverio.torvodex.util.AppDataManager;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.ActivityHelper;
import com.alverio.torvodex.util.meeting.MeetingCalledManager;
import com.alverio.torvodex.util.BroadcastSender;
import com.alverio.torvodex.util.AccountDataCleaner;
import com.alverio.torvodex.util.permission.PermissionsChecker;
import com.alverio.torvodex.util.DialogUtil;
import com.alverio.torvodex.util.StorageManager;
import com.alverio.torvodex.view.activity.AboutCloudRoomActivity;
import com.alverio.torvodex.view.activity.BaseActivity;
import com.alverio.torvodex.view.activity.LoginActivity;
import com.alverio.torvodex.view.activity.NoticeSettingActivity;
import com.alverio.torvodex.view.activity.bind.BindActivity;
import com.alverio.torvodex.view.fragment.MsgFragment;
import com.umeng.analytics.MobclickAgent;
import com.torvodex.umtv.simplexmpp.db.impl.AccountInfoDaoImpl;
import com.torvodex.umtv.simplexmpp.db.impl.ChatInfoDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.ChatMsgDaoImp;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;
import com.torvodex.umtv.simplexmpp.protocol.LoginManager;

//设置
public class SettingActivity extends BaseActivity implements
        View.OnClickListener {
    /**
     * Created in onCreate on the main thread, so messages sent from the cache-clearing worker are
     * handled on the UI thread. Its callback forwards every message to handleBaseMessage and
     * returns false.
     */
    public Handler mBaseHandler;
    private TextView tvVoiceSetting;
    private TextView tvAccountSecurity;
    private TextView tv_account_phone;
    private TextView tvClearCache;
    private TextView tvAboutCloudroom;
    RelativeLayout rl_account_out;
    /**
     * Shared by every navigation branch in onClick; each branch sets its target with setClass
     * before starting it.
     */
    private Intent intent;
    private final char SHOW_MINE_SUCESS = 2;
    /**
     * Message code that doClearCache sends when the delete finishes, matched in handleBaseMessage.
     */
    private final int CLEAR_CACHE_FINISH = 4;
    private ScrollView svSetting;
    /**
     * Holds the mobile number read in loginout so it is kept after the account record is cleared.
     * If that read fails it keeps its earlier value, initially null.
     */
    private String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        ActivityHelper.init(this);
        intent = new Intent();
        mBaseHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                SettingActivity.this.handleBaseMessage(msg);
                return false;
            }
        });
        initView();
        MainApplication.addActivity(this);
    }

    private void initView() {
        initBaseView();
        showLeftTxtBtn(R.drawable.bg_back_selector);
        titleText.setText(getString(R.string.mine_setting));
        svSetting = (ScrollView) findViewById(R.id.sv_setting);
        tvVoiceSetting = (TextView) findViewById(R.id.tv_voice_setting);
        tvAccountSecurity = (TextView) findViewById(R.id.tv_account_security);
        tv_account_phone = (TextView) findViewById(R.id.tv_account_phone);
        tvClearCache = (TextView) findViewById(R.id.tv_clear_cache);
        tvAboutCloudroom = (TextView) findViewById(R.id.tv_about_torvodex);
        rl_account_out = (RelativeLayout) findViewById(R.id.rl_account_out);
        tvVoiceSetting.setOnClickListener(this);
        tvAccountSecurity.setOnClickListener(this);
        tv_account_phone.setOnClickListener(this);
        tvClearCache.setOnClickListener(this);
        tvAboutCloudroom.setOnClickListener(this);
        rl_account_out.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_voice_setting:
                MobclickAgent.onEvent(mContext, "MineSettingSound");
                intent.setClass(mContext, NoticeSettingActivity.class);
                startActivity(intent);
                CommonUtils.overrideSlideIn(mContext);
                break;
            case R.id.tv_account_security:
                MobclickAgent.onEvent(mContext, "MineSettingAccountSecurity");
                // Persons of type 4 go to BindActivity with their name and
                // WeiXinCodeLoginManager.WX_OPEN_ID; every other type opens SwitchAccountActivity.
                if (MainApplication.currentPerson.getType() == 4) {//绑定手机号
                    BindActivity.startActivity(SettingActivity.this, MainApplication.currentPerson.getName(), WeiXinCodeLoginManager.WX_OPEN_ID);
                } else {
                    intent.setClass(mContext, SwitchAccountActivity.class);
                    startActivity(intent);
                    CommonUtils.overrideSlideIn(mContext);
                }
                break;
            case R.id.tv_account_phone:
                MobclickAgent.onEvent(mContext, "MineSettingAccountPhone");
                intent.setClass(mContext, SwitchPhoneAccountActivity.class);
                startActivity(intent);
                CommonUtils.overrideSlideIn(mContext);
                break;
            case R.id.tv_clear_cache:
                MobclickAgent.onEvent(mContext, "MineSettingClearCache");
                DialogUtil.showOutDialog(mContext,
                        getString(R.string.mine_clear_room_title),
                        getString(R.string.mine_clear_room_btn),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                // The progress dialog is shown before the permission check, so
                                // each outcome of clearCache and onRequestPermissionsResult has to
                                // dismiss it.
                                loadProgressDialog(getString(R.string.mine_clear_room_load), false);
                                clearCache();
                            }
                        });
                break;
            case R.id.tv_about_torvodex:
                MobclickAgent.onEvent(mContext, "MineSettingAboutTorvodex");
                intent.setClass(mContext, AboutCloudRoomActivity.class);
                startActivity(intent);
                CommonUtils.overrideSlideIn(mContext);
                break;

            case R.id.rl_account_out:
                MobclickAgent.onEvent(mContext, "SettingAccountSecurityLogout");
                // Pending transfers get their own warning dialog; the plain logout confirmation
                // below appears only when both counts are zero.
                int uploadTaskCount = FileTransferManager.getInstance().getUploadTaskCount();
                int downloadTaskCount = FileTransferManager.getInstance().getDownloadTaskCount();
                if (uploadTaskCount > 0 || downloadTaskCount > 0) {
                    // Uploads take priority: with 2 uploads and 3 downloads the send-failure text
                    // is shown, and the download text appears only when the upload count is 0.
                    String warning = uploadTaskCount > 0 ? "正在发送文件，退出将导致发送失败" : "正在下载文件，退出将导致下载失败";
                    DialogUtil.showStandardDialog("提示", warning,
                            "继续退出", mContext, new DialogUtil.ButtonCallback() {
                                @Override
                                public void sure() {
                                    // Confirming removes all queued downloads and uploads through
                                    // FileTransferManager before loginout runs; cancel does
                                    // nothing.
                                    FileTransferManager.getInstance().remveAllDownloadTask();
                                    FileTransferManager.getInstance().remveAllUploadTask();
                                    loginout();
                                }

                                @Override
                                public void cancel() {

                                }
                            });
                    // Returning here skips the ordinary confirmation, so only one dialog is shown.
                    return;
                }
                String s = getString(R.string.switch_account_out_content);
                DialogUtil.showOutDialog(
                        mContext,
                        s,
                        getString(R.string.switch_account_out),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                loginout();
                            }
                        });
                break;
        }
    }

    /**
     * 退出账号
     */
    private void loginout() {
        // The mobile number is read before clearCurrentAccount so the login screen can be
        // prefilled. A failure in either call is only printed, and the finally block still
        // performs the whole logout.
        try {
            phone = MainApplication.currentPerson.getMobile();
            AccountInfoDaoImpl.getInstance(mContext).clearCurrentAccount();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            //清楚pushtoken
            CommonUtils.uploadPushToken(false);
            //清楚prefix
            AccountDataCleaner.clear(0, mContext);
            //清楚会议点对点通信sid
            BroadcastSender.sendMeetingClose(mContext);
            //清楚cookie
            CommonUtils.clearCookies(mContext);
            AppDataManager.initManagers();
            LoginManager.getInstance().logout();
            Intent it = new Intent(mContext, LoginActivity.class);
            // LoginActivity receives the saved number, or an empty string when CommonUtils.isBlank
            // reports it blank.
            it.putExtra("phone", CommonUtils.isBlank(phone) ? "" : phone);
            startActivity(it);

            finish();
            CommonUtils.overrideSlideLeft(mContext);

            //关闭token校验线程
            ValidCodeManager.getInstance().destroy();
            //关闭httpclient
            MoosHttpManager.getInstance().destroy();
            //关闭应用中app
            MainApplication.finishIndexActivities();
            MainApplication.finishAllActivities();
            //关闭会议相关的东西
            MeetingCalledManager.getInstance(mContext).release();

            AppDataManager.initAllDaos();
            AppDataManager.saveDefaultPrefs(mContext);//退出用户.保存配置
            AppDataManager.clearSessionData();
            //清除所有通知
            if (ChatNotificationManager.uiHandler != null) {
                // Skipped when ChatNotificationManager.uiHandler is null; otherwise message code 1
                // is posted to it.
                Message m = new Message();
                m.what = 1;
                ChatNotificationManager.uiHandler.sendMessage(m);
            }
        }
    }

    /**
     * 清除缓存
     */
    private void clearCache() {
        // Runtime storage permissions exist only from API 23 (Android 6.0); older versions clear
        // straight away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] PERMISSIONS_STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
            PermissionsChecker mPermissionsChecker = new PermissionsChecker(mContext);
            boolean lacksPermission = mPermissionsChecker.lacksPermissions(PERMISSIONS_STORAGE);
            if (lacksPermission) {
                // Request code 817 is matched in onRequestPermissionsResult, which runs
                // doClearCache once the grant arrives.
                requestPermissions(PERMISSIONS_STORAGE, 817);
            } else {
                doClearCache();
            }
        } else {
            doClearCache();
        }
    }

    /**
     * 真正的清除缓存
     */
    private void doClearCache() {
        // The table deletes and file removal run off the UI thread, and the result comes back
        // through mBaseHandler.
        new Thread() {
            public void run() {
                try {
                    //delete chat message and files
                    ChatInfoDaoImp chatInfoDaoImp = ChatInfoDaoImp.getInstance(MainApplication.getAppContext());
                    ChatMsgDaoImp chatMsgDaoImp = ChatMsgDaoImp.getInstance(MainApplication.getAppContext());
                    chatInfoDaoImp.deleteAll();
                    chatMsgDaoImp.deleteAll();
                    // After both chat tables are emptied, the path CommonUtils.getStarDir returns
                    // for an empty argument is deleted through StorageManager.
                    StorageManager.deleteFile(CommonUtils.getStarDir(""));

                    // Handled on the main thread by handleBaseMessage, which swaps the progress
                    // dialog for a completion dialog.
                    mBaseHandler.sendEmptyMessage(CLEAR_CACHE_FINISH);
                    // 刷新 MsgFragment 内会话列表数据
                    if (MsgFragment.handler != null) {
                        MsgFragment.handler.sendEmptyMessage(MsgFragment.HANDLER_CLEAR_MSG_CACHE);
                    }
                    dismissProgressDialog();
                } catch (UnloginException e) {
                    e.printStackTrace();
                } catch (AccountException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 817) {
            // An empty result means the request was interrupted, and only the loading dialog is
            // closed then. Only the first entry, WRITE_EXTERNAL_STORAGE, decides the outcome.
            if (grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    doClearCache();
                } else {
                    dismissProgressDialog();
                    showMissingPermissionDialog("存储卡读写权限", false);
                }
            } else {
                dismissProgressDialog();
            }
        } else {
            // Other request codes go to BaseActivity.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page tracking pairs onPageStart here with onPageEnd in onPause under the same page name.
        MobclickAgent.onPageStart("SettingActivity");
        MobclickAgent.onResume(mContext);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SettingActivity");
        MobclickAgent.onPause(mContext);
    }

    @Override
    protected void handleBaseMessage(Message msg) {
        super.handleBaseMessage(msg);
        switch (msg.what) {
            // Value 4, sent from doClearCache's worker thread.
            case CLEAR_CACHE_FINISH:
                dismissProgressDialog();
                loadOkProgressDialog(getString(R.string.mine_clear_room_ok));
                break;
        }
    }

    /**
     * Base handling runs first, then the slide-left exit transition.
     */
    @Override
    protected void HandleLeftNavBtn() {
        super.HandleLeftNavBtn();
        CommonUtils.overrideSlideLeft(mContext);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Only the first press acts, and auto-repeated back events are ignored. Because
            // super.onKeyDown is not called, a back press is handled only by HandleLeftNavBtn.
            if (event.getRepeatCount() == 0) {
                HandleLeftNavBtn();
            }
        }
        return false;
    }

}
