/*
 * Checks that a footer tap on XListView calls the listener's onLoadMore at most once per load,
 * until stopLoadMore allows the next one, and never when pull-loading is off. The list helper
 * builds the list with a counting listener and a two-row adapter. The footer helper fetches the
 * footer row from the list's wrapped adapter, so taps go through the list's own click handling.
 */
package com.alverio.torvodex.view.view;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The load-more callback the paged lists (history, orders, records) rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class XListViewTest {

	/**
	 * Counts onLoadMore calls. JUnit creates a new test instance for each method, so every test
	 * starts from zero.
	 */
	private int loads;

	private XListView list(boolean loadEnabled) {
		XListView list = new XListView(RuntimeEnvironment.getApplication());
		list.setPullLoadEnable(loadEnabled);
		list.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
			}

			@Override
			public void onLoadMore() {
				loads++;
			}
		});
		list.setAdapter(new ArrayAdapter<String>(RuntimeEnvironment.getApplication(), android.R.layout.simple_list_item_1,
				new String[]{"a", "b"}));
		return list;
	}

	private static View footer(XListView list) {
		// Header, two rows, then the footer.
		return list.getAdapter().getView(3, null, list);
	}

	@Test
	public void footerTapLoadsOnceUntilStopped() {
		XListView list = list(true);
		View footer = footer(list);
		footer.performClick();
		footer.performClick();
		// The second tap comes while the first load is still running, so it must not start another
		// one.
		assertEquals(1, loads);

		// Ending the load is what allows the next footer tap to call onLoadMore again.
		list.stopLoadMore();
		footer.performClick();
		assertEquals(2, loads);
	}

	@Test
	public void noLoadWhenLoadingIsOff() {
		XListView list = list(false);
		footer(list).performClick();
		assertEquals(0, loads);
	}
}
