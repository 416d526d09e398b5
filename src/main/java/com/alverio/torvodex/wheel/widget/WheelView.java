package com.alverio.torvodex.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A picker wheel: the items of an ArrayWheelAdapter in a vertical column, the current one in the
 * middle row. Dragging moves the column and a release snaps to the nearest item; a tap above or
 * below the middle moves one item. Each change of the current item is reported to the changing
 * listeners.
 */
public class WheelView extends View {

	private static final int VISIBLE_ITEMS = 5;

	private ArrayWheelAdapter<?> adapter;
	private int currentItem = 0;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	private float itemTextSize;
	private float valueTextSize;
	/** Longest label shown, in characters; longer labels are cut. 0 shows them whole. */
	private int showLength = 0;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float downY;
	private float dragOffset;
	private boolean dragged;

	public WheelView(Context context) {
		super(context);
		initDefaults();
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initDefaults();
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initDefaults();
	}

	/** Default text sizes and no label limit. */
	public void initDefaults() {
		itemTextSize = sp(14);
		valueTextSize = sp(16);
		showLength = 0;
		dragOffset = 0;
	}

	private float sp(float value) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
	}

	public void setItemTextSize(float size) {
		itemTextSize = sp(size);
		invalidate();
	}

	public void setValueTextSize(float size) {
		valueTextSize = sp(size);
		invalidate();
	}

	public void setShowLength(int length) {
		showLength = length;
		invalidate();
	}

	public void setAdapter(ArrayWheelAdapter<?> adapter) {
		setAdapter(adapter, false);
	}

	/**
	 * Sets the items. With reset, the current item goes back to the first one; without, it is kept
	 * when it still exists and moved to the last item otherwise. Listeners are not told.
	 */
	public void setAdapter(ArrayWheelAdapter<?> adapter, boolean reset) {
		this.adapter = adapter;
		int count = adapter == null ? 0 : adapter.getItemsCount();
		if (reset || count == 0) {
			currentItem = 0;
		} else if (currentItem >= count) {
			currentItem = count - 1;
		}
		dragOffset = 0;
		invalidate();
	}

	public void setWheelAdapter(ArrayWheelAdapter<?> adapter, boolean reset) {
		setAdapter(adapter, reset);
	}

	public void setAdapterWithReset(ArrayWheelAdapter<?> adapter, boolean reset) {
		setAdapter(adapter, reset);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** Moves to index (kept within the items) and tells the listeners when it changed. */
	public void setCurrentItem(int index) {
		int count = adapter == null ? 0 : adapter.getItemsCount();
		if (count == 0) {
			return;
		}
		index = Math.max(0, Math.min(count - 1, index));
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
				listener.onChanged(this, old, currentItem);
			}
		}
		invalidate();
	}

	/** Back to the first item, without telling the listeners. */
	public void reset() {
		currentItem = 0;
		dragOffset = 0;
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void clearChangingListeners() {
		changingListeners.clear();
	}

	private float itemHeight() {
		return Math.max(valueTextSize, itemTextSize) * 2f;
	}

	private String label(int index) {
		String text = adapter.getItem(index);
		if (text == null) {
			return "";
		}
		if (showLength > 0 && text.length() > showLength) {
			return text.substring(0, showLength) + "...";
		}
		return text;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = (int) (itemHeight() * VISIBLE_ITEMS);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (adapter == null) {
			return;
		}
		float h = itemHeight();
		float centerY = getHeight() / 2f;
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(Color.LTGRAY);
		canvas.drawLine(0, centerY - h / 2, getWidth(), centerY - h / 2, paint);
		canvas.drawLine(0, centerY + h / 2, getWidth(), centerY + h / 2, paint);
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = currentItem - half; i <= currentItem + half; i++) {
			if (i < 0 || i >= adapter.getItemsCount()) {
				continue;
			}
			float y = centerY + (i - currentItem) * h + dragOffset;
			boolean current = i == currentItem && Math.abs(dragOffset) < h / 2;
			paint.setTextSize(current ? valueTextSize : itemTextSize);
			paint.setColor(current ? Color.BLACK : Color.GRAY);
			canvas.drawText(label(i), getWidth() / 2f, y - (paint.descent() + paint.ascent()) / 2, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null || !isEnabled()) {
			return false;
		}
		float h = itemHeight();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downY = event.getY();
				dragged = false;
				getParent().requestDisallowInterceptTouchEvent(true);
				break;
			case MotionEvent.ACTION_MOVE:
				dragOffset = event.getY() - downY;
				if (Math.abs(dragOffset) > h / 4) {
					dragged = true;
				}
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
				int target;
				if (dragged) {
					target = currentItem - Math.round(dragOffset / h);
				} else {
					target = currentItem + Math.round((event.getY() - getHeight() / 2f) / h);
				}
				dragOffset = 0;
				setCurrentItem(target);
				break;
			default:
				dragOffset = 0;
				invalidate();
				break;
		}
		return true;
	}
}
