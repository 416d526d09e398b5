/*
 * Runs a paged keyword search over one conversation's messages and shows the hits in a list that
 * loads more when pulled up. Pressing search on the keyword box resets the page and clears the
 * list. It then submits searchRunnable to a background executor, which calls the store with the
 * current keyword, msgType, startIndex and pageSize. The store's listener sends the matching
 * messages to mHandler, which appends them to searchBeans and refreshes the adapter on the main
 * thread. The keyword, startIndex and the result list are the state shared between the editor, the
 * load-more listener, the runnable and the handler.
 */
package com.alverio.torvodex.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alverio.torvodex.R;
import com.alverio.torvodex.dao.imp.MultiDaoImp;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.ThreadPools;
import com.alverio.torvodex.util.ToastUtil;
import com.alverio.torvodex.view.adapter.ChatHistoryAdapter;
import com.alverio.torvodex.view.view.XListView;
import com.torvodex.umtv.simplexmpp.db.account.GroupInfo;
import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;
import com.torvodex.umtv.simplexmpp.db.account.PhoneContact;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;
import com.torvodex.umtv.simplexmpp.protocol.bean.SearchChatBean;
import com.torvodex.umtv.simplexmpp.protocol.bean.SearchNoticeBean;
import com.torvodex.umtv.simplexmpp.protocol.entity.ChatEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keyword search inside one conversation's messages of one kind (ChatSearchActivity's header).
 * Extras: chatEntity, msgType. Tapping a hit returns it as "chat_msg" with RESULT_OK, and
 * ChatSearchActivity scrolls to it.
 */
public class ChatSearchResultActivity extends Activity implements View.OnClickListener, View.OnLongClickListener {

	/**
	 * Message code for one page of search hits; its obj is that page's list, and it may be null.
	 */
	private static final int REFRESH_SEARCH_DATA = 1;

	private ToastUtil mToast;
	private Handler mHandler;
	private XListView resultList;
	private TextView tvEmpty;
	private EditText searchKeyword;
	private ChatHistoryAdapter adapter;
	/**
	 * The adapter is built on this same list, so clearing or appending here and then calling
	 * notifyDataSetChanged is what changes the rows. The list is only changed from the editor
	 * action and from the handler, both on the main thread.
	 */
	private final List<SearchChatBean> searchBeans = new ArrayList<SearchChatBean>();
	private ChatEntity chatEntity;
	private int msgType;
	/**
	 * Holds the last submitted keyword. searchRunnable reads it when it runs on the background
	 * thread, and the handler passes it to the adapter for the rows.
	 */
	private String keyword = "";
	/**
	 * 0 for a new search; each load-more adds 1. The value is passed unchanged to searchChatBean
	 * when the runnable runs.
	 */
	private int startIndex = 0;
	private int pageSize = 30;
	/**
	 * Size of the most recent page; a size of 0 brings up the no-more-data toast.
	 */
	private int lastPageSize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_history);
		mToast = ToastUtil.create(this);
		chatEntity = (ChatEntity) getIntent().getSerializableExtra("chatEntity");
		msgType = getIntent().getIntExtra("msgType", 0);
		// With no entity or no conversation id the activity closes before mHandler and the views
		// are set up, so no search can start.
		if (chatEntity == null || TextUtils.isEmpty(chatEntity.getConversationId())) {
			mToast.show("数据错误！");
			finish();
			return;
		}
		// The handler is created on the main thread with no looper given, so it is bound to the
		// main looper and its callback runs there, whatever thread the store's listener uses.
		mHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				if (msg.what == REFRESH_SEARCH_DATA) {
					@SuppressWarnings("unchecked")
					List<SearchChatBean> matchChat = (List<SearchChatBean>) msg.obj;
					// A null page counts as an empty one.
					lastPageSize = matchChat == null ? 0 : matchChat.size();
					if (lastPageSize > 0) {
						searchBeans.addAll(matchChat);
					}
					adapter.setSearchKeyword(keyword);
					// The empty view is attached only once a result arrives, so the list has none
					// before the first search.
					resultList.setEmptyView(tvEmpty);
					adapter.notifyDataSetChanged();
					resultList.stopLoadMore();
					// Any empty page shows this toast, including an empty first search.
					if (lastPageSize == 0) {
						mToast.show(getString(R.string.no_more_data));
					}
				}
				return true;
			}
		});
		initView();
	}

	private void initView() {
		findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				CommonUtils.overrideSlideLeft(ChatSearchResultActivity.this);
			}
		});
		tvEmpty = (TextView) findViewById(R.id.tv_empty);
		((LinearLayout) findViewById(R.id.default_view)).setVisibility(View.GONE);
		resultList = (XListView) findViewById(R.id.chat_history);
		searchKeyword = (EditText) findViewById(R.id.search_keyword);
		adapter = new ChatHistoryAdapter(this, searchBeans, this);
		resultList.setAdapter(adapter);
		// Only pull-up paging is used; onRefresh does nothing.
		resultList.setPullRefreshEnable(false);
		resultList.setPullLoadEnable(true);
		resultList.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
			}

			@Override
			public void onLoadMore() {
				// The runnable reads startIndex when it runs, so the next page is taken from this
				// new value.
				startIndex += 1;
				ThreadPools.backgroundExecutor.execute(searchRunnable);
			}
		});
		resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The item comes from the parent's adapter, so position is counted the way the
				// list counts it. A null item, or one with no message, is ignored.
				SearchChatBean bean = (SearchChatBean) parent.getAdapter().getItem(position);
				if (bean == null || bean.getChatMsg() == null) {
					return;
				}
				Intent data = new Intent();
				data.putExtra("chat_msg", bean.getChatMsg());
				setResult(RESULT_OK, data);
				finish();
				CommonUtils.overrideSlideLeft(ChatSearchResultActivity.this);
			}
		});
		searchKeyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// actionId 3 is the keyboard's search action; the Enter key also triggers it. An
				// empty keyword returns false and nothing is searched.
				if (actionId == 3 || (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode())) {
					keyword = searchKeyword.getText().toString();
					if ("".equals(keyword)) {
						return false;
					}
					// A new search starts from page 0 and drops the old hits on the main thread
					// before the background query is submitted.
					startIndex = 0;
					searchBeans.clear();
					ThreadPools.backgroundExecutor.execute(searchRunnable);
					return true;
				}
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public boolean onLongClick(View v) {
		// False means the long press is not consumed here.
		return false;
	}

	/**
	 * Posts to mHandler so the view calls run on the main thread. It also stops the load-more
	 * footer that a failed page would otherwise leave spinning.
	 */
	private void onSearchFailed() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				resultList.stopLoadMore();
				mToast.show("数据错误！");
			}
		});
	}

	/** One page of this conversation's messages of msgType that match the keyword. */
	private Runnable searchRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				// Of the lists the listener receives, only matchChat is used.
				MultiDaoImp.getInstance(ChatSearchResultActivity.this).searchChatBean(keyword, msgType, startIndex, pageSize,
						chatEntity, ChatSearchResultActivity.this, new MultiDaoImp.SearchListener() {
							@Override
							public void onGetSearchReslut(List<PersonInfo> matchPerson, List<GroupInfo> matchGroups,
									List<SearchChatBean> matchChat, List<SearchNoticeBean> noticeList,
									List<PersonInfo> matchContacts, List<PhoneContact> matchPhoneContacts) {
								mHandler.obtainMessage(REFRESH_SEARCH_DATA, matchChat).sendToTarget();
							}
						});
			} catch (UnloginException e) {
				e.printStackTrace();
				onSearchFailed();
			} catch (AccountException e) {
				e.printStackTrace();
				onSearchFailed();
			}
		}
	};
}
