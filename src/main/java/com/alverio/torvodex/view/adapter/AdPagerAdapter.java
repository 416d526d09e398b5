package com.alverio.torvodex.view.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.List;

/**
 * Endless ad banner: the pages repeat the given views, position modulo their number, so the pager
 * can keep moving forward. The list is the caller's own; notifyDataSetChanged after refilling it.
 */
public class AdPagerAdapter extends PagerAdapter {

	private final List<View> views;

	public AdPagerAdapter(List<View> views, Context context) {
		this.views = views;
	}

	@Override
	public int getCount() {
		if (views == null || views.isEmpty()) {
			return 0;
		}
		return views.size() == 1 ? 1 : Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position % views.size());
		// With few pages the same view is asked for again before the old page is destroyed.
		ViewParent parent = view.getParent();
		if (parent instanceof ViewGroup) {
			((ViewGroup) parent).removeView(view);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The view may already sit on a newer page; it is removed when that page is built.
		// Views that are no longer in the list belong to no page and are removed here.
		if (!views.contains(object)) {
			container.removeView((View) object);
		}
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
