/*
 * Updates a login input's look as its text changes. For the account, password or code type chosen
 * at construction, non-empty text switches the background to its focused drawable and shows the
 * clear icon, while empty text restores the plain drawable and hides the icon; only
 * afterTextChanged does any work.
 */
package com.alverio.torvodex.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.alverio.torvodex.R;

/**
 * 
 * @描述 : 输入框获得焦点 线显示的颜色的实现类
 */
public class InputFocusWatcher implements TextWatcher {
	public static int TYPE_ACCOUNT = 1;
	public static int TYPE_PASSWORD = 2;
	public static int TYPE_CODE = 3;
	private EditText editText;
	private View background;
	private int type;
	private ImageView clearIcon;

	/**
	 * background may be null and is then left alone, but clearIcon is used without a check, so it
	 * must be non-null for the three known types.
	 */
	public InputFocusWatcher(View background, ImageView clearIcon,
			EditText editText, int type) {
		this.editText = editText;
		this.background = background;
		this.clearIcon = clearIcon;
		this.type = type;
	}

	/**
	 * A type other than the three constants leaves every view unchanged.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		if (type == TYPE_ACCOUNT) {
			if (s.length() > 0) {
				if (background != null)
					background.setBackgroundResource(R.drawable.login_account_foucs);
				clearIcon.setVisibility(View.VISIBLE);
			} else {
				if (background != null)
					background.setBackgroundResource(R.drawable.login_account);
				// INVISIBLE rather than GONE keeps the icon's space in the layout, so the row does
				// not shift when text is cleared.
				clearIcon.setVisibility(View.INVISIBLE);
			}
		} else if (type == TYPE_PASSWORD) {
			if (s.length() > 0) {
				if (background != null)
					background.setBackgroundResource(R.drawable.login_password_foucs);
				clearIcon.setVisibility(View.VISIBLE);
			} else {
				if (background != null)
					background.setBackgroundResource(R.drawable.login_password);
				clearIcon.setVisibility(View.INVISIBLE);
			}
		} else if (type == TYPE_CODE) {
			if (s.length() > 0) {
				if (background != null)
					background.setBackgroundResource(R.drawable.login_code_foucs);
				clearIcon.setVisibility(View.VISIBLE);
			} else {
				if (background != null)
					background.setBackgroundResource(R.drawable.login_code);
				clearIcon.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

}
