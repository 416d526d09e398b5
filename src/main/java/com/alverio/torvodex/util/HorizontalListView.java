package com.alverio.torvodex.util;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A horizontal row of an adapter's views (the picked heads of a selection screen). The row is
 * rebuilt whenever the adapter's data change.
 */
public class HorizontalListView extends HorizontalScrollView {

	private final LinearLayout row;
	private ListAdapter adapter;
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			rebuild();
		}

		@Override
		public void onInvalidated() {
			rebuild();
		}
	};

	public HorizontalListView(Context context) {
		this(context, null);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		addView(row, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		rebuild();
	}

	private void rebuild() {
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			View old = i < row.getChildCount() ? row.getChildAt(i) : null;
			View v = adapter.getView(i, old, row);
			if (v != old) {
				if (old != null) {
					row.removeViewAt(i);
				}
				row.addView(v, i);
			}
		}
		while (row.getChildCount() > count) {
			row.removeViewAt(count);
		}
	}

	/** Scrolls so that the item at position, each itemWidth pixels wide, is at the right edge. */
	public void scrollToPosition(final int position, final int itemWidth) {
		post(new Runnable() {
			@Override
			public void run() {
				smoothScrollTo(Math.max(0, (position + 1) * itemWidth - getWidth()), 0);
			}
		});
	}

	/** Same as scrollToPosition. */
	public void scrollToItem(int position, int itemWidth) {
		scrollToPosition(position, itemWidth);
	}
}
