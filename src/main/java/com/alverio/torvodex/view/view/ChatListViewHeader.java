/*
 * Shows the pull-down header for a list. An inflated container starts at zero height inside a
 * bottom-aligned LinearLayout, so raising its height reveals the header from the bottom edge up.
 * setVisiableHeight and getVisiableHeight drive that height. setState shows the progress spinner
 * only while refreshing.
 */
package com.alverio.torvodex.view.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.alverio.torvodex.R;

public class ChatListViewHeader extends LinearLayout {

	private LinearLayout mContainer;
	private ProgressBar mProgressBar;
	private int mState = STATE_NORMAL;
	public final static int STATE_NORMAL = 0;
	public final static int STATE_READY = 1;
	public final static int STATE_REFRESHING = 2;

	public ChatListViewHeader(Context context) {
		super(context);
		initView(context);
	}

	public ChatListViewHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	@SuppressLint("NewApi")
	public ChatListViewHeader(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		// 初始情况，设置下拉刷新view高度为0
		LayoutParams lp = new LayoutParams(
				LayoutParams.MATCH_PARENT, 0);
		mContainer = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.chat_listview_header, null);
		addView(mContainer, lp);
		setGravity(Gravity.BOTTOM);
		mProgressBar =  (ProgressBar) findViewById(R.id.chat_listview_header_progress);
	}
	
	
	public void setState(int state) {
		// Repeating the current state does nothing; READY and NORMAL both hide the spinner.
		if (state == mState) return ;
		
		 if (state == STATE_REFRESHING) { // 显示圆形进度
			 mProgressBar.setVisibility(View.VISIBLE);
		} else { // 隐藏圆形进度
			mProgressBar.setVisibility(View.INVISIBLE);
		} 
		
		mState = state;
	}
	
	public void setVisiableHeight(int height) {
		// Negative heights, as upward drags produce, are clamped to 0.
		if (height < 0)
			height = 0;
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContainer.getLayoutParams();
		lp.height = height;
		mContainer.setLayoutParams(lp);
	}
	
	public int getVisiableHeight() {
		// This returns the laid-out height, which lags behind a new setVisiableHeight value until
		// the next layout pass.
		return mContainer.getHeight();
	}

}
