/*
 * Edits a name passed in the "name" extra. On save, a name passing every check is returned under
 * "name" with RESULT_OK. HandleRightNavBtn rejects blank input, an unchanged name and text that
 * fails isWordOnly, each with a message, and then rejects names shorter than 2 chars. The back key
 * and the left button both go through HandleLeftNavBtn.
 */
package com.alverio.torvodex.view.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.EditText;

import com.alverio.torvodex.R;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.view.activity.BaseActivity;

public class EditNamectivity extends BaseActivity {
	private EditText ed_name;
	private String oldName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_name);
		initView();
	}

	private void initView()
	{
		initBaseView();

		showLeftTxtBtn(R.drawable.bg_back_selector);
		showRightNavaBtn(getString(R.string.edit_phone_save));
		titleText.setText(getString(R.string.msg_name_mdf));

		ed_name = (EditText)findViewById(R.id.ed_name);

		oldName = getIntent().getStringExtra("name");
		if(!CommonUtils.isBlank(oldName))
		{
			ed_name.setText(oldName);
			// A failure to place the cursor after the prefill is only printed, and the screen
			// still opens.
			try {
				ed_name.setSelection(oldName.length());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}



	@Override
	protected void HandleRightNavBtn() {
		super.HandleRightNavBtn();
		String name = ed_name.getText().toString();
		// An unchanged name gets the same not-right message as one that fails isWordOnly. For
		// example, saving the prefilled name unedited shows that message and keeps the screen
		// open.
		if(CommonUtils.isBlank(name)||name.equals(oldName)||!CommonUtils.isWordOnly(name))
		{
			//输入有误，提示
			if(CommonUtils.isBlank(name))
			{
				//没有填写、提示
				mToast.showToast(getString(R.string.msg_name_ed_none));
			}
			else
			{
				mToast.showToast(getString(R.string.msg_name_ed_not_righht));
			}

		}
		else
		{
			//判断姓名长度是否小于2位
			if(name.length()<2)
			{
				mToast.showToast(getString(R.string.msg_name_ed_fail));
			}
			else
			{
				//更改之后返回新的姓名
				Intent intent = new Intent();
				intent.putExtra("name", name);
				setResult(RESULT_OK , intent);
				// Only a valid changed name closes the screen; after an error message it stays
				// open with the input.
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
		// The slide-left transition is applied after the base left-button handling.
		super.HandleLeftNavBtn();
		CommonUtils.overrideSlideLeft(mContext);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press is handled, with repeats ignored; false reports the event as
		// not consumed.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			HandleLeftNavBtn();
		}
		return false;
	}


}
