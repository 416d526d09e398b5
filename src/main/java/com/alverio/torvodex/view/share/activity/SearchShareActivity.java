/*
 * Drives a search screen that matches typed keywords against local group records and, on demand, a
 * server profile search, listing hits through SearchAllAdapter together with chat messages passed
 * in the launching intent. Each text edit runs a local group search on ThreadPools.executor, or,
 * in phone mode (type 2), a profile lookup that opens DetailsActivity. Pressing search on the
 * keyboard sends LOAD_NET_DATA, which inserts up to four people ahead of what is listed. Local
 * results come back through mHandler, so searchBeans is replaced on the main thread. One progress
 * dialog is shared across calls and is closed either by the search callbacks or by a 15-second
 * timer.
 */
package com.alverio.torvodex.view.share.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.protocol.imp.InteractService;
import com.alverio.torvodex.util.ActivityHelper;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.CustomProgressDialog;
import com.alverio.torvodex.util.ThreadPools;
import com.alverio.torvodex.util.ToastUtil;
import com.alverio.torvodex.view.activity.BaseActivity;
import com.alverio.torvodex.view.activity.DetailsActivity;
import com.alverio.torvodex.view.adapter.SearchAllAdapter;
import com.alverio.torvodex.view.view.XListView;
import com.umeng.analytics.MobclickAgent;
import com.torvodex.umtv.simplexmpp.db.account.ChatMsg;
import com.torvodex.umtv.simplexmpp.db.account.FriendBean;
import com.torvodex.umtv.simplexmpp.db.account.GroupInfo;
import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;
import com.torvodex.umtv.simplexmpp.db.impl.FriendBeanDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.GroupInfoDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.PersonInfoDaoImp;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;
import com.torvodex.umtv.simplexmpp.protocol.bean.SearchBean;
import com.torvodex.umtv.simplexmpp.protocol.bean.SearchChatBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SearchShareActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Message codes handled by handleBaseMessage; REFRESH_DATA also pushes searchBeans to the
	 * adapter, while ADAPTER_IS_EMPTY and ADAPTER_REFRESH only swap the visibility of the list and
	 * the empty text.
	 */
	private static final int REFRESH_DATA = 1;
	private static final int ADAPTER_IS_EMPTY = 2;
	private static final int ADAPTER_REFRESH = 3;
	private static final int LOAD_NET_DATA = 4;
	private Activity mContext;
	private XListView lvSearch;
	private SearchAllAdapter adapter;
	private RelativeLayout rl_search;
	private TextView tvCancel, tvEmpty;
	private EditText etSearch;
	/**
	 * Shared result list: the adapter gets it at construction and again through setData, local
	 * searches replace its contents and server searches insert at its front.
	 */
	private List<SearchBean> searchBeans = new ArrayList<SearchBean>();
	public static String ALL = "all";
	public static String FRIEND = "friend";
	public static String GROUP = "group";
	public static String ORG = "org";

	FriendBeanDaoImp friendBeanDaoImp;
	PersonInfoDaoImp personInfoDaoImp;
	GroupInfoDaoImp groupInfoDaoImp;
	private String searchKeyWord;
	private Handler mHandler;
	private List<ChatMsg> chatMsgList;

	/**
	 * Intent extra key read into share_type in onCreate.
	 */
	public static String SHARE_TYPE = "share_type";
	public String share_type;
	private CustomProgressDialog progressDialog = null;
	private Timer dialogTimer;
	/**
	 * type comes from the "type" extra and the value 2 switches the screen into phone-number
	 * lookup; typeFile comes from "type_file", -1 when absent; both are passed to the adapter.
	 */
	private int type = 0;
	private int typeFile = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all_search);
		ActivityHelper.bindActivity(this);
		mContext = this;

		// Extras are read before the adapter is built and before initView because both depend on
		// type.
		Intent intent = getIntent();
		share_type = intent.getStringExtra(SHARE_TYPE);
		typeFile = intent.getIntExtra("type_file", -1);
		type = intent.getIntExtra("type", 0);
		chatMsgList = (List<ChatMsg>) intent.getSerializableExtra("chatMsg");
		adapter = new SearchAllAdapter(this, searchBeans, chatMsgList, type,
				typeFile);
		// Created on the main thread in onCreate, so its messages and posted runnables run there;
		// the callback returns false, letting the Handler's own handleMessage run after it.
		mHandler = new Handler(new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				handleBaseMessage(msg);
				return false;
			}
		});
		// If getInstance throws, the stack trace is printed and that DAO field and the ones after
		// it stay null.
		try {
			friendBeanDaoImp = FriendBeanDaoImp.getInstance(mContext);
			personInfoDaoImp = PersonInfoDaoImp.getInstance(mContext);
			groupInfoDaoImp = GroupInfoDaoImp.getInstance(mContext);
		} catch (UnloginException e1) {
			e1.printStackTrace();
		}catch (AccountException e1) {
			e1.printStackTrace();
		}
		// initView binds the adapter built above, so the adapter must exist first.
		initView();
		initBaseView();

		showLeftTxtBtn(R.drawable.bg_back_selector);
		initData();
		MainApplication.addActivity(SearchShareActivity.this);
	}

	private void initView() {
		rl_search = (RelativeLayout) findViewById(R.id.rl_search);
		rl_search.setVisibility(View.VISIBLE);
		tvCancel = (TextView) findViewById(R.id.tv_cancel);
		tvEmpty = (TextView) findViewById(R.id.tv_empty);
		etSearch = (EditText) findViewById(R.id.et_search_content);
		// Phone mode: at most 11 characters, a phone keypad and a search action key, matching the
		// 11-digit check in afterTextChanged.
		if (type == 2) {
			etSearch.setHint(R.string.please_input_phone_number_search_user);
			InputFilter[] filters = { new InputFilter.LengthFilter(11) };
			etSearch.setFilters(filters);
			etSearch.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
			etSearch.setInputType(InputType.TYPE_CLASS_PHONE);
		}
		lvSearch = (XListView) findViewById(R.id.lv_search);
		lvSearch.setPullRefreshEnable(false);
		lvSearch.setPullLoadEnable(false);
		lvSearch.setAdapter(adapter);
		tvCancel.setOnClickListener(this);

		etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Handles both the IME search action and a hardware Enter; the event is consumed
				// even when no search starts.
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					// isSearched is only ever set to true, so the server search starts at most
					// once per activity instance, whatever is typed later.
					if (!CommonUtils.isBlank(searchKeyWord) && !isSearched) {
						isSearched = true;
						searchLocalOrServer(false);
					}
					return true;
				}
				return false;
			}
		});
		etSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs on every edit, so each keystroke starts a new search.
				searchKeyWord = etSearch.getText().toString();
				if (CommonUtils.isBlank(searchKeyWord)) {
					searchBeans.clear();
					mHandler.sendEmptyMessage(REFRESH_DATA);
				} else {
					if (type == 2) {
						// The pattern needs exactly 11 digits starting with 1: "12345678901"
						// passes, while a partial "1234" shows the toast and returns, so the toast
						// repeats on each edit until all 11 digits are typed.
						String numFormat = "^[1][0-9]{10}$";
						if (!searchKeyWord.matches(numFormat)) {
							ToastUtil
									.getInstance(mContext)
									.show(getString(R.string.please_input_correct_phone_number));
							return;
						}
						getProfile();
					} else {
						// Local search on a pool thread; its results come back through
						// mHandler.post in searchLocalOrServer.
						ThreadPools.executor.execute(loadContactData);
					}
				}
			}
		});
	}
	// 是否按回车搜索过
	boolean isSearched = false;

	/**
	 * Creates the dialog only when it is null, and on each call cancels the previous timer and
	 * starts a new 15000 ms one, so an older timer cannot dismiss a newly shown dialog.
	 */
	protected void initProgressDialog(String text, boolean cancelable) {
		try {
			if (progressDialog == null) {
				progressDialog = CustomProgressDialog.create(mContext);
			}
			progressDialog.setMessage(text);
			progressDialog.setCancelable(cancelable);
			progressDialog.show();
			if (dialogTimer != null)
				dialogTimer.cancel();
			Timer timer = new Timer();
			dialogTimer = timer;
			timer.schedule(new TimerTask() {
				public void run() {
					// Runs on the Timer's own thread; nulling progressDialog makes the next
					// initProgressDialog build a new one.
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
						progressDialog = null;
					}
				}
			}, 1000 * 15);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Nulling after dismiss matches the timer task, so either path leaves the next
	 * initProgressDialog to create a fresh dialog.
	 */
	protected void closeProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Phone-mode lookup sent from a pool thread: on success the list is shown and DetailsActivity
	 * opens with the returned PersonInfo under orgMembSumInfo, on failure the empty text is shown,
	 * and the dialog is closed in both cases.
	 */
	private void getProfile() {
		initProgressDialog("正在搜索…", false);
		ThreadPools.executor.execute(new Runnable() {
			@Override
			public void run() {
				InteractService.getProfile(searchKeyWord, new InteractService.OnInteractListener() {
					@Override
					public void onResult(boolean issuccess, Object data) {
						if (issuccess) {
							mHandler.sendEmptyMessage(ADAPTER_REFRESH);
							PersonInfo person = (PersonInfo) data;
							Intent intent = new Intent(mContext,
									DetailsActivity.class);
							intent.putExtra("isFromSearch", true);
							intent.putExtra("orgMembSumInfo", person);
							mContext.startActivity(intent);
							CommonUtils.getStatusBarHeight(mContext);
						} else {
							mHandler.sendEmptyMessage(ADAPTER_IS_EMPTY);
						}
						closeProgressDialog();
					}
				});
			}
		});

	}

	/**
	 * Called on the main thread through the LOAD_NET_DATA post; merges server hits with matching
	 * local friends and inserts at most four people at the front of searchBeans.
	 */
	private void searchProfile() {
		InteractService.searchProfile(searchKeyWord, 0, 4, new InteractService.OnInteractListener() {
			@Override
			public void onResult(boolean issuccess, Object data) {
				if (issuccess) {
					List<PersonInfo> list = new ArrayList<PersonInfo>();
					if (data != null) {
						list.addAll((List<PersonInfo>) data);
					}
					List<FriendBean> listFriend = null;
					try {
						listFriend = FriendBeanDaoImp.getInstance(mContext)
								.searchWithLimit(searchKeyWord, 4);
					} catch (UnloginException e) {
						e.printStackTrace();
					} catch (AccountException e) {
						e.printStackTrace();
					}
					// Each friend is copied into a PersonInfo and inserted at index 0, so friends
					// come before server hits and in reverse of their query order.
					if (listFriend != null && listFriend.size() > 0) {
						int size = listFriend.size();
						for (int i = 0; i < size; i++) {
							FriendBean friendBean = listFriend.get(i);
							PersonInfo person = new PersonInfo();
							person.setName(friendBean.getName());
							person.setSex(friendBean.getSex());
							person.setJid(friendBean.getJid());
							person.setProfileId(friendBean.getProfileId());
							person.setHeadIconUrl(friendBean.getHeadIconUrl());
							person.setMobile(friendBean.getMobile());
							person.setNameSortKey1(friendBean.getNameSortKey1());
							person.setNameSortKey2(friendBean.getNameSortKey2());
							list.add(0, person);
						}
					}
					CommonUtils.removeDuplicates(list);
					int size_ = list.size();
					if (size_ > 0) {
						// Only the last four entries are kept, walking backwards and inserting at
						// 0 so they keep list order: with 6 entries frIndex is 2, indices 5, 4, 3,
						// 2 are inserted, and searchBeans begins with list[2] through list[5].
						int frIndex = (list.size() > 4 ? list.size() - 4 : 0);
						for (int i = list.size() - 1; i >= frIndex; i--) {
							SearchBean searchBean = new SearchBean();
							SearchChatBean searchChatBean = new SearchChatBean();
							searchChatBean.setPersonInfo(list.get(i));
							searchBean.setSearchChatBean(searchChatBean);
							// Tag 0 marks a person; getGroupInfos uses 1 and 2 for groups.
							searchBean.setTag(0);
							searchBeans.add(0, searchBean);
						}
					}
					if (searchBeans.size() == 0) {
						mHandler.sendEmptyMessage(ADAPTER_IS_EMPTY);
					} else {
						mHandler.sendEmptyMessage(REFRESH_DATA);
					}
				} else {
					// On failure the empty text is shown only for the "0000404" result while the
					// adapter lists nothing; other failures leave the view as it is.
					if (data != null && "0000404".equals(data) && adapter.getCount() == 0) {
						mHandler.sendEmptyMessage(ADAPTER_IS_EMPTY);
					}
				}
				closeProgressDialog();
			}
		});
	}

	@Override
	protected void handleBaseMessage(Message msg) {
		switch (msg.what) {
		case REFRESH_DATA:
			if (searchBeans.size() > 0) {
				lvSearch.setVisibility(View.VISIBLE);
				tvEmpty.setVisibility(View.GONE);
			} else {
				lvSearch.setVisibility(View.GONE);
				tvEmpty.setVisibility(View.VISIBLE);
			}
			adapter.setData(searchBeans, searchKeyWord);
			break;
		case ADAPTER_IS_EMPTY:
			lvSearch.setVisibility(View.GONE);
			tvEmpty.setVisibility(View.VISIBLE);
			break;
		case ADAPTER_REFRESH:
			lvSearch.setVisibility(View.VISIBLE);
			tvEmpty.setVisibility(View.GONE);
			break;

		// The dialog is shown first and searchProfile is posted to a later turn of the main loop,
		// so the search starts after this message returns.
		case LOAD_NET_DATA:
			initProgressDialog("加载中...", false);
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					searchProfile();
				}
			});
			break;
		default:
			break;
		}
	}

	// 后台执行本地搜索
	private Runnable loadContactData = new Thread(new Runnable() {
		// The Thread object serves only as a Runnable: the executor calls its run, which forwards
		// to the inner runnable, and the thread itself is not started; the same instance is reused
		// for every edit.
		@Override
		public void run() {
			searchLocalOrServer(true);
		}
	});

	@Override
	protected void onResume() {
		super.onResume();
		// 友盟的使用方法
		MobclickAgent.onPageStart("SearchAllActivity");
		// Paired with onPageEnd and onPause in onPause under the same page name.
		MobclickAgent.onResume(mContext);
		// Focus returns to the search box each time the screen comes to the foreground.
		etSearch.requestFocus();
		CommonUtils.getAppVersionName(mContext);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SearchAllActivity");
		MobclickAgent.onPause(mContext);
	}

	/** 从本地搜索 */
	private void searchLocalOrServer(boolean isLocal) {
		// Local results are built apart and swapped in on the main thread; a server search adds
		// to what is shown.
		final List<SearchBean> results = new ArrayList<SearchBean>();
		List<SearchBean> servers = new ArrayList<SearchBean>();
		List<SearchBean> contacts = new ArrayList<SearchBean>();
		if (isLocal) {
			List<SearchBean> grouplsit = new ArrayList<SearchBean>();
			getGroupInfos(grouplsit, 1);
			getGroupInfos(grouplsit, 2);
			getGroupInfos(contacts, 0);
			if (grouplsit != null) {
				// Types 1 and 2 each return at most 3 groups, so grouplsit holds up to 6; fewer
				// than 4 are kept whole, otherwise only the first 3: with 5 found, 3 are kept,
				// with 3 found, all 3.
				if (grouplsit.size() < 4) {
					results.addAll(grouplsit);
				} else {
					results.addAll(grouplsit.subList(0, 3));
				}
			}
			// Type-0 groups follow, up to 3 from their own query.
			results.addAll(contacts);
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					searchBeans.clear();
					searchBeans.addAll(results);
					// handleBaseMessage is called directly since this runnable already runs on the
					// main thread; the obtained message is never sent.
					handleBaseMessage(mHandler.obtainMessage(REFRESH_DATA));
				}
			});
		} else {
			// Server path: the work continues in handleBaseMessage under LOAD_NET_DATA.
			mHandler.sendEmptyMessage(LOAD_NET_DATA);
		}
	}

	/***
	 * 
	 * 获取群聊信息列表
	 * @param groups
	 * @param groupType
	 *            群的类型
	 */
	private void getGroupInfos(List<SearchBean> groups, int groupType) {
		// Up to 3 groups of groupType matching searchKeyWord as last set by afterTextChanged.
		List<GroupInfo> tempGroups = groupInfoDaoImp.searchWithLimit(
				searchKeyWord, groupType, 3);
		for (int i = 0; i < tempGroups.size(); i++) {
			SearchBean bean = new SearchBean();
			SearchChatBean chatBean = new SearchChatBean();
			GroupInfo group = tempGroups.get(i);
			// Tag 1 for a group whose type string is "0", tag 2 for any other.
			bean.setTag(group.getType().equals("0") ? 1 : 2);
			chatBean.setGroupInfo(group);
			bean.setSearchChatBean(chatBean);
			groups.add(bean);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Cancel closes the screen with a slide-left transition.
		if (id == R.id.tv_cancel) {
			SearchShareActivity.this.finish();
			CommonUtils.overrideSlideLeft(mContext);
		}
	}

	@Override
	protected void HandleLeftNavBtn() {
		// Adds the slide-left transition to the base class's left-button handling.
		super.HandleLeftNavBtn();
		CommonUtils.overrideSlideLeft(mContext);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is routed to the left-button handler on the first press only, ignoring repeats from
		// a held key; returning false reports the key as not consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			HandleLeftNavBtn();
		}
		return false;
	}

	private void initData() {}
}
