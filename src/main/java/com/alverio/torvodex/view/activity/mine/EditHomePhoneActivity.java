/*
 * Edits a home phone number passed in as the phone extra and returns the new number to the caller
 * under the same key. Saving picks one of three outcomes. Blank input is refused with a toast, and
 * unchanged input closes without a result. Changed input must pass CommonUtils.isMobileNumber and
 * be at least two characters long before it is returned with RESULT_OK.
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

public class EditHomePhoneActivity extends BaseActivity {
    private EditText ed_phone;
    private String oldPhone;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_homephone);
        ActivityHelper.setupActivity(this);
        initView();
    }
    private void initView() {
        initBaseView();
        showLeftTxtBtn(R.drawable.bg_back_selector);
        showRightNavaBtn(getString(R.string.edit_phone_save));
        titleText.setText(getString(R.string.msg_tel_mdf));
        ed_phone = (EditText) this.findViewById(R.id.ed_phone);
        oldPhone = getIntent().getStringExtra("phone");
        if (!CommonUtils.isBlank(oldPhone)) {
            ed_phone.setText(oldPhone);
            // The cursor moves to the end only for values of at most 12 characters.
            if(oldPhone.length() <= 12)
                ed_phone.setSelection(oldPhone.length());
        }
    }

    @Override
    protected void HandleRightNavBtn() {
        super.HandleRightNavBtn();
        String phone = ed_phone.getText().toString();
        if (!CommonUtils.isBlank(phone) && !phone.equals(oldPhone)) {

            // An invalid number only shows a toast, leaving the screen open for another try.
            if(phone.length() < 2 || !CommonUtils.isMobileNumber(phone)){
                mToast.show(getString(R.string.edit_phone_wrong));

            }else {
                Intent intent = new Intent();
                intent.putExtra("phone", phone);
                setResult(RESULT_OK, intent);
                finish();
                CommonUtils.overrideSlideLeft(mContext);
            }
        } else {
            if(CommonUtils.isBlank(phone)){
                mToast.show(getString(R.string.msg_name_ed_none));
            }else {
                finish();
                CommonUtils.overrideSlideLeft(mContext);
            }
        }
    }

    @Override
    protected void HandleLeftNavBtn() {
        super.HandleLeftNavBtn();
        CommonUtils.overrideSlideLeft(mContext);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A first back press runs HandleLeftNavBtn; false is returned for every key without
        // calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            HandleLeftNavBtn();
        }
        return false;
    }

}
