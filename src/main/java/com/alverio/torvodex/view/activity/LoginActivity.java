/*
 * Runs the login screen, which offers a phone-number and password form and a WeChat authorization
 * path. Both paths end in AccountLoginUtil calls that report back as mBaseHandler messages, which
 * handleBaseMessage handles. Before logging in, each path shows a progress dialog and posts one
 * delayed 3015 message as a 15-second timeout, guarded by isSetTime15. Result messages cancel that
 * timeout through isSetTimeOut; if it fires instead, it only closes the dialog. The WeChat path
 * starts in authToWechat and continues when the receiver set up in registerReceivers gets an
 * authorization code.
 */
package com.alverio.torvodex.view.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.protocol.http.WeiXinCodeLoginManager;
import com.alverio.torvodex.protocol.origin.imp.GeneralManager;
import com.alverio.torvodex.receiver.WechatAuthAgreeReceiver;
import com.alverio.torvodex.util.AccountLoginUtil;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.DialogUtil;
import com.alverio.torvodex.util.InputFocusWatcher;
import com.alverio.torvodex.util.LogUtil;
import com.alverio.torvodex.util.PrefsUtil;
import com.alverio.torvodex.util.SoftKeyboardHelper;
import com.alverio.torvodex.util.SoftKeyboardResizer;
import com.alverio.torvodex.util.ToastUtil;
import com.alverio.torvodex.util.permission.PermissionsChecker;
import com.alverio.torvodex.view.activity.mine.SwitchAccountActivity;
import com.alverio.torvodex.view.captcha.activity.InputPhoneActivity;
import com.alverio.torvodex.view.share.activity.ShareSendActivity;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.torvodex.common.httpmodule.entity.response.AccessTokenResp;
import com.torvodex.umtv.simplexmpp.protocol.XmppManager;

import java.util.ArrayList;

/**
 * 登录页
 */
public class LoginActivity extends BaseActivity {
    public static final String TAG = "LoginActivity";
    private Button btn_login, btn_cancel, btn_set_ip;
    private TextView tv_login_register;
    private TextView tv_login_captcha;//验证码登录
    private EditText ed_login_account, ed_login_password;

    private ImageView login_account_clear, login_password_clear;
    private View login_userimg;  //登录页账号图标
    private View login_userpwdimg; //登录页密码图标

    /**
     * True while a delayed 3015 timeout message is pending. Both posting sites check it first, so
     * a second login attempt does not queue another timeout; isSetTimeOut and the 3015 handler
     * reset it.
     */
    private boolean isSetTime15 = false;
    /**
     * Counts taps on btn_set_ip and goes back to 0 each time the server address screen opens.
     */
    private int touchCount = 0;
    /**
     * phone and password hold the values read on the last login button press; message 3020 reuses
     * them to repeat the password login.
     */
    private String phone = "";
    private String password = "";
    String name;
    private TextView tv_login_forget_password;//忘记密码
    private TextView tv_login_weichat;//微信登录
    private TextView tv_login_weichat2;//微信登录
    private WechatAuthAgreeReceiver wechatAuthAgreeReceiver;
    private IWXAPI api;
    private SoftKeyboardHelper mKeyboardChangeListener;

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_login);
        SoftKeyboardResizer.assistActivity(this);
        initView();
        // Registers this screen with the application; onDestroy removes it with the matching
        // removeActivity call.
        MainApplication.addActivity(this);

        //检测是否已经有权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] PERMISSIONS_SDCARD = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS, Manifest.permission.READ_SMS};
            PermissionsChecker permissionsChecker = new PermissionsChecker(mContext);

            // If any of the four permissions is missing, the request is made asynchronously and
            // onCreate returns early. The keyboard helper is still created on that path, so
            // onResume and onDestroy find it set in both branches.
            if (permissionsChecker.lacksPermissions(PERMISSIONS_SDCARD)) {
                //(异步请求权限,执行结果走 onRequestPermissionsResult回调)
                ActivityCompat.requestPermissions(mContext, PERMISSIONS_SDCARD, 802);
                mKeyboardChangeListener = new SoftKeyboardHelper(this);
                return;
            }

        }
        mKeyboardChangeListener = new SoftKeyboardHelper(this);
    }


    /**
     * 注册广播
     */
    @Override
    protected void registerReceivers() {
        super.registerReceivers();
        if (wechatAuthAgreeReceiver == null) {
            // The anonymous receiver is built only when none exists; unregisterReceivers sets the
            // field back to null, so the next registration builds a new one.
            wechatAuthAgreeReceiver = new WechatAuthAgreeReceiver() {
                @Override
                public void processAuthCode(String code) {
                    // The dialog is posted through runOnUiThread so it is shown on the UI thread,
                    // whichever thread delivers the code.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LoginActivity.this.loadProgressDialog(getString(R.string.login_loading), false);
                        }
                    });
                    if (!isSetTime15) {//设置15秒超时
                        mBaseHandler.sendEmptyMessageDelayed(3015, 15000);
                        isSetTime15 = true;
                    }
                    // Exchanges the WeChat code for account data. On success the openId is saved
                    // first, then a phone_code login runs with the returned mobile number and
                    // login code, and its outcome arrives as a message on mBaseHandler.
                    WeiXinCodeLoginManager.getAccountByCode(code, true, new WeiXinCodeLoginManager.OnResultListener<AccessTokenResp>() {
                        @Override
                        public void onResult(AccessTokenResp accessTokenResp) {
                            PrefsUtil.saveOpenId(LoginActivity.this, accessTokenResp.getOpenId());
                            AccountLoginUtil.loginWithType(accessTokenResp.getMobile(), accessTokenResp.getLoginCode(), XmppManager.LoginType.phone_code, mContext, mBaseHandler);
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            // On failure the dialog is closed and a toast is shown; the 15-second
                            // timeout posted above stays pending.
                            dismissProgressDialog();
                            mToast.show("授权失败");
                        }
                    });
                }
            };
        }

        // Registration uses the same action string on every call; unregisterReceivers is the
        // matching step.
        mContext.registerReceiver(wechatAuthAgreeReceiver, new IntentFilter("com.alverio.torvodex.action_wechat_agree"));
    }

    /**
     * 反注册广播
     */
    @Override
    protected void unregisterReceivers() {
        super.unregisterReceivers();
        if (wechatAuthAgreeReceiver != null) {
            mContext.unregisterReceiver(wechatAuthAgreeReceiver);
            wechatAuthAgreeReceiver = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MainApplication.removeActivity(this);
        if (mKeyboardChangeListener != null) {
            mKeyboardChangeListener.removeLayoutListener();
        }
    }

    private void initView() {
        //登录用户名图标
        login_userimg = findViewById(R.id.login_userimg);
        //登录用户密码图标
        login_userpwdimg = findViewById(R.id.login_userpwdimg);

        //登录用户名图标
        login_userimg = findViewById(R.id.login_userimg);
        //登录用户密码图标
        login_userpwdimg = findViewById(R.id.login_userpwdimg);

        ed_login_account = (EditText) findViewById(R.id.ed_login_account);//登录页用户名
        ed_login_password = (EditText) findViewById(R.id.ed_login_password);//登录页密码

        login_account_clear = (ImageView) findViewById(R.id.login_account_clear);
        login_password_clear = (ImageView) findViewById(R.id.login_password_clear);
        // Each input field gets two watchers: this InputFocusWatcher for its icon and clear
        // button, and MyTextWatcher further down for the login button state.
        ed_login_account.addTextChangedListener(new InputFocusWatcher(login_userimg, login_account_clear, ed_login_account, InputFocusWatcher.TYPE_ACCOUNT));
        ed_login_password.addTextChangedListener(new InputFocusWatcher(login_userpwdimg, login_password_clear, ed_login_password, InputFocusWatcher.TYPE_PASSWORD));
        login_account_clear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text fires both watchers, so MyTextWatcher disables the login
                // button.
                ed_login_account.setText(null);
            }
        });
        login_password_clear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ed_login_password.setText(null);
            }
        });
        tv_login_forget_password = (TextView) findViewById(R.id.tv_login_forget_password);//登录页“忘记密码”
        tv_login_weichat = (TextView) findViewById(R.id.tv_login_weichat);//微信登录图标
        tv_login_weichat2 = (TextView) findViewById(R.id.tv_login_wx);//微信登录图标

        tv_login_register = (TextView) findViewById(R.id.tv_login_register);//登录注册
        tv_login_captcha = (TextView) findViewById(R.id.tv_login_captcha);//验证码登录
        btn_login = (Button) findViewById(R.id.btn_login);//登录按钮
        btn_cancel = (Button) findViewById(R.id.common_title_right_btn);//取消按钮

        btn_set_ip = (Button) findViewById(R.id.btn_set_ip);//设置IP按钮

        ed_login_account.addTextChangedListener(new MyTextWatcher());
        ed_login_password.addTextChangedListener(new MyTextWatcher());

        //账号输入框点击“下一项”时焦点移到密码框
        ed_login_account.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only IME_ACTION_NEXT moves focus to the password field, but the method returns
                // true for every action, so no editor action on the account field gets default
                // handling.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    ed_login_password.setFocusable(true);
                    ed_login_password.setFocusableInTouchMode(true);
                    ed_login_password.requestFocus();
                    ed_login_password.requestFocusFromTouch();
                }
                return true;
            }
        });

        //登录按钮点击
        btn_login.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                //防止重复点击
                if (CommonUtils.isDoubleClick()) {
                    return;
                }
                phone = ed_login_account.getText().toString();
                password = ed_login_password.getText().toString();
                // Checks run in order and stop at the first failure: empty phone, empty password,
                // phone not matching the loose mobile format, then screenFlag 0, which the inline
                // comment marks as no network.
                if (phone.isEmpty()) {
                    mToast.show(getString(R.string.login_phone_no));
                } else if (password.isEmpty()) {
                    mToast.show(getString(R.string.login_password_no));
                } else if (!CommonUtils.isMobileNumberLoose(phone)) {
                    mToast.show(getString(R.string.login_phone_wrong));
                } else if (MainApplication.screenFlag == 0) {//网络不可用
                    String dialogTitle = getString(R.string.login_fail);
                    String dialotContent = getString(R.string.login_wrong_net);
                    // The dialog only informs the user: its sure callback does nothing and no
                    // login is attempted.
                    DialogUtil.showColoredSureDialog(mContext, dialogTitle, dialotContent, getResources().getColor(R.color.login_forget_password), LoginActivity.this, new DialogUtil.SureCallback() {
                        @Override
                        public void sure() {
                        }
                    });
                } else {
                    loadProgressDialog(getString(R.string.login_loading), false);
                    // The timeout is armed before the login call, so a response that never arrives
                    // still closes the dialog after 15000 ms.
                    if (!isSetTime15) {//设置15秒超时
                        mBaseHandler.sendEmptyMessageDelayed(3015, 15000);
                        isSetTime15 = true;
                    }
                    LogUtil.logInfo("dev", "IP====" + GeneralManager.getIP() + "  端口====" + GeneralManager.getPORT());
                    // The login result is not returned here; it comes back later as a message on
                    // mBaseHandler.
                    AccountLoginUtil.loginWithPassword(phone, password, mContext, mBaseHandler);
                }
            }
        });

        //忘记密码按钮点击
        tv_login_forget_password.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                //防止重复点击
                if (CommonUtils.isDoubleClick()) {
                    return;
                }
                intentForgetPassword();
            }
        });

        //注册按钮点击
        tv_login_register.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                //防止重复点击
                if (CommonUtils.isDoubleClick()) {
                    return;
                }
                Intent intent = new Intent(mContext, RegisterActivity.class);
                startActivity(intent);
                CommonUtils.getStatusBarHeight(mContext);
            }
        });

        //验证码登录
        tv_login_captcha.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                //防止重复点击
                if (CommonUtils.isDoubleClick()) {
                    return;
                }
                Intent intent = new Intent(mContext, InputPhoneActivity.class);
                startActivity(intent);
                CommonUtils.getStatusBarHeight(mContext);
            }
        });

        // The phone extra pre-fills the account field only when it is non-blank and passes the
        // strict mobile number check; any other non-blank value leaves the field empty.
        name = getIntent().getStringExtra("phone");
        if (!CommonUtils.isBlank(name)) {
            if (CommonUtils.isMobileNumber(name)) {
                ed_login_account.setText(name);
            } else {
                ed_login_account.setText("");
            }
        }

        //取消按钮点击跳转到切换账号页面
        btn_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(mContext, SwitchAccountActivity.class);
                startActivity(intent);
                // The switch-account screen is started before this one finishes, so it replaces
                // the login screen.
                finish();//关闭当前页面
                CommonUtils.refreshPersonNames(mContext);
            }
        });

        //设置ip端口
        btn_set_ip.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                touchCount++;
                LogUtil.logInfo("dev", "点击次数===" + touchCount);
                // The condition becomes true on the 20th tap (touchCount 20 > 19). That tap opens
                // SetIpPortActivity and resets the counter, so opening the screen again takes
                // another 20 taps.
                if (touchCount > 19) {
                    Intent intent = new Intent(mContext, SetIpPortActivity.class);
                    startActivity(intent);
                    touchCount = 0;
                }
            }
        });

        // The WeChat API object is created and registered with the app id here, before either
        // WeChat view can be tapped.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.registerApp("YOUR_WECHAT_APP_ID");

        tv_login_weichat.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // This uses the same double-click guard as the other buttons, written with a
                // negated condition instead of an early return.
                if (!CommonUtils.isDoubleClick()) {
                    authToWechat();
                }
            }
        });

        tv_login_weichat2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (!CommonUtils.isDoubleClick()) {
                    authToWechat();
                }
            }
        });
    }

    /**
     * 弹出授权页面，先检测微信是否安装
     */
    private void authToWechat() {
        // Authorization starts only if UMShareAPI reports WeChat as installed; the resulting code
        // arrives later through the broadcast handled by wechatAuthAgreeReceiver.
        boolean isInstalledWeixin = UMShareAPI.get(this).isInstall(this, SHARE_MEDIA.WEIXIN);
        if (isInstalledWeixin) {
            WeiXinCodeLoginManager.wxAuth();
        } else {
            ToastUtil.create(mContext).show("尚未安装微信,请先安装微信");
        }
    }

    /**
     * 忘记密码
     */
    private void intentForgetPassword() {
        MobclickAgent.onEvent(mContext, "ForgetPassword");
        Intent intent = new Intent(mContext, ForgetPasswordActivity.class);
        // type 0 is passed here; intentUpdatePassword passes type 1.
        intent.putExtra("type", 0);
        startActivity(intent);
        finish();//关闭当前页面
        CommonUtils.getStatusBarHeight(mContext);
    }

    /**
     * Opens the password change screen and finishes this one. It adds the account from the 3009
     * message and the phone currently in the account field, each only when non-blank, plus type 1.
     */
    private void intentUpdatePassword(String account) {
        Intent intent = new Intent(mContext, UpdatePasswordActivity.class);
        String phone = ed_login_account.getText().toString();
        if (!CommonUtils.isBlank(account)) {
            intent.putExtra("account", account);
        }
        if (!CommonUtils.isBlank(phone)) {
            intent.putExtra("phone", phone);
        }
        intent.putExtra("type", 1);
        startActivity(intent);
        finish();//关闭当前页面
        CommonUtils.getStatusBarHeight(mContext);
    }

    @SuppressLint("NewApi")
    class MyTextWatcher implements TextWatcher {
        @Override
        public void afterTextChanged(Editable arg0) {
            String accountEd = ed_login_account.getText().toString().trim();
            String pawEd = ed_login_password.getText().toString().trim();
            if (accountEd.length() > 0 && pawEd.length() > 0) {
                btn_login.setEnabled(true);
                btn_login.setTextColor(getResources().getColor(R.color.white));
            } else {
                if (accountEd.length() == 0 && pawEd.length() > 0) {
                    ed_login_password.setText("");
                }
                btn_login.setEnabled(false);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }

    @Override
    protected void handleBaseMessage(Message msg) {
        super.handleBaseMessage(msg);
        if (msg == null) {
            return;
        }
        switch (msg.what) {
            // Messages 3016 and 3017 close the dialog and cancel the pending timeout.
            case 3016:
            case 3017:
                dismissProgressDialog();
                isSetTimeOut();
                break;
            case 3009:  //首次登录需修改密码
                // msg.obj carries the account as a String. Confirming the dialog opens the
                // password change screen with it.
                final String account = (String) msg.obj;
                String title = getString(R.string.update_apk_dialog_title);
                String message = getString(R.string.update_paw_first_login);
                DialogUtil.showColoredSureDialog(mContext, title, message, getResources().getColor(R.color.login_forget_password), this, new DialogUtil.SureCallback() {
                    @Override
                    public void sure() {
                        intentUpdatePassword(account);
                    }
                });
                break;
            case 3011:
                dismissProgressDialog();
                // Shows a failure dialog with no callback, then cancels the timeout.
                DialogUtil.showColoredSureDialog(mContext, getString(R.string.login_fail), getString(R.string.login_fail_again), getResources().getColor(R.color.login_forget_password), this, null);
                isSetTimeOut();
                break;
            case 3018:
                isSetTimeOut();
                dismissProgressDialog();
                break;
            case 3019:
                DialogUtil.showSureDialog(mContext, mContext.getString(R.string.login_fail), mContext.getString(R.string.login_wrong_no), mContext, null);
                isSetTimeOut();
                dismissProgressDialog();
                break;
            case 3020:
                // Repeats the password login with the phone and password saved at the last button
                // press, without showing a dialog or arming a timeout.
                AccountLoginUtil.loginWithPassword(phone, password, mContext, mBaseHandler);
                break;
            case 3014: {//登录成功
                isSetTimeOut();
                dismissProgressDialog();
                // fla stays 0 unless the current person's getImproved() is non-zero, in which case
                // it becomes 3. For example, getImproved() of 1 gives fla 3, and both values go to
                // navigateByType.
                int fla = 0;
                if (MainApplication.currentPerson.getImproved() != 0) {
                    fla = 3;
                }
                // Passes the chat messages that onResume read from this screen's Intent.
                AccountLoginUtil.navigateByType(fla, LoginActivity.this, true, WelcomeActivity.chatmsgs, null);
                break;
            }
            case 3015: {//登录超时
                LogUtil.logInfo("loginfail", "\u767b\u5f555555555555555");
                // The flag check keeps a timeout that arrives after isSetTimeOut has run from
                // closing a dialog.
                if (isSetTime15) {
                    dismissProgressDialog();
                    isSetTime15 = false;
                }
                break;
            }
        }
    }

    /**
     * 移除超时Handler
     */
    private void isSetTimeOut() {
        // Removes the pending 3015 message and clears the flag, so a later login can post a new
        // timeout.
        if (isSetTime15) {
            mBaseHandler.removeMessages(3015);
            isSetTime15 = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Copies the chat message list from the Intent on every resume; getSerializableExtra
        // returns null when the extra is absent.
        WelcomeActivity.chatmsgs = (ArrayList) getIntent().getSerializableExtra(ShareSendActivity.CHATMSGS);
        String phoneNum = ed_login_account.getText().toString().trim();
        String pawWord = ed_login_password.getText().toString().trim();
        // Applies the same rule as MyTextWatcher, so the button state matches the fields each time
        // the screen resumes.
        if (phoneNum.length() > 0 && pawWord.length() > 0) {
            btn_login.setEnabled(true);
            btn_login.setTextColor(getResources().getColor(R.color.white));
        } else {
            if (phoneNum.length() == 0 && pawWord.length() > 0) {
                ed_login_password.setText("");
            }
            btn_login.setEnabled(false);
        }


        MobclickAgent.onPageStart("LoginActivity");
        MobclickAgent.onResume(this);                    //统计时长

        if (mKeyboardChangeListener != null) {
            // When the soft keyboard is shown, the first WeChat entry is swapped for the second
            // one and a divider line; when it hides, the original layout comes back.
            mKeyboardChangeListener.setOnKeyboardChangeListener(new SoftKeyboardHelper.OnKeyboardChangeListener() {
                @Override
                public void onKeyboardChange(boolean isShow, int keyboardHeight) {
                    if (isShow) {
                        tv_login_weichat.setVisibility(View.GONE);
                        findViewById(R.id.tv_login_line2).setVisibility(View.VISIBLE);
                        tv_login_weichat2.setVisibility(View.VISIBLE);
                    } else {
                        tv_login_weichat.setVisibility(View.VISIBLE);
                        tv_login_weichat2.setVisibility(View.GONE);
                        findViewById(R.id.tv_login_line2).setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("LoginActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void HandleLeftNavBtn() {
        super.HandleLeftNavBtn();
        // Refreshes the stored person names after the base class handles the left navigation
        // button.
        CommonUtils.refreshPersonNames(mContext);
    }

    //监听手机系统返回键
    @Override
    public boolean onKeyDown(int KeyCode, KeyEvent event) {
        // Only the first back press goes to HandleLeftNavBtn, not auto-repeats. The method returns
        // false for every key, so no key event is reported as consumed.
        if (KeyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            HandleLeftNavBtn();
        }
        return false;
    }
}
