/*
 * Edits an email passed in the "email" extra and returns a changed value under "email" with
 * RESULT_OK. Blank input shows a message and keeps the screen open, and unchanged input closes it
 * without a result. A changed value must be at least 8 chars and pass isEmail before the screen
 * closes.
 */
package com.alverio.torvodex.view.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.EditText;

import com.alverio.torvodex.R;
import com.alverio.torvodex.util.ActivityHelper;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.view.activity.BaseActivity;

public class EmailAddressActivity extends BaseActivity {
    private EditText ed_email;
    private String oldEmail;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_address);
        ActivityHelper.init(this);
        initView();
    }

    private void initView() {
        initBaseView();
        showLeftTxtBtn(R.drawable.bg_back_selector);
        showRightNavaBtn(getString(R.string.edit_phone_save));
        titleText.setText(getString(R.string.msg_email_mdf));
        ed_email = (EditText) findViewById(R.id.ed_email);

        oldEmail = getIntent().getStringExtra("email");
        if (!CommonUtils.isBlank(oldEmail)) {
            ed_email.setText(oldEmail);
            ed_email.setSelection(oldEmail.length());
        }
    }

    @Override
    protected void HandleRightNavBtn() {
        super.HandleRightNavBtn();
        String email = ed_email.getText().toString();
        if (CommonUtils.isBlank(email) || email.equals(oldEmail)) {
            // Blank is tested first. If the old email was also blank, equal empty input still gets
            // the message instead of closing.
            if (CommonUtils.isBlank(email)) {
                //没有填写、提示
                mToast.showToast(getString(R.string.msg_name_ed_none));
            } else {
                finish();
                CommonUtils.overrideSlideLeft(mContext);
            }

        } else {
            //判断邮箱长度和格式
            if (email.length() < 8 || !CommonUtils.isEmail(email)) {
                mToast.showToast(getString(R.string.email_address_wrong));
            } else {
                //更改之后返回新的邮箱
                Intent intent = new Intent();
                intent.putExtra("email", email);
                setResult(RESULT_OK, intent);
                finish();
                CommonUtils.overrideSlideLeft(mContext);
            }
        }

    }

    /**
     * 取消
     */
    @Override
    protected void HandleLeftNavBtn() {
        super.HandleLeftNavBtn();
        CommonUtils.overrideSlideLeft(mContext);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through HandleLeftNavBtn once per press; false reports the event as
        // not consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            HandleLeftNavBtn();
        }
        return false;
    }

}
