/*
 * A ScrollView that takes touch events away from its children only for gestures it judges to be
 * mostly vertical.
 */
package com.alverio.torvodex.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class ZhScrollView extends ScrollView {

	private GestureDetector gestureDetector;

	public ZhScrollView(Context context) {
		super(context);

		gestureDetector = new GestureDetector(context, new GestureScrollListener());
	}

	public ZhScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);

		gestureDetector = new GestureDetector(context, new GestureScrollListener());
	}

	public ZhScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		gestureDetector = new GestureDetector(context, new GestureScrollListener());
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Because && short-circuits, the gesture detector only receives events that ScrollView
		// itself chose to intercept. Both checks must agree for the event to be taken.
		return super.onInterceptTouchEvent(ev) && gestureDetector.onTouchEvent(ev);
	}
	
	class GestureScrollListener extends GestureDetector.SimpleOnGestureListener {
		
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// A scroll step with distanceY 12 and distanceX 5 counts as vertical and returns true.
			// Equal distances return false.
			return Math.abs(distanceY) > Math.abs(distanceX);
		}
	}
}
