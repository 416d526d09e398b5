/*
 * Wraps the chat options grid and its container layout, both looked up in an Activity: the grid by
 * a fixed id, the container by an id the caller passes. It keeps the current ChatGridViewAdapter
 * and its entity list, so notifyDataSetChanged reaches whichever adapter the grid is showing.
 * Changing the adapter through setAdapter here, not on getOptionsGrid directly, keeps the two in
 * step.
 */
package com.alverio.torvodex.view.view;

import android.app.Activity;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.alverio.torvodex.R;
import com.alverio.torvodex.entity.OptionsEntity;
import com.alverio.torvodex.view.adapter.ChatGridViewAdapter;

import java.util.List;

public class OptionsView {
	private List<OptionsEntity> options;
	private GridView optionsGrid;
	private LinearLayout optionsLayout;

	private ChatGridViewAdapter gridAdapter;

	public OptionsView(Activity activity, int optionsLayoutId,
			ChatGridViewAdapter adapter) {
		// R.id.chat_options_grid and optionsLayoutId must exist in the activity's current content
		// view, or the calls that follow throw.
		optionsGrid = (GridView) activity.findViewById(R.id.chat_options_grid);
		gridAdapter = adapter;
		optionsLayout = (LinearLayout) activity.findViewById(optionsLayoutId);
		// Keeps the list from the adapter passed here; setAdapter replaces it.
		options = gridAdapter.getEntities();
		optionsGrid.setAdapter(gridAdapter);
		// The grid uses a fixed four columns; setAdapter later leaves this unchanged.
		optionsGrid.setNumColumns(4);
	}

	public void setOnItemClickListener(
			AdapterView.OnItemClickListener itemClick) {
		optionsGrid.setOnItemClickListener(itemClick);
	}

	/**
	 * Swaps the grid's adapter and keeps it, with its options list, so
	 * notifyDataSetChanged notifies the current one.
	 */
	public void setAdapter(ChatGridViewAdapter adapter) {
		gridAdapter = adapter;
		options = adapter.getEntities();
		optionsGrid.setAdapter(adapter);
	}

	public void setVisibility(int visibility) {
		optionsLayout.setVisibility(visibility);
	}

	public int getVisibility() {
		return optionsLayout.getVisibility();
	}

	public GridView getOptionsGrid() {
		return optionsGrid;
	}

	public void notifyDataSetChanged() {
		gridAdapter.notifyDataSetChanged();
	}

}
