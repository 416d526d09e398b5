/*
 * Adds a pull-down header and a pull-up or tap footer to a ListView. onTouchEvent follows the raw
 * finger movement. At the top, the header's inner height grows by the drag divided by 1.8; at the
 * bottom, a pull-up counter grows the same way. On release, a pull past the threshold starts a
 * refresh or a load-more; otherwise the header snaps shut. The mPullRefreshing and mPullLoading
 * flags block repeat starts until stopRefresh or stopLoadMore clears them.
 */
package com.alverio.torvodex.view.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * List with pull-down refresh and pull-up (or footer tap) load-more. The header and footer are
 * built in code. The listener's onRefresh/onLoadMore run once per pull; the caller ends the state
 * with stopRefresh/stopLoadMore.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	/** Callbacks of the pull gestures. */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/** Pixels a pull must pass (after the 1.8 drag ratio) before a release starts the action. */
	private static final int PULL_THRESHOLD_DP = 50;
	/**
	 * A 90 px finger drag moves the header 50 px.
	 */
	private static final float OFFSET_RADIO = 1.8f;

	/**
	 * -1 means no touch is being tracked yet.
	 */
	private float mLastY = -1;
	private IXListViewListener mListViewListener;
	private OnScrollListener mScrollListener;

	private LinearLayout mHeaderView;
	private LinearLayout mHeaderContent;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	private int mHeaderHeight = 0;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;

	private LinearLayout mFooterView;
	private TextView mFooterHint;
	private boolean mEnablePullLoad;
	private boolean mPullLoading;
	private boolean mIsFooterReady = false;
	/**
	 * Pulled-up pixels, after the ratio, for the current touch only; reset on down and on release.
	 */
	private int mPullUp = 0;

	/**
	 * Also sets the footer padding, at a quarter of its value.
	 */
	private int mThreshold;

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		// Registers through super because setOnScrollListener is overridden to store the caller's
		// listener instead.
		super.setOnScrollListener(this);
		mThreshold = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, PULL_THRESHOLD_DP,
				context.getResources().getDisplayMetrics());

		// A list measures a row of height 0 as unspecified (its full height), so the header row wraps a
		// container whose height the pull sets: 0 at rest.
		mHeaderView = new LinearLayout(context);
		mHeaderView.setGravity(Gravity.BOTTOM);
		mHeaderContent = new LinearLayout(context);
		mHeaderContent.setOrientation(LinearLayout.VERTICAL);
		mHeaderContent.setGravity(Gravity.CENTER);
		mHeaderHint = new TextView(context);
		mHeaderHint.setText("下拉刷新");
		mHeaderTime = new TextView(context);
		mHeaderContent.addView(mHeaderHint);
		mHeaderContent.addView(mHeaderTime);
		mHeaderView.addView(mHeaderContent, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		// Added as not selectable, so the header row does not act as a list item.
		addHeaderView(mHeaderView, null, false);

		mFooterView = new LinearLayout(context);
		mFooterView.setGravity(Gravity.CENTER);
		mFooterHint = new TextView(context);
		mFooterHint.setText("查看更多");
		int pad = mThreshold / 4;
		mFooterHint.setPadding(pad, pad, pad, pad);
		mFooterHint.setVisibility(View.GONE);
		mFooterView.addView(mFooterHint);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The footer goes in once, last, so it stays below every row.
		if (!mIsFooterReady) {
			mIsFooterReady = true;
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		if (!enable) {
			// Collapses the header at once, so no half-pulled header stays on screen.
			setHeaderHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (!enable) {
			mPullLoading = false;
			// A hidden footer row keeps no height when its only child is gone.
			mFooterHint.setVisibility(View.GONE);
		} else {
			mFooterHint.setText("查看更多");
			mFooterHint.setVisibility(View.VISIBLE);
		}
	}

	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
		}
		mHeaderHint.setText("下拉刷新");
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
		}
		mFooterHint.setText("查看更多");
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	/** Starts one load-more unless one is running or loading is off. */
	protected void startLoadMore() {
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		mFooterHint.setText("正在加载...");
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	/** Starts one refresh unless one is running or refreshing is off. */
	protected void startRefresh() {
		if (!mEnablePullRefresh || mPullRefreshing) {
			return;
		}
		mPullRefreshing = true;
		mHeaderHint.setText("正在加载...");
		// Keeps the header open at threshold height while the refresh runs.
		setHeaderHeight(mThreshold);
		if (mListViewListener != null) {
			mListViewListener.onRefresh();
		}
	}

	private void setHeaderHeight(int height) {
		// An upward drag can push the sum below 0, so it is clamped.
		mHeaderHeight = Math.max(0, height);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContent.getLayoutParams();
		lp.height = mHeaderHeight;
		mHeaderContent.setLayoutParams(lp);
	}

	private boolean atBottom() {
		// Positions and count both include the header and footer rows.
		return getAdapter() != null && getLastVisiblePosition() == getAdapter().getCount() - 1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Seeds mLastY on the first event after a release, so the first delta is 0.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mLastY = ev.getRawY();
				mPullUp = 0;
				break;
			case MotionEvent.ACTION_MOVE:
				float deltaY = ev.getRawY() - mLastY;
				mLastY = ev.getRawY();
				// The header takes precedence: once it is partly open, an upward drag (negative
				// delta) shrinks it instead of counting toward load-more.
				if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
						&& (mHeaderHeight > 0 || deltaY > 0)) {
					setHeaderHeight(mHeaderHeight + (int) (deltaY / OFFSET_RADIO));
					// Example with a 150 px threshold (50 dp at 3x density): the hint switches
					// after roughly 270 px of total finger travel, since 270 / 1.8 = 150.
					mHeaderHint.setText(mHeaderHeight > mThreshold ? "松开刷新数据" : "下拉刷新");
				} else if (mEnablePullLoad && !mPullLoading && atBottom() && deltaY < 0) {
					mPullUp += (int) (-deltaY / OFFSET_RADIO);
					mFooterHint.setText(mPullUp > mThreshold ? "松开载入更多" : "查看更多");
				}
				break;
			// Up, cancel and any other action end the gesture.
			default:
				mLastY = -1;
				// A pull past the threshold starts a refresh; a shorter pull snaps the header
				// closed.
				if (mEnablePullRefresh && !mPullRefreshing && mHeaderHeight > 0) {
					if (mHeaderHeight > mThreshold) {
						startRefresh();
					} else {
						setHeaderHeight(0);
					}
				}
				// startLoadMore still checks that loading is enabled and not already running.
				if (mPullUp > mThreshold) {
					startLoadMore();
				}
				mPullUp = 0;
				break;
		}
		// Always passes the event on, so normal scrolling and clicks keep working during a pull.
		return super.onTouchEvent(ev);
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		// Does not call super, which would replace this list as the scroll listener.
		mScrollListener = l;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
