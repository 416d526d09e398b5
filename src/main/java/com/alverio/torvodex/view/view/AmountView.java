/*
 * Implements a quantity stepper. Two buttons and an editable number field keep one integer,
 * amount, between its bounds and report changes to an optional listener. Button clicks write the
 * new value into the field, so afterTextChanged parses text, enforces the stock ceiling and
 * notifies for both typing and clicks. onClick notifies directly only at a bound. Styled
 * attributes set the button width, the field's minimum width and the field's text size when the
 * view is inflated.
 */
package com.alverio.torvodex.view.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alverio.torvodex.R;

/** 增减器 */
public class AmountView extends LinearLayout implements TextWatcher, OnClickListener {

	private static final String TAG = "AmountView" ;
	
	/** 显示与输入数量的控件 */
	private EditText etAmount;
	/** 减少数量的按钮 */
	private RelativeLayout btnDecrease ;
	/** 增加数量的按钮 */
	private RelativeLayout btnIncrease ;
	private ImageView ivDecrease;
	private ImageView  ivIncrease;
	/**
	 * These are the original icon backgrounds, captured here so that setEnabled(true) can put them
	 * back after the disabled icons replace them.
	 */
	private Drawable decreaseBg;
	private Drawable increaseBg;
	/** 当前数量 **/
	private int amount = 1 ; //默认为１
	/** 库存 **/
	private int goodsStorage = 99999 ;
	
	private OnAmountChangeListener mListener ;
	
	public AmountView(Context context) {
		this(context, null) ;
	}
	
	public AmountView(Context context , AttributeSet attrs) {
		super(context, attrs) ;
		LayoutInflater.from(context).inflate(R.layout.view_amount, this);
		
		etAmount = (EditText) findViewById(R.id.etAmount);
		btnDecrease = (RelativeLayout) findViewById(R.id.btnDecrease);
		btnIncrease = (RelativeLayout) findViewById(R.id.btnIncrease);
		ivDecrease =(ImageView) findViewById(R.id.ivDecrease);
		ivIncrease =(ImageView) findViewById(R.id.ivIncrease);
		decreaseBg = ivDecrease.getBackground();
		increaseBg = ivIncrease.getBackground();

		// 设置监听器
		btnDecrease.setOnClickListener(this);
		btnIncrease.setOnClickListener(this);
		etAmount.addTextChangedListener(this);
		
		final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.AmountView);
		// 设置控件的宽度
		int btnWidth = a.getDimensionPixelSize(R.styleable.AmountView_btnWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
		// By default the buttons wrap their content and the field gets an 80 px minimum width; a
		// text size of 0 keeps the layout's own size.
		int tvWidth = a.getDimensionPixelSize(R.styleable.AmountView_tvWidth, 80);
		int tvSize = a.getDimensionPixelSize(R.styleable.AmountView_tvTextSize, 0);
		int btnSize = a.getDimensionPixelSize(R.styleable.AmountView_btnTextSize, 0);
		a.recycle();
		
		// Both buttons share this one LayoutParams instance and fill the stepper's height.
		LayoutParams lp = new LayoutParams(btnWidth, LayoutParams.MATCH_PARENT);
		btnDecrease.setLayoutParams(lp);
		btnIncrease.setLayoutParams(lp);
		
		if(tvWidth != 0) {
			etAmount.setMinWidth(tvWidth);  
		}
		
		if(tvSize != 0) {
			etAmount.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvSize);
		}
		
	}
	
	public void setOnAmountChangeListener(OnAmountChangeListener listener) {
		mListener = listener;
	}
	public void setGoodsStorage(int goodsStorage) {
		this.goodsStorage = goodsStorage;
	}
	
	@Override
	public void onClick(View v) {
		// Clicks are ignored while the field is disabled.
		if(!etAmount.isEnabled()){
			return;
		}
		int oldAmount = amount;
		switch (v.getId()) {
		case R.id.btnDecrease:
			// Buttons never go below 1; only a cleared field makes amount 0.
			if (amount > 1) {
				amount --;
				etAmount.setText("" + amount);
			}
			break;
		case R.id.btnIncrease:
			if (amount < goodsStorage) {
				amount ++;
				etAmount.setText("" + amount);
			}
			break;
		}

		// Fires at a bound where amount did not change. When it did change, the setText above
		// has already notified through afterTextChanged.
		if(mListener!=null && amount == oldAmount){
			mListener.onAmountChange(this, amount);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}

	@Override
	public void afterTextChanged(Editable s) {
		//当在文本框中取消对该字段的输入时，例如全选字段后按删除，此时s的文本是空的。
		if (s.toString().isEmpty()){
			// The field is cleared without notifying, so getAmount can return 0 while the listener
			// last saw another value.
			amount=0;
			return ;
		}
		amount = Integer.valueOf(s.toString());
		//当商品购买量大于库存量时,显示框的数量会变成库存数
		if (amount > goodsStorage) {
			etAmount.setText("" + goodsStorage);
			Editable text = etAmount.getText();
			Selection.setSelection(text, text.length());
		}else{
			if(mListener != null) {
				mListener.onAmountChange(this, amount);
			}
		}
	}

	public void setAmount(int i) {
		// This goes through the text watcher, so amount is stored, clamped to stock and reported
		// just as typed input is.
		this.etAmount.setText(""+i);
	}
	
	public int getAmount(){
		return amount;
	}
	
	@Override
	public void setEnabled(boolean enabled){
		etAmount.setEnabled(enabled);
		btnDecrease.setClickable(enabled);
		btnIncrease.setClickable(enabled);
		// Enabling again restores the original icons.
		if(!enabled){
			ivDecrease.setBackgroundResource(R.drawable.symbol_del_p);
			ivIncrease.setBackgroundResource(R.drawable.symbol_add_p);
		}else{
			ivDecrease.setBackgroundDrawable(decreaseBg);
			ivIncrease.setBackgroundDrawable(increaseBg);
		}
	}
	
	public interface OnAmountChangeListener {
		public void  onAmountChange(View view , int amount) ;
	}
}
