/*
 * Screen for changing the phone number bound to the current account: the user asks for an SMS
 * verification code for a new number, enters it, and the code is checked before the new number is
 * bound to the profile. A code request goes through the local handler, which first checks that no
 * account already uses the number and then starts a countdown that reschedules itself every
 * second. Confirming submits the code, and each server result is posted to mBaseHandler.
 * handleBaseMessage then runs the bind call and, on success, shows a dialog that logs the user out
 * and opens the login screen with the new number. The countdown state is written to preferences in
 * onPause and read back in initSharedPreferences, so leaving the screen during the countdown does
 * not restart the wait.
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

import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.protocol.imp.InteractService;
import com.alverio.torvodex.protocol.origin.imp.GeneralManager;
import com.alverio.torvodex.service.ChatNotificationManager;
import com.alverio.torvodex.util.AccountDataCleaner;
import com.alverio.torvodex.util.ActivityHelper;
import com.alverio.torvodex.util.AppDataManager;
import com.alverio.torvodex.util.BroadcastSender;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.DialogUtil;
import com.alverio.torvodex.util.FocusBackgroundListener;
import com.alverio.torvodex.util.PrefsUtil;
import com.alverio.torvodex.util.meeting.MeetingCalledManager;
import com.alverio.torvodex.util.meeting.MeetingHelper2;
import com.torvodex.umtv.simplexmpp.db.impl.AccountInfoDaoImpl;
import com.torvodex.umtv.simplexmpp.protocol.LoginManager;

/**
 * 更新绑定号码
 */
public class UpdateBindNumActivity extends BaseActivity {

    /**
     * Confirm button. MyTextWatcher keeps it enabled only while both fields hold non-blank text.
     */
    private Button mBtnRegister;

    /**
     * Set in goLogin after the saved countdown state is cleared, so the onPause that follows
     * finish() does not write that state back.
     */
    private boolean isOk = false;
    /**
     * These message codes are chars, and they are matched against Message.what as int values.
     */
    private final char MSG_ID_UI_COUNT_MESSAGE = 110;
    private static final char MSG_ID_GET_VERIFY = 100;
    /**
     * Seconds left on the get-code button. It is set to 60 when a code is sent or when nothing is
     * restored, and to the restored remainder otherwise. Each tick lowers it by one, down to 1.
     */
    private int countPercent = 0;/*60秒 循环60次*/

    private EditText ed_account_mob, ed_verification_code;
    private Button btn_get_code;
    /**
     * Codes posted to mBaseHandler from the server callbacks and dispatched in handleBaseMessage.
     * Only REGISTER_FAIL carries a payload: the server result, in obj.
     */
    public static final int REGISTER_CODE_OVER = 50;
    public static final int REGISTER_CODE_WRONG = 60;
    public static final int REGISTER_FAIL = 30;
    public static final int REGISTER_HAVE = 40;
    public static final int REGISTER_SUCESS = 10;
    public static final int UPDATE_BIND_SUCCESS = 20;
    private View update_bindnum_userimg, update_bindnum_userpwdimg;
    private Intent it = new Intent();
    protected Handler handler; //线程处理类

    //本地存储标签
    private final static String forgetpassword_phone_sp = "forgetpassword_phone_sp";//手机号
    private final static String forgetpassword_time_sp = "forgetpassword_time_sp";//时间
    private final static String forgetpassword_code_sp = "forgetpassword_code_sp";//验证码
    private final static String forgetpassword_countPercent_sp = "forgetpassword_countPercent_sp";//倒计时
    /**
     * phone holds the number that was in the field when a button was last pressed. The bind call,
     * the success dialog and goLogin all reuse it. The _sp fields hold the values read back from
     * preferences.
     */
    private String phone, phone_sp, code_sp;
    private long time_sp;
    private int countPercent_sp;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_bind_num);
        ActivityHelper.init(this);
        // MSG_ID_UI_COUNT_MESSAGE is the one-second countdown tick and MSG_ID_GET_VERIFY asks for
        // a verification code. Both run on this handler.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                switch (message.what) {
                    case MSG_ID_UI_COUNT_MESSAGE:
                        // Starting from 60, the ticks show 59s down to 1s. The tick that finds 1
                        // re-enables the button, so the wait lasts about 60 seconds, counting the
                        // first message, which is sent without delay.
                        if (countPercent > 1) {
                            countPercent--;
                            btn_get_code.setEnabled(false);
                            btn_get_code.setBackgroundResource(R.drawable.gray_code);
                            btn_get_code.setText(countPercent + "s");
                            // Reschedules itself every second until the count reaches 1. onDestroy
                            // removes pending tick messages so no tick touches views after destroy.
                            handler.sendEmptyMessageDelayed(MSG_ID_UI_COUNT_MESSAGE, 1000);
                        } else {
                            btn_get_code.setEnabled(true); //按钮可点击
                            btn_get_code.setBackgroundResource(R.drawable.btn_green_selector);
                            btn_get_code.setText(R.string.forget_get_code_again);
                        }
                    break;
                    case MSG_ID_GET_VERIFY:{
                        // Reads the field again instead of using the phone field, so the number
                        // checked is whatever is on screen when the message is handled.
                        getVerificationCode(ed_account_mob.getText().toString());
                    }
                }
                // Returning false lets the Handler's own handleMessage run after this callback.
                return false;
            }
        });

        // initView must run after the handler is created, because it calls initSharedPreferences,
        // which may post the first tick to handler.
        initView();
        MainApplication.addActivity(this);
    }

    private void initView() {
        initBaseView();
        titleText.setText(R.string.account_update_phone);
        showLeftTxtBtn(R.drawable.bg_back_selector);
        ed_account_mob = (EditText) findViewById(R.id.ed_register_account);
        ed_verification_code = (EditText) findViewById(R.id.ed_verification_code);

        update_bindnum_userimg = findViewById(R.id.update_bindnum_userimg);
        update_bindnum_userpwdimg = findViewById(R.id.update_bindnum_userpwdimg);
        ed_account_mob.setOnFocusChangeListener(new FocusBackgroundListener(update_bindnum_userimg, ed_account_mob, FocusBackgroundListener.FOCUS_ACCOUNT));
        ed_verification_code.setOnFocusChangeListener(new FocusBackgroundListener(update_bindnum_userpwdimg, ed_verification_code, FocusBackgroundListener.FOCUS_CODE));

        btn_get_code = (Button) findViewById(R.id.btn_get_code);
        mBtnRegister = (Button) findViewById(R.id.btn_register);

        ed_account_mob.addTextChangedListener(new MyTextWatcher());
        ed_verification_code.addTextChangedListener(new MyTextWatcher());
        btn_get_code.setOnClickListener(new RegisterClickLis());
        mBtnRegister.setOnClickListener(new RegisterClickLis());

        initSharedPreferences();
    }

    /**
     * One instance serves each button. isDoubleClick drops rapid repeated taps before either
     * action runs.
     */
    private class RegisterClickLis implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (CommonUtils.isDoubleClick()) return;
            switch (v.getId()) {
                // The code request is posted to handler instead of being called directly, so
                // getVerificationCode runs when the message is handled.
                case R.id.btn_get_code:
                    phone = ed_account_mob.getText().toString();
                    Message message = new Message();
                    message.what = MSG_ID_GET_VERIFY;
                    handler.sendMessage(message);
                    break;
                case R.id.btn_register:
                    phone = ed_account_mob.getText().toString();
                    String code = ed_verification_code.getText().toString();

                    if (phone.isEmpty()) {
                        mToast.show(getString(R.string.login_phone_no));
                    } else if (code.isEmpty()) {
                        mToast.show(getString(R.string.forget_code_wrong));
                    } else if (phone.length() != 11 || !phone.startsWith("1")) {
                        mToast.show(getString(R.string.login_phone_wrong));
                    } else {
                        loadProgressDialog("请稍候…");
                        // The result decides what follows. A failure with a null result means the
                        // server did not respond. An empty-string result is reported as an expired
                        // code, and any other failure as a wrong code. A success continues to the
                        // bind step through REGISTER_SUCESS.
                        InteractService.setVertificationCode(GeneralManager.getServiceGroup(), phone, code, new InteractService.OnInteractListener() {
                            @Override
                            public void onResult(boolean isSuceess, Object result) {
                                dismissProgressDialog();
                                if (!isSuceess) {
                                    if (result == null)
                                        mToast.show(getString(R.string.login_wrong_net));
                                    else if (result.toString().equals(""))
                                        mBaseHandler.sendEmptyMessage(REGISTER_CODE_OVER);
                                    else
                                        mBaseHandler.sendEmptyMessage(REGISTER_CODE_WRONG);
                                } else {
                                    mBaseHandler.sendEmptyMessage(REGISTER_SUCESS);
                                }
                            }
                        });
                    }
                    break;
            }
        }
    }

    @SuppressLint("NewApi")
    class MyTextWatcher implements TextWatcher {
        public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
        }

        public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
        }

        /**
         * One instance is attached to each field, so this runs after an edit to either one. Both
         * values are trimmed, so input made only of whitespace keeps the confirm button disabled.
         */
        public void afterTextChanged(Editable s) {
            String account = ed_account_mob.getText().toString().trim();
            String verifyCode = ed_verification_code.getText().toString().trim();
            //判断是否为空
            if (account.length() > 0 && verifyCode.length() > 0) {
                mBtnRegister.setEnabled(true);
            } else {
                mBtnRegister.setEnabled(false);
            }
        }

    }

    /**
     * Second half of the confirm flow. Each REGISTER_* code posted by a server callback arrives
     * here. REGISTER_SUCESS starts the bind request, whose callback in turn posts
     * UPDATE_BIND_SUCCESS or REGISTER_FAIL.
     */
    @Override
    protected void handleBaseMessage(Message msg) {
        super.handleBaseMessage(msg);
        switch (msg.what) {
            case REGISTER_CODE_OVER:
                mToast.show(getString(R.string.forget_get_code_over));
                break;
            case REGISTER_CODE_WRONG:
                mToast.show(getString(R.string.forget_get_code_wrong));
                break;
            case REGISTER_FAIL:
                // A null result shows the generic failure text and a String result is shown as it
                // is. A result of any other type shows nothing.
                if (msg.obj == null) {
                    mToast.show(getString(R.string.update_bind_fail));
                } else if (msg.obj instanceof String) {
                    mToast.show(msg.obj.toString());
                }
                break;
            case UPDATE_BIND_SUCCESS:
                // The dialog names the new number in blue. Confirming it ends the current session
                // and sends the user to log in again.
                DialogUtil.showHtmlSureDialog(mContext, getString(R.string.update_apk_dialog_title),
                        "<font color=#000000>" + "手机号码更改成功，请用新的手机号" + "</font>" +
                                "<font color=" + "#007AEB" + ">" + phone + "</font>" +
                                "<font color=#000000>重新登录</font>"
                        , getString(R.string.sure),
                        mContext, new DialogUtil.SureCallback() {

                            @Override
                            public void sure() {
                                MainApplication.finishSwitchAccountActivities();
                                // Clearing the stored account can fail without stopping anything:
                                // the error is only logged, and the rest of the logout in finally
                                // runs either way.
                                try {
                                    AccountInfoDaoImpl.getInstance(mContext)
                                            .clearCurrentAccount();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    MeetingHelper2.leaveOrCloseMeeting();

                                    // 会议状态监听广播
                                    BroadcastSender.sendMeetingClose(mContext);

                                    CommonUtils.clearCookies(mContext);
                                    AppDataManager.initManagers();
                                    LoginManager.getInstance().logout();
                                    // Opens the login screen with the new number filled in and
                                    // clears the saved countdown before the remaining activities
                                    // are finished.
                                    goLogin();

                                    MainApplication.finishIndexActivities();

                                    MainApplication.finishAllActivities();
                                    MeetingCalledManager calledManager = MeetingCalledManager
                                            .getInstance(MainApplication.appContext);
                                    calledManager.release();

                                    AppDataManager.initAllDaos();

                                    // 清空所有代码中未销毁的临时数据（内部类，静态变量等）
                                    AccountDataCleaner.clear(0, mContext);
                                    MainApplication.isDebugMode = false;

                                    if (ChatNotificationManager.uiHandler != null) {
                                        Message msgs = new Message();
                                        msgs.what = 1;
                                        ChatNotificationManager.uiHandler.sendMessage(msgs);
                                    }

                                    CommonUtils.uploadPushToken(false);
                                }
                            }

                        });
                break;
            case REGISTER_SUCESS:
                //更新手机号码
                InteractService.setBindPhone(String.valueOf(MainApplication.currentPerson.getProfileId()), phone, new InteractService.OnInteractListener() {
                    @Override
                    public void onResult(boolean isSuceess, Object result) {
                        if (isSuceess) {
                            mBaseHandler.sendEmptyMessage(UPDATE_BIND_SUCCESS);
                        } else {
                            Message msg = new Message();
                            msg.obj = result;
                            msg.what = REGISTER_FAIL;
                            mBaseHandler.sendMessage(msg);
                        }
                    }
                }, mContext);
                break;
            case REGISTER_HAVE:
                mToast.show(getString(R.string.register_have_num));
                break;
        }
    }

    /**
     * Starts login with the phone extra, which is empty when phone is blank. It also resets all
     * four countdown preferences and sets isOk, so onPause leaves them cleared.
     */
    private void goLogin() {
        MainApplication.finishLoginActivities();
        Intent intent = new Intent(mContext, LoginActivity.class);
        intent.putExtra("phone", CommonUtils.isBlank(phone) ? "" : phone);
        startActivity(intent);
        finish();
        isOk = true;
        PrefsUtil.putString(mContext, forgetpassword_phone_sp, "", "star_prefsname");
        PrefsUtil.putString(mContext, forgetpassword_code_sp, "", "star_prefsname");
        PrefsUtil.putLong(mContext, forgetpassword_time_sp, 0l, "star_prefsname");
        PrefsUtil.putInt(mContext, forgetpassword_countPercent_sp, 0, "star_prefsname");
        CommonUtils.getStatusBarHeight(mContext);
    }

    /**
     * Whether back comes from the title bar or the hardware key, cached person names are refreshed
     * after the base handling.
     */
    @Override
    protected void HandleLeftNavBtn() {
        super.HandleLeftNavBtn();
        CommonUtils.refreshPersonNames(mContext);
    }

    /**
     * 获取验证码
     *
     * @param phone
     */
    private void getVerificationCode(String phone) {
        // Stores the number for the later steps before checking it. The progress dialog is shown
        // first, so every exit path below must dismiss it.
        this.phone = phone;
        loadProgressDialog(getString(R.string.wait));
        if (CommonUtils.isBlank(this.phone) || this.phone.length() != 11 || !this.phone.startsWith("1")) {
            mToast.show(getString(R.string.login_phone_wrong));
            dismissProgressDialog();
            return;
        }
        InteractService.getAccountByPhone(this.phone, new InteractService.OnInteractListener() {
            @Override
            public void onResult(boolean isSuccess, Object result) {
                // A successful lookup means an account already owns the number, so no code is
                // requested and REGISTER_HAVE is posted. A failure with a null result is taken as
                // no server response. Any other failure means the number is free, and the code
                // request goes out.
                if (isSuccess) {
                    dismissProgressDialog();
                    mBaseHandler.sendEmptyMessage(REGISTER_HAVE);
                } else {
                    if (result == null) {/*服务器无响应*/
                        dismissProgressDialog();
                        mToast.show(getString(R.string.login_wrong_net));
                    } else {
                        InteractService.getVertificationCode(GeneralManager.getServiceGroup(), UpdateBindNumActivity.this.phone, new InteractService.OnInteractListener() {
                            @Override
                            public void onResult(boolean isSuceess, Object result) {
                                dismissProgressDialog();
                                if (!isSuceess) {
                                    mToast.show(getString(R.string.update_paw_get_code_wrong));
                                } else {
                                    // The countdown starts only after the server confirms that the
                                    // code was sent. The first tick runs at once and shows 59s.
                                    countPercent = 60;
                                    handler.sendEmptyMessage(MSG_ID_UI_COUNT_MESSAGE);
                                }
                            }
                        });
                    }
                }
            }
        },mContext);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending countdown ticks, so the self-rescheduling loop stops along with the
        // activity.
        handler.removeMessages(MSG_ID_UI_COUNT_MESSAGE);
        MainApplication.removeActivity(this);
    }

    /**
     * Only the first down event of the back key acts, so holding the key does not repeat it. The
     * method never calls super and returns false for every key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            HandleLeftNavBtn();
        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // goLogin has already cleared the saved state, so returning here keeps it from being
        // written again.
        if (isOk) {
            return;
        }
        // A running countdown is saved together with both field texts and the current time. A
        // count of 0, or of 60 or more, resets all four entries instead.
        if (countPercent > 0 && countPercent < 60) {
            PrefsUtil.putString(this, forgetpassword_phone_sp, "" + ed_account_mob.getText(), "star_prefsname");
            PrefsUtil.putString(this, forgetpassword_code_sp, "" + ed_verification_code.getText(), "star_prefsname");
            PrefsUtil.putLong(this, forgetpassword_time_sp, System.currentTimeMillis(), "star_prefsname");
            PrefsUtil.putInt(this, forgetpassword_countPercent_sp, countPercent, "star_prefsname");
        } else {
            PrefsUtil.putString(this, forgetpassword_phone_sp, "", "star_prefsname");
            PrefsUtil.putString(this, forgetpassword_code_sp, "", "star_prefsname");
            PrefsUtil.putLong(this, forgetpassword_time_sp, 0l, "star_prefsname");
            PrefsUtil.putInt(this, forgetpassword_countPercent_sp, 0, "star_prefsname");
        }
    }

    /**
     * Restores a countdown that was still running when the screen was last paused, shortened by
     * the seconds that have passed since then.
     */
    private void initSharedPreferences() {
        phone_sp = PrefsUtil.getString(this, forgetpassword_phone_sp, "", "star_prefsname");
        time_sp = PrefsUtil.getLong(this, forgetpassword_time_sp, "star_prefsname");
        code_sp = PrefsUtil.getString(this, forgetpassword_code_sp, "", "star_prefsname");
        countPercent_sp = PrefsUtil.getInt(this, forgetpassword_countPercent_sp, 0, "star_prefsname");

        // timeMinute holds elapsed seconds. For example, a saved count of 45 paused 10 seconds ago
        // leaves 35, which lies strictly between 1 and 60. countPercent then becomes 35, both
        // fields are filled again, and a tick is posted at once, showing 34s. A cleared timestamp
        // of 0 makes the difference far below zero, so nothing is restored.
        long timeMinute = (System.currentTimeMillis() - time_sp) / 1000;
        if (countPercent_sp - timeMinute > 1 && countPercent_sp - timeMinute < 60) {
            countPercent = (int) (countPercent_sp - timeMinute);
            ed_account_mob.setText(phone_sp);
            ed_verification_code.setText(code_sp);
            handler.sendEmptyMessage(MSG_ID_UI_COUNT_MESSAGE);
        } else {
            // There is no countdown to resume, so the count is reset to 60 and both fields are
            // emptied. onPause treats that state as nothing to save.
            countPercent = 60;
            ed_account_mob.setText("");
            ed_verification_code.setText("");
        }
    }
}
