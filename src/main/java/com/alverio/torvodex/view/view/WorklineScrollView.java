/*
 * Sends every scroll offset change to one optional listener. It passes the view itself, so one
 * listener can tell several scroll views apart.
 */
package com.alverio.torvodex.view.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that tells a listener each time it scrolls.
 */
public class WorklineScrollView extends ScrollView {

	public interface ScrollViewListener {
		void onScrollChanged(WorklineScrollView view, int x, int y, int oldX, int oldY);
	}

	private ScrollViewListener scrollViewListener;

	public WorklineScrollView(Context context) {
		super(context);
	}

	public WorklineScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WorklineScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setScrollViewListener(ScrollViewListener scrollViewListener) {
		this.scrollViewListener = scrollViewListener;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldX, int oldY) {
		super.onScrollChanged(x, y, oldX, oldY);
		// Runs after super, so the view's scroll position already holds the new offsets. x and y
		// are the new offsets and oldX and oldY the previous ones. Nothing is reported while no
		// listener is set.
		if (scrollViewListener != null) {
			scrollViewListener.onScrollChanged(this, x, y, oldX, oldY);
		}
	}
}
