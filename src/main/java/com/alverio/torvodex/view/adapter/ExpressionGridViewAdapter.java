/*
 * Fills a grid with one fixed-height image cell per drawable id in the array. It reuses a recycled
 * cell only when that cell is an ImageView.
 */
package com.alverio.torvodex.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * Cells of an expression page: one image per drawable id, in the given order.
 */
public class ExpressionGridViewAdapter extends BaseAdapter {

	private final Context context;
	private final int[] expressionIds;

	public ExpressionGridViewAdapter(Context context, int[] expressionIds) {
		this.context = context;
		this.expressionIds = expressionIds;
	}

	@Override
	public int getCount() {
		// A null array gives an empty grid.
		return expressionIds == null ? 0 : expressionIds.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the drawable id itself, boxed, rather than a row object.
		return expressionIds[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		// Any other recycled view is replaced, so each cell is always an ImageView.
		if (convertView instanceof ImageView) {
			imageView = (ImageView) convertView;
		} else {
			imageView = new ImageView(context);
			// Each cell is 40 dp tall with padding of one eighth of that; for example, density 3.0
			// gives 120 px and 15 px of padding.
			int size = (int) (context.getResources().getDisplayMetrics().density * 40);
			imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
			imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			int pad = size / 8;
			imageView.setPadding(pad, pad, pad, pad);
		}
		imageView.setImageResource(expressionIds[position]);
		return imageView;
	}
}
