/*
 * Makes a paste insert only the digits of the clipboard text: on the paste menu item it replaces
 * the clipboard content with CommonUtils.extractDigits of it, then lets EditText handle the item
 * as usual.
 */
package com.alverio.torvodex.view.view;

import android.content.ClipboardManager;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.alverio.torvodex.util.CommonUtils;

public class MyEditText extends EditText {

	private static final int ID_PASTE = android.R.id.paste;

	public MyEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTextContextMenuItem(int id) {
		if (id == ID_PASTE) {
			ClipboardManager clipboardManager = (ClipboardManager) getContext()
					.getSystemService(Context.CLIPBOARD_SERVICE);
			String temp = clipboardManager.getText().toString();
			String digits = CommonUtils.extractDigits(temp);
			// This must run before super.onTextContextMenuItem, which reads the clipboard to
			// paste; the clipboard keeps the digit-only text afterwards.
			clipboardManager.setText(digits);
		}
		return super.onTextContextMenuItem(id);
	}

}
