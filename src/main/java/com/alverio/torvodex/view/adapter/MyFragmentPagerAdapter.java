package com.alverio.torvodex.view.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of a tab screen, one fragment each, in the order of the given list. The list is the
 * caller's own, so refresh() after changing it.
 */
public class MyFragmentPagerAdapter extends FragmentPagerAdapter {

	private final List<Fragment> fragmentList;

	public MyFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragmentList) {
		super(fm);
		this.fragmentList = fragmentList;
	}

	@Override
	public Fragment getItem(int position) {
		return fragmentList.get(position);
	}

	@Override
	public int getCount() {
		return fragmentList == null ? 0 : fragmentList.size();
	}

	@Override
	public int getItemPosition(Object object) {
		int index = fragmentList == null ? -1 : fragmentList.indexOf(object);
		return index >= 0 ? index : POSITION_NONE;
	}

	public void refresh() {
		notifyDataSetChanged();
	}
}
