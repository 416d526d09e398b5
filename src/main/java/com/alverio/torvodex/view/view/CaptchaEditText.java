/*
 * Lays out a row of single-character boxes for a verification code, separated by thin divider
 * views. Focus moves between the boxes as the user types or deletes. currentPosition tracks the
 * focused box: focus listeners set it, onTextChanged moves it forward after input, and onKey moves
 * it back when delete is pressed in an empty box. After each text change the listener learns
 * whether every box is filled.
 */
package com.alverio.torvodex.view.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnKeyListener;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.alverio.torvodex.R;

import java.util.ArrayList;
import java.util.List;

public class CaptchaEditText extends LinearLayout implements TextWatcher, OnKeyListener {

	private List<EditText> mEditTextList = new ArrayList<EditText>();
	private Context mContext;
	// 获取 自定义参数原始配置
	private int captchaSize; // 验证码长度
	private float captchaTextSize; // 验证码字体大小
	private int captchaTextColor; // 验证码字体颜色
	private int captchaInputType; // 验证码键盘类型
    private int lengthSide;//验证码每个edittext的边长
	private int captchaSpace;// 验证码输入框之间的线宽度

	private CaptchaListener mListener; // 监听接口
	private int currentPosition = 0; // 当前输入验证码框的位置;
	private LinearLayout.LayoutParams mEditParams; // EdiText的属性
	private LinearLayout.LayoutParams mViewParams; // View的属性

	public CaptchaEditText(Context context) {
		this(context, null);
	}

	public CaptchaEditText(Context context, AttributeSet attrs){
		this(context, attrs, 0);
	}

	public CaptchaEditText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mContext = context;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CaptchaEditText);		
		captchaSize = a.getInteger(R.styleable.CaptchaEditText_captchaSize, 4);
		captchaTextSize = a.getFloat(R.styleable.CaptchaEditText_captchaTextSize, 20);
		captchaTextColor = a.getColor(R.styleable.CaptchaEditText_captchaTextColor,  0xFF000000);
		// The default input type 2 equals InputType.TYPE_CLASS_NUMBER.
		captchaInputType = a.getInteger(R.styleable.CaptchaEditText_captchaInputType, 2);
		  lengthSide = a.getInteger(R.styleable.CaptchaEditText_captchaLength, 20);
		captchaSpace = a.getInteger(R.styleable.CaptchaEditText_captchaSpace, 20);
		a.recycle();

		// 初始化控件的属性
		float denstiy = getResources().getDisplayMetrics().density;
		// The side length is in dp; a side of 20 at density 2 gives 40 x 40 px boxes and 1 x 32 px
		// dividers, at 0.8 of the side.
		mEditParams = new LinearLayout.LayoutParams((int)   (  lengthSide*denstiy), (int)(  lengthSide*denstiy));
		mViewParams = new LinearLayout.LayoutParams(1, (int)(  lengthSide*denstiy*0.8));
		initView();
	}
	// 初始化外部控件
		private void initView() {
			for (int i = 0; i < captchaSize; i++) {
				EditText edit = new EditText(mContext);
				edit.setOnKeyListener(this);
				edit.setTextSize(captchaTextSize);
				edit.setInputType(captchaInputType);
				edit.setTextColor(captchaTextColor);
				edit.setPadding(0, 0, 0, 0);
				// A one-character cap per box lets the length check in afterTextChanged mean that
				// every box is filled.
				edit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(1) });
				edit.addTextChangedListener(this);
				edit.setLayoutParams(mEditParams);
				edit.setGravity(Gravity.CENTER);
				edit.setBackgroundColor(Color.TRANSPARENT);
				// The box index is captured so that focusing a box by touch moves currentPosition
				// there too.
				final int ii = i;
				edit.setOnFocusChangeListener(new OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus){
							currentPosition = ii;
						}
					}
				});

				addView(edit);
				mEditTextList.add(edit);
				// Dividers go only between boxes, so n boxes get n - 1 dividers.
				if (i != captchaSize - 1) {
					View v = new View(mContext);
					v.setLayoutParams(mViewParams);
					v.setBackgroundColor(getResources().getColor(R.color.dark_gray));
					addView(v);
				}

			}
		}
	public void addCaptchaListener(CaptchaListener captchaListener){
		mListener = captchaListener;
	}
	@Override
	public void beforeTextChanged(CharSequence pCharSequence, int pI, int pI2, int pI3) {

	}

	@Override
	public void onTextChanged(CharSequence pCharSequence, int pStart, int pBefore, int pCount) {
		// A start of 0 with a count of at least 1 means a character entered an empty box; the last
		// box keeps focus.
		if (pStart == 0 && pCount >= 1 && currentPosition != mEditTextList.size() - 1) {
			// 向右移动焦点
			currentPosition = currentPosition + 1;
			mEditTextList.get(currentPosition).requestFocus();
		}
	}

	@Override
	public void afterTextChanged(Editable pEditable) {
		if(mListener!=null){
			mListener.onCaptchaChange(getCaptcha().length()==captchaSize);
		}
	}
	
	public void clear(){
		for (EditText et : mEditTextList) {
			et.setText("");
		}
		// Focusing the first box resets currentPosition to 0 through its focus listener; this
		// needs captchaSize to be at least 1.
		mEditTextList.get(0).requestFocus();
	}

	@Override
	public boolean onKey(View view, int keyCode, KeyEvent event) {
		EditText edit = (EditText) view;
		if (keyCode == KeyEvent.KEYCODE_DEL && edit.getText().length() == 0) {
			// 删除键被按下,且当前EditText为空
			int action = event.getAction();
			// Acting only on ACTION_DOWN keeps one press from stepping back twice.
			if (currentPosition != 0 && action == KeyEvent.ACTION_DOWN) {
				currentPosition = currentPosition - 1;
				// 向左移动
				mEditTextList.get(currentPosition).requestFocus();
				// The previous box is also cleared, so one delete in an empty box removes the
				// digit before it.
				mEditTextList.get(currentPosition).setText("");
			}
		}
		// Returning false leaves the key to the EditText's own handling.
		return false;
	}
	public String getCaptcha(){
		StringBuffer code=new StringBuffer();
		for (EditText et : mEditTextList) {
			code.append(et.getText().toString());
		}
		return code.toString();
	}
	public void setCaptcha(String captcha){
		// Null or wrong-length codes are ignored; with four boxes, 1234 fills the boxes with 1, 2,
		// 3 and 4 in order.
		if(captcha==null|| captcha.length()!=captchaSize){
			return;
		}
		for (int i = 0; i < captchaSize; i++) {
			mEditTextList.get(i).setText(captcha.substring(i,i+1));
		}

	}

	public interface CaptchaListener{
		void onCaptchaChange(boolean isSuccess);
	}

}
