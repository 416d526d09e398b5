/*
 * Shows the user's group chats as targets for sharing the chat messages passed in the intent.
 * onCreate reads the messages, builds the views around an empty adapter, then initData runs
 * loadingLocalGroupData on a pool thread to refill the static groupInfos from the local database
 * and call addMultiChat for each group. The worker then posts SHOW_GROUP_SUCESS to mBaseHandler,
 * and handleBaseMessage calls setGroupData to show a sorted copy of the groups or the empty text.
 * A loading exception is only printed, and the message is still posted.
 */
package com.alverio.torvodex.view.share.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.protocol.origin.imp.GeneralManager;
import com.alverio.torvodex.protocol.origin.imp.GroupChatsManager;
import com.alverio.torvodex.util.ActivityHelper;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.ThreadPools;
import com.alverio.torvodex.view.activity.BaseActivity;
import com.alverio.torvodex.view.adapter.GroupAdapter;
import com.torvodex.umtv.simplexmpp.db.account.ChatMsg;
import com.torvodex.umtv.simplexmpp.db.account.GroupInfo;
import com.torvodex.umtv.simplexmpp.db.impl.GroupInfoDaoImp;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ShareGroupActivity extends BaseActivity{
	private ListView lv_grouplist;
	private TextView tv_empty;
	private LinearLayout ll_search;
	private List<ChatMsg> chatMsgList = new ArrayList<ChatMsg>();
	/**
	 * Value of the "type_file" extra, or -1 when absent, handed to the adapter together with the
	 * messages.
	 */
	private int typefile;
	/**
	 * Static and shared: loadingLocalGroupData() clears and refills this same list object, and the
	 * adapter is given a copy of it.
	 */
	public static List<GroupInfo> groupInfos = new ArrayList<GroupInfo>();
	private GroupAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_group);
		ActivityHelper.initActivity(this);
		MainApplication.addActivity(this);
		initBaseView();
		// Must run before initView, which hands chatMsgList and typefile to the adapter.
		initIntent();
		initView();
		initData();
	}

	private void initIntent() {
		Intent intent = getIntent();
		// The list is read under ShareSendActivity.CHATMSGS, the key that screen uses when it
		// opens this one.
		ArrayList<ChatMsg> temp = (ArrayList<ChatMsg>) intent.getSerializableExtra(ShareSendActivity.CHATMSGS);
		typefile = intent.getIntExtra("type_file", -1);
		chatMsgList.addAll(temp);
	}

	public void initData() {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				try {
					loadingLocalGroupData();
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (UnloginException e) {
					e.printStackTrace();
				} catch (AccountException e) {
					e.printStackTrace();
				}
				// Posted even after an exception, so the screen draws whatever groupInfos holds:
				// empty if the database read failed after the clear, or filled if the failure came
				// later in the loop.
				if(mBaseHandler !=null)
					mBaseHandler.sendEmptyMessage(SHOW_GROUP_SUCESS);
				
			}
		};
		ThreadPools.executor.execute(runnable);
	}
	/**
	 * Static, so it runs without an activity instance. An empty list, or null from the DAO, leaves
	 * groupInfos empty. Otherwise GroupChatsManager.getInstance is called once, then addMultiChat
	 * runs for every group's jid with the user's jid.
	 */
	public static void loadingLocalGroupData() throws NumberFormatException, UnloginException, AccountException {
		if (groupInfos != null) {
			groupInfos.clear();
		}
		List<GroupInfo> tempInfos = GroupInfoDaoImp.getInstance(MainApplication.getAppContext()).getAllGroupInfos();
		if (tempInfos != null) {
			groupInfos.addAll(tempInfos);
			GroupChatsManager.getInstance(GeneralManager.getInstance().getConnection(), MainApplication.getAppContext(), GeneralManager.getUserJid());
			for (GroupInfo groupInfo : tempInfos) {
				GroupChatsManager.addMultiChat(GeneralManager.getInstance().getConnection(), groupInfo.getJid(), GeneralManager.getUserJid());
			}
		}
	}

	private void initView() {
		ll_search = (LinearLayout) findViewById(R.id.ll_search);
		ll_search.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ShareGroupActivity.this, SearchShareActivity.class);
				intent.putExtra("type", 1);
				intent.putExtra("type_file", 6);
				intent.putExtra("chatMsg", (Serializable)chatMsgList);
				intent.putExtra(SearchShareActivity.SHARE_TYPE, SearchShareActivity.GROUP);
				startActivity(intent);
				CommonUtils.overrideSlideIn(mContext);
			}
		});
		lv_grouplist = (ListView) findViewById(R.id.lv_grouplist);
		tv_empty = (TextView) findViewById(R.id.tv_empty);
		// Starts empty so the list is blank until the load message arrives; setGroupData then
		// replaces the data.
		adapter = new GroupAdapter(mContext, new ArrayList<GroupInfo>());
		lv_grouplist.setAdapter(adapter);
		adapter.setMsg(chatMsgList, true,typefile);
		showLeftTxtBtn(R.drawable.bg_back_selector);
		titleText.setText(getString(R.string.string_share_group));
	}

	/**
	 * Runs on the handler after loading, and sorts a copy so the shared static list keeps its
	 * order.
	 */
	private void setGroupData() {
		if (groupInfos != null && groupInfos.size() > 0) {
			List<GroupInfo> shownInfos = new ArrayList<GroupInfo>(groupInfos);
			ComparatorUser com = new ComparatorUser();
			Collections.sort(shownInfos, com);
			// initView always creates the adapter before initData posts anything, so the else
			// branch is the normal path.
			if (adapter == null) {
				adapter = new GroupAdapter(mContext, shownInfos);
				lv_grouplist.setAdapter(adapter);
				adapter.setMsg(chatMsgList, true,typefile);
			} else {
				adapter.setData(shownInfos);
			}
			lv_grouplist.setVisibility(View.VISIBLE);
			tv_empty.setVisibility(View.GONE);
		} else {
			lv_grouplist.setVisibility(View.GONE);
			tv_empty.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The arguments are swapped, so groups sort by getType in descending order: a group whose type
	 * compares greater comes first.
	 */
	class ComparatorUser implements Comparator<GroupInfo> {

		@Override
		public int compare(GroupInfo o1, GroupInfo o2) {
			return o2.getType().compareTo(o1.getType());
		}
	}
	
	@Override
	protected void handleBaseMessage(Message msg) {
		super.handleBaseMessage(msg);
		switch (msg.what) {
		case SHOW_GROUP_SUCESS:
			setGroupData();
			break;
		}
	}
	
	/**
	 * The char widens to the int 1 both in sendEmptyMessage and as the case label in
	 * handleBaseMessage.
	 */
	public static final char SHOW_GROUP_SUCESS = 0x01;
	@Override
	protected void HandleLeftNavBtn() {
		super.HandleLeftNavBtn();
		CommonUtils.overrideSlideLeft(mContext);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			HandleLeftNavBtn();
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with addActivity in onCreate.
		MainApplication.removeActivity(this);
	}
}
