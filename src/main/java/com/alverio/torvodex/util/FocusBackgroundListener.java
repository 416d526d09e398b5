/*
 * Swaps a container view's background between a focused and an unfocused drawable as one EditText
 * gains or loses focus, using the account or the code pair chosen by the type passed to the
 * constructor.
 */
package com.alverio.torvodex.util;

import android.view.View;
import android.widget.EditText;

import com.alverio.torvodex.R;

public class FocusBackgroundListener implements View.OnFocusChangeListener {
	public static int FOCUS_ACCOUNT = 1; // 账号焦点
	public static int FOCUS_CODE = 2; // code 输入框焦点

	private EditText inputField;
	private View backgroundView;
	private int fieldType;

	/**
	 * view is the one whose background changes; fieldType should be FOCUS_ACCOUNT or FOCUS_CODE,
	 * and any other value makes the listener do nothing.
	 */
	public FocusBackgroundListener(View view, EditText editText, int fieldType) {
		inputField = editText;
		backgroundView = view;
		this.fieldType = fieldType;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Events are ignored unless they come from a view whose id matches inputField.
		int editId = v.getId();
		// 判断输入账号的焦点
		if (editId == inputField.getId() && fieldType == FOCUS_ACCOUNT) {
			// 判断是否有获得到焦点
			if (hasFocus) {
				backgroundView.setBackgroundResource(R.drawable.login_account_foucs);
			} else {// 失去焦点

				backgroundView.setBackgroundResource(R.drawable.login_account);
			}
		} else if (editId == inputField.getId() && fieldType == FOCUS_CODE) {

			if (hasFocus) {
				backgroundView.setBackgroundResource(R.drawable.login_code_foucs);
			} else {
				backgroundView.setBackgroundResource(R.drawable.login_code);
			}
		}
	}
}
