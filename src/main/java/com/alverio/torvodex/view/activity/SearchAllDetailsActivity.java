/*
 * Searches one category of entries chosen by the "tag" extra (contacts, groups, phone contacts or
 * colleague-circle members) in local stores and, for contacts (tag 0), also pages through a server
 * profile search. Typed text reaches getData through the TextWatcher, and getData refills
 * searchBeans from the DAOs. The loadNetData runnable runs on the shared thread pool, collects
 * server pages in serverBeans and posts REFRESH_DATA. handleBaseMessage merges local and server
 * results, drops repeated profile ids and passes them to the adapter. startIndex, falg and
 * isShowToast are shared by the input handlers, the network callback and the handler, and they
 * decide paging and when load-more stops.
 */
package com.alverio.torvodex.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.dao.imp.MultiDaoImp;
import com.alverio.torvodex.protocol.imp.InteractService;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.CustomProgressDialog;
import com.alverio.torvodex.util.ActivityHelper;
import com.alverio.torvodex.util.ThreadPools;
import com.alverio.torvodex.view.adapter.SearchDetailsAdapter;
import com.alverio.torvodex.view.view.XListView;
import com.torvodex.umtv.simplexmpp.db.account.ChatMsg;
import com.torvodex.umtv.simplexmpp.db.account.FriendBean;
import com.torvodex.umtv.simplexmpp.db.account.GroupInfo;
import com.torvodex.umtv.simplexmpp.db.account.MoosMemberInfo;
import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;
import com.torvodex.umtv.simplexmpp.db.account.PhoneContact;
import com.torvodex.umtv.simplexmpp.db.impl.FriendBeanDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.GroupInfoDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.PersonInfoDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.PhoneContactDaoImp;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;
import com.torvodex.umtv.simplexmpp.protocol.bean.SearchBean;
import com.torvodex.umtv.simplexmpp.protocol.bean.SearchChatBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 搜索文件 发文件时， 位置， 名称等
 * 联系人，群聊  搜索
 */
public class SearchAllDetailsActivity extends BaseActivity implements
		View.OnClickListener {
	private EditText et_search_content;// 搜索关键字
	FriendBeanDaoImp friendBeanDaoImp;
	PersonInfoDaoImp personInfoDaoImp;

	private View ic_title;
	private TextView tv_cancel;
	
	/**
	 * Also selects which getData branch runs. Tag 6 is handled there too, and any other value
	 * yields an empty refresh.
	 */
	private int tag = 0; // 0.联系人 1. 个人 2.群聊 3.手机联系人
	private String title;
	private int type;
	private int typeFile;
	private List<ChatMsg> chatMsgList;
	private SearchDetailsAdapter adapter;
	private XListView lv_search;
	private String searchKey = "";
	/**
	 * Local results, handed to the adapter at construction and rebuilt in place by getData.
	 */
	private List<SearchBean> searchBeans = new ArrayList<SearchBean>();
	private TextView tv_empty;
	/**
	 * The most recent server page only. An empty page while a user-started contact search is
	 * running ends load-more.
	 */
	private List<SearchBean> loadMoreBeans = new ArrayList<SearchBean>();
	/**
	 * Every server page fetched for the current key. It is cleared when a request starts from page
	 * 0.
	 */
	private List<SearchBean> serverBeans = new ArrayList<SearchBean>();
	private Timer dialogTimer;

	private static final int REFRESH_DATA = 1;
	private static final int NO_MORE_DATA = 9;
	private CustomProgressDialog progressDialog = null;

	/**
	 * Server page index, not an item offset. It is advanced by one after each answered page and
	 * reset to 0 on a new key or an empty result.
	 */
	private int startIndex = 0;
	private int pageSize = 15;

	/**
	 * falg allows load-more when true and makes it show the "no more data" toast when false.
	 * isShowToast marks a search the user started. isSerachServer lets only the first text change
	 * take the network-only route.
	 */
	boolean falg = true, isShowToast = false, isSerachServer = false;
	private RelativeLayout rl_search;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all_search);
		ActivityHelper.init(this);
		// 接收参数
		Intent intent = getIntent();
		tag = intent.getIntExtra("tag", 0);
		title = CommonUtils.getContactTypeName(tag, mContext);
		type = intent.getIntExtra("type", 0);
		chatMsgList = (List<ChatMsg>) intent.getSerializableExtra("chatMsg");
		typeFile = intent.getIntExtra("type_file", -1);
		searchKey = intent.getStringExtra("searchKey");

		// A key passed in, or type 0, makes the first text change eligible for the network-only
		// contact search in getData.
		if (!CommonUtils.isBlank(searchKey)||type == 0) {
			isSerachServer = true;
		}
		adapter = new SearchDetailsAdapter(this, searchBeans, typeFile, this);
		if(isSerachServer){
			adapter.setOnlyLoction(false);
		}
		adapter.setType(type, chatMsgList);
		try {
			friendBeanDaoImp = FriendBeanDaoImp.getInstance(this);
			personInfoDaoImp = PersonInfoDaoImp.getInstance(this);
		} catch (UnloginException e) {
			e.printStackTrace();
		} catch (AccountException e) {
			e.printStackTrace();
		}
		initView();
 
		initBaseView();
		showLeftTxtBtn(R.drawable.bg_back_selector);
		titleText.setText(title);
		initData();
		MainApplication.addActivity(this);
	}

	private void initView() {
		ic_title = findViewById(R.id.ic_title);
		ic_title.setVisibility(View.VISIBLE);
		et_search_content = (EditText) findViewById(R.id.et_search_content);
		tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		tv_empty = (TextView) findViewById(R.id.tv_empty);
		lv_search = (XListView) findViewById(R.id.lv_search);
		lv_search.setPullRefreshEnable(false);
		if(tag==0){
			lv_search.setPullLoadEnable(true);
		}else{
			lv_search.setPullLoadEnable(false);
		}
		
		// 搜索keyEditText监听事件
		et_search_content.addTextChangedListener(new textChangedListener());

		lv_search.setAdapter(adapter);
		tv_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				CommonUtils.refreshPersonNames(mContext);
			}
		});

		// getData has not run yet, so the list is empty here and both views stay hidden until the
		// first REFRESH_DATA.
		if (searchBeans == null || searchBeans.size() == 0){
			tv_empty.setVisibility(View.GONE);
			lv_search.setVisibility(View.GONE);
		}else{
			tv_empty.setVisibility(View.GONE);
			lv_search.setVisibility(View.VISIBLE);
		}
		lv_search.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {

			}

			@Override
			public void onLoadMore() {
				// Runs on mBaseHandler so that the flags are read on the handler's thread, the
				// same thread that sets falg in handleBaseMessage.
				mBaseHandler.post(new Runnable() {

					@Override
					public void run() {
						// Load-more is enabled only for tag 0, so other tags never reach a server
						// fetch here.
						if (tag == 0) {
							isShowToast=true;
							if (falg){
								adapter.setOnlyLoction(false);
								ThreadPools.executor.execute(loadNetData);
							}
							else {
								mBaseHandler.sendEmptyMessage(NO_MORE_DATA);
							}
						}
					}
				});

			}
		});

		if (CommonUtils.isBlank(searchKey)) {
			searchKey = "";
		} else {
			// The watcher is already attached, so this setText fires afterTextChanged and runs the
			// first getData before initData runs.
			et_search_content.setText(searchKey);
			et_search_content.setSelection(searchKey.length());
		}

		et_search_content.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| (event != null
						&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					// An explicit search starts over: local results are dropped, load-more is
					// re-enabled and page 0 is requested. The merged list then holds only server
					// results. The action is consumed for every tag.
					if (tag == 0) {
						isShowToast = true;
						searchBeans.clear();
						falg = true;
						startIndex = 0;
						adapter.setOnlyLoction(false);
						ThreadPools.executor.execute(loadNetData);
					}
					return true;
				}
				return false;
			}
		});

	}

	/**
	 * Reuses one dialog until it is dismissed, and restarts a 15-second Timer that dismisses it if
	 * no result arrives. A timer left from an earlier call is cancelled so that it cannot close
	 * the new dialog early.
	 */
	protected void initProgressDialog(String loadText, boolean dismiss) {
		try {
			if (progressDialog == null) {
				progressDialog = CustomProgressDialog.create(mContext);
			}

			progressDialog.setMessage(loadText);
			progressDialog.setCancelable(dismiss);
			progressDialog.show();
			if (dialogTimer != null) {
				dialogTimer.cancel();
			}
			final Timer timer = new Timer();
			dialogTimer = timer;
			TimerTask timerTask = new TimerTask() {
				@Override
				public void run() {
					// Cancelling from inside the task ends the Timer's thread after this single
					// run.
					timer.cancel();
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
						// Cleared so that the next call creates a fresh dialog instead of
						// reshowing a dismissed one.
						progressDialog = null;
					}
				}

			};
			timer.schedule(timerTask, 15 * 1000);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Called on each REFRESH_DATA, and also when there is no key to search. It stops the
	 * auto-dismiss timer so that it cannot fire later.
	 */
	protected void closeProgressDialog() {
		if (dialogTimer != null) {
			dialogTimer.cancel();
			dialogTimer = null;
		}
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	private void initData() {
		initProgressDialog("\u52a0\u8f7d\u4e2d...", false);
		startIndex = 0;
		// With no key there is nothing to search, so the dialog just opened is closed again and
		// the list stays hidden.
		if (!CommonUtils.isBlank(searchKey)) {
			if (tag == 0) {
				// For contacts, local matches are shown first and page 0 from the server is
				// requested at once. Its reply merges in through REFRESH_DATA.
				getData(false);
				adapter.setOnlyLoction(false);
				ThreadPools.executor.execute(loadNetData);
			} else {
				getData(false);
			}
		} else{
			closeProgressDialog();
			tv_empty.setVisibility(View.GONE);
			lv_search.setVisibility(View.GONE);
		}
	}

	/**
	 * Rebuilds searchBeans for the current key and tag. isMain is true only for the first text
	 * change when isSerachServer was set. Tag 0 posts its own REFRESH_DATA in the local branch,
	 * and tags above 0 post it at the end. Tags 3 and 6 return early without posting when their
	 * DAO gives null.
	 */
	private void getData(boolean isMain) {
		searchBeans.clear();
		falg=true;
		switch (tag) {
		case 0:// 联系人
			// On the first key with a non-zero screenFlag, the local lookup is skipped and only
			// the server search runs.
			if(isMain&&MainApplication.screenFlag!=0){
				searchBeans.clear();
				falg = true;
				adapter.setOnlyLoction(false);
				ThreadPools.executor.execute(loadNetData);
				break;
			}else{
				adapter.setOnlyLoction(true);
				List<FriendBean> friendBeanist = friendBeanDaoImp.searchWithLimit(searchKey, 0);
				List<PersonInfo> personInfolist= personInfoDaoImp.searchWithLimit(searchKey, 0);
				if (friendBeanist != null && friendBeanist.size() > 0) {
					for (int i = 0; i < friendBeanist.size(); i++) {
						FriendBean friendBean = friendBeanist.get(i);
						PersonInfo personBean = new PersonInfo();
						personBean.setName(friendBean.getName());
						personBean.setSex(friendBean.getSex());
						personBean.setJid(friendBean.getJid());
						personBean.setProfileId(friendBean.getProfileId());
						personBean.setHeadIconUrl(friendBean.getHeadIconUrl());
						personBean.setMobile(friendBean.getMobile());
						personBean.setNameSortKey1(friendBean.getNameSortKey1());
						personBean.setNameSortKey2(friendBean.getNameSortKey2());
						// A friend is added only when PersonInfo.equals finds no match in the
						// person results. It is inserted at index 0, so friends appear ahead of
						// persons in reverse DAO order. If the person list is null, no friends are
						// added.
						if(personInfolist!=null&&!personInfolist.contains(personBean)){
							SearchBean searchBean = new SearchBean();
							SearchChatBean searchChatBean = new SearchChatBean();
							searchChatBean.setPersonInfo(personBean);
							searchBean.setSearchChatBean(searchChatBean);
							searchBean.setTag(0);
							searchBeans.add(0, searchBean);
						}
					}
				}
				
				if(personInfolist!=null&&personInfolist.size()>0){
					for (PersonInfo persons : personInfolist) {
						SearchBean searchBean = new SearchBean();
						SearchChatBean searchChatBean = new SearchChatBean();
						searchChatBean.setPersonInfo(persons);
						searchBean.setSearchChatBean(searchChatBean);
						searchBean.setTag(0);
						searchBeans.add(searchBean);
					}
						
				}
				mBaseHandler.sendEmptyMessage(REFRESH_DATA);
				break;
			}
		case 1:// 个人
		case 2:// 群聊
			List<GroupInfo> groupInfos = null;
			try {
				// The DAO takes tag - 1 as its group type: tag 1 searches type 0. Tag 2 searches
				// type 1 and then type 2, and both lists are joined.
				groupInfos = GroupInfoDaoImp.getInstance(mContext).searchWithLimit(searchKey, tag - 1, 0);
				if(tag==2){
					List<GroupInfo> groupInfos3 = GroupInfoDaoImp.getInstance(mContext).searchWithLimit(searchKey, tag, 0);
					if(groupInfos!=null&&groupInfos3!=null){
						groupInfos.addAll(groupInfos3);
					}
				}
			} catch (UnloginException e) {
				e.printStackTrace();
			} catch (AccountException e) {
				e.printStackTrace();
			}

			if (groupInfos == null) {
				break;
			}
			for (int i = 0; i < groupInfos.size(); i++) {
				SearchBean searchBean = new SearchBean();
				SearchChatBean searchChatBean = new SearchChatBean();
				GroupInfo groupInfo = groupInfos.get(i);
				// The bean tag comes from the group's own type: "0" gives 1 and anything else
				// gives 2. A tag-2 search can therefore hold beans tagged 1 if the DAO returns
				// such groups.
				searchBean.setTag(groupInfo.getType().equals("0") ? 1 : 2);
				searchChatBean.setGroupInfo(groupInfo);
				searchBean.setSearchChatBean(searchChatBean);
				searchBeans.add(searchBean);
			}
			break;
		case 3:// 手机联系人
			List<SearchBean> phoneContactBeans = new ArrayList<SearchBean>();
			List<PhoneContact> phoneContacts = null;
			try {
				phoneContacts = PhoneContactDaoImp.getInstance(mContext)
						.searchWithLimit(searchKey, 0);
			} catch (UnloginException e) {
				e.printStackTrace();
			} catch (AccountException e) {
				e.printStackTrace();
			}

			if (phoneContacts == null) {
				return;
			}
			for (int i = 0; i < phoneContacts.size(); i++) {
				SearchBean searchBean = new SearchBean();
				SearchChatBean searchChatBean = new SearchChatBean();
				PhoneContact phoneContact = phoneContacts.get(i);
				searchBean.setTag(3);
				searchChatBean.setPhoneContact(phoneContact);
				searchBean.setSearchChatBean(searchChatBean);
				phoneContactBeans.add(searchBean);
			}
			searchBeans.addAll(phoneContactBeans);
			break;
// Members are turned into PersonInfo so that the adapter can treat them like contacts. sex is -1,
// the moos flag is 1, and the jid is the profile id plus "@y".
case 6:// 同事圈
			
			List<MoosMemberInfo> memberInfos = null;
			try {
				memberInfos = MultiDaoImp.getInstance(mContext).searchMoosMemberWithLimit(searchKey,-1);
			} catch (AccountException e) {
				e.printStackTrace();
			} catch (UnloginException e) {
				e.printStackTrace();
			}

			if (memberInfos == null) {
				return;
			}
			List<SearchBean> searchMooeBeans = new ArrayList<SearchBean>();
			for (int j = 0; j < memberInfos.size(); j++) {
				SearchBean searchBean = new SearchBean();
				SearchChatBean searchChatBean = new SearchChatBean();
				MoosMemberInfo memberInfo = memberInfos.get(j);
				PersonInfo member = new PersonInfo();
				member.setSex(-1);
				member.setMoos(1);
				member.setName(memberInfo.getName());
				member.setJid(memberInfo.getProfileId() + "@y");
				// Long.parseLong throws NumberFormatException for a non-numeric profile id, and
				// nothing here catches it.
				member.setProfileId(Long.parseLong(memberInfo.getProfileId()));
				member.setHeadIconUrl("");
				member.setNameSortKey1(CommonUtils.getPinyinInitials(memberInfo.getName(), "1"));
				member.setNameSortKey2(CommonUtils.getPinyinInitials(memberInfo.getName(), "0"));
				searchChatBean.setPersonInfo(member);
				searchBean.setTag(6);// 同事圈
				searchBean.setSearchChatBean(searchChatBean);
				
				searchMooeBeans.add(searchBean);
			}
			searchBeans.addAll(searchMooeBeans);
					break;
		}

		// Tag 0 has already posted its refresh, or left it to loadNetData on the network-only
		// route.
		if (tag>0) {
			mBaseHandler.sendEmptyMessage(REFRESH_DATA);
		}
	}

	/**
	 * 停止刷新,加载更多
	 */
	private void onLoad() {
		lv_search.stopRefresh();
		lv_search.stopLoadMore();
	}

	/**
	 * 注册各种点击事件
	 */
	@Override
	public void onClick(View v) {
		// Same server fetch as load-more, but with no falg check and no isShowToast update.
		switch (v.getId()) {
		case R.id.btn_search_more:// 显示更多
		    adapter.setOnlyLoction(false);
			ThreadPools.executor.execute(loadNetData);
			break;

		}
	}

	/**
	 * 切换回主线程
	 */
	@Override
	protected void handleBaseMessage(Message msg) {
		super.handleBaseMessage(msg);
		switch (msg.what) {
		case REFRESH_DATA:
				onLoad();
				closeProgressDialog();
			// Holds a snapshot of serverBeans when sent by loadNetData. It is null when sent by
			// getData, which has no arg1 and no obj.
			List<SearchBean> moreBeans = (List<SearchBean>) msg.obj;
			List<SearchBean> totalBeans=new ArrayList<SearchBean>();
			if (tag == 0) {
				listUniq();
			}
			totalBeans.addAll(searchBeans);
			if(moreBeans!=null){
				// Server beans are kept only if their profile id is not already among the local
				// ones. For example, local ids [3, 8] and server ids [8, 9] give [3, 8, 9].
				if(tag == 0&&searchBeans.size()>0){
					List<SearchBean> searchBeansword= containsSelf(totalBeans,moreBeans);
					totalBeans.addAll(searchBeansword);
				}else{
					totalBeans.addAll(moreBeans);
				}
			}
			adapter.setData(totalBeans, searchKey);
			if (totalBeans.size()==0){
				lv_search.setVisibility(View.GONE);
				startIndex = 0;
				// arg1 100 marks a reply from the server. Only then is an empty result shown as
				// "empty"; a local-only empty result keeps the message hidden while the server may
				// still answer.
				if(msg.arg1 == 100){
					tv_empty.setVisibility(View.VISIBLE);
				}else{
					tv_empty.setVisibility(View.GONE);
				}
			}else{
				tv_empty.setVisibility(View.GONE);
				lv_search.setVisibility(View.VISIBLE);
			}
			// After a user-started contact search, an empty last page turns off further load-more
			// and shows the empty message when nothing at all matched.
			if (loadMoreBeans.size() == 0&&tag == 0&&isShowToast) {
				isShowToast = false;
				if(totalBeans.size()==0){
					tv_empty.setVisibility(View.VISIBLE);
					lv_search.setVisibility(View.GONE);
				}
				falg = false;
			}
			break;
		case NO_MORE_DATA:
			mToast.showMessage(getString(R.string.no_more_data));
			this.onLoad();
			break;
		}
	}
	/**
	 * Returns the items of searchBeans3 whose profile id matches none in searchBeans2, keeping
	 * their order. Any exception, such as a bean without PersonInfo, ends the scan and returns
	 * what was collected up to that point.
	 */
	private List<SearchBean> containsSelf(List<SearchBean> searchBeans2,List<SearchBean> searchBeans3){
		List<SearchBean> searchBeans1=new ArrayList<SearchBean>();
		try {
			for(int i=0;i<searchBeans3.size();i++){
				boolean isadd=true;
				for(int j=0;j<searchBeans2.size()&&isadd;j++){
					if(searchBeans3.get(i).getSearchChatBean().getPersonInfo().getProfileId()==searchBeans2.get(j).getSearchChatBean().getPersonInfo().getProfileId()){
						isadd=false;
					}
				}
				if(isadd){
					searchBeans1.add(searchBeans3.get(i));
				}
			}
		} catch (Exception e) {
		}
		return searchBeans1;
	}

	/**
	 * 搜索
	 * 联系人
	 */
	private class textChangedListener implements TextWatcher {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Each new key restarts paging at page 0.
			startIndex = 0;
			searchKey = s.toString();
			if (!CommonUtils.isBlank(searchKey)) {
				getData(isSerachServer);
				// Cleared after the first call, so later typing always does the local lookup (plus
				// no network fetch for tag 0).
				isSerachServer = false;
			}else{
				// A blank key leaves the shown results in place but makes load-more report no more
				// data.
				falg = false;
			}

		}
	}

	private Runnable loadNetData = new Runnable() {

		@Override
		public void run() {
			// Captured once so that the callback's checks and the next page index use the same
			// start value, even if startIndex changes meanwhile.
			final int start = startIndex < 0 ? 0 : startIndex;
			InteractService.searchProfile(searchKey, start, pageSize, new InteractService.OnInteractListener() {

				@Override
				public void onResult(boolean result, Object obj) {
					if (start == 0) {
						serverBeans.clear();
					}
					if (result) {
						List<PersonInfo> persons = (List<PersonInfo>) obj;
						// Cleared only on success. A failed reply leaves the previous page here,
						// so it does not end load-more.
						loadMoreBeans.clear();
						if (obj != null) {
							for (int i = 0; i < persons.size(); i++) {
								SearchBean searchBean = new SearchBean();
								SearchChatBean searchChatBean = new SearchChatBean();
								PersonInfo person = persons.get(i);
								searchChatBean.setPersonInfo(person);
								searchBean.setSearchChatBean(searchChatBean);
								searchBean.setTag(0);
								loadMoreBeans.add(searchBean);
							}
							serverBeans.addAll(loadMoreBeans);
							// Moves to the page after the one answered, whatever the number of items
							// returned, and is passed as the start argument with pageSize.
							startIndex = start + 1;
						}
					}
					Message message=new Message();
					message.what=REFRESH_DATA;
					message.arg1=100;
					// A copy is sent, so later pages added to serverBeans do not change the list
					// the handler is reading. The message is posted on failure too, so the dialog
					// and the load-more footer are still closed.
					message.obj=new ArrayList<SearchBean>(serverBeans);
					mBaseHandler.sendMessage(message);
				}
			});
		}
	};

	 
	/**
	 * 去除重复数据
	 */
	private void listUniq(){
		// Keeps an entry only if no later entry has the same profile id, so the last copy of each
		// id survives in order. For example, ids [5, 7, 5] become [7, 5]. Lists with fewer than
		// two items are left as they are.
		ArrayList<SearchBean> searchBeanTotal=new ArrayList<SearchBean>();
		if(searchBeans != null && searchBeans.size()>1){
			for(int i=0;i<searchBeans.size();i++){
				boolean isadd=false;
				for(int j=i+1;j<searchBeans.size();j++){
					if(searchBeans.get(i).getSearchChatBean().getPersonInfo().getProfileId()==searchBeans.get(j).getSearchChatBean().getPersonInfo().getProfileId()){
						isadd=true;
						break;
					}
				}
				if(!isadd){
					searchBeanTotal.add(searchBeans.get(i));
				}
			}
			searchBeans.clear();
			searchBeans.addAll(searchBeanTotal);
		}
	}

	@Override
	protected void HandleLeftNavBtn() {
		super.HandleLeftNavBtn();
			CommonUtils.refreshPersonNames(mContext);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A back press is routed through the left navigation button path, which also refreshes
		// person names. super.onKeyDown is not called and false is returned.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
			HandleLeftNavBtn();
		}
		return false;
	}
}
