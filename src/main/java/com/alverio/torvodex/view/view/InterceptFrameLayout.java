package com.alverio.torvodex.view.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Content frame of the main screen's tabs. It keeps the index of the tab that is shown.
 */
public class InterceptFrameLayout extends FrameLayout {

	private int index;

	public InterceptFrameLayout(Context context) {
		super(context);
	}

	public InterceptFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public InterceptFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setIndex(int index) {
		this.index = index;
	}
}
