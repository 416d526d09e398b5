/*
 * Keeps one list, mData, shared with the row adapter and sorted by circle id in descending string
 * order. Store reads and server replies arrive as three message codes on mBaseHandler and are
 * handled in handleBaseMessage. That method merges rows by circle id and redraws the list.
 * Refreshes come from onResume and from a pull past the top. Paging comes from the idle-at-footer
 * scroll check and, after a refresh, from having fewer rows than a page. Three flags keep these
 * triggers from overlapping: isRefreshing per pull, isLoading while a page is in flight, and
 * isNoMoreData once the server returns an empty page. loadMoreData runs on an executor and locks
 * mData while it reads the last row.
 */
package com.alverio.torvodex.view.activity.workline;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.protocol.imp.InteractService;
import com.alverio.torvodex.util.ActivityHelper;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.ItemUpdateListener;
import com.alverio.torvodex.util.ThreadPools;
import com.alverio.torvodex.view.activity.BaseActivity;
import com.alverio.torvodex.view.adapter.WorkLineItemAdapter;
import com.alverio.torvodex.view.view.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvodex.umtv.simplexmpp.db.account.Etag;
import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;
import com.torvodex.umtv.simplexmpp.db.account.WorkLine;
import com.torvodex.umtv.simplexmpp.db.impl.EtagDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.WorkLineDaoImp;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;
import com.torvodex.umtv.simplexmpp.protocol.workcircle.packet.WorkLineListPacket;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import me.everything.android.ui.overscroll.IOverScrollDecor;
import me.everything.android.ui.overscroll.IOverScrollUpdateListener;
import me.everything.android.ui.overscroll.VerticalOverScrollBounceEffectDecorator;
import me.everything.android.ui.overscroll.adapters.AbsListViewOverScrollDecorAdapter;

/**
 * 文化墙 (work circle): the posts the signed-in user receives, newest first. It shows the stored
 * posts at once, refreshes from the server on every resume and on a pull past the top, and loads
 * older posts when the list rests at its end (first from the store, then from the server).
 * Like and comment counts are changed by the row adapter; a row opens the post's detail, the
 * title buttons post a new one and open the work-circle messages.
 */
public class WorkLineActivity extends BaseActivity {

	/**
	 * Result of refreshData: obj is the server's change list, or null when the call failed.
	 */
	private static final int HANDLE_REFRESH_DATA = 1;
	/**
	 * A page read from the store; it is sent only when it has rows.
	 */
	private static final int HANDLE_LOAD_LOCAL_DATA = 2;
	/**
	 * A server page of older posts; arg1 is 1 only when the call succeeded.
	 */
	private static final int HANDLE_LOAD_NETWORK_DATA = 3;
	/** The feed every member receives; "querymmsg"/"queryomsg" are one person's posts. */
	private static final String QUERY_TYPE = "queryrecmsg";

	private ListView lvWorkLine;
	private View header, footer;
	private LinearLayout llEmpty;
	private WorkLineItemAdapter workLineItemAdapter;
	/**
	 * Read by loadMoreData on a background thread, so reads and changes are done under
	 * synchronized (mData).
	 */
	private final List<WorkLine> mData = new ArrayList<WorkLine>();
	private final WorkLineComparator workLineComparator = new WorkLineComparator();
	private boolean isRefreshing = false;
	/**
	 * Set before each loadMoreData submission and cleared by the next local or network page
	 * message, so a second idle scroll cannot start a parallel load.
	 */
	private boolean isLoading = false;
	/**
	 * Once set it is never cleared in this activity, so paging stops for the rest of its life.
	 */
	private boolean isNoMoreData = false;
	/**
	 * Used for the store's page size and as the length of a "full" page; a shorter store page also
	 * triggers a server load.
	 */
	private int pageSize = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_work_line);
		ActivityHelper.init(this);
		initView();
		initData();
		MainApplication.addActivity(this);
	}

	private void initView() {
		initBaseView();
		showLeftTxtBtn(R.drawable.bg_back_selector);
		titleText.setText("工作圈");
		showRightNavaBtn(R.drawable.btn_workline_add_selector);
		showRightLeftNavaBtn(getString(R.string.message));

		lvWorkLine = (ListView) findViewById(R.id.worker_line_list);
		llEmpty = (LinearLayout) findViewById(R.id.ll_empty);
		header = getLayoutInflater().inflate(R.layout.listview_header_workline, null);
		initHeaderView();
		// Header and footer are added before setAdapter, which older ListView versions require.
		lvWorkLine.addHeaderView(header);
		footer = getLayoutInflater().inflate(R.layout.listview_footer_workline, null);
		lvWorkLine.addFooterView(footer);

		// A pull past the top by more than 240 refreshes once per pull.
		new VerticalOverScrollBounceEffectDecorator(new AbsListViewOverScrollDecorAdapter(lvWorkLine), 1.5F, 1F, -2.0f)
				.setOverScrollUpdateListener(new IOverScrollUpdateListener() {
					@Override
					public void onOverScrollUpdate(IOverScrollDecor decor, int state, float offset) {
						// For example, a pull to 300 fires one refresh. isRefreshing then stays
						// true until the offset is back between 0 and 240, which re-arms it for
						// the next pull.
						if (offset > 240) {
							if (state == 3 && !isRefreshing) {
								isRefreshing = true;
								refreshData();
							}
						} else if (offset >= 0) {
							isRefreshing = false;
						}
					}
				});

		workLineItemAdapter = new WorkLineItemAdapter(mData, mContext, new ItemClickListener());
		lvWorkLine.setAdapter(workLineItemAdapter);
		lvWorkLine.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the header and count + 1 the footer.
				if (position != 0 && position != workLineItemAdapter.getCount() + 1) {
					Intent intent = new Intent(mContext, WorkLineDetailActivity.class);
					intent.putExtra("operType", "show_detail");
					// Subtracting 1 skips the header to get the adapter index.
					intent.putExtra("workline", workLineItemAdapter.getItem(position - 1));
					startActivity(intent);
					CommonUtils.overrideSlideIn(mContext);
				}
			}
		});
		lvWorkLine.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Paging starts when the list rests with its footer in view.
				if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getAdapter().getCount() - 1
						&& !isLoading && !isNoMoreData) {
					// The flag is set on the main thread before submitting, so repeated idle
					// events at the footer do not queue more loads.
					isLoading = true;
					ThreadPools.executor.execute(loadMoreData);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}

	/** The header shows the signed-in user; the avatar opens the user's own posts. */
	private void initHeaderView() {
		final PersonInfo me = MainApplication.currentPerson;
		// With no signed-in person the header keeps its layout defaults and gets no avatar click.
		if (me == null) {
			return;
		}
		TextView name = (TextView) header.findViewById(R.id.workline_header_name);
		CircleImageView avatar = (CircleImageView) header.findViewById(R.id.workline_header_avatar);
		name.setText(me.getName());
		String url = CommonUtils.isBlank(me.getHeadIconUrl()) ? "" : me.getHeadIconUrl();
		ImageLoader.getInstance().displayImage(url, avatar, CommonUtils.getGroupIconOptions(me.getSex()));
		avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, WorkLinePersonActivity.class);
				intent.putExtra("jid", me.getJid());
				intent.putExtra("personInfo", me);
				startActivity(intent);
				CommonUtils.overrideSlideIn(mContext);
			}
		});
	}

	/** First page from the store. */
	private void initData() {
		List<WorkLine> workLines = null;
		try {
			// The first page is read from offset 0 on the calling thread. Failures leave workLines
			// null, so nothing is sent.
			workLines = WorkLineDaoImp.getInstance(MainApplication.getAppContext()).getWorkLineList(0, pageSize);
		} catch (AccountException e) {
			e.printStackTrace();
		} catch (UnloginException e) {
			e.printStackTrace();
		}
		if (workLines != null && workLines.size() > 0) {
			Message msg = new Message();
			msg.what = HANDLE_LOAD_LOCAL_DATA;
			msg.obj = workLines;
			mBaseHandler.sendMessage(msg);
		}
	}

	/** Asks the server what changed since the stored etag. */
	private void refreshData() {
		// The title spinner is hidden when HANDLE_REFRESH_DATA arrives, whether the call succeeded
		// or failed.
		showTitleLoading();
		// Stays empty when no etag is stored or the lookup throws.
		String etagValue = "";
		try {
			EtagDaoImp etagDao = EtagDaoImp.getInstance(MainApplication.getAppContext());
			Etag etag = etagDao.getEtag(etagDao.GET_QUERYRECMSG_LIST);
			if (etag != null) {
				etagValue = etag.getValue();
			}
		} catch (UnloginException e) {
			e.printStackTrace();
		} catch (AccountException e) {
			e.printStackTrace();
		}
		InteractService.getWorkLineList(QUERY_TYPE, "", "refresh", "", etagValue, new InteractService.OnInteractListener() {
			@Override
			public void onResult(boolean success, Object data) {
				Message msg = new Message();
				msg.what = HANDLE_REFRESH_DATA;
				if (success && data instanceof WorkLineListPacket) {
					// On failure msg.obj stays null, and the handler then changes no rows.
					msg.obj = ((WorkLineListPacket) data).getResponse().getChangeDatas();
				}
				mBaseHandler.sendMessage(msg);
			}
		}, MainApplication.getAppContext());
	}

	/** Older posts: from the store after the last row, then from the server when it runs short. */
	private Runnable loadMoreData = new Runnable() {
		@Override
		public void run() {
			// Defaults to a server load, so an empty list, a failed store read or an exception all
			// fall through to the network call. In that case keyWord stays null.
			boolean doNetLoad = true;
			String keyWord = null;
			try {
				WorkLineDaoImp workLineDaoImp = WorkLineDaoImp.getInstance(MainApplication.getAppContext());
				String minCircleId = null;
				synchronized (mData) {
					if (workLineItemAdapter.getCount() > 0) {
						// mData is kept newest first, so the last row is the oldest one shown and
						// its circle id is the cursor for older posts.
						minCircleId = workLineItemAdapter.getItem(workLineItemAdapter.getCount() - 1).getCircleId();
					}
				}
				if (minCircleId != null) {
					List<WorkLine> workLines = workLineDaoImp.getWorkLineList(minCircleId, pageSize);
					if (workLines != null && workLines.size() > 0) {
						Message msg = new Message();
						msg.what = HANDLE_LOAD_LOCAL_DATA;
						msg.obj = workLines;
						mBaseHandler.sendMessage(msg);
					}
					// For example, 4 stored rows out of a page of 10 also asks the server for
					// posts older than the cursor. A full page of 10 stops at the store.
					doNetLoad = workLines == null || workLines.size() < pageSize;
					keyWord = minCircleId;
				}
			} catch (AccountException e) {
				e.printStackTrace();
			} catch (UnloginException e) {
				e.printStackTrace();
			}
			if (doNetLoad) {
				InteractService.getWorkLineList(QUERY_TYPE, "", "load", keyWord, "", new InteractService.OnInteractListener() {
					@Override
					public void onResult(boolean success, Object data) {
						Message msg = new Message();
						msg.what = HANDLE_LOAD_NETWORK_DATA;
						if (success && data instanceof WorkLineListPacket) {
							msg.obj = ((WorkLineListPacket) data).getResponse().getChangeDatas();
							// arg1 marks success, so a failed call never sets isNoMoreData; only a
							// successful empty reply does.
							msg.arg1 = 1;
						}
						mBaseHandler.sendMessage(msg);
					}
				}, MainApplication.getAppContext());
			}
		}
	};

	/** Rows whose circle id is already shown are replaced, not repeated. */
	private void mergeRows(List<WorkLine> rows) {
		// For example, mData [5,4,3] merged with rows [4',2] loses 4, becomes [5,3,4',2], and is
		// sorted to [5,4',3,2].
		synchronized (mData) {
			for (WorkLine row : rows) {
				for (int i = mData.size() - 1; i >= 0; i--) {
					if (mData.get(i).getCircleId().equals(row.getCircleId())) {
						mData.remove(i);
					}
				}
			}
			mData.addAll(rows);
			Collections.sort(mData, workLineComparator);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void handleBaseMessage(Message msg) {
		super.handleBaseMessage(msg);
		switch (msg.what) {
			case HANDLE_REFRESH_DATA: {
				hideTitleLoading();
				List<WorkLine> resultDatas = (List<WorkLine>) msg.obj;
				if (resultDatas != null && resultDatas.size() > 0) {
					// Flag 1 adds, 2 updates, 3 deletes a post.
					List<WorkLine> kept = new ArrayList<WorkLine>();
					for (WorkLine item : resultDatas) {
						if (item.getDataFlag() == 3) {
							synchronized (mData) {
								// Deleted posts are removed under the lock, because loadMoreData
								// may be reading the last row.
								for (int i = mData.size() - 1; i >= 0; i--) {
									if (mData.get(i).getCircleId().equals(item.getCircleId())) {
										mData.remove(i);
									}
								}
							}
						} else {
							kept.add(item);
						}
					}
					mergeRows(kept);
				}
				showRows();
				// For example, if only 3 rows remain after a refresh, a load starts right away to
				// fill a page.
				if (mData.size() < pageSize && !isLoading && !isNoMoreData) {
					isLoading = true;
					ThreadPools.executor.execute(loadMoreData);
				}
				break;
			}
			case HANDLE_LOAD_LOCAL_DATA:
				isLoading = false;
				mergeRows((List<WorkLine>) msg.obj);
				showRows();
				break;
			case HANDLE_LOAD_NETWORK_DATA: {
				isLoading = false;
				List<WorkLine> rows = (List<WorkLine>) msg.obj;
				if (rows != null && rows.size() > 0) {
					mergeRows(rows);
				} else if (msg.arg1 == 1) {
					isNoMoreData = true;
					footer.findViewById(R.id.ll_bottom_loading).setVisibility(View.GONE);
					footer.findViewById(R.id.ll_bottom_nomoredata).setVisibility(View.VISIBLE);
				}
				showRows();
				break;
			}
			default:
				break;
		}
	}

	private void showRows() {
		workLineItemAdapter.notifyDataSetChanged();
		llEmpty.setVisibility(mData.isEmpty() ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the first after onCreate, so stored rows show first and
		// the server's changes follow.
		refreshData();
	}

	/** 发表: a new post. */
	@Override
	protected void HandleRightNavBtn() {
		super.HandleRightNavBtn();
		startActivity(new Intent(mContext, WorklineEditOrSendActivity.class));
		CommonUtils.overrideSlideIn(mContext);
	}

	/** The likes and comments others left on my posts. */
	@Override
	protected void HandleRightLeftNavBtn() {
		super.HandleRightLeftNavBtn();
		startActivity(new Intent(mContext, WorkMessageActivity.class));
		CommonUtils.overrideSlideIn(mContext);
	}

	@Override
	protected void HandleLeftNavBtn() {
		super.HandleLeftNavBtn();
		CommonUtils.refreshPersonNames(mContext);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A first back press goes through the same handler as the title's back button, so
		// refreshPersonNames runs. Returning true consumes the key here.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			HandleLeftNavBtn();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/** Redraws the like button of a row after the adapter changed its like. */
	private class ItemClickListener extends ItemUpdateListener {
		@Override
		public void updateItem(final WorkLine workLine, int position) {
			int start = lvWorkLine.getFirstVisiblePosition();
			int end = lvWorkLine.getLastVisiblePosition();
			// position is an adapter index; adding 1 for the header gives the list position. Only
			// rows on screen are redrawn. For example, with the first visible position at 3,
			// position 4 is list position 5 and child 2.
			if (position + 1 < start || position + 1 > end) {
				return;
			}
			Object tag = lvWorkLine.getChildAt(position + 1 - start).getTag();
			if (!(tag instanceof WorkLineItemAdapter.ViewHolder)) {
				return;
			}
			final WorkLineItemAdapter.ViewHolder viewHolder = (WorkLineItemAdapter.ViewHolder) tag;
			// runOnUiThread runs the block at once when already on the main thread and posts it
			// otherwise.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					int count = workLine.getLikeNum();
					// For example, 150 likes shows "99+", 7 shows "7" and 0 shows the like label.
					String countStr = count > 99 ? "99+" : count > 0 ? count + "" : getString(R.string.like);
					boolean liked = workLine.getMylike() == 1;
					Drawable imgLike = getResources().getDrawable(liked ? R.drawable.workline_has_like : R.drawable.workline_like);
					// setCompoundDrawables draws only within the drawable's bounds, so they are
					// set to its minimum size first.
					imgLike.setBounds(0, 0, imgLike.getMinimumWidth(), imgLike.getMinimumHeight());
					viewHolder.worklineItemLike.setText(countStr);
					viewHolder.worklineItemLike.setTextColor(getResources().getColor(liked ? R.color.theme_green : R.color.theme_gray));
					viewHolder.worklineItemLike.setCompoundDrawables(imgLike, null, null, null);
				}
			});
		}
	}

	/** Newest first, by circle id. */
	private static class WorkLineComparator implements Comparator<WorkLine> {
		@Override
		public int compare(WorkLine item1, WorkLine item2) {
			// Negating String.compareTo sorts circle ids in descending string order, so "9" comes
			// before "10".
			return -item1.getCircleId().compareTo(item2.getCircleId());
		}
	}
}
