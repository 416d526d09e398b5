/*
 * Edit field whose copy and cut menu actions put readable text on the clipboard instead of raw
 * mention tokens. The selected part of the plain text is converted with
 * CommonUtils.replaceAtMentions when it holds a mention, and cut also removes it from the field.
 * After writing the clipboard the field takes focus again and the text action menu is closed
 * through a method found by reflection.
 */
package com.alverio.torvodex.view.view;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.EditText;

import com.alverio.torvodex.util.CommonUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class EditTextChatView  extends EditText{
	
	public EditTextChatView(Context context) {
		super(context);
	}

	public EditTextChatView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EditTextChatView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onTextContextMenuItem(int id) {
		//将带有@提示的选中区域的复制和剪切进行处理
		if (id == android.R.id.copy || id == android.R.id.cut) {
			String copy = "";
			int start = getSelectionStart();
			int end = getSelectionEnd();
			ClipboardManager manager=(ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
			String spanStr = this.getText().toString();
			// Only a non-empty selection inside the text is copied; otherwise an empty string is
			// put on the clipboard.
			if(end > start && spanStr.length()>=start &&spanStr.length()>=end){
				copy = spanStr.substring(start, end);
				if(id == android.R.id.cut){
					// The remaining text is set back as a plain String, so any spans on the field
					// are dropped by a cut.
					this.setText(spanStr.substring(0, start) + spanStr.substring(end));
				}
				if (CommonUtils.hasMention(copy) || copy.contains("[\\@all@y] ")) {
					// Tokens are replaced after the cut, so the field keeps the raw tokens while
					// the clipboard gets readable names.
					copy=CommonUtils.replaceAtMentions(copy,getContext());
		 		}
			} 
			// ClipData exists from API 11; older devices use the older text setter.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){  
				android.content.ClipData clipData=android.content.ClipData.newPlainText("newPlainTextLabel", copy);
				manager.setPrimaryClip(clipData);
			}else{ 
				manager.setText(copy);
			}
			this.
			setFocusable(true);
			setFocusableInTouchMode(true);
			requestFocus();
			//取消弹出的菜单
			Method method=findDeclaredMethod(this,"stopTextActionMode");
			if (method != null) {
				method.setAccessible(true);
				try {
					method.invoke(this);
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
			}
			// Returning true stops the default copy or cut from also running and overwriting the
			// clipboard.
			return true;
		}
		return super.onTextContextMenuItem(id);
	}
	
	/**
	 * Walks from the runtime class up to, but not including, Object and returns the first declared
	 * method with this name and parameter types, or null when no class in the chain declares it.
	 */
	private java.lang.reflect.Method findDeclaredMethod(Object target, String methodName,Class<?> ...classes) {
		Class<?> clazz = target.getClass();
		while (clazz != Object.class) {
			try {
				return clazz.getDeclaredMethod(methodName, classes);
			} catch (Exception e) {

			}
			clazz = clazz.getSuperclass();
		}
		return null;
	}
}
