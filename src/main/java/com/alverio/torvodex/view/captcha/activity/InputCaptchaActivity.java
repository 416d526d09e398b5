/*
 * Drives the SMS verification step for a phone number: it shows the number, counts down 60 seconds
 * before a resend is allowed, fills the code field from incoming SMS, and sends the typed code to
 * the server through InteractService. Async callbacks hand their outcome to mBaseHandler as a what
 * code, and handleBaseMessage turns those codes into toasts, dialogs or navigation on the
 * handler's thread. When the server asks for an image captcha, the countdown stops and
 * ImageCaptchaDialog collects it before an SMS is requested again. A verified code leads to
 * PerfectInfoActivity for an unregistered phone, or to a phone-code login for a registered one,
 * guarded by a 15 second timeout message.
 */
package com.alverio.torvodex.view.captcha.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.protocol.imp.InteractService;
import com.alverio.torvodex.protocol.origin.imp.GeneralManager;
import com.alverio.torvodex.util.AccountLoginUtil;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.ActivityHelper;
import com.alverio.torvodex.util.meeting.MeetingHelper2;
import android.os.CountDownTimer;
import com.alverio.torvodex.util.LogUtil;
import com.alverio.torvodex.util.DateUtil;
import com.alverio.torvodex.util.DialogUtil;
import com.alverio.torvodex.view.activity.BaseActivity;
import com.alverio.torvodex.view.activity.WelcomeActivity;
import com.alverio.torvodex.view.dialog.ImageCaptchaDialog;
import com.alverio.torvodex.view.view.CaptchaEditText;
import com.torvodex.umtv.simplexmpp.protocol.XmppManager;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The activity is its own click listener, so onClick dispatches by view id for the three buttons
 * wired in initView.
 */
public class InputCaptchaActivity extends BaseActivity implements View.OnClickListener {
    private CaptchaEditText cetCaptcha;
    /**
     * Chooses between the login path and the PerfectInfoActivity path after verification, and is
     * passed to every captcha request made here.
     */
    private boolean registered; // 是否注册过
    private String phone;
    private TextView tvPhone;

    private CountDownTimer countDownTimer;
    private Button btnNextStep;

    private Button btnResendCaptcha;
    private Button btnTestCaptcha;
    /**
     * Non-blank means the server wants an image captcha first: onCreate then skips the countdown
     * and onPostCreate opens the dialog; resendCaptcha and resendCaptcha2 overwrite it with the
     * image code from a fresh response.
     */
    private String imageCaptcha;
    private ImageCaptchaDialog captchaDialog;
    /**
     * Only the value 1 has an effect: onPostCreate shows a toast saying the code was already sent.
     */
    private int nextTip;

    /**
     * These are the what codes for handleBaseMessage; the bare cases 3011 to 3020 in that switch
     * are not among them, and of those only 3015 is posted in this class, by toEnterTorvodex.
     */
    private static final int HANDLE_MSG_RECEIVE_SMS = 1;
    private static final int HANDLE_MSG_GET_CAPTCHA = 2;
    public static final int HANDLE_MSG_CODE_OVER = 3;
    public static final int HANDLE_MSG_CODE_WRONG = 4;
    public static final int HANDLE_MSG_VERIFY_SUCCESS = 5;
    public static final int HANDLE_MSG_SHOW_IMAGE_CAPTCHA = 6;
    public static final int HANDLE_MSG_REGET_CAPTCHA = 7;
    public static final int HANDLE_MSG_REGET_CAPTCHA_SUCCESS = 8;
    public static final int HANDLE_MSG_CHANGE_IMAGE_CAPTCHA = 9;
    private ContentObserver smsObserver;
    /**
     * True while a delayed 3015 message is pending; it keeps toEnterTorvodex from posting a second
     * timeout and lets the 3015 case and isSetTimeOut act only once.
     */
    private boolean isSetTime15=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_captcha);
        ActivityHelper.setup(this);
        Intent intent = getIntent();
        // Each extra is read only when present, so a missing one leaves the field default: false,
        // null, 0 or null.
        if (intent.hasExtra("registered")) {
            registered = intent.getBooleanExtra("registered", false);
        }
        if (intent.hasExtra("phone")) {
            phone = intent.getStringExtra("phone");
        }
        if (intent.hasExtra("nextTip")) {
            nextTip = intent.getIntExtra("nextTip", 0);
        }
        if (intent.hasExtra("imageCaptcha")) {
            imageCaptcha = intent.getStringExtra("imageCaptcha");
        }
        initView();
        // Runs 60000 ms in 1000 ms ticks and shows whole seconds left through integer division,
        // e.g. 42500 ms left shows 42; onFinish re-enables the button. Disabling on every tick
        // also covers restarts from resendCaptcha and the REGET_CAPTCHA_SUCCESS case.
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                btnResendCaptcha.setEnabled(false);
                String msg = String.format(getString(R.string.resend_captcha_time), millisUntilFinished / 1000);
                btnResendCaptcha.setText(msg);
            }

            @Override
            public void onFinish() {
                btnResendCaptcha.setEnabled(true);
                btnResendCaptcha.setText(R.string.resend_captcha);
            }
        };
        // 图片验证码不为空，表示需要输入图片验证码，则不开启倒计时
        if (CommonUtils.isBlank(imageCaptcha)) {
            countDownTimer.start();
        }

        // 短信监听
        smsObserver = new ContentObserver(mBaseHandler) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                mBaseHandler.sendEmptyMessage(HANDLE_MSG_RECEIVE_SMS);
            }
        };
        Uri uri = Uri.parse("content://sms");
        getContentResolver().registerContentObserver(uri, true, smsObserver);
        MainApplication.addActivity(this);
    }

    private void initView() {
        initBaseView();
        titleText.setText(R.string.input_sms_captcha);
        showLeftTxtBtn(R.drawable.bg_back_selector);
        tvPhone = (TextView) findViewById(R.id.tv_phone);
        btnNextStep = (Button) findViewById(R.id.btn_next_step);
        btnResendCaptcha = (Button) findViewById(R.id.btn_resend_captcha);
        btnTestCaptcha = (Button) findViewById(R.id.btn_test_captcha);
        // 弹出框
        captchaDialog = new ImageCaptchaDialog(this);
        cetCaptcha = (CaptchaEditText) findViewById(R.id.cet_captcha);
        // Next step stays disabled until CaptchaEditText reports a complete code, so a click
        // reaches toVerifyCaptcha only with a full entry.
        cetCaptcha.addCaptchaListener(new CaptchaEditText.CaptchaListener() {
            @Override
            public void onCaptchaChange(boolean isComplete) {
                if (isComplete) {
                    btnNextStep.setEnabled(true);
                } else {
                    btnNextStep.setEnabled(false);
                }
            }
        });
        String phoneTxt = null;
        // An 11-digit number is split 3-4-4 for display, e.g. 12345678901 becomes 123 4567 8901;
        // any other input leaves phoneTxt null and the label empty.
        Pattern p = Pattern.compile("^(\\d{3})(\\d{4})(\\d{4})$");
        Matcher m = p.matcher(phone);
        if (m.matches() && m.groupCount() == 3) { // validate phone number format
            phoneTxt = m.group(1) + " " + m.group(2) + " " + m.group(3);
        }
        phoneTxt = (phoneTxt == null ? "" : phoneTxt);
        tvPhone.setText(phoneTxt);
        if (registered) {
            btnNextStep.setText(R.string.enter_torvodex);
        } else {
            btnNextStep.setText(R.string.register_data);
        }
        btnNextStep.setOnClickListener(this);
        btnResendCaptcha.setOnClickListener(this);
        btnTestCaptcha.setOnClickListener(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if(nextTip==1){
            mToast.show("验证码已经发送，请勿重新获取");
        }
        if(!CommonUtils.isBlank(imageCaptcha)){
            showImageCaptcha();
        }
    }

    @Override
    protected void onDestroy() {
        // Both anonymous objects reference this activity, so the timer is stopped and the observer
        // unregistered before the base class tears down.
        countDownTimer.cancel();
        getContentResolver().unregisterContentObserver(smsObserver);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next_step:
                toVerifyCaptcha();
                break;
            case R.id.btn_resend_captcha:
                resendCaptcha();
                break;
            case R.id.btn_test_captcha:
                showImageCaptcha();
                break;
            default:
        }
    }

    private void resendCaptcha() {
        // Returns early when CommonUtils.isDoubleClick reports a repeat, then restarts the
        // countdown before the request so the resend button is disabled at once.
        if (CommonUtils.isDoubleClick()) {
            return;
        }
        countDownTimer.start();
        loadProgressDialog(getString(R.string.wait), R.style.CustomProgressDialog2);
        // getCaptchaInfo only reports whether an image captcha is needed or sending is refused;
        // the follow-up request goes through HANDLE_MSG_GET_CAPTCHA to reGetCaptcha.
        InteractService.getCaptchaInfo(phone, registered, new InteractService.OnInteractListener() {
            @Override
            public void onResult(boolean isSuccess, Object t) {
                if (!isSuccess) {
                    dismissProgressDialog();
                    mToast.show(getString(R.string.update_paw_get_code_wrong));
                    return;
                }
                String imageCode = "";
                // -1 means no map came back, which counts as under the limit below.
                int exceeded = -1;
                if (t != null && t instanceof Map) {
                    Map map = (Map) t;
                    imageCode = DateUtil.toSafeString((String) map.get("image-code"));
                    exceeded = DateUtil.toInt((String) map.get("exceeded"));
                    LogUtil.debug("Captcha", "imageCode: " + imageCode + ", exceeded: " + exceeded);
                }
                // These two checks are independent: a blank image code with any exceeded but 1
                // asks for the SMS again, while exceeded 1 wins over any image code.
                if (CommonUtils.isBlank(imageCode) && exceeded != 1) {
                    // 重新获取验证码
                    mBaseHandler.sendEmptyMessage(HANDLE_MSG_GET_CAPTCHA);
                }
                // Example: exceeded 0 with a blank image code sends only GET_CAPTCHA and the
                // progress dialog stays until reGetCaptcha's callback; exceeded 1 dismisses both
                // dialogs and shows a toast; exceeded 0 with an image code opens the image captcha
                // dialog.
                if (exceeded == 1) {
                    // 获取次数过多
                    dismissProgressDialog();
                    captchaDialog.dismiss(); // 关闭输入验证码弹框
                    mToast.show("获取次数过多，无法获取验证码");
                } else if (!CommonUtils.isBlank(imageCode)) {
                    // 需要验证码
                    dismissProgressDialog();
                    imageCaptcha = imageCode;
                    mBaseHandler.sendEmptyMessage(HANDLE_MSG_SHOW_IMAGE_CAPTCHA);
                }
            }
        });
    }

    /**
     * Same response handling as resendCaptcha but without the double-click guard or a countdown
     * restart; it runs from the image captcha dialog and after a rejected image captcha, where the
     * progress dialog is already showing.
     */
    private void resendCaptcha2() {
        InteractService.getCaptchaInfo(phone, registered, new InteractService.OnInteractListener() {
            @Override
            public void onResult(boolean isSuccess, Object t) {
                if (!isSuccess) {
                    dismissProgressDialog();
                    mToast.show(getString(R.string.update_paw_get_code_wrong));
                    return;
                }
                String imageCode = "";
                int exceeded = -1;
                if (t != null && t instanceof Map) {
                    Map map = (Map) t;
                    imageCode = DateUtil.toSafeString((String) map.get("image-code"));
                    exceeded = DateUtil.toInt((String) map.get("exceeded"));
                    LogUtil.debug("Captcha", "imageCode: " + imageCode + ", exceeded: " + exceeded);
                }
                if (CommonUtils.isBlank(imageCode) && exceeded != 1) {
                    // 重新获取验证码
                    mBaseHandler.sendEmptyMessage(HANDLE_MSG_GET_CAPTCHA);
                }
                if (exceeded == 1) {
                    // 获取次数过多
                    dismissProgressDialog();
                    captchaDialog.dismiss(); // 关闭输入验证码弹框
                    mToast.show("获取次数过多，无法获取验证码");
                } else if (!CommonUtils.isBlank(imageCode)) {
                    // 需要验证码
                    dismissProgressDialog();
                    imageCaptcha = imageCode;
                    mBaseHandler.sendEmptyMessage(HANDLE_MSG_SHOW_IMAGE_CAPTCHA);
                }
            }
        });
    }
    /**
     * Requests the code with an empty image captcha; only failure gives feedback, while success
     * just closes the progress dialog left open earlier in the chain.
     */
    private void reGetCaptcha() {
        InteractService.getVertificationCode("", registered, phone, "", new InteractService.OnInteractListener() {
            @Override
            public void onResult(boolean isSuccess, Object t) {
                dismissProgressDialog();
                if (!isSuccess) {
                    mToast.show(getString(R.string.update_paw_get_code_wrong));
                    return;
                }
            }
        });
    }

    /**
     * Sends the image captcha typed in the dialog; on failure the progress dialog is left up,
     * because HANDLE_MSG_REGET_CAPTCHA calls resendCaptcha2, whose outcomes each dismiss it
     * directly or through reGetCaptcha.
     */
    private void reGetCaptcha(String code) {
        loadProgressDialog(getString(R.string.wait), R.style.CustomProgressDialog2);
        InteractService.getVertificationCode("", registered, phone, code, new InteractService.OnInteractListener() {
            @Override
            public void onResult(boolean isSuccess, Object t) {
                if (!isSuccess) {
                    mBaseHandler.sendEmptyMessage(HANDLE_MSG_REGET_CAPTCHA); // 要弹框提示输入错误
                    return;
                }
                dismissProgressDialog();
                mBaseHandler.sendEmptyMessage(HANDLE_MSG_REGET_CAPTCHA_SUCCESS); // 验证码输入框正确
            }
        });
    }

    private void toEnterTorvodex() {
        String code = cetCaptcha.getCaptcha(); // 验证码
        // Arms the timeout once per pending login; the flag is cleared by the 3015 case or by
        // isSetTimeOut, after which a later call arms it again.
        if (!isSetTime15) {//设置15秒超时
            mBaseHandler.sendEmptyMessageDelayed(3015, 15000);
            isSetTime15 = true;
        }
        AccountLoginUtil.loginWithType(phone, code,
                XmppManager.LoginType.phone_vertify_code, mContext, mBaseHandler);
    }


    private void showImageCaptcha() {
        // cancel alone would leave the button disabled with countdown text, so onFinish is called
        // directly to re-enable it with its normal label while the dialog is up.
        countDownTimer.cancel();
        countDownTimer.onFinish();
        captchaDialog.setCaptcha(imageCaptcha);
        captchaDialog.show(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 1:
                        // 重新获取
                        loadProgressDialog(getString(R.string.wait), R.style.CustomProgressDialog2);
                        resendCaptcha2();
                        break;
                    case 2:
                        // 确定
                        String imageCaptcha = captchaDialog.getCaptcha();
                        // 先请求接口判断验证码
                        reGetCaptcha(imageCaptcha);
                        break;
                }
            }
        });
    }

    /**
     * Refreshes the image shown in the already open dialog without reopening it or touching the
     * countdown.
     */
    private void changeImageCaptcha() {
        captchaDialog.setCaptcha(imageCaptcha);
    }

    private void toSetPassword() {
        // Only reached for unregistered numbers; the phone is passed on and the slide-in
        // transition is applied after starting.
        Intent intent = new Intent(this, PerfectInfoActivity.class);
        intent.putExtra("phone", phone);
        startActivity(intent);
        CommonUtils.overrideSlideIn(this);
    }

    private void toVerifyCaptcha() {
        // The progress text differs by path; when registered, the dialog stays up after success
        // because toEnterTorvodex goes straight into login.
        if (registered) {
            loadProgressDialog(getString(R.string.login_loading), R.style.CustomProgressDialog2);
        } else {
            loadProgressDialog(getString(R.string.wait), R.style.CustomProgressDialog2);
        }
        final String serviceGroup = GeneralManager.getServiceGroup();
        String code = cetCaptcha.getCaptcha(); // 验证码
        //验证
        InteractService.setVertificationCode(serviceGroup, registered, phone, code, new InteractService.OnInteractListener() {
            @Override
            public void onResult(boolean isSuccess, Object t) {
                if (!isSuccess) {
                    dismissProgressDialog();
                    // Failure outcomes depend on the payload: null gives the network toast, an
                    // empty string gives CODE_OVER, and any other value, such as an error text,
                    // gives CODE_WRONG.
                    if(t==null){
                        mToast.show(getString(R.string.login_wrong_net));
                    }else if(t.toString().equals("")){
                        mBaseHandler.sendEmptyMessage(HANDLE_MSG_CODE_OVER); // 要弹框提示输入错误
                    }else{
                        mBaseHandler.sendEmptyMessage(HANDLE_MSG_CODE_WRONG); // 要弹框提示输入错误
                    }
                    return;
                }
                // 验证成功
                mBaseHandler.sendEmptyMessage(HANDLE_MSG_VERIFY_SUCCESS); // 验证码输入正确
            }
        });
    }

    @Override
    protected void handleBaseMessage(Message msg) {
        // Runs on mBaseHandler's thread, so UI work posted from the async callbacks and the SMS
        // observer lands here.
        super.handleBaseMessage(msg);
        switch (msg.what) {
            case HANDLE_MSG_RECEIVE_SMS: // 收到新短信
                // Any exception while reading the inbox or matching is only logged, and the code
                // field keeps its current text.
                try {
                    String cap = getCaptchaFromSms(this);
                    if (cap != null) {
                        LogUtil.debug("Captcha", "getCaptchaFromSms: " + cap);
                        cetCaptcha.setCaptcha(cap);
                    }

                } catch (Exception e) {
                    LogUtil.error("Captcha", "验证码提取失败!");
                }
                break;
            case HANDLE_MSG_GET_CAPTCHA: // 重新获取验证码
                reGetCaptcha();
                break;
            case HANDLE_MSG_CODE_OVER:
                mToast.show(getString(R.string.forget_get_code_over));
                break;
            case HANDLE_MSG_CODE_WRONG:
                // 验证码不正确
                mToast.show(getString(R.string.forget_get_code_wrong));
                break;
            case HANDLE_MSG_VERIFY_SUCCESS:
                //验证成功，根据类型来跳转
                if (registered) {
                    toEnterTorvodex();
                } else {
                    dismissProgressDialog();
                    toSetPassword();
                }
                break;
            case HANDLE_MSG_SHOW_IMAGE_CAPTCHA: // 显示验证码弹框
                showImageCaptcha();
                break;
            // The typed image captcha was rejected: the dialog shows its tip and a fresh captcha
            // check runs, whose result may replace the image through SHOW_IMAGE_CAPTCHA.
            case HANDLE_MSG_REGET_CAPTCHA:
                captchaDialog.showTip(); // 验证码输入错误
                // 重新请求服务器获取验证码
                resendCaptcha2();
                break;
            case HANDLE_MSG_REGET_CAPTCHA_SUCCESS:
                // 输入正确，隐藏弹框
                countDownTimer.start(); // 开始计时
                captchaDialog.dismiss();
                break;
            case HANDLE_MSG_CHANGE_IMAGE_CAPTCHA:
                // 重新获取验证码
                changeImageCaptcha();
                break;
            // Shows a failure dialog and cancels the pending timeout; cases 3016 to 3019 likewise
            // cancel it and close the progress dialog.
            case 3011:
                dismissProgressDialog();
                DialogUtil.showColoredSureDialog(mContext, getString(R.string.login_fail), getString(R.string.login_fail_again), getResources().getColor(R.color.login_forget_password), InputCaptchaActivity.this, null);
                isSetTimeOut();
                break;
            case 3014:
                // 登录成功
                MeetingHelper2.prepare();
                isSetTimeOut();
                dismissProgressDialog();
                MainApplication.finishLoginActivities();
                // A nonzero improved value maps to type 3 and zero to type 0, passed to
                // navigateByType after the login activities are finished.
                int isImproved = MainApplication.currentPerson.getImproved();
                AccountLoginUtil.navigateByType((isImproved != 0 ? 3 : 0), this, true, WelcomeActivity.chatmsgs, null);
                break;
            case 3015:
                // 15秒登录超时
                LogUtil.debug("loginfail", "\u767b\u5f555555555555555");
                // Fires 15 seconds after toEnterTorvodex unless isSetTimeOut removed it first; the
                // flag check skips the dismiss when the timeout was already cleared.
                if (isSetTime15) {
                    dismissProgressDialog();
                    isSetTime15 = false;
                }
                break;
            case 3016:
            case 3017:
                dismissProgressDialog();
                isSetTimeOut();
                break;
            case 3018:
                isSetTimeOut();
                dismissProgressDialog();
                break;
            case 3019:
                DialogUtil.showSureDialog(mContext, mContext.getString(R.string.login_fail), mContext.getString(R.string.login_wrong_no), mContext, null);
                isSetTimeOut();//清理15秒超时的节奏
                dismissProgressDialog();
                break;
            case 3020:
                // Repeats the login with the same phone and the code still in the field, without
                // arming a new timeout.
                AccountLoginUtil.loginWithType(phone, cetCaptcha.getCaptcha(), XmppManager.LoginType.phone_vertify_code, mContext, mBaseHandler);
                break;
        }
    }
    /**
     * 取消超时的节奏
     */
    private void isSetTimeOut() {
        // Removing the queued 3015 and clearing the flag together keep a finished login from
        // having its progress dialog closed later by the timeout; with no timeout pending it does
        // nothing.
        if(isSetTime15){
            mBaseHandler.removeMessages(3015);
            isSetTime15=false;
        }
    }

    /**
     * Reads only the first row the inbox query returns, with no sort order given, and keeps its
     * body only when it contains the fixed marker text; a 4-digit code is then taken from that
     * body.
     */
    private String getCaptchaFromSms(Context ctx) {
        String body = null;
        Uri uri = Uri.parse("content://sms/inbox");
        Cursor c = ctx.getContentResolver().query(uri, null, null, null, null);
        try {
            if (c != null && c.moveToFirst()) {
                c.getString(c.getColumnIndex("address"));
                body = c.getString(c.getColumnIndex("body"));
                if(!body.contains("U脉")){
                    body = null;
                }
            }
        } finally {
            // Closed in finally so the cursor is released even when reading a column throws.
            if (c != null) {
                c.close();
            }
        }
        return getCaptcha(body, 4);
    }

    private String getCaptcha(String content, int numberOfPhone) {
        // The lookarounds demand exactly numberOfPhone digits with no digit on either side: with
        // 4, "code 4821." yields 4821 while "123456" yields nothing; the first match is returned
        // and no match returns null.
        Pattern continuousNumberPattern = Pattern.compile("(?<![0-9])([0-9]{" + numberOfPhone + "})(?![0-9])");
        Matcher m = continuousNumberPattern.matcher(content);
        while (m.find()) {
            return m.group(0);
        }
        return null;
    }
}
