/*
 * Turns drags into window moves: while the view sits in a window with WindowManager.LayoutParams,
 * each move shifts lp.x and lp.y by the raw pointer delta and applies them with updateViewLayout.
 */
package com.alverio.torvodex.view.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * Text shown in its own window above the app (the upload count). Dragging it moves the window.
 */
public class FloatTextView extends TextView {

	private float lastX, lastY;

	public FloatTextView(Context context) {
		super(context);
	}

	public FloatTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		ViewGroup.LayoutParams params = getLayoutParams();
		if (!(params instanceof WindowManager.LayoutParams)) {
			return super.onTouchEvent(event);
		}
		WindowManager.LayoutParams lp = (WindowManager.LayoutParams) params;
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastX = event.getRawX();
				lastY = event.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				// Raw screen coordinates are used because the view itself moves with its window; a
				// pointer going from x 100 to 130 moves the window 30 px right.
				lp.x += (int) (event.getRawX() - lastX);
				lp.y += (int) (event.getRawY() - lastY);
				lastX = event.getRawX();
				lastY = event.getRawY();
				WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
				wm.updateViewLayout(this, lp);
				break;
			default:
				break;
		}
		// Every event is consumed, DOWN included, so the MOVE events that follow reach this view.
		return true;
	}
}
