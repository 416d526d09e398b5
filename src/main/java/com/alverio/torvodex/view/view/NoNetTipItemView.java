/*
 * Shows the no-network tip row by inflating item_no_net into this RelativeLayout; both
 * constructors call initView, which inflates the layout and looks up its content container.
 */
package com.alverio.torvodex.view.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.alverio.torvodex.R;

/**
 * 无网络情况停留在消息列表页面的首页的提示
 */
public class NoNetTipItemView extends RelativeLayout {
	private RelativeLayout mViewContent;
	private Context mContext;

	public NoNetTipItemView(Context context) {
		super(context);
		initView();
	}

	public NoNetTipItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		mContext = getContext();
		// Passing this as the root attaches the inflated layout as a child of this view.
		View.inflate(mContext, R.layout.item_no_net, this);
		mViewContent = (RelativeLayout) findViewById(R.id.msg_list_item_layout_net); 
		
	}
}
