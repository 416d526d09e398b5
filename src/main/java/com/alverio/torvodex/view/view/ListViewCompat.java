package com.alverio.torvodex.view.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Pull-to-refresh list whose rows are SlideViews. Every touch is handed to the row under the
 * finger first; while that row is dragged sideways, the list neither scrolls nor clicks. A touch
 * that only closed another open row is dropped.
 */
public class ListViewCompat extends XListView {

	private SlideView mFocusedItemView;
	/** Marks the conversation list (its first rows, search and tips, are not SlideViews). */
	private boolean isMsg = false;

	public ListViewCompat(Context context) {
		super(context);
	}

	public ListViewCompat(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ListViewCompat(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setMsg(boolean isMsg) {
		this.isMsg = isMsg;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			int position = pointToPosition((int) event.getX(), (int) event.getY());
			View child = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
			mFocusedItemView = child instanceof SlideView ? (SlideView) child : null;
		}
		if (mFocusedItemView != null) {
			boolean dragging = mFocusedItemView.onRequireTouchEvent(event);
			if (dragging || mFocusedItemView.isCancel) {
				MotionEvent cancel = MotionEvent.obtain(event);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.dispatchTouchEvent(cancel);
				cancel.recycle();
				if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					mFocusedItemView.isCancel = false;
					mFocusedItemView = null;
				}
				return true;
			}
		}
		return super.dispatchTouchEvent(event);
	}
}
