/*
 * Runs the first step of a phone verification flow: the user types a phone number, and the
 * next-step button validates it and looks up whether an account exists for it. From there, the
 * steps chain through mBaseHandler messages, which call getCaptchaInfo and then getCaptcha. The
 * chain ends by opening InputCaptchaActivity with the phone, the registered flag, nextTip and an
 * optional image code. A per-phone timestamp map skips a new code request when the same number got
 * one less than a minute ago.
 */
package com.alverio.torvodex.view.captcha.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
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
import com.alverio.torvodex.util.ActivityHelper;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.DateUtil;
import com.alverio.torvodex.util.LogUtil;
import com.alverio.torvodex.util.permission.PermissionsChecker;
import com.alverio.torvodex.view.activity.BaseActivity;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class InputPhoneActivity extends BaseActivity {
    /**
     * Message codes that handleBaseMessage dispatches on, each posted by an earlier step's
     * callback.
     */
    private static final int HANDLE_MSG_NEXT_STEP = 1;
    private static final int HANDLE_MSG_GET_VC_INFO = 2;
    /** @see InteractService#getVertificationCode(String, boolean, String, String, InteractService.OnInteractListener) */
    private static final int HANDLE_MSG_GET_VC = 3;
    private static final int HANDLE_MSG_SHOW_IMAGE_CAPTCHA = 4;

    private EditText etInputPhone;
    private ImageView ivClearAll;
    private Button btnNextStep;

    /**
     * Set from the success flag of the account lookup, then passed to both code requests and to
     * the next screen.
     */
    private boolean registered;
    private String phone;
    /**
     * Kept only in this activity instance; it holds the time of each phone's last successful code
     * send and is written only in getCaptcha's success path.
     */
    private Map<String, Date> phoneRecord = new HashMap<>();
    /**
     * Set to 1 when the one-minute window skips a new request and to 0 after a fresh send; the
     * next screen receives it as an extra.
     */
    private int nextTip;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_phone);

        ActivityHelper.setupActivity(this);

        initView();
        MainApplication.addActivity(this);
    }

    private void initView() {
        initBaseView();
        showLeftTxtBtn(R.drawable.bg_back_selector);

        titleText.setText("输入手机号");
        etInputPhone = (EditText) findViewById(R.id.et_input_phone);
        ivClearAll = (ImageView) findViewById(R.id.iv_clear_all);
        btnNextStep = (Button) findViewById(R.id.btn_next_step);

        // Keeps the button and clear icon in step with the field, so the flow cannot start from an
        // all-blank field.
        etInputPhone.addTextChangedListener(new MyTextWatcher());
        ivClearAll.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   etInputPhone.setText("");
               }
        });
        btnNextStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toGetCaptcha();
            }
        });
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    /**
     * On API 23 and above, asks for READ_SMS with request code 819 only when the checker reports
     * it missing.
     */
    private void checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = new String[]{
                    Manifest.permission.READ_SMS};
            PermissionsChecker checker = new PermissionsChecker(mContext);
            if(checker.hasMissingPermissions(permissions))
                requestPermissions(permissions, 819);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Blank and malformed numbers each stop here with their own toast before any network call or
     * progress dialog.
     */
    private void toGetCaptcha() {
        phone = etInputPhone.getText().toString();
        if (CommonUtils.isBlank(phone)) {
            mToast.show(getString(R.string.login_phone_no));
            return;
        }
        if (!CommonUtils.isMobileNumber(phone)) {
            mToast.show(getString(R.string.login_phone_wrong));
            return;
        }

        loadProgressDialog(getString(R.string.wait));
        InteractService.getAccountByPhone(phone, new InteractService.OnInteractListener() {
            @Override
            public void onResult(boolean success, Object result) {
                // A null result means the lookup itself failed, so the dialog is closed here; a
                // non-null result keeps the dialog up for the following steps.
                if (result == null) {
                    dismissProgressDialog();
                    mToast.show(getString(R.string.login_wrong_net));
                } else {
                    // A lookup that returns a result with success false still continues, treating
                    // the phone as unregistered.
                    registered = success;
                    mBaseHandler.sendEmptyMessage(HANDLE_MSG_GET_VC_INFO);
                }
            }
        }, mContext);
    }

    private void getCaptchaInfo() {
        Date date = phoneRecord.get(phone);
        // For example, if the last send was recorded at time T and the user retries at T+45,000
        // ms, then 45,000 < 60,000, so no request is made and the next screen opens with nextTip
        // 1.
        if (date != null && new Date().getTime() - date.getTime() < 60 * 1000) {
            nextTip = 1;
            dismissProgressDialog();
            mBaseHandler.sendEmptyMessage(HANDLE_MSG_NEXT_STEP);
            return;
        }

        // Asks the service, for this phone and registration state, whether an image code is needed
        // and whether the request limit has been reached.
        InteractService.getCaptchaInfo(phone, registered, new InteractService.OnInteractListener() {
            @Override
            public void onResult(boolean success, Object result) {
                if (!success) {
                    dismissProgressDialog();
                    mToast.show(getString(R.string.update_paw_get_code_wrong));
                } else {
                    String imageCaptcha = "";
                    // Stays -1 when the result is not a Map, which counts as under the limit below.
                    int exceeded = -1;
                    // Only a Map result is read; its image-code value is normalized before the
                    // blank checks below.
                    if (result != null && result instanceof Map) {
                        Map<String, String> info = (Map<String, String>) result;
                        imageCaptcha = info.get("image-code");
                        imageCaptcha = DateUtil.normalizeImageCode(imageCaptcha);
                        exceeded =  DateUtil.parseIntOrDefault(info.get("exceeded"));
                        LogUtil.log("Captcha", "imageCode: " + imageCaptcha + ", exceeded: " + exceeded);
                    }

                    // This check is separate from the chain below. With a blank image code and
                    // any limit value but 1, only the code request is sent. The progress dialog
                    // stays up until getCaptcha's callback dismisses it.
                    if (CommonUtils.isBlank(imageCaptcha) && exceeded != 1) {
                        mBaseHandler.sendEmptyMessage(HANDLE_MSG_GET_VC);
                    }
                    // A limit value of 1 takes precedence: it shows a toast and stops the flow
                    // even when an image code came back.
                    if (exceeded == 1) {
                        dismissProgressDialog();
                        mToast.show("获取次数过多，无法获取验证码");
                    } else if (!CommonUtils.isBlank(imageCaptcha)) {
                        // A non-blank image code skips the SMS request here and hands the code to
                        // the next screen through the message's Bundle.
                        dismissProgressDialog();
                        Message message = new Message();
                        message.what = HANDLE_MSG_SHOW_IMAGE_CAPTCHA;
                        Bundle bundle = new Bundle();
                        bundle.putString("imageCaptcha", imageCaptcha);
                        message.setData(bundle);
                        mBaseHandler.sendMessage(message);
                    }
                }
            }
        });
    }

    private void getCaptcha() {
        // Sends the code request with empty strings for the first and last text arguments and the
        // current phone.
        InteractService.getVertificationCode("", registered, phone, "", new InteractService.OnInteractListener() {
            @Override
            public void onResult(boolean success, Object result) {
                // The dialog is dismissed before either branch, which closes the progress dialog
                // opened in toGetCaptcha.
                dismissProgressDialog();
                if (!success) {
                    mToast.show(getString(R.string.update_paw_get_code_wrong));
                } else {
                    nextTip = 0;
                    // Stamping the time only on success means a failed send does not start the
                    // one-minute window.
                    phoneRecord.put(phone, new Date());
                    mBaseHandler.sendEmptyMessage(HANDLE_MSG_NEXT_STEP);
                }
            }
        });
    }

    @Override
    protected void handleBaseMessage(Message msg) {
        super.handleBaseMessage(msg);

        // Unknown message codes fall through with no action after the base class handles them.
        switch (msg.what) {
            case HANDLE_MSG_NEXT_STEP:
                toNextStep("");
                break;
            case HANDLE_MSG_GET_VC_INFO:
                getCaptchaInfo();
                break;
            case HANDLE_MSG_GET_VC:
                getCaptcha();
                break;
            case HANDLE_MSG_SHOW_IMAGE_CAPTCHA:
                String imageCaptcha = msg.getData().getString("imageCaptcha");
                toNextStep(imageCaptcha);
                break;
        }
    }

    /**
     * The image code extra is added only when it is non-blank, so the HANDLE_MSG_NEXT_STEP path,
     * which passes "", sends no such key.
     */
    private void toNextStep(String imageCaptcha) {
        Intent intent = new Intent(this, InputCaptchaActivity.class);
        intent.putExtra("registered", registered);
        intent.putExtra("phone", phone);
        intent.putExtra("nextTip", nextTip);
        if (!CommonUtils.isBlank(imageCaptcha)) {
            intent.putExtra("imageCaptcha", imageCaptcha);
        }
        startActivity(intent);
        // Applies a slide-in transition right after the start call, and this activity stays on the
        // back stack.
        CommonUtils.overrideSlideIn(InputPhoneActivity.this);
    }

    /**
     * 左标题按钮触发
     */
    @Override
    protected void HandleLeftNavBtn() {
        // Runs the base navigation first, then calls the keyboard helper on the title's left view
        // and refreshes the stored person names.
        super.HandleLeftNavBtn();
        CommonUtils.showKeyboard(mContext, ll_title_left);
        CommonUtils.refreshPersonNames(mContext);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press of a held back key is handled, because repeats have a non-zero
        // count.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            HandleLeftNavBtn();
        }
        // Returning false for every key reports none of them as consumed, including a back press
        // already handled above.
        return false;
    }


    class MyTextWatcher implements TextWatcher {

        @Override
        public void afterTextChanged(Editable s) {
            // Trimming means input of only spaces still counts as empty and keeps the button
            // disabled.
            if (etInputPhone.getText().toString().trim().length() > 0) {
                btnNextStep.setEnabled(true);
                ivClearAll.setVisibility(View.VISIBLE);
            } else {
                btnNextStep.setEnabled(false);
                ivClearAll.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {

        }

    }

}
