/*
 * Hub screen for sharing chat messages that arrive in the CHATMSGS extra. A header offers
 * organisation, friend, group, search and culture targets above a list of recent contacts.
 * onCreate reads the intent, loads recent contacts from the database and only then builds the
 * views, so the adapter and the header visibility see the filled list. initGroupData then uses the
 * XMPP connection to refresh organisation, joined-room and apply-list data held in
 * MainApplication. Each header tap forwards the same message list to the next screen. getHtml is a
 * static helper that returns a URL's body as text.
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
import com.alverio.torvodex.protocol.imp.InteractService;
import com.alverio.torvodex.protocol.origin.imp.GeneralManager;
import com.alverio.torvodex.protocol.origin.imp.GroupChatsManager;
import com.alverio.torvodex.util.ActivityHelper;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.OrgInfoSorter;
import com.alverio.torvodex.util.PersonInfoLoader;
import com.alverio.torvodex.view.activity.BaseActivity;
import com.alverio.torvodex.view.activity.SearchAllActivity;
import com.alverio.torvodex.view.activity.WelcomeActivity;
import com.alverio.torvodex.view.activity.workline.WorklineEditOrSendActivity;
import com.alverio.torvodex.view.activity.workline.WorklineTransmitActivity;
import com.alverio.torvodex.view.adapter.RecentlyContactListAdapter;
import com.torvodex.umtv.simplexmpp.db.account.ChatMsg;
import com.torvodex.umtv.simplexmpp.db.common.AccountDetail;
import com.torvodex.umtv.simplexmpp.db.impl.AccountDetailDaoImpl;
import com.torvodex.umtv.simplexmpp.db.impl.ChatMsgDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.OrgInfoDaoImp;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;
import com.torvodex.umtv.simplexmpp.protocol.bean.RecentContactBean;
import com.torvodex.umtv.simplexmpp.protocol.org.response.ApplyListResponse;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.XMPPConnection;

public class ShareSendActivity extends BaseActivity implements View.OnClickListener {

	List<ChatMsg> chatMsgList = new ArrayList<ChatMsg>();
	private ListView lv_share_view;
	private View headview;
	private TextView tv_share_group, tv_share_group_numbers, tv_share_friend, tv_share_culture;

	private LinearLayout ll_search;

	RecentlyContactListAdapter adapter;
	private List<RecentContactBean> recentContactBeans = new ArrayList<RecentContactBean>();
	private TextView tv_recent_contcat;
	private View recent_contcat_line;
	/**
	 * Intent key for the serialized message list, used here and by the screens this one opens.
	 */
	public static String CHATMSGS = "chatmsgs";
	XMPPConnection connection = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The static WelcomeActivity.chatmsgs is cleared before this screen reads its own intent.
		WelcomeActivity.chatmsgs = null;
		setContentView(R.layout.activity_share_send);
		ActivityHelper.initActivity(this);
		MainApplication.addActivity(this);
		initBaseView();
		initIntent();
		// Must run before initView: the visibility check on the recent-contacts header reads
		// recentContactBeans, so loading later would leave the label and divider hidden even with
		// contacts present.
		initData();
		initView();
		initGroupData();

	}


	private void initIntent() {
		Intent intent = getIntent();
		// A missing extra leaves the list empty, and the culture target then does nothing.
		ArrayList<ChatMsg> temp = (ArrayList<ChatMsg>) intent.getSerializableExtra(CHATMSGS);
		if (temp != null) {
			chatMsgList.addAll(temp);
		}

	}

	private void initView() {
		// The header is inflated without a parent and added before setAdapter, which older Android
		// ListView versions require for header views.
		headview = getLayoutInflater().inflate(R.layout.listview_item_head_share, null);
		initHeaderView(headview);
		lv_share_view = (ListView) findViewById(R.id.lv_share_view);
		lv_share_view.addHeaderView(headview);

		// The 6 matches the "type_file" value sent with every target in onClick.
		adapter = new RecentlyContactListAdapter(mContext, chatMsgList, recentContactBeans, 6);
		lv_share_view.setAdapter(adapter);
		if (recentContactBeans == null || recentContactBeans.size() <= 0) {
			tv_recent_contcat.setVisibility(View.GONE);
			recent_contcat_line.setVisibility(View.GONE);
		}
		titleText.setText(getString(R.string.string_share_send));
		showRightNavaBtn(getString(R.string.cancel));
	}

	private void initHeaderView(View view) {
		tv_share_group_numbers = (TextView) view.findViewById(R.id.tv_share_group_numbers);
		tv_share_friend = (TextView) view.findViewById(R.id.tv_share_friend);
		tv_share_group = (TextView) view.findViewById(R.id.tv_share_group);
		tv_recent_contcat = (TextView) view.findViewById(R.id.tv_recent_contcat);
		recent_contcat_line = view.findViewById(R.id.recent_contcat_line);
		ll_search = (LinearLayout) view.findViewById(R.id.ll_search);
		tv_share_culture = (TextView) view.findViewById(R.id.tv_share_culture);
		tv_share_group_numbers.setOnClickListener(this);
		tv_share_friend.setOnClickListener(this);
		tv_share_group.setOnClickListener(this);
		ll_search.setOnClickListener(this);
		tv_share_culture.setOnClickListener(this);
	}

	@Override
	protected void handleBaseMessage(Message msg) {
		super.handleBaseMessage(msg);
		switch (msg.what) {
		case 1:
			break;
		}
	}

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
		MainApplication.removeActivity(this);
	}

	/**
	 * Reads the whole body with the default charset, appending "\n" after each line: "a\r\nb"
	 * comes back as "a\nb\n". Any exception is printed and null is returned. The finally block
	 * closes the reader a second time, which does nothing after the first close, and disconnects.
	 */
	public static String getHtml(String httpUrl) {

		HttpURLConnection con = null;
		BufferedReader br = null;
		try {
			// 定义一个StringBuffer对象进行拼接字符串
			StringBuffer sb = new StringBuffer();
			// URL对象
			URL url = new URL(httpUrl);
			// 打开URL连接
			con = (HttpURLConnection) url.openConnection();
			// 将字节输入流转换为字符输入流
			InputStreamReader isr = new InputStreamReader(con.getInputStream());
			// 为字符输入流添加缓冲
			br = new BufferedReader(isr);
			String line = null;
			// 逐行读取
			while ((line = br.readLine()) != null) {
				sb.append(line);
				sb.append("\n");
			}
			// 关闭流
			br.close();
			isr.close();
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (con != null) {
				con.disconnect();
			}
		}
		// Reached only when the try block threw.
		return null;
	}

	@Override
	public void onClick(View v) {
		// Shared by the first three targets; the search case replaces it with a new intent.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.tv_share_group_numbers:
			intent.setClass(mContext, ShareOrgActivity.class);
			// The cast holds because chatMsgList is an ArrayList from its initialiser.
			intent.putExtra(CHATMSGS, (Serializable) this.chatMsgList);
			intent.putExtra("type_file", 6);
			startActivity(intent);
			CommonUtils.overrideSlideIn(mContext);
			break;
		case R.id.tv_share_friend:
			intent.setClass(mContext, ShareFriendActivity.class);
			intent.putExtra(CHATMSGS, (Serializable) this.chatMsgList);
			intent.putExtra("type_file", 6);
			startActivity(intent);
			CommonUtils.overrideSlideIn(mContext);
			break;
		case R.id.tv_share_group:
			intent.setClass(mContext, ShareGroupActivity.class);
			intent.putExtra(CHATMSGS, (Serializable) this.chatMsgList);
			intent.putExtra("type_file", 6);
			startActivity(intent);
			CommonUtils.overrideSlideIn(mContext);
			break;
		case R.id.ll_search:
			intent = new Intent(this, SearchAllActivity.class);
			intent.putExtra("type", 1);
			intent.putExtra("type_file", 6);
			intent.putExtra("chatMsg", (Serializable) chatMsgList);
			startActivity(intent);
			CommonUtils.overrideSlideIn(mContext);
			break;
		case R.id.tv_share_culture:
			if (chatMsgList == null || chatMsgList.size() == 0) {
				return;
			}
			// Only the first message's type decides. Type 1 turns every message's getDisposePath
			// into an image bean, and type 5 parses only the first message. Any other type breaks
			// with no action. Both handled branches finish this screen, so going back skips it.
			int type = chatMsgList.get(0).getType();
			if (type == 1) {
				Intent mIntent = new Intent(this,WorklineEditOrSendActivity.class);
				ArrayList<WorklineEditOrSendActivity.ImageViewBean> shareimgs = new ArrayList<WorklineEditOrSendActivity.ImageViewBean>();
				for (ChatMsg chatMsg : chatMsgList) {
					WorklineEditOrSendActivity.ImageViewBean imageViewBean = new WorklineEditOrSendActivity.ImageViewBean();
					imageViewBean.setLocUri(chatMsg.getDisposePath());
					shareimgs.add(imageViewBean);
				}
				mIntent.putExtra("shareimgs", shareimgs);
				startActivity(mIntent);
				CommonUtils.overrideSlideIn(mContext);
				finish();
			} else if(type == 5){
				Intent mIntent = new Intent(mContext,WorklineTransmitActivity.class);
				mIntent.putExtra("pushType", 2);
				mIntent.putExtra("richTextWorkLink", (Serializable) CommonUtils.parseChatMsgContent(chatMsgList.get(0)));
				mContext.startActivity(mIntent);
				CommonUtils.overrideSlideIn(mContext);
				finish();
			}
			break;
		}
	}

	private void initData() {
		try {
			List<RecentContactBean> temp = ChatMsgDaoImp.getInstance(mContext).getRecentlyContact(mContext);
			if (temp != null && temp.size() > 0) {
				for (int i = 0; i < temp.size(); i++) {
					RecentContactBean item = temp.get(i);
					// Skips type-0 entries whose person info has type 1. Entries with neither
					// person nor group info are dropped. For group entries of type 1, the group's
					// multi chat is registered through GroupChatsManager before the entry is kept.
					if (item.getType() == 0 && item.getPersonInfo() != null && item.getPersonInfo().getType() == 1) {
						continue;
					}
					if (item.getPersonInfo() != null || item.getGroupInfo() != null) {
						if (item.getGroupInfo() != null && item.getType() == 1) {
							GroupChatsManager.getInstance(GeneralManager.getInstance().getConnection(), MainApplication.getAppContext(),
									GeneralManager.getUserJid());
							GroupChatsManager.addMultiChat(GeneralManager.getInstance().getConnection(), item.getGroupInfo().getJid(),
									GeneralManager.getUserJid());
						}
						// Same object as item.
						recentContactBeans.add(temp.get(i));
					}
				}
			}
		} catch (UnloginException e) {
			// Either exception leaves whatever contacts were added before the failure.
			e.printStackTrace();
		} catch (AccountException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void HandleRightNavBtn() {
		super.HandleRightNavBtn();
		finish();
		CommonUtils.overrideSlideLeft(mContext);
	}

	private void initGroupData() {
		try {
			// A failure here leaves connection null, which takes the branch that only dismisses
			// the progress dialog.
			connection = GeneralManager.getInstance().getConnection();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (connection != null) {
			InteractService.getFriendBean();
			PersonInfoLoader.findServiceSecInfo(mContext, null);
			getOrgMembSumInfoAll(connection);
		} else {
			dismissProgressDialog();
		}
	}

	/**
	 * Loads organisations if none are cached, stores the current person's profile through
	 * AccountDetailDaoImpl.updateWithId and requests the joined rooms. The room listener ignores
	 * its result. It then requests the apply list with type 4.
	 */
	private void getOrgMembSumInfoAll(final XMPPConnection connection) {
		loadingOrgInfos();
		AccountDetail ac = new AccountDetail();
		// MainApplication.currentPerson must be set; every stored field of the detail comes from
		// it.
		ac.setProfileId(String.valueOf(MainApplication.currentPerson.getProfileId()));
		ac.setHeadIconUrl(MainApplication.currentPerson.getHeadIconUrl());
		ac.setName(MainApplication.currentPerson.getName());
		ac.setSex(MainApplication.currentPerson.getSex());
		ac.setPhone(MainApplication.currentPerson.getTel());
		AccountDetailDaoImpl.getInstance(mContext).updateWithId(ac);

		if (connection != null) {
			GroupChatsManager.getInstance(connection, mContext, GeneralManager.getUserJid());
			GroupChatsManager.getJoinedRooms(connection, GeneralManager.getServiceGroupName(), GeneralManager.getUserJid(), mContext,
					new InteractService.OnInteractListener() {
						@Override
						public void onResult(boolean success, Object response) {
						}
					});
		}
		InteractService.getApplyList(String.valueOf(MainApplication.currentPerson.getProfileId()), 4,
				new InteractService.OnInteractListener() {
					@Override
					public void onResult(boolean success, Object response) {
						ApplyListResponse applyListResponse = null;
						if (success) {
							applyListResponse = (ApplyListResponse) response;
							// Both "200" and "404" count as a usable answer. Any other status, a
							// null response or a failed call only dismisses the progress dialog.
							if (applyListResponse != null && applyListResponse.getGetApplyListStatus() != null
									&& ("200".equals(applyListResponse.getGetApplyListStatus()) || "404".equals(applyListResponse.getGetApplyListStatus()))) {
								// clear empties the old list object before the field is pointed at
								// the response's list, so any holder of the old reference sees it
								// empty.
								MainApplication.orgApplyList.clear();
								MainApplication.orgApplyList = applyListResponse.getApplyInfos();
							} else {
								dismissProgressDialog();
							}
						} else {
							dismissProgressDialog();
						}
					}
				}, mContext);
	}

	private void loadingOrgInfos() {
		// Reads from the database only when the cached list is null or empty, then sorts it in
		// place. An exception from the sort leaves the unsorted list assigned.
		if (MainApplication.orgList == null || MainApplication.orgList.size() == 0) {
			try {
				MainApplication.orgList = OrgInfoDaoImp.getInstance(MainApplication.getAppContext()).getOrgInfoAll();
				OrgInfoSorter.sortOrgInfos(MainApplication.orgList);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
