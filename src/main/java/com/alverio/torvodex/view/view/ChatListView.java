package com.alverio.torvodex.view.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.alverio.torvodex.R;

/**
 * ListView with a pull-down header at the top. Pulling it past its full height calls onLoadMore
 * until stopRefresh.
 */
public class ChatListView extends ListView implements OnScrollListener {

	/**
	 * -1 means no drag is in progress. Any event other than DOWN or MOVE resets it.
	 */
	private float mLastY = -1; // save event y
	private Scroller mScroller; // used for scroll back
	private OnScrollListener mScrollListener; // user's scroll listener

	// the interface to trigger load more and list clicks.
	private ChatListViewListener mListViewListener;

	// -- header view
	private ChatListViewHeader mHeaderView;
	// header view content, use it to calculate the Header's height. And hide it
	// when disable pull refresh.
	private RelativeLayout mHeaderViewContent;

	private int mHeaderViewHeight; // header view's height
	private boolean mEnablePullLoadMore = true; // enable or disable pull refresh
	private boolean mPullLoading = false; // is refreashing.

	/**
	 * Drag resistance: a 90 px finger movement opens the header by 50 px.
	 */
	private final static float OFFSET_RADIO = 1.8f; // drag resistance factor

	private final static int SCROLL_DURATION = 800; // scroll back duration
	private final static int SCROLLBACK_HEADER = 0; 

	private int mScrollBack;

	public ChatListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public ChatListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public ChatListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		mScroller = new Scroller(context, new DecelerateInterpolator());
		// ChatListView needs the scroll event, and it will dispatch the event to
		// user's listener (as a proxy).
		super.setOnScrollListener(this);

		// init header view
		mHeaderView = new ChatListViewHeader(context);
		mHeaderViewContent = (RelativeLayout) mHeaderView
				.findViewById(R.id.chat_listview_header_content_layout);
		// Added before any adapter is set, because older ListView versions reject header views
		// added after setAdapter.
		addHeaderView(mHeaderView);

		// init header height
		mHeaderView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// Measured once after the first layout and kept. Until then it is 0, so
						// any pull counts as past the threshold.
						mHeaderViewHeight = mHeaderViewContent.getHeight();
						getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
					}
				});
	}

	/**
	 * enable or disable pull refresh feature.
	 * 
	 * @param enable
	 */
	public void setPullLoadMoreEnable(boolean enable) {
		mEnablePullLoadMore = enable;
		if (!mEnablePullLoadMore) {
			// INVISIBLE keeps the header's space, so it can still be pulled open, but no state
			// change or load follows.
			mHeaderViewContent.setVisibility(View.INVISIBLE);
		} else {
			mHeaderViewContent.setVisibility(View.VISIBLE);
		}
	}

	

	/**
	 * stop refresh, reset header view.
	 */
	public void stopRefresh() {
		if (mPullLoading == true) {
			mPullLoading = false;
			resetHeaderHeight();
		}
	}

	private void updateHeaderHeight(float delta) {
		// delta may be negative; the header clamps to 0. The base is the laid-out height, so moves
		// before a new layout add to the same base.
		mHeaderView.setVisiableHeight((int) delta
				+ mHeaderView.getVisiableHeight());
		if (mEnablePullLoadMore && !mPullLoading) {
			if (mHeaderView.getVisiableHeight() > mHeaderViewHeight) {
				mHeaderView.setState(ChatListViewHeader.STATE_READY);
			} else {
				mHeaderView.setState(ChatListViewHeader.STATE_NORMAL);
			}
		}
		// Keeps the list pinned at the top while the header grows.
		setSelection(0); // scroll to top each time
	}

	private void resetHeaderHeight() {
		int height = mHeaderView.getVisiableHeight();
		// While loading, a header at or below full height is left as it is.
		if ((mPullLoading && height <= mHeaderViewHeight)) {
			return;
		}
		int finalHeight = 0; // default: scroll back to dismiss header.
		// is refreshing, just scroll back to show all the header.
		if (mPullLoading && height > mHeaderViewHeight) {
			finalHeight = mHeaderViewHeight;
		}

		mScrollBack = SCROLLBACK_HEADER;
		// Animates from the current height to finalHeight. computeScroll applies each step, e.g.
		// from 150 to a 100 px header during a load.
		mScroller.startScroll(0, height, 0, finalHeight - height,
				SCROLL_DURATION);
		invalidate();
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		try {
			// The list's own scrolling and clicks run first. IndexOutOfBounds and IllegalState
			// exceptions from it are swallowed so the header logic below still runs.
			super.onTouchEvent(ev);
		} catch (IndexOutOfBoundsException pE) {

		} catch (IllegalStateException pE) {
			
		}
		

		// Covers a MOVE that arrives without a preceding DOWN.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			// Every touch-down notifies, including ones that start a drag.
			if (mListViewListener != null) {
				mListViewListener.onClickListView();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			final float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// An upward drag only shrinks a header that is already open. It never starts one.
			if (getFirstVisiblePosition() == 0
					&& (mHeaderView.getVisiableHeight() > 0 || deltaY > 0)) {
				// the first item is showing, header has shown or pull down.
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			}
			break;
		default:
			mLastY = -1; // reset
			if (getFirstVisiblePosition() == 0) {
				// invoke refresh
				if (mEnablePullLoadMore
						&& mHeaderView.getVisiableHeight() > mHeaderViewHeight) {
					// mPullLoading blocks repeated loads until stopRefresh.
					mPullLoading = true;
					mHeaderView.setState(ChatListViewHeader.STATE_REFRESHING);
					if (mListViewListener != null) {
						mListViewListener.onLoadMore();
					}
				}
				resetHeaderHeight();
			}
			break;
		}
		// The event is always reported as consumed.
		return true;
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			if (mScrollBack == SCROLLBACK_HEADER) {
				mHeaderView.setVisiableHeight(mScroller.getCurrY());
			} 
			// Schedules the next animation frame until the Scroller finishes.
			postInvalidate();
		}
		super.computeScroll();
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		// Stored rather than passed to super, so this view stays the list's real listener and
		// forwards to it.
		mScrollListener = l;
	}

	/**
	 * you can listen ListView.OnScrollListener or this one. it will invoke
	 * onLoadMore() or onClickListView()
	 * 
	 * @param l
	 */
	public void setChatListViewListener(ChatListViewListener l) {
		mListViewListener = l;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// send to user's listener
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
		}
	}

	public interface ChatListViewListener {
		void onLoadMore();

		void onClickListView();
	}

	/**
	 * Reports the pull-load flag set by setPullLoadMoreEnable.
	 */
	public boolean isEnablePullRefresh() {
		return mEnablePullLoadMore;
	}

}
