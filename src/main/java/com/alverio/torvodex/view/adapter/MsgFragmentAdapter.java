/*
 * Builds every row of the conversation list in code, without inflating layouts. Positions split
 * into head rows driven by static flags and a tail mapped onto chatEntities. headRows() is
 * recomputed from MainApplication and IndexActivity flags on each call, so getCount, getItem and
 * getItemViewType agree with one another, but each conversation's position shifts as soon as those
 * flags change. getView dispatches on getItemViewType, and only chat rows bind data, through a
 * ViewHolder kept as the SlideView's tag.
 */
package com.alverio.torvodex.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.view.activity.IndexActivity;
import com.alverio.torvodex.view.fragment.MsgFragment;
import com.alverio.torvodex.view.view.NoNetTipItemView;
import com.alverio.torvodex.view.view.SlideView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvodex.umtv.simplexmpp.protocol.entity.ChatEntity;

import java.util.List;

/**
 * Rows of the conversation list (MsgFragment). Before the conversations come the search row, the
 * network tip row (present unless the app is online in a debug or not-ready state, see
 * MsgFragment.onItemClick) and, while a TV is logged in, the TV row (R.id.rl_tvlogin_status).
 * Each conversation is a SlideView whose holders (delete, pin, unpin) carry the ChatEntity as tag
 * and report to the fragment's click listener.
 */
public class MsgFragmentAdapter extends BaseAdapter {

	/**
	 * The four type values are 0 to 3, matching getViewTypeCount(); ListView keeps a recycle pool
	 * per value, so a convertView handed back for a type was built for that same type.
	 */
	private static final int TYPE_SEARCH = 0;
	private static final int TYPE_TIP = 1;
	private static final int TYPE_TV = 2;
	private static final int TYPE_CHAT = 3;

	private final Context context;
	/**
	 * The caller's list is kept by reference, not copied; it may be null, and then only the head
	 * rows are counted.
	 */
	private final List<ChatEntity> chatEntities;
	private final View.OnClickListener onClickListener;
	private final SlideView.OnSlideListener onSlideListener;

	public MsgFragmentAdapter(Context context, List<ChatEntity> chatEntities, View.OnClickListener onClickListener,
			SlideView.OnSlideListener onSlideListener) {
		this.context = context;
		this.chatEntities = chatEntities;
		this.onClickListener = onClickListener;
		this.onSlideListener = onSlideListener;
	}

	/**
	 * True when screenFlag is 0, or when the app is neither in debug mode nor waiting for the
	 * network. Example: screenFlag 1, isDebugMode false and isNetworkReady true give true, so a
	 * tip row is counted even though tipRow() draws it as a zero-height view.
	 */
	private static boolean hasTipRow() {
		return !(MainApplication.screenFlag != 0 && (MainApplication.isDebugMode || !MainApplication.isNetworkReady));
	}

	private static boolean hasTvRow() {
		return IndexActivity.tvLoginStatus > 0;
	}

	/** Rows before the first conversation. */
	private static int headRows() {
		// The search row is always counted. Example: with the tip and TV rows present this gives
		// 3, so position 3 maps to chatEntities.get(0); with only the TV row it gives 2, and
		// position 1 is the TV row.
		return 1 + (hasTipRow() ? 1 : 0) + (hasTvRow() ? 1 : 0);
	}

	@Override
	public int getCount() {
		return headRows() + (chatEntities == null ? 0 : chatEntities.size());
	}

	@Override
	public Object getItem(int position) {
		// Head positions give a negative index and return null, so a caller must check
		// getItemViewType before casting the result.
		int index = position - headRows();
		return index >= 0 ? chatEntities.get(index) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 4;
	}

	@Override
	public int getItemViewType(int position) {
		if (position == 0) {
			return TYPE_SEARCH;
		}
		if (hasTipRow() && position == 1) {
			return TYPE_TIP;
		}
		// The TV row is always the last head row, whether or not a tip row precedes it.
		if (hasTvRow() && position == headRows() - 1) {
			return TYPE_TV;
		}
		return TYPE_CHAT;
	}

	private int dp(float value) {
		// Converts density-independent pixels to pixels and truncates the fraction: at density
		// 1.5, dp(10) is 15 and dp(44) is 66.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		switch (getItemViewType(position)) {
			case TYPE_SEARCH:
				// The search and TV rows have no per-position content, so a recycled view of the
				// same type is returned unchanged.
				return convertView != null ? convertView : searchRow();
			case TYPE_TIP:
				// convertView is ignored here, so the tip row is rebuilt on each call and always
				// follows the current screenFlag.
				return tipRow();
			case TYPE_TV:
				return convertView != null ? convertView : tvRow();
			default:
				return chatRow(position, convertView);
		}
	}

	private View searchRow() {
		TextView search = new TextView(context);
		search.setText("搜索");
		search.setGravity(Gravity.CENTER);
		search.setTextColor(Color.GRAY);
		search.setPadding(dp(8), dp(10), dp(8), dp(10));
		return search;
	}

	/** The no-network tip while offline; an empty row otherwise. */
	private View tipRow() {
		// screenFlag 0 is the case in which hasTipRow() is true regardless of the debug and
		// network flags.
		if (MainApplication.screenFlag == 0) {
			return new NoNetTipItemView(context);
		}
		View empty = new View(context);
		// A zero height keeps the row in the count and in the positions without taking any space.
		empty.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
		return empty;
	}

	private View tvRow() {
		RelativeLayout layout = new RelativeLayout(context);
		layout.setId(R.id.rl_tvlogin_status);
		TextView text = new TextView(context);
		text.setText("电视已登录");
		text.setPadding(dp(12), dp(10), dp(12), dp(10));
		layout.addView(text);
		// The shared click listener receives this layout, whose id R.id.rl_tvlogin_status
		// identifies the TV row.
		layout.setOnClickListener(onClickListener);
		return layout;
	}

	/**
	 * Caches the views of one chat row so a recycled SlideView can be rebound without lookups; the
	 * last three fields are the slide-out action views.
	 */
	private static class ViewHolder {
		ImageView icon;
		TextView name;
		TextView time;
		TextView lastMsg;
		TextView unread;
		View holder;
		View holderTop;
		View holderCancelTop;
	}

	private View chatRow(int position, View convertView) {
		// Any convertView that is not a SlideView is treated as absent, and a new row is built.
		SlideView slideView = convertView instanceof SlideView ? (SlideView) convertView : null;
		ViewHolder holder;
		if (slideView == null) {
			slideView = new SlideView(context);
			holder = new ViewHolder();
			LinearLayout row = new LinearLayout(context);
			row.setOrientation(LinearLayout.HORIZONTAL);
			row.setGravity(Gravity.CENTER_VERTICAL);
			row.setPadding(dp(10), dp(8), dp(10), dp(8));
			holder.icon = new ImageView(context);
			row.addView(holder.icon, new LinearLayout.LayoutParams(dp(44), dp(44)));
			LinearLayout texts = new LinearLayout(context);
			texts.setOrientation(LinearLayout.VERTICAL);
			texts.setPadding(dp(10), 0, dp(10), 0);
			holder.name = new TextView(context);
			holder.name.setTextColor(Color.BLACK);
			holder.name.setSingleLine(true);
			holder.lastMsg = new TextView(context);
			holder.lastMsg.setTextColor(Color.GRAY);
			holder.lastMsg.setSingleLine(true);
			texts.addView(holder.name);
			texts.addView(holder.lastMsg);
			row.addView(texts, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			LinearLayout side = new LinearLayout(context);
			side.setOrientation(LinearLayout.VERTICAL);
			side.setGravity(Gravity.RIGHT);
			holder.time = new TextView(context);
			holder.time.setTextColor(Color.GRAY);
			holder.unread = new TextView(context);
			holder.unread.setTextColor(Color.WHITE);
			holder.unread.setBackgroundColor(Color.RED);
			holder.unread.setPadding(dp(4), 0, dp(4), 0);
			side.addView(holder.time);
			side.addView(holder.unread);
			row.addView(side);
			slideView.setContentView(row);
			slideView.setOnSlideListener(onSlideListener);
			// The action views are looked up inside the SlideView after setContentView, and their
			// click listeners are attached only once, when the row is created.
			holder.holder = slideView.findViewById(R.id.holder);
			holder.holderTop = slideView.findViewById(R.id.holder_top);
			holder.holderCancelTop = slideView.findViewById(R.id.holder_cancel_top);
			holder.holder.setOnClickListener(onClickListener);
			holder.holderTop.setOnClickListener(onClickListener);
			holder.holderCancelTop.setOnClickListener(onClickListener);
			slideView.setTag(holder);
		} else {
			holder = (ViewHolder) slideView.getTag();
		}
		ChatEntity entity = (ChatEntity) getItem(position);
		// The tags are reset on every bind; otherwise a recycled row's actions would report the
		// conversation it showed before.
		holder.holder.setTag(entity);
		holder.holderTop.setTag(entity);
		holder.holderCancelTop.setTag(entity);
		// A pinned conversation shows only the unpin action on a light grey background; an
		// unpinned one shows only the pin action on white.
		boolean top = entity.getTop() == MsgFragment.TOP_ON;
		holder.holderTop.setVisibility(top ? View.GONE : View.VISIBLE);
		holder.holderCancelTop.setVisibility(top ? View.VISIBLE : View.GONE);
		slideView.setBackgroundColor(top ? 0xFFF2F2F2 : Color.WHITE);

		holder.name.setText(entity.getName());
		String draft = entity.getDraft();
		// A non-empty draft takes precedence over the last message, which is shown with its @
		// mentions replaced through CommonUtils.
		if (!TextUtils.isEmpty(draft)) {
			holder.lastMsg.setText("[草稿] " + draft);
		} else {
			holder.lastMsg.setText(entity.getLastMsg() == null ? "" : CommonUtils.replaceAtMentions(entity.getLastMsg(), context));
		}
		holder.time.setText(entity.getLastTime() == null ? "" : entity.getLastTime());
		int unread = entity.getUnReadCount();
		holder.unread.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
		// Counts above 99 are capped in the text: 150 shows "99+", 7 shows "7", and 0 hides the
		// badge.
		holder.unread.setText(unread > 99 ? "99+" : String.valueOf(unread));
		// A null icon URL is passed on as an empty string, with display options chosen by the
		// entity's sex.
		String url = entity.getIconUrl() == null ? "" : entity.getIconUrl();
		ImageLoader.getInstance().displayImage(url, holder.icon, CommonUtils.getGroupIconOptions(entity.getSex()));
		// A reused row may have been left open.
		slideView.shrink();
		return slideView;
	}
}
