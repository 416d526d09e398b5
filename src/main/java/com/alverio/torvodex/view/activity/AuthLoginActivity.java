/*
 * Shows a confirmation page for a scanned QR login and sends the user's answer. With isTVLogin
 * set, the confirm and cancel buttons and the back path send pass or reject commands through
 * MQrLoginAPI and close the page. Otherwise confirm parses the content extra into a LoginQRCode
 * and calls InteractService.authLogin, returning RESULT_OK or RESULT_CANCELED to the caller. When
 * isTVLoginSuccess is set, the page offers a logout of the TV side instead. A timer started in
 * onCreate closes the page after five minutes, and a broadcast received while the page is resumed
 * closes it at once.
 */
package com.alverio.torvodex.view.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.protocol.imp.InteractService;
import com.alverio.torvodex.util.ActivityHelper;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.DialogUtil;
import com.torvodex.umtv.simplexmpp.protocol.bean.LoginQRCode;
import com.torvodex.umtv.simplexmpp.protocol.qrlogin.m.MQrLoginAPI;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 扫码认证页面
 * 
 */
public class AuthLoginActivity extends BaseActivity {

    Button btnAuthLogin;
    Button btnCancelLogin;
    Button btnCancelAuth;
    /**
     * Raw JSON from the content extra; it stays null when the extra is absent.
     */
    private String authJson;
    private LinearLayout llAuth;
    private LinearLayout llCancelAuth;
    private TextView tvAuthTip;
    /**
     * isTVLogin picks which backend the buttons talk to, and isTVLoginSuccess picks which of the
     * two button rows initView shows.
     */
    private boolean isTVLogin = false;
    private boolean isTVLoginSuccess = false;

    /**
     * 1000 * 60 * 5 = 300000 ms, five minutes from onCreate until the page closes itself.
     */
    private final int TIME = 1000 * 60 * 5;
    private final int HANDLER_MSG_FINISH = 1;

    /**
     * The Timer's thread runs until cancel, which onDestroy calls, and the task is scheduled only
     * once, in onCreate.
     */
    private Timer mTimer = new Timer();
    private TimerTask mTimerTask = new TimerTask() {
        @Override
        public void run() {
            // The task runs on the Timer's own thread, so it posts to the handler rather than
            // touching the activity.
            mHandler.sendEmptyMessage(HANDLER_MSG_FINISH);
        }
    };

    /**
     * Built with the activity on the main thread, so finish runs there even when the timer asks
     * for it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case HANDLER_MSG_FINISH:
                    finish();
                    CommonUtils.refreshPersonNames(AuthLoginActivity.this);
                    break;
            }

            super.handleMessage(msg);
        }

        ;
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth_login);
        ActivityHelper.prepareActivity(this);
        Intent intent = getIntent();
        if (intent.hasExtra("content")) {
            authJson = intent.getStringExtra("content");
        }
        isTVLogin = intent.getBooleanExtra("isTVLogin", false);
        isTVLoginSuccess = intent.getBooleanExtra("isTVLoginSuccess", false);
        initView();
        // Counted from creation, not from the last user action, so five idle minutes close the
        // page.
        mTimer.schedule(mTimerTask, TIME);
        MainApplication.addActivity(this);
    }

    private void initView() {
        initBaseView();
        showLeftTxtBtn(R.drawable.bg_back_selector);
        titleText.setText(getString(R.string.auth_login));
        btnAuthLogin = (Button) findViewById(R.id.btn_auth_login);
        btnCancelLogin = (Button) findViewById(R.id.btn_cancel_login);
        btnCancelAuth = (Button) findViewById(R.id.btn_cancel_auth);
        llAuth = (LinearLayout) findViewById(R.id.ll_auth);
        llCancelAuth = (LinearLayout) findViewById(R.id.ll_cancel_auth);
        tvAuthTip = (TextView) findViewById(R.id.tv_auth_tip);
        // After a successful TV login the confirm row is hidden and only the cancel-auth row,
        // which logs the TV side out, is shown.
        if (isTVLoginSuccess) {
            tvAuthTip.setText(R.string.tv_auth_success);
            llAuth.setVisibility(View.GONE);
            llCancelAuth.setVisibility(View.VISIBLE);
        } else {
            tvAuthTip.setText(R.string.tv_auth_confirm);
            llAuth.setVisibility(View.VISIBLE);
            llCancelAuth.setVisibility(View.GONE);
        }
        btnAuthLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In TV mode the answer goes to MQrLoginAPI and the page closes at once without
                // waiting for a reply or setting a result.
                if (isTVLogin) {
                    MQrLoginAPI.getInstance().sendAuthPassCommand();
                    finish();
                    CommonUtils.refreshPersonNames(mContext);

                } else {
                    authLogin();
                }
            }
        });
        btnCancelLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isTVLogin) {
                    MQrLoginAPI.getInstance().sendAuthRejectCommand();
                    finish();
                    CommonUtils.refreshPersonNames(mContext);

                } else {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            }
        });
        btnCancelAuth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the positive button acts: it resets IndexActivity.tvLoginStatus to 0 and
                // then sends the logout command; onNegative does nothing.
                DialogUtil.showBlueDialog("提示", "是否退出TV端？", "退出", "取消", mContext, new DialogUtil.PositiveNegativeCallback() {
                    @Override
                    public void onPositive() {
                        IndexActivity.tvLoginStatus = 0;
                        MQrLoginAPI.getInstance().sendLogoutCommand();
                        finish();
                        CommonUtils.refreshPersonNames(mContext);

                    }

                    @Override
                    public void onNegative() {

                    }
                });
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered in onResume and unregistered in onPause, so the pair stays balanced and a
        // rejection broadcast closes the page only while it is in the foreground.
        IntentFilter intentFilter = new IntentFilter("com.alverio.torvodex.action_auth_be_rejected");
        registerReceiver(mBroadcastReceiver, intentFilter);
    }

    @Override
    protected void onPause() {
        unregisterReceiver(mBroadcastReceiver);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer thread and drops any finish message it has already queued, so no late
        // finish reaches the destroyed page.
        mTimer.cancel();
        mHandler.removeMessages(HANDLER_MSG_FINISH);
        MainApplication.removeActivity(this);
    }

    /**
     * 认证被拒绝时关闭页面
     *
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
            CommonUtils.refreshPersonNames(AuthLoginActivity.this);
        }
    };

    private void authLogin() {
        Gson gson = new Gson();
        // Gson returns null for a null string, so a missing content extra leaves the page open and
        // sends no request.
        LoginQRCode qrBean = gson.fromJson(authJson, LoginQRCode.class);
        if (qrBean != null) {
            InteractService.authLogin(qrBean, new InteractService.OnInteractListener() {
                @Override
                public void onResult(boolean success, Object o) {
                    // The caller sees this result because setResult comes before finish.
                    if (success) {
                        setResult(RESULT_OK);
                    } else {
                        setResult(RESULT_CANCELED);
                    }
                    finish();
                }
            });
        }
    }

    @Override
    protected void HandleLeftNavBtn() {
        super.HandleLeftNavBtn();
        // Does the same as the cancel button: TV mode sends a reject command, and otherwise the
        // caller gets RESULT_CANCELED.
        if (isTVLogin) {
            MQrLoginAPI.getInstance().sendAuthRejectCommand();
            finish();
            CommonUtils.refreshPersonNames(mContext);

        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }
}
