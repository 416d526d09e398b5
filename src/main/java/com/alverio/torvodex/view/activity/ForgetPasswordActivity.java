/*
 * Drives a password-recovery screen where the user enters a phone number, asks for an SMS
 * verification code, then submits the code to move on to UpdatePasswordActivity. Service
 * callbacks, the get-code request and the resend countdown all pass through one Handler. That
 * handler validates the number, looks up the account by phone and, when an account is found,
 * requests a code and starts a countdown that reposts itself each second. A successful submit
 * clears the saved state and finishes. Otherwise onPause stores the countdown, phone and code in
 * preferences, and initSharedPreferences resumes an unfinished countdown on the next visit.
 */
package com.alverio.torvodex.view.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.protocol.imp.InteractService;
import com.alverio.torvodex.protocol.origin.imp.GeneralManager;
import com.alverio.torvodex.util.ActivityHelper;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.InputFocusWatcher;
import com.alverio.torvodex.util.PrefsUtil;
import com.umeng.analytics.MobclickAgent;
import com.torvodex.umtv.simplexmpp.protocol.profile.response.AccountResponse;

/**
 * 忘记密码
 */
public class ForgetPasswordActivity extends BaseActivity {
    /**
     * Message ids dispatched by mBaseHandler; the two char constants widen to int when matched
     * against msg.what.
     */
    private static final char MSG_ID_GET_VERIFY = 100;
    private static final char MSG_ID_UI_COUNT_MESSAGE = 110;
    private static final int HANDLER_GET_ACCOUNT = 120;
    /**
     * Created in onCreate before initView runs, because initSharedPreferences, called at the end
     * of initView, may post a countdown tick to it.
     */
    protected Handler mBaseHandler;
    private EditText ed_forget_phone;
    private EditText ed_forget_code;
    private Button btn_get_code, btn_submit;
    private String phone = "";
    /**
     * Set after a successful verification so that the onPause which follows finish() does not
     * overwrite the just-cleared preferences.
     */
    private boolean isOk=false;
    /**
     * Read by initView and HandleLeftNavBtn: at 0 the saved countdown is restored, and the back
     * action opens LoginActivity.
     */
    private int type = 0;
    private AccountResponse accountresponse;
    /**
     * Filled from the phone lookup and forwarded to UpdatePasswordActivity on a successful submit.
     */
    private String username;
    private String phone_sp;
    /**
     * Wall-clock milliseconds at which onPause last saved the countdown.
     */
    private long time_sp;
    private String code_sp;
    /**
     * Seconds left before a new code may be requested; onPause treats values strictly between 0
     * and 60 as a countdown worth saving.
     */
    private int countPercent;
    private int countPercent_sp;
    private View forgetpwd_userimg, forgetpwd_userpwdimg;
    private ImageView forget_phone_clear, forget_code_clear;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_paw);
        ActivityHelper.setup(this);
        mBaseHandler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_ID_GET_VERIFY:
                        getVerificationCode(ed_forget_phone.getText().toString());
                        break;
                    case MSG_ID_UI_COUNT_MESSAGE:
                        // Each tick decrements, shows the count and reposts after 1000 ms.
                        // Starting from 60 the button shows 59s down to 1s, and the next tick
                        // finds 1, which is not above 1, so the button is re-enabled after 59
                        // ticks.
                        if (countPercent > 1) {
                            countPercent--;
                            btn_get_code.setEnabled(false);
                            btn_get_code.setBackgroundResource(R.drawable.gray_code);
                            btn_get_code.setText(countPercent + "s");
                            mBaseHandler.sendEmptyMessageDelayed(MSG_ID_UI_COUNT_MESSAGE, 1000);
                        } else {
                            btn_get_code.setEnabled(true);
                            btn_get_code.setBackgroundResource(R.drawable.btn_green_selector);
                            btn_get_code.setText(R.string.forget_get_code_again);
                        }
                        break;

                    case HANDLER_GET_ACCOUNT:
                        // arg1 is 0 when the lookup failed or returned no response, so the number
                        // is reported as not registered.
                        if (msg.arg1 == 0) {
                            dismissProgressDialog();
                            mToast.show(getString(R.string.register_no_num));
                        } else {
                            // Uses the phone field stored by getVerificationCode, so the code goes
                            // to the number that was just looked up.
                            InteractService.getVertificationCode(GeneralManager.getServiceGroup(), phone, new InteractService.OnInteractListener() {
                                @Override
                                public void onResult(boolean result, Object obj) {
                                    dismissProgressDialog();
                                    if (!result) {
                                        mToast.show(getString(R.string.update_paw_get_code_wrong));
                                    } else {
                                        // Restarting at 60 makes the first tick display 59s.
                                        countPercent = 60;
                                        mBaseHandler.sendEmptyMessage(MSG_ID_UI_COUNT_MESSAGE);
                                    }

                                }
                            });
                        }
                        break;
                }
                return false;
            }
        });
        initView();
        MainApplication.addActivity(this);
    }

    private void initSharedPreferences() {
        phone_sp = PrefsUtil.getString(ForgetPasswordActivity.this,"forgetpassword_phone_sp","","star_prefsname");
        time_sp = PrefsUtil.getLong(ForgetPasswordActivity.this, "forgetpassword_time_sp", "star_prefsname");
        code_sp = PrefsUtil.getString(ForgetPasswordActivity.this,"forgetpassword_code_sp","","star_prefsname");
        countPercent_sp = PrefsUtil.getInt(ForgetPasswordActivity.this,"forgetpassword_countPercent_sp",0,"star_prefsname");
        // Seconds elapsed since onPause saved the state.
        long time = (System.currentTimeMillis() - time_sp) / 1000;
        // Example: a countdown saved at 40 with 15 s elapsed gives 25, so countPercent becomes 25,
        // both fields are refilled and the next tick shows 24s. With 45 s elapsed the result is
        // -5, so the else branch resets to 60 and empties the fields.
        long percent_time = countPercent_sp - time;
        // 恢复上次未结束的倒计时
        if (percent_time > 1 && percent_time < 60) {
            countPercent = (int) (countPercent_sp - time);
            ed_forget_phone.setText(phone_sp);
            ed_forget_code.setText(code_sp);
            mBaseHandler.sendEmptyMessage(MSG_ID_UI_COUNT_MESSAGE);
        } else {
            countPercent = 60;
            ed_forget_phone.setText("");
            ed_forget_code.setText("");
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending ticks so the self-reposting countdown stops with the activity.
        mBaseHandler.removeMessages(MSG_ID_UI_COUNT_MESSAGE);
        MainApplication.removeActivity(this);
    }

    @SuppressWarnings("static-access")
    private void getVerificationCode(String ph) {
        // Stored before validation because the HANDLER_GET_ACCOUNT branch later sends the code
        // request to this field.
        phone = ph;
        // The dialog is shown first, so each early return below must dismiss it.
        loadProgressDialog("\u8bf7\u6c42\u63d0\u4ea4\u4e2d\uff0c\u8bf7\u7a0d\u5019\u2026\u2026");
        if (CommonUtils.isBlank(phone) || !CommonUtils.isMobileNumber(phone)) {
            mToast.show(getString(R.string.login_phone_wrong));
            dismissProgressDialog();
            return;
        }
        // A screenFlag of 0 abandons the request with the login_wrong_net message.
        if (MainApplication.screenFlag == 0) {
            dismissProgressDialog();
            mToast.show(getString(R.string.login_wrong_net));
            return;
        } else {
            InteractService.getAccountByPhone(phone, new InteractService.OnInteractListener() {
                @Override
                public void onResult(boolean result, Object obj) {
                    // The result is not acted on here but packed into a message, so the dialog and
                    // toasts are handled by mBaseHandler.
                    accountresponse = (AccountResponse) obj;
                    Message msg = new Message();
                    msg.what = HANDLER_GET_ACCOUNT;
                    // arg1 becomes 1 only when the response is non-null and result is true; a null
                    // response yields 0 whatever result says.
                    if (accountresponse != null) {
                        username = accountresponse.getUserName();
                        if (result) {
                            msg.arg1 = 1;
                        } else {
                            msg.arg1 = 0;
                        }
                    } else {
                        msg.arg1 = 0;
                    }
                    mBaseHandler.sendMessage(msg);
                }

            }, mContext);
        }
    }

    /**
     * 初始化顶部标题栏按钮及textview
     */
    private void initView() {
        initBaseView();
        showLeftTxtBtn(R.drawable.bg_back_selector);
        titleText.setText(getString(R.string.forget_changepaw));
        ed_forget_phone = (EditText) findViewById(R.id.ed_forget_phone);
        ed_forget_code = (EditText) findViewById(R.id.ed_forget_code);
        // Both fields get a watcher, so the submit button is re-evaluated whenever either one
        // changes.
        ed_forget_code.addTextChangedListener(new MyTextWatcher());
        ed_forget_phone.addTextChangedListener(new MyTextWatcher());
        forgetpwd_userimg = findViewById(R.id.forgetpwd_userimg);
        forgetpwd_userpwdimg = findViewById(R.id.forgetpwd_userpwdimg);
        forget_phone_clear= (ImageView) findViewById(R.id.forget_phone_clear);
        forget_code_clear= (ImageView) findViewById(R.id.forget_code_clear);
        ed_forget_phone.addTextChangedListener(new InputFocusWatcher(forgetpwd_userimg, forget_phone_clear, ed_forget_phone, InputFocusWatcher.TYPE_ACCOUNT));
        ed_forget_code.addTextChangedListener(new InputFocusWatcher(forgetpwd_userpwdimg, forget_code_clear, ed_forget_code, InputFocusWatcher.TYPE_CODE));
        forget_phone_clear.setOnClickListener(new View.OnClickListener() {
                                                  @Override
                                                  public void onClick(View v) {
                                                      ed_forget_phone.setText(null);
                                                  }
                                              }
        );
        forget_code_clear.setOnClickListener(new View.OnClickListener() {
                                                 @Override
                                                 public void onClick(View v) {
                                                     ed_forget_code.setText(null);
                                                 }
                                             }
        );
        btn_submit = (Button) findViewById(R.id.btn_submit);
        btn_get_code = (Button) findViewById(R.id.btn_get_code);
        btn_submit.setOnClickListener(new View.OnClickListener() {

            @SuppressWarnings("static-access")
            @Override
            public void onClick(View v) {
                // Repeated taps are filtered so that only one verification request is sent.
                if (CommonUtils.isDoubleClick()) {
                    return;
                }
                phone = ed_forget_phone.getText().toString();
                final String code = ed_forget_code.getText().toString();
                // Empty checks use the raw text, but the format test only accepts exactly 11
                // characters starting with "1"; a 10-character number or one starting with "2"
                // falls through to the phone-wrong toast.
                if (phone.isEmpty()) {
                    mToast.show(getString(R.string.login_phone_no));
                } else if (code.isEmpty()) {
                    mToast.show(getString(R.string.forget_code_wrong));
                } else if (phone.length() == 11 && phone.startsWith("1")) {
                    loadProgressDialog("\u8bf7\u6c42\u63d0\u4ea4\u4e2d\uff0c\u8bf7\u7a0d\u5019\u2026\u2026");
                    InteractService.setVertificationCode(GeneralManager.getServiceGroup(), phone, code, new InteractService.OnInteractListener() {
                        @Override
                        public void onResult(boolean result, Object obj) {

                            dismissProgressDialog();
                            // Failures are split three ways: a null obj shows the network message,
                            // an empty-string obj shows forget_get_code_over, and any other value
                            // shows forget_get_code_wrong.
                            if (!result) {
                                if (obj == null) {
                                    mToast.show(getString(R.string.login_wrong_net));
                                } else if (obj.toString().equals("")) {
                                    mToast.show(getString(R.string.forget_get_code_over));
                                } else {
                                    mToast.show(getString(R.string.forget_get_code_wrong));
                                }
                            } else {
                                Intent intent = new Intent(mContext,
                                        UpdatePasswordActivity.class);
                                intent.putExtra("phone", phone);
                                intent.putExtra("username", username);
                                intent.putExtra("type", 0);
                                intent.putExtra("account", GeneralManager.getAccount());
                                startActivity(intent);
                                finish();
                                // isOk is set before onPause runs, so these cleared preferences
                                // stay cleared and the next visit starts with a fresh 60-second
                                // count.
                                isOk=true;
                                PrefsUtil.putString(mContext,"forgetpassword_phone_sp","","star_prefsname");
                                PrefsUtil.putString(mContext,"forgetpassword_code_sp","","star_prefsname");
                                PrefsUtil.putLong(mContext,"forgetpassword_time_sp",0L,"star_prefsname");
                                PrefsUtil.putInt(mContext,"forgetpassword_countPercent_sp",0,"star_prefsname");
                                CommonUtils.getStatusBarHeight(mContext);
                            }
                        }
                    });

                } else {
                    mToast.show(getString(R.string.login_phone_wrong));
                }

            }
        });
        btn_get_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommonUtils.isDoubleClick()) {
                    return;
                }
                // Offline taps are refused here with a different string than getVerificationCode
                // uses. Otherwise the handler reads the phone field when it handles the message,
                // not at the time of the tap.
                if (MainApplication.screenFlag == 0) {
                    mToast.show(getString(R.string.no_net_notice_false));
                } else {
                    Message msg = new Message();
                    msg.what = MSG_ID_GET_VERIFY;
                    mBaseHandler.sendMessage(msg);
                }
            }
        });
        // Called last because restoring needs the edit texts and btn_get_code found above.
        if (type == 0) {
            initSharedPreferences();
        }
    }

    @SuppressLint("NewApi")
    class MyTextWatcher implements TextWatcher {

        @SuppressWarnings("deprecation")
        @Override
        public void afterTextChanged(Editable editable) {
            String phoneText = ed_forget_phone.getText().toString().trim();
            String codeText = ed_forget_code.getText().toString().trim();

            if (phoneText.length() > 0 && codeText.length() > 0) {
                btn_submit.setEnabled(true);
                // Text turns white when the button is enabled; disabling leaves the colour
                // unchanged.
                btn_submit.setTextColor(getResources().getColor(R.color.white));
            } else {
                btn_submit.setEnabled(false);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

    }

    @Override
    protected void HandleLeftNavBtn() {
        // With type 0 the login screen is started and this one finished before the base navigation
        // handling and keyboard hiding run.
        if (type == 0) {
            startActivity(new Intent(mContext, LoginActivity.class));
            finish();
        }
        super.HandleLeftNavBtn();
        CommonUtils.hideKeyboard(mContext, getWindow().getDecorView());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A first Back press goes through the same path as the title-bar back button; key repeats
        // are ignored, and the method returns false for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            HandleLeftNavBtn();
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The analytics page start here pairs with the page end in onPause.
        MobclickAgent.onPageStart("ForgetPasswordActivity"); // 统计页面
        MobclickAgent.onResume(this); // 统计时长
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ForgetPasswordActivity");// 保证 onPageEnd 在onPause
        MobclickAgent.onPause(this);
        // Skipped after a successful verification, whose cleared state must survive.
        if(!isOk){
            // A count strictly between 0 and 60 is saved with the current time and the field
            // contents so initSharedPreferences can subtract the elapsed seconds. Any other count
            // clears the keys so no stale countdown is restored.
            if(countPercent>0&&countPercent<60){
                PrefsUtil.putString(this,"forgetpassword_phone_sp",""+ed_forget_phone.getText(),"star_prefsname");
                PrefsUtil.putString(this,"forgetpassword_code_sp",""+ed_forget_code.getText(),"star_prefsname");
                PrefsUtil.putLong(this,"forgetpassword_time_sp",System.currentTimeMillis(),"star_prefsname");
                PrefsUtil.putInt(this,"forgetpassword_countPercent_sp",countPercent,"star_prefsname");
            }else{
                PrefsUtil.putString(this,"forgetpassword_phone_sp","","star_prefsname");
                PrefsUtil.putString(this,"forgetpassword_code_sp","","star_prefsname");
                PrefsUtil.putLong(this,"forgetpassword_time_sp",0L,"star_prefsname");
                PrefsUtil.putInt(this,"forgetpassword_countPercent_sp",0,"star_prefsname");
            }
        }
    }

}
