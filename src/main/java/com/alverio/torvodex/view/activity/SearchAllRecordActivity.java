/*
 * Searches locally stored chat messages or reliable notices within one conversation as the user
 * types, and opens the chosen hit in its own screen. onCreate reads the search key, conversation
 * id and search mode from the launching intent. That mode fixes which of the two result lists, DAO
 * searches and adapter methods the later steps use. Each edit of the search box runs a new query
 * in the text watcher, hands the results to the adapter and then recomputes list visibility in
 * setData. Tapping a row indexes the same result list by position, builds a ChatEntity for the
 * hit's conversation and starts ChatActivity or ReliableNoticeActivity.
 */
package com.alverio.torvodex.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.view.adapter.SearchAllRecordAdapter;
import com.torvodex.umtv.simplexmpp.db.account.ChatMsg;
import com.torvodex.umtv.simplexmpp.db.account.GroupInfo;
import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;
import com.torvodex.umtv.simplexmpp.db.account.ReliableNotice;
import com.torvodex.umtv.simplexmpp.db.impl.ChatMsgDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.ReliableNoticeDaoImp;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;
import com.torvodex.umtv.simplexmpp.protocol.bean.SearchChatBean;
import com.torvodex.umtv.simplexmpp.protocol.bean.SearchNoticeBean;
import com.torvodex.umtv.simplexmpp.protocol.entity.ChatEntity;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.Message;

public class SearchAllRecordActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	private TextView tv_cancel;
	private EditText et_search_content;
	private TextView tv_empty;
	private ListView lv_search;
	private SearchAllRecordAdapter adapter;
	private String searchKey = "";
	/**
	 * Conversation the search is limited to; it is passed unchanged to both DAO searches.
	 */
	private String converstationId = "";
	/**
	 * Chat-mode results, replaced wholesale by each search; onItemClick indexes it by row
	 * position, so it must be the list last handed to the adapter.
	 */
	private List<SearchChatBean> searchBeans = new ArrayList<SearchChatBean>();
	private List<SearchNoticeBean> searchNoticeBeans = new ArrayList<SearchNoticeBean>();
	// '0' searches chat messages, anything else searches reliable notices
	private char searchType = '\0';

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_all_record);

		Intent i = getIntent();
		searchKey = i.getStringExtra("searchKey");
		converstationId = i.getStringExtra("converstationId");
		// Defaults to '0', so a launch without this extra searches chat messages.
		searchType = i.getCharExtra("searchType", '0');
		// Built here, before initView, because initView attaches it to the list; it is given the
		// mode so it renders the matching row type.
		adapter = new SearchAllRecordAdapter(this, searchType);
		initView();
		MainApplication.addActivity(this);
	}

	private void initView() {
		et_search_content = (EditText) findViewById(R.id.et_search_content);
		tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		tv_empty = (TextView) findViewById(R.id.tv_empty);
		lv_search = (ListView) findViewById(R.id.lv_search);
		lv_search.setOnItemClickListener(this);

		// Registered before the saved key is written back below, so that setText fires
		// afterTextChanged and the first search runs at once with the key from the intent.
		et_search_content.addTextChangedListener(new textChangedListener());
		lv_search.setAdapter(adapter);
		tv_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				CommonUtils.refreshPersonNames(mContext);
			}
		});
		// Both result lists are still empty here, so the list starts hidden.
		setData();

		// When CommonUtils.isBlank reports the key blank it is stored as the empty string and the
		// box stays empty, so no search runs on open.
		if (CommonUtils.isBlank(searchKey)) {
			searchKey = "";
		} else {
			// 重新显示关键字
			et_search_content.setText(searchKey);
			// Puts the cursor after the restored text; for the key "abc" the selection index is 3.
			et_search_content.setSelection(searchKey.length());
		}
	}

	/**
	 * tv_empty is hidden in every branch; only the list's visibility depends on whether the
	 * current mode's list has at least one entry.
	 */
	private void setData() {
		if ('0' == searchType) {
			if (searchBeans == null || searchBeans.size() == 0){
				tv_empty.setVisibility(View.GONE);
				lv_search.setVisibility(View.GONE);
			} else {
				tv_empty.setVisibility(View.GONE);
				lv_search.setVisibility(View.VISIBLE);
			}
		} else {
			if (searchNoticeBeans == null || searchNoticeBeans.size() == 0) {
				tv_empty.setVisibility(View.GONE);
				lv_search.setVisibility(View.GONE);
			} else{
				tv_empty.setVisibility(View.GONE);
				lv_search.setVisibility(View.VISIBLE);
			}
		}
	}

	private class textChangedListener implements TextWatcher {

		// 输入之前改变文本
		public void beforeTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		// 输入过中文本改变
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		// 输入结束后文本改变
		public void afterTextChanged(Editable s) {
			String temp = s.toString();
			// A blank query changes no results; it only hides the list and the empty view.
			if (!CommonUtils.isBlank(temp)) {

				if ('0' == searchType) {
					// Cleared first so that, if the DAO throws, the field still holds an empty
					// list and the adapter below gets no rows rather than the previous ones.
					if (searchBeans != null)
						searchBeans.clear();
					try {
						// The field is reassigned to the list the DAO returns; a null return skips
						// the adapter update below.
						searchBeans = ChatMsgDaoImp.getInstance(mContext)
								.searchWithLimitById(mContext, temp, 0, converstationId);
					} catch (UnloginException e) {
						e.printStackTrace();
						// Both exception types are handled alike: the trace is printed, a failure
						// toast is shown and execution goes on to the adapter update.
						mToast.showToast("搜索失败!");
					} catch (AccountException e) {
						e.printStackTrace();
						mToast.showToast("搜索失败!");
					}
					if (searchBeans != null) {
						adapter.setData(searchBeans, temp);
					}
				} else {
					// Reliable notice's search
					if (searchNoticeBeans != null)
						searchNoticeBeans.clear();
					try {
						// Same steps as the chat branch, using the notice DAO with this
						// conversation's id.
						searchNoticeBeans = ReliableNoticeDaoImp
								.getInstance(mContext).searchSpecialNotice(
										mContext, temp, converstationId,
										-1);
					} catch (UnloginException e) {
						e.printStackTrace();
						mToast.showToast("搜索失败!");
					} catch (AccountException e) {
						e.printStackTrace();
						mToast.showToast("搜索失败!");
					}

					if (searchNoticeBeans != null) {
						adapter.setNoticeData(searchNoticeBeans, temp);
					}
				}

				// Recomputes visibility from the list just stored for the current mode.
				setData();
			} else {
				tv_empty.setVisibility(View.GONE);
				lv_search.setVisibility(View.GONE);
			}
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if ('0' == searchType) {
			// The row position maps straight into the result list, so this relies on the adapter
			// showing that list in the same order.
			SearchChatBean tmpChatSearch = searchBeans.get(position);
			ChatMsg tmpChat = tmpChatSearch.getChatMsg();
			if (tmpChat == null) {
				mToast.showToast("数据异常!");
				return;
			}

			Intent mIntent = new Intent();
			ChatEntity data = new ChatEntity();
			// Type 0 with a person gives a one-to-one chat entity; type 1 with a group gives a
			// group-chat entity that also carries the group's type; any other case is reported as
			// bad data and nothing opens.
			data.setConversationId(tmpChatSearch.getConversationId());

			// 个人
			if (tmpChatSearch.getType() == 0
					&& tmpChatSearch.getPersonInfo() != null) {
				PersonInfo tmpPerson = tmpChatSearch.getPersonInfo();
				data.setIconUrl(tmpPerson.getHeadIconUrl());
				data.setJid(tmpPerson.getJid());
				data.setName(tmpPerson.getName());
				data.setConversationType(Message.Type.chat.toString());
			} else if (tmpChatSearch.getType() == 1
					&& tmpChatSearch.getGroupInfo() != null) {
				GroupInfo tmpGroup = tmpChatSearch.getGroupInfo();
				data.setIconUrl(tmpGroup.getIconUrl());
				data.setJid(tmpGroup.getJid());
				data.setName(tmpGroup.getName());
				data.setConversationType(Message.Type.groupchat.toString());
				data.setGroupType(tmpGroup.getType());
			} else {
				mToast.showToast("数据异常!");
				return;
			}

			// Open chat screens are closed before the new one starts; ChatActivity then receives
			// the entity, the hit message and the mode value 6.
			MainApplication.finishChatActivities();
			mIntent.putExtra("type_chat", 6);
			mIntent.putExtra("chat_msg", tmpChat);
			mIntent.putExtra("chat_data", data);
			mIntent.setClass(mContext, ChatActivity.class);
			mContext.startActivity(mIntent);
			CommonUtils.getStatusBarHeight(mContext);
		} else {
			// A notice hit opens only when both the notice and its sender's PersonInfo are
			// present, and the entity is always built as a one-to-one chat.
			SearchNoticeBean tmpNotice = searchNoticeBeans.get(position);
			ReliableNotice tmpReliable = tmpNotice.getNotice();
			if (tmpReliable == null) {
				mToast.showToast("数据异常!");
				return;
			}
			Intent mIntent = new Intent();
			ChatEntity data = new ChatEntity();
			PersonInfo tmpPerson = tmpNotice.getPersonInfo();
			if (tmpPerson == null) {
				mToast.showToast("数据异常!");
				return;
			}

			data.setConversationId(tmpNotice.getConversationId());
			data.setIconUrl(tmpPerson.getHeadIconUrl());
			data.setJid(tmpPerson.getJid());
			data.setName(tmpPerson.getName());
			data.setConversationType(Message.Type.chat.toString());

			// Open notice screens are closed first, then ReliableNoticeActivity is started with
			// mode value 2, the entity and the notice.
			MainApplication.finishReliableNoticeActivities();
			mIntent.putExtra("type_notice", 2);
			mIntent.putExtra("chat_data", data);
			mIntent.putExtra("reliable_notice", tmpReliable);
			mIntent.setClass(mContext, ReliableNoticeActivity.class);
			mContext.startActivity(mIntent);
			CommonUtils.getStatusBarHeight(mContext);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press acts; auto-repeat events with a repeat count above zero are
		// ignored. False is returned for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (event.getRepeatCount() == 0) {
				HandleLeftNavBtn();
			}
		}
		return false;
	}

	/**
	 * Adds a person-name refresh after the base handling, the same step the cancel button runs
	 * after finish.
	 */
	@Override
	protected void HandleLeftNavBtn() {
		super.HandleLeftNavBtn();
		CommonUtils.refreshPersonNames(mContext);
	}
}
