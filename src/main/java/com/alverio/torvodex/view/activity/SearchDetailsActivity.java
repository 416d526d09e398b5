/*
 * Runs a search within one category chosen by the intent's tag and shows the results: 0 friends, 1
 * groups, 2 discussion groups, 3 chat messages, 4 notices, 5 phone contacts. initData opens a
 * loading dialog, resets paging, clears searchBeans and fills it from that category's DAO. For
 * tags above 0 it posts REFRESH_DATA at once. For tag 0 it queues loadNetData on a background
 * executor, whose callback appends a page of network profiles and then posts REFRESH_DATA.
 * handleBaseMessage pushes searchBeans to the adapter, switches list and empty-text visibility,
 * stops the list's loading state and closes the dialog. Pull-up loading, enabled only for tag 0,
 * increments startIndex and reruns loadNetData, so searchBeans, loadMoreBeans and startIndex are
 * shared between the main thread and the background request.
 */
package com.alverio.torvodex.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.protocol.imp.InteractService;
import com.alverio.torvodex.util.ActivityHelper;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.CustomProgressDialog;
import com.alverio.torvodex.util.ThreadPools;
import com.alverio.torvodex.view.adapter.SearchDetailsAdapter;
import com.alverio.torvodex.view.view.XListView;
import com.torvodex.umtv.simplexmpp.db.account.ChatMsg;
import com.torvodex.umtv.simplexmpp.db.account.FriendBean;
import com.torvodex.umtv.simplexmpp.db.account.GroupInfo;
import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;
import com.torvodex.umtv.simplexmpp.db.account.PhoneContact;
import com.torvodex.umtv.simplexmpp.db.impl.ChatMsgDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.FriendBeanDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.GroupInfoDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.PhoneContactDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.ReliableNoticeDaoImp;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;
import com.torvodex.umtv.simplexmpp.protocol.bean.SearchBean;
import com.torvodex.umtv.simplexmpp.protocol.bean.SearchChatBean;
import com.torvodex.umtv.simplexmpp.protocol.bean.SearchNoticeBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 搜索详情页面
 * 
 */
public class SearchDetailsActivity extends BaseActivity
{
	private EditText et_search_content; // 输入框
	private TextView tv_cancel; // 取消按钮
	private TextView tv_empty; // 空布局显示
	private XListView lv_search; // listview控件

	private SearchDetailsAdapter adapter; // 搜索结果适配器
	private String searchKey = ""; // 搜索关键字
	private int tag = 0; // 区分好友，群组，讨论组，消息记录和提醒,0,1,2,3,4
	/**
	 * Read from the intent and passed with chatMsgList to adapter.setType.
	 */
	private int type;

	private List<ChatMsg> chatMsgList;
	private List<SearchBean> searchBeans = new ArrayList<SearchBean>(); // 搜索结果内容
	private List<SearchBean> loadMoreBeans = new ArrayList<SearchBean>();

	private static final int REFRESH_DATA = 1; // 刷新数据
	
	private CustomProgressDialog progressDialog = null;
	private Timer dialogTimer = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		ActivityHelper.init(this);

		Intent intent = getIntent();
		tag = intent.getIntExtra("tag", 0);
		type = intent.getIntExtra("type", 0);
		// Unchecked cast of a serializable extra; null when the intent has no "chatMsg" entry.
		chatMsgList = (List<ChatMsg>) intent.getSerializableExtra("chatMsg");
		searchKey = intent.getStringExtra("searchKey"); // 获取搜索关键字

		// The adapter is given the searchBeans list itself at construction; later updates go
		// through setData.
		adapter = new SearchDetailsAdapter(this, searchBeans, 0); // 初始化适配器
		adapter.setType(type, chatMsgList);

		initView(); // 界面初始化
		initData(); // 数据初始化

		MainApplication.addActivity(this);
	}

	private void initView()
	{
		et_search_content = (EditText) findViewById(R.id.et_search_content);
		tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		tv_empty = (TextView) findViewById(R.id.tv_empty);
		lv_search = (XListView) findViewById(R.id.lv_search);

		lv_search.setPullRefreshEnable(false);// 关闭下拉刷新功能
		
		// Only the friend search pages through network results, so other tags keep pull-up loading
		// off.
		if (tag == 0)
		{
			lv_search.setPullLoadEnable(true);// 上拉加载更多
		}
		else
		{
			lv_search.setPullLoadEnable(false);// 关闭上拉加载更多功能
		}

		lv_search.setAdapter(adapter);

		tv_cancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
				CommonUtils.refreshPersonNames(mContext);
			}
		});

		// No search has run yet, so searchBeans is empty here and both views start hidden.
		if (searchBeans == null || searchBeans.size() == 0)
		{
			tv_empty.setVisibility(View.GONE);
			lv_search.setVisibility(View.GONE);
		}
		else
		{
			tv_empty.setVisibility(View.GONE);
			lv_search.setVisibility(View.VISIBLE);
		}

		lv_search.setXListViewListener(new XListView.IXListViewListener()
		{
			@Override
			public void onRefresh()
			{
			}

			@Override
			public void onLoadMore()
			{
				// Posting to the handler makes the page increment happen on the main thread before
				// the background request reads startIndex; for tags other than 0 only the
				// increment happens.
				mBaseHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						startIndex++;
						if (tag == 0)
						{
							ThreadPools.backgroundExecutor.execute(loadNetData);
						}
					}
				});
			}
		});

		// 是否又输入的数据
		if (CommonUtils.isBlank(searchKey))
		{
			searchKey = "";
		}
		else
		{
			et_search_content.setText(searchKey);
			et_search_content.setSelection(searchKey.length());
		}

		// 软键盘搜索按钮回调
		et_search_content.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				// 3 is the value of EditorInfo.IME_ACTION_SEARCH; a blank key returns false,
				// leaving the action unconsumed and the list unchanged.
				if (actionId == 3 || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
				{
					searchKey = et_search_content.getText().toString(); // 搜索的关键字
					if (CommonUtils.isBlank(searchKey))
						return false;
					initData(); // 本地搜索
					return true;
				}
				return false;
			}
		});
	}
	
	/**
	 * A non-null dialog is reused with the new message, and each call replaces the pending 15000
	 * ms timer with a new one.
	 */
	protected void initProgressDialog(String msg, boolean cancelable)
	{
		try
		{
			if (progressDialog == null)
			{
				progressDialog = CustomProgressDialog.create(mContext);
			}

			progressDialog.setMessage(msg);
			progressDialog.setCancelable(cancelable);
			progressDialog.show();

			// 15秒后自动取消弹框
			if (dialogTimer != null)
			{
				dialogTimer.cancel();
			}
			final Timer timer = new Timer();
			dialogTimer = timer;
			timer.schedule(new TimerTask()
			{
				@Override
				public void run()
				{
					// The TimerTask runs on the Timer's own thread, so the close is posted to the
					// main thread. The identity check keeps a stale timer from closing a dialog
					// opened by a later call.
					mBaseHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							if (dialogTimer == timer)
							{
								closeProgressDialog();
							}
						}
					});
				}
			}, 15 * 1000);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	protected void closeProgressDialog()
	{
		// Cancelling the timer first stops a pending countdown from firing after this close.
		if (dialogTimer != null)
		{
			dialogTimer.cancel();
			dialogTimer = null;
		}
		if (progressDialog != null && progressDialog.isShowing())
		{
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	// 数据初始化
	private void initData()
	{
		// The dialog is closed by REFRESH_DATA handling, by the empty-key branch, or by the
		// 15-second timer.
		initProgressDialog("加载中...", false);
		
		// A new search always starts from page 0 of the network results.
		startIndex = 0; // 起始页标记
		searchBeans.clear();
		if (!CommonUtils.isBlank(searchKey))
		{
			switch (tag)
			{
			case 0: // 好友
				List<FriendBean> localSearchFriendBeanList = null;

                try{
                    // On a DAO exception the list stays null, the copy loop is skipped, and the
                    // network search below still runs.
                    localSearchFriendBeanList = FriendBeanDaoImp.getInstance(mContext).searchWithLimit(searchKey, 4);
                }catch (UnloginException e) {
                    e.printStackTrace();
                }catch (AccountException e) {
                    e.printStackTrace();
                }

				if (localSearchFriendBeanList != null && localSearchFriendBeanList.size() > 0)
				{
					for (int i = 0; i < localSearchFriendBeanList.size(); i++)
					{
						FriendBean friendBean = localSearchFriendBeanList.get(i);
						PersonInfo friend = new PersonInfo();
						
						friend.setName(friendBean.getName());
						friend.setSex(friendBean.getSex());
						friend.setJid(friendBean.getJid());
						friend.setProfileId(friendBean.getProfileId());
						friend.setHeadIconUrl(friendBean.getHeadIconUrl());
						friend.setMobile(friendBean.getMobile());
						friend.setNameSortKey1(friendBean.getNameSortKey1());
						friend.setNameSortKey2(friendBean.getNameSortKey2());
						
						SearchBean bean = new SearchBean(); // 搜索所有
						SearchChatBean searchChatBean = new SearchChatBean();
						searchChatBean.setPersonInfo(friend);
						bean.setSearchChatBean(searchChatBean);
						bean.setTag(0); // 好友
						// Inserting at index 0 reverses the DAO order: matches A, B, C end up as
						// C, B, A, and network results are appended after them.
						searchBeans.add(0, bean);
					}
				}
				// For tag 0, REFRESH_DATA comes from loadNetData's callback rather than from the
				// check below.
				ThreadPools.backgroundExecutor.execute(loadNetData); // 网络搜索
				break;
			case 1: // 群组
			case 2: // 讨论组
				List<GroupInfo> groupInfoList = null;
				
				try{
                    // tag - 1 maps tag 1 to group type 0 and tag 2 to group type 1.
                    groupInfoList = GroupInfoDaoImp.getInstance(mContext).searchWithLimit(searchKey, tag - 1, 0);
                }catch (UnloginException e) {
                    e.printStackTrace();
                }catch(AccountException e){
                    e.printStackTrace();
                }
                if (groupInfoList == null)
					break;
				for (int i = 0; i < groupInfoList.size(); i++)
				{
					SearchBean bean = new SearchBean();
					SearchChatBean searchChatBean = new SearchChatBean();
					GroupInfo groupInfo = groupInfoList.get(i);
					// Each item's tag comes from its stored type, "0" giving 1 and any other value
					// 2, not from the tag this page was opened with.
					if (groupInfo.getType().equals("0"))
					{
						bean.setTag(1); // 群组，desc:0-->群组；1--讨论组
					}
					else
					{
						bean.setTag(2); // 群组，desc:0-->群组；1--讨论组
					}
					searchChatBean.setGroupInfo(groupInfo);
					bean.setSearchChatBean(searchChatBean);
					searchBeans.add(bean);
				}
				break;
			case 3: // 消息记录
				List<SearchChatBean> searchChatBeanList = null;

                try{
                    searchChatBeanList = ChatMsgDaoImp.getInstance(mContext).searchWithLimit(mContext, searchKey, 0);
                }catch (UnloginException e) {
                    e.printStackTrace();
                }catch (AccountException e) {
                    e.printStackTrace();
                }

				if (searchChatBeanList == null)
					break;
				for (int i = 0; i < searchChatBeanList.size(); i++)
				{
					SearchBean bean = new SearchBean();
					SearchChatBean searchChatBean = searchChatBeanList.get(i);
					bean.setTag(3); // 消息记录
					bean.setSearchChatBean(searchChatBean);
					searchBeans.add(bean);
				}
				break;
			case 4: // 消息提醒
				List<SearchNoticeBean> searchNoticeBeanList = null;
                try {
                    searchNoticeBeanList = ReliableNoticeDaoImp.getInstance(mContext).searchWithLimit(mContext, searchKey, 0);
                }catch (UnloginException e) {
                    e.printStackTrace();
                }catch (AccountException e) {
                    e.printStackTrace();
                }
                if (searchNoticeBeanList == null)
					break;
				for (int i = 0; i < searchNoticeBeanList.size(); i++)
				{
					SearchBean bean = new SearchBean();
					SearchNoticeBean searchNoticeBean = searchNoticeBeanList.get(i);
					bean.setTag(4);
					bean.setSearchNoticeBean(searchNoticeBean);
					searchBeans.add(bean);
				}
				break;
			case 5: // 通讯录
				// Contact matches are collected in a separate list and appended to searchBeans in
				// one addAll.
				List<SearchBean> localSearchContactBeanList = new ArrayList<SearchBean>();
				List<PhoneContact> phoneContacts = null;
				try
                {
                    phoneContacts = PhoneContactDaoImp.getInstance(mContext).searchWithLimit(searchKey, 0);
                }catch (UnloginException e) {
                    e.printStackTrace();
                }catch (AccountException e) {
                    e.printStackTrace();
                }
                // This breaks on a null contact result, so REFRESH_DATA is still sent.
                if (phoneContacts == null)
					break;
				for (int i = 0; i < phoneContacts.size(); i++)
				{
					SearchBean bean = new SearchBean();
					SearchChatBean searchChatBean = new SearchChatBean();
					PhoneContact phoneContact = phoneContacts.get(i);
					bean.setTag(5); // 通讯录
					searchChatBean.setPhoneContact(phoneContact);
					bean.setSearchChatBean(searchChatBean);
					localSearchContactBeanList.add(bean);
				}
				searchBeans.addAll(localSearchContactBeanList);
				break;
			}
			
			// Every tag above 0, including one the switch does not handle, refreshes immediately;
			// an unhandled tag shows an empty result.
			if (tag>0) {
				mBaseHandler.sendEmptyMessage(REFRESH_DATA); // 更新界面
			}
		
		}
		else
		{
			tv_empty.setVisibility(View.GONE);
			lv_search.setVisibility(View.GONE);
			// Closes the dialog opened at the start of initData, since no REFRESH_DATA will be
			// posted on this path.
			closeProgressDialog();
		}
	}

	/**
	 * 数据加载完成
	 */
	private void onLoad()
	{
		lv_search.stopRefresh();
		lv_search.stopLoadMore();
	}

	@Override
	protected void handleBaseMessage(Message msg)
	{
		super.handleBaseMessage(msg);
		switch (msg.what)
		{
			case REFRESH_DATA:
				// The adapter gets the merged local and network results together with the key.
				adapter.setData(searchBeans, searchKey);
				// An empty network page rolls the page index back so the next pull asks for the
				// same page again. For example, a pull that moved startIndex from 1 to 2 and got
				// nothing sets it back to 1, and the next pull requests 2 again.
				if (tag == 0 && loadMoreBeans.size() == 0)
				{
					startIndex--;
					mToast.show(getString(R.string.no_more_data));
				}

				if (searchBeans == null || searchBeans.size() == 0)
				{
					tv_empty.setVisibility(View.VISIBLE);
					lv_search.setVisibility(View.GONE);
				}
				else
				{
					tv_empty.setVisibility(View.GONE);
					lv_search.setVisibility(View.VISIBLE);
				}
				// Stops the list's refresh and load-more indicators once the data is in place.
				onLoad();
				
				closeProgressDialog();
				break;
		}
	}
	
	

	/**
	 * Written on the main thread by initData and onLoadMore, and read on the background thread
	 * when loadNetData runs.
	 */
	private int startIndex = 0; // 起始页索引
	/**
	 * Number of profiles requested from searchProfile per page.
	 */
	private int pageSize = 15; // 每页显示的内容数量

	// 网络请求,调接口加载数据
	private Runnable loadNetData = new Runnable()
	{
		@Override
		public void run()
		{
			// searchKey and startIndex are read when the runnable executes, not when it was
			// queued.
			InteractService.searchProfile(searchKey, startIndex, pageSize, new InteractService.OnInteractListener()
			{
				@Override
				public void onResult(boolean result, Object returnObj)
				{
					// A false result is handled as an empty page, so the list, paging state and
					// dialog are still refreshed.
					if (result)
					{
						List<PersonInfo> friendList = (List<PersonInfo>) returnObj;
						// loadMoreBeans holds only the latest page; handleBaseMessage checks its
						// size to decide whether more data exists.
						loadMoreBeans.clear();
						if (returnObj != null)
						{
							for (int i = 0; i < friendList.size(); i++)
							{
								SearchBean bean = new SearchBean(); // 搜索所有
								SearchChatBean searchChatBean = new SearchChatBean();
								searchChatBean.setPersonInfo(friendList.get(i));
								bean.setSearchChatBean(searchChatBean);
								bean.setTag(0); // 好友
								loadMoreBeans.add(bean);
							}
							// Network profiles are appended after the local friend matches and any
							// earlier pages.
							searchBeans.addAll(loadMoreBeans); // 合并本地搜索结果和网络搜索结果
						}
						
						mBaseHandler.sendEmptyMessage(REFRESH_DATA); // 更新界面
					}
					else
					{
						loadMoreBeans.clear();
						mBaseHandler.sendEmptyMessage(REFRESH_DATA); // 更新界面
					}
				}
			});
		}
	};

	// 左按钮回调
	@Override
	protected void HandleLeftNavBtn()
	{
		super.HandleLeftNavBtn();
		CommonUtils.refreshPersonNames(mContext);
	}

	// 键盘事件回调
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// A repeat count of 0 limits this to the first down event of a held back key.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{
			HandleLeftNavBtn();
		}
		return false;
	}

	private class textChangedListener implements TextWatcher
	{
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{

		}

		@Override
		public void afterTextChanged(Editable s)
		{
			searchKey = s.toString();
		}
	}
}
