/*
 * Collects a mobile number and an SMS code, binds the number through BindTask, and then logs in
 * with it. onCreate reads the extras and creates the task. onPostCreate builds the views and only
 * then restores saved state, because initSharedPreferences writes into those views. Requesting a
 * code starts a 60-second countdown on the code button. onStop saves the fields and the seconds
 * left while the countdown runs, and a later start resumes it from the time that remains. BindTask
 * reports back through the update methods, and onDestroy stops the timer and detaches the task.
 */
package com.alverio.torvodex.view.activity.bind;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.util.AccountLoginUtil;
import com.alverio.torvodex.util.ActivityHelper;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.InputFocusWatcher;
import com.alverio.torvodex.util.PrefsUtil;
import com.alverio.torvodex.util.ToastUtil;
import com.alverio.torvodex.view.activity.BaseActivity;
import com.alverio.torvodex.view.activity.LoginActivity;
import com.alverio.torvodex.view.activity.WelcomeActivity;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 *微信登录绑定手机
 */
public class BindActivity extends BaseActivity {
    private EditText ed_account_mob, ed_verification_code;
    private Button btn_get_code;
    private ImageView forget_phone_clear, forget_code_clear;
    private Button mBtnRegister;
    private Subscription mCountDownsubscribe;
    private TextView mTvBindTip;
    private BindTask mTask;
    private String name;
    private String openId;
    private static final String KEY_INTENT_NAME = "KEY_INETNT_MOBILE";
    private static final String KEY_INTENT_OPENID = "KEY_INTENT_OPENID";
    /**
     * Seconds the next countdown starts from; lowered when a saved countdown is resumed and set
     * back to 60 when a countdown ends.
     */
    private int startPercent = 60;//倒计时起始秒数
    /**
     * Seconds left on the running countdown, 0 when none is running; onStop uses it to decide
     * whether to save.
     */
    private int currentPercent = 0;

    /**
     * The mobile argument is stored as name and is shown in the bind tip text.
     */
    public static void startActivity(Context context, String mobile,String openId) {
        Intent intent = new Intent(context,BindActivity.class);
        intent.putExtra(KEY_INTENT_NAME,mobile);
        intent.putExtra(KEY_INTENT_OPENID,openId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind);
        ActivityHelper.setupWindow(this);
        mTask = new BindTask(this);

        name = getIntent().getStringExtra(KEY_INTENT_NAME);
        openId = getIntent().getStringExtra(KEY_INTENT_OPENID);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        initBaseView();
        setUpToolbar();
        setupView();
        initSharedPreferences();
    }
    /**
     * 切入后台时，记录当前输入和倒计时的值
     */
    @Override
    protected void onStop() {
        super.onStop();
        // Saves only while a countdown is partway through. On the first tick currentPercent is 60
        // (60 − 0), so stopping within that first second saves the defaults instead.
        if (currentPercent > 0 && currentPercent < 60) {
            PrefsUtil.putString(this,"bind_phone_sp",ed_account_mob.getText()+"","star_prefsname");
            PrefsUtil.putString(this,"bind_code_sp",ed_verification_code.getText()+"","star_prefsname");
            PrefsUtil.putLong(this,"bind_time_sp",System.currentTimeMillis(),"star_prefsname");
            PrefsUtil.putInt(this,"bind_countPercent_sp",currentPercent,"star_prefsname");
        } else { //计时结束以下保存的值都为默认值
            // Blank fields with a zero time and zero seconds make initSharedPreferences compute a
            // negative remaining time and reset the screen.
            PrefsUtil.putString(this,"bind_phone_sp","","star_prefsname");
            PrefsUtil.putString(this,"bind_code_sp","","star_prefsname");
            PrefsUtil.putLong(this,"bind_time_sp",0L,"star_prefsname");
            PrefsUtil.putInt(this,"bind_countPercent_sp",0,"star_prefsname");
        }
    }
    @SuppressLint("NewApi")
    public void setupView() {
        ed_account_mob = (EditText) findViewById(R.id.ed_register_account);
        ed_verification_code = (EditText) findViewById(R.id.ed_verification_code);
        btn_get_code = (Button) findViewById(R.id.btn_get_code);
        mBtnRegister = (Button) findViewById(R.id.btn_register);
        forget_phone_clear = (ImageView) findViewById(R.id.forget_phone_clear);
        forget_code_clear = (ImageView) findViewById(R.id.forget_code_clear);
        // Each field gets two watchers: an InputFocusWatcher tied to its clear icon, and a
        // MyTextWatcher that keeps the submit button in step with both fields.
        ed_account_mob.addTextChangedListener(new InputFocusWatcher(null, forget_phone_clear, ed_account_mob, InputFocusWatcher.TYPE_ACCOUNT));
        ed_account_mob.addTextChangedListener(new MyTextWatcher());
        ed_verification_code.addTextChangedListener(new InputFocusWatcher(null, forget_code_clear, ed_verification_code, InputFocusWatcher.TYPE_CODE));
        ed_verification_code.addTextChangedListener(new MyTextWatcher());

        mTvBindTip = (TextView)findViewById(R.id.tv_bind_tip);
        // Fills the tip format with the name passed at start.
        String tip = String.format(getString(R.string.wx_bind_tip),name);
        mTvBindTip.setText(tip);

        forget_phone_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ed_account_mob.setText(null);
            }
        });
        forget_phone_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ed_account_mob.setText(null);
            }
        });
        forget_code_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ed_verification_code.setText(null);
            }
        });
        //发送验证码
        btn_get_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // screenFlag 0 is treated as no network, here and in BindTask.
                if (MainApplication.screenFlag == 0) {
                    mToast.show(getString(R.string.no_net_notice_false));
                    return;
                }
                // The countdown starts only for a valid number, but the button is disabled and
                // getCode is called either way. getCode repeats the checks and re-enables the
                // button through updateCodeError when the input is invalid.
                if (!CommonUtils.isBlank(getPhone()) && CommonUtils.isMobileNumber(getPhone())) {
                    startTimeCountDown();
                }
                btn_get_code.setEnabled(false);
                mTask.getCode(getPhone());
            }
        });
        //提交手机号和验证码，进行绑定
        mBtnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MainApplication.screenFlag == 0) {
                    mToast.show(getString(R.string.no_net_notice_false));
                    return;
                }
                loadProgressDialog("正在绑定");
                // An empty profile id is sent when no current person is set.
                String profileId = "";
                if(MainApplication.currentPerson != null){
                    profileId = MainApplication.currentPerson.getProfileId()+"";
                }
                mTask.bindMobile(getPhone(), getVCcode(),profileId);
            }
        });
    }

    public void setUpToolbar(){
        titleText.setText("绑定手机");
        showLeftTxtBtn(R.drawable.bg_back_selector);
    }

    public void updateCodeError(String msg) {
        btn_get_code.setEnabled(true);
        mToast.show(msg);
    }



    public void updateCodeSuccess() {
        dismissProgressDialog();
    }

    /**
     * Unsubscribing first keeps a second tap or a restore from running two timers on the same
     * button.
     */
    private void startTimeCountDown() {
        // 倒计时
        if (mCountDownsubscribe != null) {
            mCountDownsubscribe.unsubscribe();
        }
        // interval emits 0, 1, 2 and so on once a second, the first value right away, and each
        // value is delivered on the main thread so the button can be updated.
        mCountDownsubscribe = Observable.interval(0L, 1000L, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).doOnNext(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        updateCountDown(aLong);
                    }
                }).filter(new Func1<Long, Boolean>() {
                    @Override
                    public Boolean call(Long aLong) {
                        // Ends the timer at tick 60; with startPercent at 60, updateCountDown
                        // already stops at that same tick.
                        return aLong >= 60;
                    }
                }).subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        mCountDownsubscribe.unsubscribe();
                        btn_get_code.setText(R.string.forget_get_code_again);
                        btn_get_code.setEnabled(true);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                    }
                });
    }

    /**
     * Seconds left are startPercent minus the tick. Example: resumed with startPercent 25, tick 10
     * shows "15s", and tick 25 gives 0, which stops the timer, re-enables the button and restores
     * 60 for the next request.
     */
    public void updateCountDown(Long aLong) {
        long tempPercent = startPercent - aLong;
        if (tempPercent <= 0 && mCountDownsubscribe != null) {
            mCountDownsubscribe.unsubscribe();
            btn_get_code.setText(R.string.forget_get_code_again);
            btn_get_code.setEnabled(true);
            currentPercent = 0;
            startPercent = 60;
        } else {
            currentPercent = (int) tempPercent;
            btn_get_code.setText(tempPercent + "s");
        }
    }

    /**
     * Called after a successful bind with the mobile and login code from the bind response; login
     * uses those values, not the typed fields.
     */
    public void updateSubmitSuccess(String phone, String vcCode) {
        loadProgressDialog("正在登录");
        mTask.login(phone,vcCode);
    }

    public void updateLoginSuccess() {
        dismissProgressDialog();
        // The navigation type is 0 when the current person's improved value is 0 and 3 otherwise;
        // currentPerson is dereferenced, so the login must have set it.
        AccountLoginUtil.navigateByType(MainApplication.currentPerson.getImproved() == 0 ? 0 : 3,this,true, WelcomeActivity.chatmsgs,null);
    }

    public void updateLoginFail() {
        dismissProgressDialog();
        ToastUtil.getInstance(mContext).show("登录失败");
        Intent intent = new Intent(mContext, LoginActivity.class);
        // Hands the typed number to LoginActivity, or an empty string when the field is blank, and
        // then finishes this screen.
        intent.putExtra("phone",CommonUtils.isBlank(getPhone()) ? "":getPhone());
        startActivity(intent);
        finish();
    }

    public void updateSubmitFail(String msg) {
        dismissProgressDialog();
        mToast.show(msg);
    }

    private String getPhone() {
        Editable account = ed_account_mob.getText();
        // When getText returns null, an empty string is returned, so callers never receive null.
        if(account == null){
            return "";
        }

        return account.toString();
    }

    private String getVCcode() {
        Editable account = ed_verification_code.getText();
        if(account == null){
            return "";
        }
        return account.toString();
    }

    @SuppressLint("NewApi")
    class MyTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Both fields are re-read on any change to either one; because they are trimmed, a
            // field holding only spaces keeps the button disabled.
            String strMobile = ed_account_mob.getText().toString().trim();
            String strVCcode = ed_verification_code.getText().toString().trim();
            if (strMobile.length() > 0 && strVCcode.length() > 0) {
                mBtnRegister.setEnabled(true);
                mBtnRegister.setTextColor(getResources().getColor(R.color.white));
            } else {
                mBtnRegister.setEnabled(false);
            }
        }

    }

    private void initSharedPreferences() {
        String phonestr = PrefsUtil.getString(this,"bind_phone_sp","","star_prefsname");
        long lasttime = PrefsUtil.getLong(this,"bind_time_sp","star_prefsname");
        String codestr = PrefsUtil.getString(this,"bind_code_sp","","star_prefsname");
        long currentTime = System.currentTimeMillis();
        int percent = PrefsUtil.getInt(this,"bind_countPercent_sp",0,"star_prefsname");
        // Seconds still left from the saved countdown. Example: 40 saved and reopened 15 s later
        // gives 25, so the fields are refilled and the countdown resumes at 25; reopened 45 s
        // later gives -5, and everything resets.
        long remaining = percent - (currentTime - lasttime) / 1000;
        // A remaining value of 1 also counts as expired, not resumed.
        if (remaining > 1 && remaining < 60) {
            startPercent = (int)remaining;
            ed_account_mob.setText(phonestr);
            ed_verification_code.setText(codestr);
            // Puts the cursor after the restored number.
            ed_account_mob.setSelection(phonestr.length());
            // Disabled because the resumed countdown re-enables the button only when it ends.
            btn_get_code.setEnabled(false);
            startTimeCountDown();
        } else {
            ed_account_mob.setText("");
            ed_verification_code.setText("");
            startPercent = 60;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mCountDownsubscribe != null){
            mCountDownsubscribe.unsubscribe();
        }
        if(mTask != null){
            // Detaching the task makes its pending callbacks that check for a null activity skip
            // this destroyed screen.
            mTask.destry();
        }
    }

}
