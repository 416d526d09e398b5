/*
 * ListView that sizes itself to all its rows instead of scrolling, by replacing the parent's
 * height spec with a huge AT_MOST bound.
 */
package com.alverio.torvodex.view.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class OrganListView extends ListView {

	public OrganListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public OrganListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public OrganListView(Context context) {
		super(context);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 fits in a MeasureSpec's size bits, so packing it leaves the
		// AT_MOST mode intact.
		final int defaultHeight = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, defaultHeight);
	}
	
	
}
