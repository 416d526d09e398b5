package com.alverio.torvodex.view.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alverio.torvodex.R;

/**
 * A list row that slides left to uncover its action holders: delete (R.id.holder), pin
 * (R.id.holder_top) and unpin (R.id.holder_cancel_top). The row's own view goes into
 * R.id.view_content with setContentView. The list forwards its touches to onRequireTouchEvent; a
 * horizontal drag moves the row, and the release opens it fully or closes it. Only one row is
 * open at a time (isOnSlided).
 */
public class SlideView extends ViewGroup {

	public interface OnSlideListener {
		int SLIDE_STATUS_START_SCROLL = 1;
		int SLIDE_STATUS_ON = 2;
		int SLIDE_STATUS_OFF = 3;

		void onSlide(View view, int status);
	}

	/** True while some row is open. */
	public static boolean isOnSlided = false;
	private static SlideView sOpened;

	/** Set on a touch-down that only closed another open row; the list then drops that touch. */
	public boolean isCancel = false;

	private final FrameLayout mViewContent;
	private final LinearLayout mHolders;
	private OnSlideListener mOnSlideListener;

	private final int mTouchSlop;
	private float mDownX, mDownY;
	private int mStartScrollX;
	private boolean mDragging;

	public SlideView(Context context) {
		super(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mViewContent = new FrameLayout(context);
		mViewContent.setId(R.id.view_content);
		addView(mViewContent);
		mHolders = new LinearLayout(context);
		mHolders.setOrientation(LinearLayout.HORIZONTAL);
		mHolders.addView(holder(context, R.id.holder_top, "置顶", Color.GRAY));
		mHolders.addView(holder(context, R.id.holder_cancel_top, "取消置顶", Color.GRAY));
		mHolders.addView(holder(context, R.id.holder, "删除", Color.RED));
		mHolders.findViewById(R.id.holder_cancel_top).setVisibility(View.GONE);
		addView(mHolders);
	}

	private static RelativeLayout holder(Context context, int id, String text, int color) {
		RelativeLayout layout = new RelativeLayout(context);
		layout.setId(id);
		layout.setBackgroundColor(color);
		int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80,
				context.getResources().getDisplayMetrics());
		layout.setLayoutParams(new LinearLayout.LayoutParams(width, LayoutParams.MATCH_PARENT));
		TextView label = new TextView(context);
		label.setText(text);
		label.setTextColor(Color.WHITE);
		label.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		layout.addView(label, lp);
		return layout;
	}

	public void setContentView(View view) {
		mViewContent.addView(view);
	}

	public void setOnSlideListener(OnSlideListener onSlideListener) {
		mOnSlideListener = onSlideListener;
	}

	/** Hides the pin and unpin holders; the row then offers delete only. */
	public void setTopHolderHide() {
		mHolders.findViewById(R.id.holder_top).setVisibility(View.GONE);
		mHolders.findViewById(R.id.holder_cancel_top).setVisibility(View.GONE);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		mViewContent.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int height = mViewContent.getMeasuredHeight();
		mHolders.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l, height = b - t;
		mViewContent.layout(0, 0, width, height);
		mHolders.layout(width, 0, width + mHolders.getMeasuredWidth(), height);
	}

	private int holderWidth() {
		return mHolders.getMeasuredWidth();
	}

	private void notifySlide(int status) {
		if (mOnSlideListener != null) {
			mOnSlideListener.onSlide(this, status);
		}
	}

	/** Closes the row; listeners are not told (they call this themselves). */
	public void shrink() {
		if (getScrollX() != 0) {
			scrollTo(0, 0);
		}
		if (sOpened == this) {
			sOpened = null;
			isOnSlided = false;
		}
	}

	/** Opens the row fully and reports it as open. */
	public void slideOut() {
		if (sOpened != null && sOpened != this) {
			sOpened.shrink();
		}
		scrollTo(holderWidth(), 0);
		sOpened = this;
		isOnSlided = true;
		notifySlide(OnSlideListener.SLIDE_STATUS_ON);
	}

	/**
	 * One touch event of the list, handed on for this row. Returns true while the row is being
	 * dragged, so the list does not scroll or click with it.
	 */
	public boolean onRequireTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = event.getX();
				mDownY = event.getY();
				mStartScrollX = getScrollX();
				mDragging = false;
				isCancel = false;
				if (isOnSlided && sOpened != null && sOpened != this) {
					sOpened.shrink();
					isCancel = true;
				}
				return false;
			case MotionEvent.ACTION_MOVE:
				float dx = event.getX() - mDownX;
				float dy = event.getY() - mDownY;
				if (!mDragging && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
					mDragging = true;
					notifySlide(OnSlideListener.SLIDE_STATUS_START_SCROLL);
				}
				if (mDragging) {
					int x = (int) (mStartScrollX - dx);
					scrollTo(Math.max(0, Math.min(holderWidth(), x)), 0);
				}
				return mDragging;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				boolean wasDragging = mDragging;
				mDragging = false;
				if (wasDragging) {
					if (getScrollX() > holderWidth() / 2) {
						slideOut();
					} else {
						shrink();
						notifySlide(OnSlideListener.SLIDE_STATUS_OFF);
					}
				}
				return wasDragging;
			default:
				return mDragging;
		}
	}
}
