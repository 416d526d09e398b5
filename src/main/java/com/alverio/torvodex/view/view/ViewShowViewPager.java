/*
 * Swiping is on by default. setScroll(false) makes intercept and touch handling return false
 * without calling the pager, so the gesture goes to the page's own views.
 */
package com.alverio.torvodex.view.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Pager of the meeting video wall. setScroll(false) stops swiping between pages.
 */
public class ViewShowViewPager extends ViewPager {

	private boolean scroll = true;

	public ViewShowViewPager(Context context) {
		super(context);
	}

	public ViewShowViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScroll(boolean scroll) {
		this.scroll = scroll;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The flag is read on every event, so a change in the middle of a gesture takes effect on
		// the next event.
		return scroll && super.onTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return scroll && super.onInterceptTouchEvent(ev);
	}
}
