/*
 * Edits one of two phone numbers of an OrgMember passed under "orgMember", chosen by the
 * HANDLER_TYPE extra. TYPE_OFFICE_PHONE edits getPhoneNum. TYPE_ANSWER_PHONE edits getAnswerPhone
 * and prefills the current person's mobile when that is blank. On save the number must be
 * non-blank and pass isMobileNumber. A changed value is written into the same OrgMember, which
 * goes back under "orgMember" with RESULT_OK, while an unchanged one closes without setting a
 * result. initView runs before the extras are read, because the prefill writes to ed_phone and
 * titleText.
 */
package com.alverio.torvodex.view.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.EditText;

import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.ToastUtil;
import com.alverio.torvodex.view.activity.BaseActivity;
import com.torvodex.umtv.simplexmpp.db.account.OrgMember;

public class EditPhoneActivity extends BaseActivity {
	/**
	 * These are the extra key and its two accepted values. Any other value leaves the field empty,
	 * and saving then closes without a result.
	 */
	public static final String HANDLER_TYPE = "handler_type";
	public static final String TYPE_OFFICE_PHONE = "type_office_phone";
	public static final String TYPE_ANSWER_PHONE = "type_answer_phone";

	private EditText ed_phone;
	private OrgMember orgMember;
	private String phone;
	private String handlerType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_phone);
		initView();
		Intent intent = getIntent();
		if(intent == null) {
			ToastUtil.getInstance(this).showToast("数据错误");
			finish();
			CommonUtils.overrideSlideLeft(mContext);
		}
		orgMember = (OrgMember) intent.getSerializableExtra("orgMember");
		handlerType = intent.getStringExtra(HANDLER_TYPE);
		if (TextUtils.equals(handlerType, TYPE_OFFICE_PHONE)) {
			phone = orgMember.getPhoneNum();
			if(orgMember != null&&!CommonUtils.isBlank(phone))
			{
				ed_phone.setText(phone);
				ed_phone.setSelection(phone.length());

			}
		} else if (TextUtils.equals(handlerType, TYPE_ANSWER_PHONE)) {
			//如果号码为空，自动填充为自己的号码
			phone = orgMember.getAnswerPhone();
			if(CommonUtils.isBlank(phone)) {
				// The fallback only fills the field, and orgMember is untouched until save. With
				// an empty answer phone, saving the untouched fallback still differs from the
				// stored "" and is written back as a change.
				phone = MainApplication.currentPerson.getMobile();
			}
			if(orgMember != null&&!CommonUtils.isBlank(phone))
			{
				ed_phone.setText(phone);
				ed_phone.setSelection(phone.length());
				// The answer-phone title replaces the one set in initView only when there is a
				// prefill to show.
				titleText.setText(R.string.manage_listen_phone);
			}
		}
	}

	private void initView()
	{
		initBaseView();

		showLeftTxtBtn(R.drawable.bg_back_selector);
		showRightNavaBtn(getString(R.string.edit_phone_save));
		titleText.setText(getString(R.string.edit_phone));

		ed_phone = (EditText)findViewById(R.id.ed_phone);
	}

	@Override
	protected void HandleRightNavBtn() {
		super.HandleRightNavBtn();
		// This local shadows the field phone, which still holds the prefill.
		String phone = ed_phone.getText().toString();
		if(CommonUtils.isBlank(phone))
		{
			mToast.showToast(getString(R.string.edit_phone_none));
		}
		else
		{
			if(!CommonUtils.isMobileNumber(phone))
			{
				//判断是否是手机号
				mToast.showToast(getString(R.string.edit_phone_wrong));
			}
			else
			{
				if (TextUtils.equals(handlerType, TYPE_OFFICE_PHONE)) {
					// The comparison is with the member's stored value, not the prefill. The
					// member itself is modified, and that same object is put into the result.
					if(orgMember!=null&&!phone.equals(orgMember.getPhoneNum()))
					{
						orgMember.setPhoneNum(phone);
						//更改之后返回修改后的成员信息
						Intent intent = new Intent();
						intent.putExtra("orgMember",orgMember);
						setResult(RESULT_OK , intent);
					}
				} else if (TextUtils.equals(handlerType, TYPE_ANSWER_PHONE)) {
					if(orgMember!=null&&!phone.equals(orgMember.getAnswerPhone()))
					{
						orgMember.setAnswerPhone(phone);
						//更改之后返回修改后的成员信息
						Intent intent = new Intent();
						intent.putExtra("orgMember",orgMember);
						setResult(RESULT_OK , intent);
					}

				}
				// Reached for every valid number, changed or not. When no result was set, the
				// caller receives Android's default RESULT_CANCELED.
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
		// The slide-left transition is applied after the base left-button handling.
		CommonUtils.overrideSlideLeft(mContext);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key takes the same path as the left button, once per press.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			HandleLeftNavBtn();
		}
		return false;
	}


}
