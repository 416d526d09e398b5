/*
 * Lets the user type a keyword, searches local contact stores and, on the keyboard search action,
 * a server profile search, and returns the chosen SelectContactBean to the caller as the
 * "selectContact" result. Each non-blank text change runs a local search on a pool thread, which
 * fills tmpSearchBeans under the activity's lock and posts HANDLE_MSG_REFRESH_DATA. The
 * main-thread handler then copies tmpSearchBeans into searchBeans, which the adapter displays, and
 * toggles the empty view. Rows that come back under REQUEST_CODE_ADD_MEMBER or request code 10010
 * are forwarded to the caller the same way. initDaoImp must set the DAO fields before any search
 * runs.
 */
package com.alverio.torvodex.view.activity.video;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alverio.torvodex.R;
import com.alverio.torvodex.listener.OnItemClickListener;
import com.alverio.torvodex.dao.imp.MultiDaoImp;
import com.alverio.torvodex.protocol.imp.InteractService;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.ActivityHelper;
import com.alverio.torvodex.util.ThreadPools;
import com.alverio.torvodex.util.LogUtil;
import com.alverio.torvodex.view.activity.BaseActivity;
import com.alverio.torvodex.view.adapter.video.SearchContactAdapter;
import com.alverio.torvodex.view.adapter.video.SelectedContactsAdapter;
import com.torvodex.umtv.simplexmpp.db.account.FriendBean;
import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;
import com.torvodex.umtv.simplexmpp.db.account.PhoneContact;
import com.torvodex.umtv.simplexmpp.db.impl.ChatMsgDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.FriendBeanDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.GroupInfoDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.PersonInfoDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.PhoneContactDaoImp;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;
import com.torvodex.umtv.simplexmpp.protocol.bean.RecentContactBean;
import com.torvodex.umtv.simplexmpp.protocol.bean.SelectContactBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Request code used when opening MoreActivity from a load-more click; onActivityResult
	 * forwards the row that MoreActivity returns.
	 */
	public static final int REQUEST_CODE_ADD_MEMBER = 0x101;
	/**
	 * The only message handleBaseMessage acts on; every search path ends by sending it so the main
	 * thread republishes tmpSearchBeans.
	 */
	private static final int HANDLE_MSG_REFRESH_DATA = 1;
	PersonInfoDaoImp personInfoDaoImp;
	ChatMsgDaoImp chatMsgDaoImp;

	GroupInfoDaoImp groupInfoDaoImp;
	FriendBeanDaoImp friendBeanDaoImp;
	PhoneContactDaoImp phoneContactDaoImp;
	MultiDaoImp multiDaoImp;

	private EditText etSearch;

	private TextView tvCancel;
	private TextView tvEmpty;

	private RelativeLayout rlSearch;

	private Button btnOk;

	private RecyclerView rvSearch;
	private RecyclerView rvSelected;
	private SelectedContactsAdapter mSelectAdapter;
	private SearchContactAdapter mSearchAdapter;

	/**
	 * Read from the "searchType" extra in onCreate, with a default of 0. A value of 0 selects the
	 * mixed local search; any other value is passed as the type to the two-argument
	 * searchFromLocal.
	 */
	private int searchType = -1;
	/**
	 * Set before searchFromServer runs and cleared after its refresh is posted, so a second search
	 * key press is ignored while a server search is still pending.
	 */
	boolean isSearched = false;// 网络搜索是否进行中的标志罗

	private String searchKeyWord;// 搜索关键字
	/**
	 * Rows the adapter shows; refilled in handleBaseMessage on the main thread, and read by
	 * position in the click handler.
	 */
	private List<SelectContactBean> searchBeans = new ArrayList<SelectContactBean>();// 搜索列表结果bean

	/**
	 * Staging list filled by the search methods and copied into searchBeans by the handler; the
	 * local searches, the server callback and the blank-text clear all lock the activity instance
	 * around it.
	 */
	private List<SelectContactBean> tmpSearchBeans = new ArrayList<SelectContactBean>();// 搜索列表结果bean中转

	/**
	 * Submitted to ThreadPools.executor on each non-blank text change; the executor calls its run,
	 * which reads searchType at run time to pick the local search overload.
	 */
	private Runnable loadContactData = new Thread(new Runnable() {

		@Override
		public void run() {
			if (searchType == 0) {
				searchFromLocal(true);
			} else {
				searchFromLocal(true, searchType);
			}
		}
	});

	/**
	 * Created in onCreate on the main thread, so search threads can hand results to the UI through
	 * it.
	 */
	private Handler mHandler;

	/**
	 * Gets the shared DAO instances for the current context; if getInstance throws
	 * UnloginException or AccountException, the trace is printed and that DAO and every one after
	 * it stay null.
	 */
	private void initDaoImp() {
		try {
			friendBeanDaoImp = FriendBeanDaoImp.getInstance(mContext);
			personInfoDaoImp = PersonInfoDaoImp.getInstance(mContext);
			groupInfoDaoImp = GroupInfoDaoImp.getInstance(mContext);
			phoneContactDaoImp = PhoneContactDaoImp.getInstance(mContext);
			chatMsgDaoImp = ChatMsgDaoImp.getInstance(mContext);
			multiDaoImp = MultiDaoImp.getInstance(mContext);

		} catch (UnloginException e) {
			e.printStackTrace();
		} catch (AccountException e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_search);
		ActivityHelper.initActivity(this);
		// Must be read before initView, because the search adapter is built with searchType.
		searchType = getIntent().getIntExtra("searchType", 0);
		// A Handler made without a Looper binds to the calling main thread, so handleBaseMessage
		// runs on the UI thread.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				handleBaseMessage(msg);
			}
		};
		// DAOs are set before the views, since the listeners added in initView start searches that
		// use them.
		initDaoImp();
		initView();
		initData();

	}

	private void initData() {

	}

	private void initView() {
		rlSearch = (RelativeLayout) findViewById(R.id.rl_search);
		rlSearch.setVisibility(View.VISIBLE);
		tvCancel = (TextView) findViewById(R.id.tv_cancel);
		tvEmpty = (TextView) findViewById(R.id.tv_empty);
		etSearch = (EditText) findViewById(R.id.et_search_content);
		rvSearch = (RecyclerView) findViewById(R.id.rv_search_result);
		rvSearch.setLayoutManager(new LinearLayoutManager(mContext));
		rvSearch.setHasFixedSize(true);
		rvSearch.setNestedScrollingEnabled(false);
		rvSearch.setFocusable(false);

		// The adapter gets the same searchBeans list that the handler refills, and setData later
		// passes that list again together with the keyword.
		mSearchAdapter = new SearchContactAdapter(mContext, searchType, searchBeans);
		mSearchAdapter.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				LogUtil.debug("blue", "" + position);

				Intent intent = new Intent();
				// Returns the clicked row by its position in searchBeans, which matches the
				// adapter's rows because both hold the same list.
				intent.putExtra("selectContact", (Serializable) searchBeans.get(position));
				mContext.setResult(RESULT_OK, intent);
				mContext.finish();
				CommonUtils.overrideSlideLeft(mContext);
			}
		});

		mSearchAdapter.setOnLoadMoreClickListener(new SearchContactAdapter.OnLoadMoreClickListener() {
			@Override
			public void onLoadMoreClick(int type, String keyword) {
				// Opens MoreActivity for the tapped section type and keyword; the row chosen there
				// comes back through onActivityResult under REQUEST_CODE_ADD_MEMBER.
				Intent intent = new Intent(mContext, MoreActivity.class);
				intent.putExtra("searchType", type);
				intent.putExtra("searchKeyword", keyword);
				mContext.startActivityForResult(intent, REQUEST_CODE_ADD_MEMBER);
				CommonUtils.overrideSlideIn(mContext);
			}
		});

		rvSearch.setAdapter(mSearchAdapter);

		tvCancel.setOnClickListener(this);
		etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Fires on the keyboard search action or on an Enter key event; event can be null
				// for IME actions, hence the null check.
				if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					// A server search starts only for a non-blank keyword when no earlier one is
					// still running; returning true consumes the key press either way.
					if (!CommonUtils.isBlank(searchKeyWord) && !isSearched) {
						isSearched = true;
						searchFromServer();
					}
					return true;
				} else

					return false;
			}
		});

		etSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Every edit stores the keyword that the search methods read from this field, so a
				// search that runs later uses the newest text.
				searchKeyWord = s.toString();
				// For blank text, the staged rows are cleared under the lock, pending messages are
				// dropped and one refresh is sent, which leaves the list empty and the empty
				// message hidden.
				if (CommonUtils.isBlank(searchKeyWord)) {
					synchronized (SearchActivity.this) {
						tmpSearchBeans.clear();
					}
					mHandler.removeCallbacksAndMessages(null);
					mHandler.sendEmptyMessage(HANDLE_MSG_REFRESH_DATA);
				} else {
					// Non-blank text queues another local search; searchFromLocal is synchronized,
					// so queued searches from fast typing run one at a time.
					ThreadPools.executor.execute(loadContactData);
				}
			}
		});

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Cancel finishes with RESULT_CANCELED and no data.
		if (id == R.id.tv_cancel) {
			setResult(RESULT_CANCELED);
			finish();
			CommonUtils.overrideSlideLeft(mContext);
		}
	}

	/**
	 * Clears the checked flag on every row equal to bean and refreshes the adapter once per match.
	 */
	private void unselectContact(SelectContactBean bean) {

		for (SelectContactBean bean1 : searchBeans) {
			if (bean1.equals(bean)) {
				bean1.setChecked(false);
				mSearchAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected void handleBaseMessage(Message msg) {

		// Copies the staged rows into searchBeans under the lock. It then shows the list when it
		// has rows, the empty message when it is empty for a non-blank keyword, and neither when
		// the keyword is blank.
		if (msg.what == HANDLE_MSG_REFRESH_DATA) {
			// Stale results are dropped when the keyword is blank, so a search that finishes late
			// cannot show rows for a cleared box.
			synchronized (this) {
				if (CommonUtils.isBlank(searchKeyWord)) {
					tmpSearchBeans.clear();
				}

				searchBeans.clear();
				searchBeans.addAll(tmpSearchBeans);
			}
			if (searchBeans.size() > 0) {
				rvSearch.setVisibility(View.VISIBLE);
				tvEmpty.setVisibility(View.GONE);
			} else {
				rvSearch.setVisibility(View.GONE);
				if (CommonUtils.isBlank(searchKeyWord)) {
					tvEmpty.setVisibility(View.GONE);
				} else {
					tvEmpty.setVisibility(View.VISIBLE);
				}
			}
			// Passes the refreshed list and the current keyword to the adapter.
			mSearchAdapter.setData(searchBeans, searchKeyWord);

		}
	}

	/**
	 * Mixed local search, used when searchType is 0. It builds person rows, taking friends first
	 * and topping up from stored persons to three, then adds recent chats and phone contacts,
	 * stages them and posts a refresh. It holds the activity lock for the whole build, so it never
	 * interleaves with the handler's copy.
	 */
	private synchronized void searchFromLocal(boolean refresh) {
		tmpSearchBeans.clear();

		List<String> jidList = new ArrayList<String>();
		List<SelectContactBean> beans = new ArrayList<SelectContactBean>();

		List<PersonInfo> listFromGroup = null;

		// Each FriendBean is copied field by field into a new PersonInfo, so all person rows have
		// one shape; its profileId string is recorded so the same person is not added again.
		List<FriendBean> listFriends = friendBeanDaoImp.searchWithLimit(searchKeyWord, 3);
		if (listFriends != null && listFriends.size() > 0) {
			for (int i = 0; i < listFriends.size(); i++) {
				FriendBean bean = listFriends.get(i);
				PersonInfo info = new PersonInfo();
				SelectContactBean bean2 = new SelectContactBean();

				info.setName(bean.getName());
				info.setSex(bean.getSex());
				info.setJid(bean.getJid());
				info.setProfileId(bean.getProfileId());
				info.setHeadIconUrl(bean.getHeadIconUrl());
				info.setMobile(bean.getMobile());
				info.setNameSortKey1(bean.getNameSortKey1());
				info.setNameSortKey2(bean.getNameSortKey2());
				bean2.setPersonInfo(info);
				bean2.setCheckType(1);
				beans.add(bean2);
				jidList.add(info.getProfileId() + "");
			}

		}

		// Tops up to three person rows. For example, with 2 friends found, 3 - 2 = 1 more is asked
		// from the person store; a row is skipped if its profileId is already listed or its jid
		// equals "sec.y".
		if (jidList.size() < 3) {
			// 补齐数量
			listFromGroup = personInfoDaoImp.searchWithLimit(searchKeyWord, 3 - jidList.size());
			if (listFromGroup != null && listFromGroup.size() > 0) {
				for (int i = 0; i < listFromGroup.size(); i++) {
					SelectContactBean bean2 = new SelectContactBean();
					PersonInfo personInfo = listFromGroup.get(i);

					if (!jidList.contains(personInfo.getProfileId() + "")
							&& !TextUtils.equals(personInfo.getJid(), "sec.y")) {
						bean2.setPersonInfo(personInfo);
						bean2.setCheckType(1);
						beans.add(bean2);
						jidList.add(personInfo.getProfileId() + "");
					}
				}

			}

		}

		// When there are no person rows at all, an empty PersonInfo with checkType 1 is still
		// added, so the list always has a checkType 1 entry after this step.
		if (jidList.size() == 0) {
			SelectContactBean bean2 = new SelectContactBean();
			PersonInfo personInfo = new PersonInfo();
			bean2.setCheckType(1);
			bean2.setPersonInfo(personInfo);
			beans.add(bean2);
		}

		// 获取最近聊天
		List<RecentContactBean> recentContactBeans = chatMsgDaoImp.searchRecentContact(mContext, searchKeyWord, 4);
		if (recentContactBeans != null && recentContactBeans.size() > 0) {

			for (int i = 0; i < recentContactBeans.size(); i++) {
				RecentContactBean recentContactBean = recentContactBeans.get(i);
				// Recent chats drop three kinds of entry: type 0 entries whose person has type 1,
				// entries with neither person nor group, and group entries of type 1. The rest
				// become checkType 4 rows holding the person info.
				if (recentContactBean.getType() == 0 && recentContactBean.getPersonInfo() != null && recentContactBean.getPersonInfo().getType() == 1) {
					continue;
				}

				if (recentContactBean.getPersonInfo() == null && recentContactBean.getGroupInfo() == null) {
					continue;
				}

				if (recentContactBean.getGroupInfo() != null && recentContactBean.getType() == 1) {
					continue;
				}

				SelectContactBean selectContactBean = new SelectContactBean();
				selectContactBean.setPersonInfo(recentContactBean.getPersonInfo());
				selectContactBean.setCheckType(4);
				beans.add(selectContactBean);
			}

		}

		// 获取通讯录
		List<PhoneContact> listFromPhone = phoneContactDaoImp.searchWithLimit(searchKeyWord, 4);
		if (listFromPhone != null && listFromPhone.size() > 0) {
			// 匹配联系人信息
			multiDaoImp.getPhoneContactBeanByList(listFromPhone);
			// Each phone match becomes a checkType 3 row holding the PhoneContact.
			for (int i = 0; i < listFromPhone.size(); i++) {
				SelectContactBean bean2 = new SelectContactBean();
				PhoneContact phoneContact = listFromPhone.get(i);
				bean2.setCheckType(3);
				bean2.setPhoneContact(phoneContact);
				beans.add(bean2);
			}
		}

		// Staged rows come in this order: persons, recent chats, phone contacts. A keyword shaped
		// like a phone number also gets a checkType 5 row at index 0. The first pattern accepts,
		// for example, "010-12345678": 3 or 4 digits, an optional dash, 7 or 8 digits, and an
		// optional extension after dashes, spaces or 转. The second accepts 11 digits starting 13,
		// 14, 15, 17 or 18, such as "13812345678".
		tmpSearchBeans.addAll(beans);
		// 匹配手机号字段则追加搜索结果
		if (searchKeyWord.matches("^(\\d{3,4}(-)?)?(\\d{7,8})((-|\\s|转)*\\d{1,4})?$")
				|| searchKeyWord.matches("^1(3|4|5|7|8)\\d{9}$")) {
			SelectContactBean b = new SelectContactBean();
			PhoneContact c = new PhoneContact();
			c.setName(searchKeyWord);
			c.setMobile(searchKeyWord);
			b.setPhoneContact(c);
			b.setCheckType(5);

			tmpSearchBeans.add(0, b);
		}

		// Posted only after the staged list is complete, so the handler copies a full result.
		mHandler.sendEmptyMessage(HANDLE_MSG_REFRESH_DATA);

	}

	/**
	 * 按类型从本地搜索联系人
	 */
	private synchronized void searchFromLocal(boolean refresh, int type) {
		// Type-specific local search: type 1 gives stored persons, 2 gives friends and 3 gives
		// phone contacts. Like the mixed search, it stages rows under the activity lock and posts
		// a refresh.
		tmpSearchBeans.clear();

		List<String> jidList = new ArrayList<String>();
		List<SelectContactBean> beans = new ArrayList<SelectContactBean>();
		List<PersonInfo> listFromGroup = null;
		List<FriendBean> listFriends = null;
		switch (type) {
		// Runs types 1, 2 and 3 in turn on this thread; the lock is reentrant, and each nested
		// call clears, restages and posts its own refresh.
		case 0:
			searchFromLocal(refresh, 1);
			searchFromLocal(refresh, 2);
			searchFromLocal(refresh, 3);

			break;
		// jidList is still empty here, so 3 - 0 = 3 persons are requested. The same profileId and
		// "sec.y" filtering applies, and an empty placeholder row is added when none pass.
		case 1:
			// 3、获取陌生人

			// 补齐数量
			listFromGroup = personInfoDaoImp.searchWithLimit(searchKeyWord, 3 - jidList.size());
			if (listFromGroup != null && listFromGroup.size() > 0) {
				for (int i = 0; i < listFromGroup.size(); i++) {
					SelectContactBean bean2 = new SelectContactBean();
					PersonInfo personInfo = listFromGroup.get(i);

					if (!jidList.contains(personInfo.getProfileId() + "")
							&& !TextUtils.equals(personInfo.getJid(), "sec.y")) {
						bean2.setPersonInfo(personInfo);
						bean2.setCheckType(1);
						beans.add(bean2);
						jidList.add(personInfo.getProfileId() + "");
					}
				}

			}

			if (jidList.size() == 0) {
				SelectContactBean bean2 = new SelectContactBean();
				PersonInfo personInfo = new PersonInfo();
				bean2.setCheckType(1);
				bean2.setPersonInfo(personInfo);
				beans.add(bean2);
			}
			break;
		// Friends returned for a limit argument of 0 become checkType 2 rows, copied into
		// PersonInfo the same way as in the mixed search.
		case 2:
			listFriends = friendBeanDaoImp.searchWithLimit(searchKeyWord, 0);
			if (listFriends != null && listFriends.size() > 0) {
				for (int i = 0; i < listFriends.size(); i++) {
					FriendBean bean = listFriends.get(i);
					PersonInfo info = new PersonInfo();
					SelectContactBean bean2 = new SelectContactBean();

					info.setName(bean.getName());
					info.setSex(bean.getSex());
					info.setJid(bean.getJid());
					info.setProfileId(bean.getProfileId());
					info.setHeadIconUrl(bean.getHeadIconUrl());
					info.setMobile(bean.getMobile());
					info.setNameSortKey1(bean.getNameSortKey1());
					info.setNameSortKey2(bean.getNameSortKey2());
					bean2.setPersonInfo(info);
					bean2.setCheckType(2);
					beans.add(bean2);
					jidList.add(info.getProfileId() + "");
				}

			}
			break;
		// Phone contacts requested with a limit of 4 become checkType 3 rows.
		case 3:
			// 5、获取通讯录本地联系人
			List<PhoneContact> listFromPhone = phoneContactDaoImp.searchWithLimit(searchKeyWord, 4);
			if (listFromPhone != null && listFromPhone.size() > 0) {
				// 匹配联系人信息
				multiDaoImp.getPhoneContactBeanByList(listFromPhone);
				for (int i = 0; i < listFromPhone.size(); i++) {
					SelectContactBean bean2 = new SelectContactBean();
					PhoneContact phoneContact = listFromPhone.get(i);
					bean2.setCheckType(3);
					bean2.setPhoneContact(phoneContact);
					beans.add(bean2);
				}
			}
			break;
		}
		// A type value outside 0 to 3 stages no rows, but the phone-number row below can still be
		// added.
		tmpSearchBeans.addAll(beans);

		// 匹配手机号字段则追加搜索结果
		if (searchKeyWord.matches("^(\\d{3,4}(-)?)?(\\d{7,8})((-|\\s|转)*\\d{1,4})?$")
				|| searchKeyWord.matches("^1(3|4|5|7|8)\\d{9}$")) {
			// Same phone-number check as the mixed search; the keyword row goes to the top.
			SelectContactBean bean = new SelectContactBean();
			PhoneContact phoneContact = new PhoneContact();
			phoneContact.setName(searchKeyWord);
			phoneContact.setMobile(searchKeyWord);
			bean.setPhoneContact(phoneContact);
			bean.setCheckType(5);

			tmpSearchBeans.add(0, bean);
		}

		mHandler.sendEmptyMessage(HANDLE_MSG_REFRESH_DATA);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful results that carry data are handled; any other result leaves this screen
		// open.
		if (resultCode == RESULT_OK && data != null) {
			// For request code 10010, the first checkType 3 row whose contact id equals the
			// returned id is marked checked and takes the returned mobile. That row is then sent
			// back as the result before the screen finishes.
			if (requestCode == 10010) {// 手机联系人详情
				String mobile = data.getStringExtra("phoneContactMobile");
				String phoneContactId = data.getStringExtra("phoneContactId");
				if (!TextUtils.isEmpty(phoneContactId)) {
					for (SelectContactBean bean : searchBeans) {
						if (bean.getCheckType() == 3
								&& phoneContactId.equals(bean.getPhoneContact().getContactId())) {
							bean.setChecked(true);
							bean.getPhoneContact().setMobile(mobile);
							Intent inent = new Intent();
							inent.putExtra("selectContact", bean);
							setResult(RESULT_OK, inent);
							finish();
							CommonUtils.overrideSlideLeft(this);
							break;
						}
					}

				}
			} else if (requestCode == REQUEST_CODE_ADD_MEMBER) {
				// A row chosen in MoreActivity is passed straight through to this screen's caller.
				SelectContactBean searchContact = (SelectContactBean) data.getSerializableExtra("selectContact");
				Intent inent = new Intent();
				inent.putExtra("selectContact", searchContact);
				setResult(RESULT_OK, inent);
				finish();
				CommonUtils.overrideSlideLeft(this);
			}
		}
	}

	/**
	 * Runs on the main thread from the keyboard action. It builds up to three person rows from
	 * friends and stored persons. If fewer than three result, a server profile search runs and the
	 * rest of the list is built in its callback; otherwise recent chats and phone contacts are
	 * added at once. Both paths stage the rows, post a refresh and clear isSearched.
	 */
	private void searchFromServer() {
		tmpSearchBeans.clear();
		// ids holds profileId strings used to skip people already added; searchPoneBeans collects
		// the rows and is final because the callback adds to it.
		final List<String> ids = new ArrayList<String>();
		final List<SelectContactBean> searchPoneBeans = new ArrayList<SelectContactBean>();

		// 1、获取本地好友
		List<FriendBean> listFriends = friendBeanDaoImp.searchWithLimit(searchKeyWord, 3);
		if (listFriends != null && listFriends.size() > 0) {
			for (int i = 0; i < listFriends.size(); i++) {
				FriendBean bean = listFriends.get(i);
				PersonInfo info = new PersonInfo();
				SelectContactBean bean2 = new SelectContactBean();

				info.setName(bean.getName());
				info.setSex(bean.getSex());
				info.setJid(bean.getJid());
				info.setProfileId(bean.getProfileId());
				info.setHeadIconUrl(bean.getHeadIconUrl());
				info.setMobile(bean.getMobile());
				info.setNameSortKey1(bean.getNameSortKey1());
				info.setNameSortKey2(bean.getNameSortKey2());
				bean2.setCheckType(1);
				bean2.setPersonInfo(info);
				searchPoneBeans.add(bean2);
				ids.add(info.getProfileId() + "");
			}

		}

		// Same top-up as the local search: for example, 1 friend leaves 3 - 1 = 2 to request from
		// stored persons, but here no jid is filtered out.
		if (ids.size() < 3) {
			// 补齐数量
			List<PersonInfo> personInfos = personInfoDaoImp.searchWithLimit(searchKeyWord, 3 - ids.size());
			if (personInfos != null && personInfos.size() > 0) {
				for (int i = 0; i < personInfos.size(); i++) {
					SelectContactBean bean2 = new SelectContactBean();
					PersonInfo personInfo = personInfos.get(i);

					if (!ids.contains(personInfo.getProfileId() + "")) {
						bean2.setCheckType(1);
						bean2.setPersonInfo(personInfo);
						searchPoneBeans.add(bean2);
						ids.add(personInfo.getProfileId() + "");
					}
				}

			}

		}

		// 2、本地结果不足时从服务器搜索
		if (ids.size() < 3) {
			// Called with arguments 0 and 3. When it succeeds with at least one profile, those
			// rows replace all the local person rows gathered so far; otherwise the local ones are
			// kept.
			InteractService.searchProfile(searchKeyWord, 0, 3, new InteractService.OnInteractListener() {
				@Override
				public void onResult(boolean successful, Object obj) {
					List<SelectContactBean> beans = new ArrayList<SelectContactBean>();
					if (successful) {

						@SuppressWarnings("unchecked")
						List<PersonInfo> dataList = (List<PersonInfo>) obj;
						if (dataList != null) {
							for (int i = 0; i < dataList.size(); i++) {
								SelectContactBean bean2 = new SelectContactBean();
								bean2.setCheckType(1);
								bean2.setPersonInfo(dataList.get(i));
								beans.add(bean2);
							}
						}
						if (beans.size() > 0) {
							searchPoneBeans.clear();
							searchPoneBeans.addAll(beans);
						}
					}
					// 获取最近聊天
					List<RecentContactBean> recentContactBeans = chatMsgDaoImp.searchRecentContact(mContext, searchKeyWord, 4);
					// Recent chats and phone contacts are appended after the server step, with the
					// same filters and limits as the local search.
					if (recentContactBeans != null && recentContactBeans.size() > 0) {
						for (int i = 0; i < recentContactBeans.size(); i++) {
							RecentContactBean recentContactBean = recentContactBeans.get(i);
							if (recentContactBean.getType() == 0 && recentContactBean.getPersonInfo() != null && recentContactBean.getPersonInfo().getType() == 1) {
								continue;
							}

							if (recentContactBean.getPersonInfo() == null && recentContactBean.getGroupInfo() == null) {
								continue;
							}

							if (recentContactBean.getGroupInfo() != null && recentContactBean.getType() == 1) {
								continue;
							}

							SelectContactBean selectContactBean = new SelectContactBean();
							selectContactBean.setPersonInfo(recentContactBean.getPersonInfo());
							selectContactBean.setCheckType(4);
							searchPoneBeans.add(selectContactBean);
						}
					}

					// 5、获取本地联系人
					List<PhoneContact> listFromPhone = phoneContactDaoImp.searchWithLimit(searchKeyWord, 4);
					if (listFromPhone != null && listFromPhone.size() > 0) {
						multiDaoImp.getPhoneContactBeanByList(listFromPhone);
						for (int i = 0; i < listFromPhone.size(); i++) {
							PhoneContact phoneContact = listFromPhone.get(i);
							SelectContactBean bean2 = new SelectContactBean();
							bean2.setCheckType(3);
							bean2.setPhoneContact(phoneContact);
							searchPoneBeans.add(bean2);
						}
					}

					// The staged list is replaced under the same lock that the handler's copy
					// takes. The refresh is then posted and the busy flag cleared, so the next
					// search key press is accepted.
					synchronized (SearchActivity.this) {
						tmpSearchBeans.clear();
						tmpSearchBeans.addAll(searchPoneBeans);
					}
					mHandler.sendEmptyMessage(HANDLE_MSG_REFRESH_DATA);
					isSearched = false;
				}
			});
		} else {
			// 获取最近聊天
			List<RecentContactBean> recentContactBeans = chatMsgDaoImp.searchRecentContact(mContext, searchKeyWord, 4);
			// With three person rows found locally, the server is skipped and the remaining
			// sections are built directly on the main thread.
			if (recentContactBeans != null && recentContactBeans.size() > 0) {
				for (int i = 0; i < recentContactBeans.size(); i++) {
					RecentContactBean recentContactBean = recentContactBeans.get(i);
					if (recentContactBean.getType() == 0 && recentContactBean.getPersonInfo() != null && recentContactBean.getPersonInfo().getType() == 1) {
						continue;
					}

					if (recentContactBean.getPersonInfo() == null && recentContactBean.getGroupInfo() == null) {
						continue;
					}

					if (recentContactBean.getGroupInfo() != null && recentContactBean.getType() == 1) {
						continue;
					}

					SelectContactBean selectContactBean = new SelectContactBean();
					selectContactBean.setPersonInfo(recentContactBean.getPersonInfo());
					selectContactBean.setCheckType(4);
					searchPoneBeans.add(selectContactBean);
				}
			}
			// 5、获取本地联系人
			List<PhoneContact> listFromPhone = phoneContactDaoImp.searchWithLimit(searchKeyWord, 4);
			if (listFromPhone != null && listFromPhone.size() > 0) {
				multiDaoImp.getPhoneContactBeanByList(listFromPhone);
				for (int i = 0; i < listFromPhone.size(); i++) {
					PhoneContact phoneContact = listFromPhone.get(i);
					SelectContactBean bean2 = new SelectContactBean();
					bean2.setCheckType(3);
					bean2.setPhoneContact(phoneContact);
					searchPoneBeans.add(bean2);
				}
			}
			tmpSearchBeans.addAll(searchPoneBeans);
			// The refresh is queued and the flag cleared, so the next search key press starts a
			// new search.
			mHandler.sendEmptyMessage(HANDLE_MSG_REFRESH_DATA);
			isSearched = false;
		}
	}

}
