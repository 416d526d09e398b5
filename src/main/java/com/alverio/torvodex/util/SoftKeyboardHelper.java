/*
 * Detects the soft keyboard opening and closing by watching the bottom of the window's visible
 * frame each time the activity's decor view is laid out, and reports each change to a registered
 * listener. The helper registers itself on construction and stays registered until
 * removeLayoutListener is called.
 */
package com.alverio.torvodex.util;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;
import android.view.View;

public class SoftKeyboardHelper implements View.OnLayoutChangeListener {

	private OnKeyboardChangeListener listener;
	/**
	 * 文档视图
	 */
	private View decorView;
	/**
	 * 上一次视图底部位置
	 */
	private int lastBottom;

	public void setOnKeyboardChangeListener(OnKeyboardChangeListener listener) {
		this.listener = listener;
	}

	/**
	 * With a null activity nothing is registered and decorView stays null, so no events are ever
	 * reported.
	 */
	public SoftKeyboardHelper(Activity activity) {
		if (activity == null) {
			Log.i("ListenerHandler", "contextObj is null");
			return;
		}
		decorView = findDecorView(activity);
		if (decorView != null) {
			addLayoutListener();
		}
	}

	private View findDecorView(Activity activity) {
		return activity.getWindow().getDecorView();
	}

	private void addLayoutListener() {
		decorView.addOnLayoutChangeListener(this);
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		Rect rect = new Rect();
		decorView.getWindowVisibleDisplayFrame(rect);

		// The first layout only records the baseline bottom and sends no event.
		if (lastBottom == 0) {
			lastBottom = rect.bottom;
			return;
		}

		// Only a jump of more than 400 pixels counts as a keyboard change. If the bottom moves
		// from 1800 to 1100, the difference is -700 and "shown" is reported; moving back gives
		// +700 and "hidden". Smaller shifts are ignored. The height argument passed to the
		// listener is always 0.
		if ((rect.bottom - lastBottom) > 400) {// 输入框隐藏
			if (listener != null) {
				listener.onKeyboardChange(false, 0);
			}
		} else if ((rect.bottom - lastBottom) < -400) {// 输入框弹起
			if (listener != null) {
				listener.onKeyboardChange(true, 0);
			}
		}
		lastBottom = rect.bottom;
	}

	public interface OnKeyboardChangeListener {
		void onKeyboardChange(boolean isShow, int keyboardHeight);
	}

	public void removeLayoutListener() {
		if (decorView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			decorView.removeOnLayoutChangeListener(this);
		}
	}

}
