/*
 * GridView that measures tall enough to show all its items instead of scrolling, so it can sit
 * inside a scrolling parent; its global-layout callback does nothing.
 */
package com.alverio.torvodex.view.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.GridView;

public class NoScrollGridView extends GridView implements ViewTreeObserver.OnGlobalLayoutListener
{

	public NoScrollGridView(Context context)
	{
		super(context);
	}

	public NoScrollGridView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public NoScrollGridView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// Integer.MAX_VALUE >> 2 fits in the size bits of a MeasureSpec without touching the mode
		// bits, and with AT_MOST the grid measures to its full content height whatever height the
		// parent offered.
		int measureSpec = MeasureSpec.makeMeasureSpec(
				Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, measureSpec);
	}

	@Override
	public void onGlobalLayout()
	{
		// nothing to do on layout changes
	}

}
