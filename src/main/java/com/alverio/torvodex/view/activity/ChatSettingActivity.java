/*
 * Shows the settings screen for one chat. It builds a display profile from the "selectContactBean"
 * extra or, failing that, from the "chatEntity" extra, which is refined later by a remote profile
 * fetch. It offers a details screen, adding contacts, and SMS, file and history search. The pin
 * toggle flips weight between 0 and 1 and rewrites the pinned-conversation list in preferences.
 * Avatar and name are drawn only in handleBaseMessage, reached by posting SHOW_CHAT_PERSON_INFO at
 * startup and again when the fetch returns.
 */
package com.alverio.torvodex.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.protocol.imp.InteractService;
import com.alverio.torvodex.protocol.origin.imp.GeneralManager;
import com.alverio.torvodex.util.PrefsUtil;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.ActivityHelper;
import com.umeng.analytics.MobclickAgent;
import com.torvodex.umtv.simplexmpp.db.account.ChatMsg;
import com.torvodex.umtv.simplexmpp.db.account.OrgMembDept;
import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;
import com.torvodex.umtv.simplexmpp.db.impl.OrgMembDeptDaoImp;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;
import com.torvodex.umtv.simplexmpp.protocol.bean.SelectContactBean;
import com.torvodex.umtv.simplexmpp.protocol.entity.ChatEntity;
import com.torvodex.umtv.simplexmpp.protocol.profile.response.PersonInfoResponse;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**************************************************************************
 * [Description]
 * 
 * 对话详情界面
 * 
 ***************************************************************************
 */
public class ChatSettingActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Message code handled in handleBaseMessage to draw the avatar and name from mPersonInfo.
	 */
	private static final int SHOW_CHAT_PERSON_INFO = 1;

	private ImageView chatPersonHeader;
	private ImageView chatPersonAdd;

	private TextView chatPersonName;
	private TextView searchSMS,searchFile;
	private TextView searchHistory;
	private ImageButton chatSettingTop;

	private SelectContactBean selectContactBean = null;

	private PersonInfo mPersonInfo = null;
	private ImageLoader imageLoader;
	private Handler mHandler;
	private ChatEntity chatEntity = null;
	/**
	 * Stays "" when no chatEntity extra is given, and the pin list is then keyed by the empty
	 * string.
	 */
	private String conversationId = "";
	/**
	 * Pin state from chatEntity.getTop(): initView shows the open icon only for 1, and
	 * setChatSettingConfig treats 0 as unpinned and anything else as pinned.
	 */
	private int weight = 0;
	/** 置顶 */
	List<Map<String, Long>> topChatIDList; // 对话框置顶设置

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_setting);
		ActivityHelper.initActivity(this);
		Intent intent = getIntent();
		if (intent != null) {
			selectContactBean = (SelectContactBean) intent.getSerializableExtra("selectContactBean");
			if (selectContactBean != null) {
				selectContactBean.setChecked(true);
				mPersonInfo = selectContactBean.getPersonInfo();
				if (mPersonInfo != null) {
					List<OrgMembDept> list;
					try {
						list = OrgMembDeptDaoImp.getInstance(MainApplication.getAppContext()).getOrgMembDeptId(
								mPersonInfo.getProfileId() + "");
						if (list != null && list.size() > 0) {
							// The first department found is used, negated and joined to the
							// profile id, so department 12 and profile 345 give "-12@/345". If the
							// lookup throws or returns nothing, curId is left as it was.
							selectContactBean.setCurId(-list.get(0).getDepartmentId() + "@/" + mPersonInfo.getProfileId());
						}
					} catch (UnloginException e) {
						e.printStackTrace();
					} catch (AccountException e) {
						e.printStackTrace();
					}
				}
			}
			// Read whether or not selectContactBean was present, so both sources can be set at
			// once.
			chatEntity = (ChatEntity) intent.getSerializableExtra("chatEntity");
			if (chatEntity != null) {
				conversationId = chatEntity.getConversationId();
				weight = chatEntity.getTop();
			}
		}

		// Only when no contact profile came in: a placeholder built from the chat's jid, name and
		// sex is shown at once, and loadPersonInfo may replace it later.
		if (mPersonInfo == null && chatEntity != null) {
			mPersonInfo = new PersonInfo();
			mPersonInfo.setJid(chatEntity.getJid());
			mPersonInfo.setName(chatEntity.getName());
			mPersonInfo.setSex(chatEntity.getSex());
			loadPersonInfo();
		}
		imageLoader = ImageLoader.getInstance();
		initView();
		// Sent after initView, so the header and name views are found before the handler draws
		// into them.
		mBaseHandler.sendEmptyMessage(SHOW_CHAT_PERSON_INFO);

		mHandler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {

				return false;
			}
		});

		MainApplication.addActivity(this);

	}

	/*
	 * 记录置顶的对话
	 */
	private void setChatSettingConfig() {

		// Reloaded from preferences on every toggle and written back whole at the end, so the
		// field only holds the list while this runs.
		topChatIDList = PrefsUtil.getListMapData(mContext, "chat_msg_top", "str_list_map_data");

		/** 把置顶的对话放到最前面 */
		if (weight == 0) { // 取消置顶
			// Unpinning removes only the first map that contains conversationId, then re-sorts and
			// renumbers the rest. If none matches, the list is saved unchanged.
			for (int i = 0; i < topChatIDList.size(); i++) {
				if (topChatIDList.get(i).containsKey(conversationId)) {
					topChatIDList.remove(i);
					orderChatTopIDList(topChatIDList);
					break;
				}
			}
		} else { // 置顶
			// Pinning inserts a new one-entry map at the front with the current time as its value.
			// It does not check for an existing entry, so pinning a conversation already in the
			// list adds a second entry.
			Map<String, Long> topChatIDMap = new HashMap<String, Long>();
			topChatIDMap.put(conversationId, System.currentTimeMillis());
			topChatIDList.add(0, topChatIDMap);
		}
		PrefsUtil.saveListMapData(mContext, "chat_msg_top", topChatIDList, "str_list_map_data");
	}

	/***
	 * 置顶对话
	 * **/
	private void orderChatTopIDList(List<Map<String, Long>> chatTopIDList) {
		if (chatTopIDList == null || chatTopIDList.size() == 0) {
			return;
		}
		// Sorts ascending by each map's value: the loops keep the last value seen, and maps added
		// here hold one. The comparator never returns 0, so equal values order as -1. For example,
		// values 5 and 3 give 1, so 3 comes first.
		Collections.sort(chatTopIDList, new Comparator<Map<String, Long>>() {

			@Override
			public int compare(Map<String, Long> o1, Map<String, Long> o2) {

				// 比较map中的 value
				long weight_01 = 0;
				long weight_02 = 0;
				Collection<Long> collection = o1.values();
				Iterator<Long> it = new ArrayList<Long>(collection).iterator();
				while (it.hasNext()) {
					weight_01 = it.next();
				}

				Collection<Long> collection2 = o2.values();
				Iterator<Long> it2 = new ArrayList<Long>(collection2).iterator();
				while (it2.hasNext()) {
					weight_02 = it2.next();
				}

				if (weight_01 > weight_02) {
					return 1;
				} else {
					return -1;
				}
			}
		});
		// The caller passes topChatIDList itself, so this keeps resetTopOrder working on the
		// sorted list.
		topChatIDList = chatTopIDList;
		resetTopOrder();
	}

	/**
	 * Renumbers the stored values to list positions 0, 1, 2 and so on, so the sort order survives
	 * the next load. Sorted values {0, 2, 1700000} become {0, 1, 2}.
	 */
	private void resetTopOrder() {
		long topOrder = 0;
		for (Map<String, Long> map : topChatIDList) {
			for (Map.Entry<String, Long> entry : map.entrySet()) {
				entry.setValue(topOrder);
			}
			topOrder++;
		}
	}

	private void initView() {
		initBaseView();
		showLeftTxtBtn(R.drawable.bg_back_selector);
		titleText.setText(getString(R.string.chat_setting));
		chatPersonHeader = (ImageView) findViewById(R.id.chat_person_header);
		chatPersonName = (TextView) findViewById(R.id.chat_person_name);
		searchSMS = (TextView) findViewById(R.id.tv_search_sms);
		searchFile = (TextView) findViewById(R.id.tv_search_file);
		chatPersonAdd = (ImageView) findViewById(R.id.chat_person_add);
		searchHistory = (TextView) findViewById(R.id.tv_search_history);
		chatSettingTop = (ImageButton) findViewById(R.id.chat_setting_top);
		chatPersonHeader.setOnClickListener(this);
		chatPersonAdd.setOnClickListener(this);
		searchSMS.setOnClickListener(this);
		searchHistory.setOnClickListener(this);
		chatSettingTop.setOnClickListener(this);
		searchFile.setOnClickListener(this);
		if(weight == 1){
			chatSettingTop.setBackgroundResource(R.drawable.mine_open);
		}else{
			chatSettingTop.setBackgroundResource(R.drawable.mine_close);
		}
	}

	@Override
	public void onClick(View v) {

		int id = v.getId();
		// A new Intent per click; each case sets its own target and extras.
		Intent intent = new Intent();
		switch (id) {
		case R.id.chat_person_header:
			intent.setClass(mContext, DetailsActivity.class);
			intent.putExtra("orgMembSumInfo", mPersonInfo);
			mContext.startActivity(intent);
			CommonUtils.getStatusBarHeight(mContext);
			break;
		case R.id.chat_person_add:
			MobclickAgent.onEvent(mContext, "ChatSettingAdd");
			intent.setClass(mContext, SelectContactActivity.class);
			intent.putExtra("selectContactBean", selectContactBean);
			intent.putExtra("create_type", SelectContactActivity.CREATE_DIS);
			// Request code 0. onActivityResult closes this screen when the contact picker returns
			// RESULT_OK.
			startActivityForResult(intent,0);
			CommonUtils.getStatusBarHeight(mContext);
			break;
		case R.id.tv_search_sms:
			MobclickAgent.onEvent(mContext, "ChatSettingHistorySms");
			intent.setClass(mContext, ChatSearchActivity.class);
			intent.putExtra("title", getString(R.string.history_sms));
			intent.putExtra("msgType", ChatMsg.ChatMsgType.SMS.getType());
			intent.putExtra("chatEntity", chatEntity);
			startActivity(intent);
			CommonUtils.getStatusBarHeight(mContext);
			break;
		case R.id.tv_search_history:
			MobclickAgent.onEvent(mContext, "ChatSettingHistoryChat");
			intent.setClass(mContext, ChatHistoryActivity.class);
			intent.putExtra("type", 0);
			intent.putExtra("chatEntity", chatEntity);
			startActivity(intent);
			CommonUtils.getStatusBarHeight(mContext);
			break;
		case R.id.chat_setting_top:
			Map<String,String> persistentParams = new HashMap<String,String>();
			// Math.abs(weight-1) maps 0 to 1 and 1 to 0. The icon and the analytics label follow
			// the new value.
			weight = Math.abs(weight-1);
			if(weight == 0){
				persistentParams.put("oper", "关闭置顶");
				chatSettingTop.setBackgroundResource(R.drawable.mine_close);
			}else{
				persistentParams.put("oper", "置顶");
				chatSettingTop.setBackgroundResource(R.drawable.mine_open);
			}
			MobclickAgent.onEvent(mContext, "ChatSettingTop",persistentParams);
			// Runs after weight is updated, because setChatSettingConfig decides between pin and
			// unpin from it.
			setChatSettingConfig();
			break;
		case R.id.tv_search_file:
			MobclickAgent.onEvent(mContext, "ChatSettingHistoryFile");
			intent.setClass(mContext, ChatSearchActivity.class);
			intent.putExtra("title", getString(R.string.history_file));
			intent.putExtra("msgType", ChatMsg.ChatMsgType.FILE.getType());
			intent.putExtra("chatEntity", chatEntity);
			startActivity(intent);
			CommonUtils.getStatusBarHeight(mContext);
		default:
			break;
		}

	}

	@Override
	protected void handleBaseMessage(Message msg) {
		super.handleBaseMessage(msg);
		switch (msg.what) {
		case SHOW_CHAT_PERSON_INFO:
			if (mPersonInfo != null) {
				// A null head URL is passed as "". Type 1 profiles get gender avatar options and
				// all other types get group icon options, both chosen by sex.
				imageLoader.displayImage(mPersonInfo.getHeadIconUrl()==null?"":mPersonInfo.getHeadIconUrl(),
						chatPersonHeader,
						mPersonInfo.getType() == 1 ? CommonUtils.getGenderAvatarOptions(mPersonInfo
								.getSex()) : CommonUtils.getGroupIconOptions(mPersonInfo.getSex()));
				chatPersonName.setText(mPersonInfo.getName());
			}
			break;
		default:
			break;
		}

	}

	/**
	 * 拉取人员信息
	 */
	private void loadPersonInfo() {
		// Keeps the part of the jid before "@", so "u100@host" gives "u100". A jid without "@"
		// makes indexOf return -1, and substring then throws.
		String jid = chatEntity.getJid().substring(0, chatEntity.getJid().indexOf("@"));
		InteractService.getPersonInfo(GeneralManager.getUserJid(), jid, GeneralManager.getServiceGroup(),
				new InteractService.OnInteractListener() {

					/**
					 * 拉取人员信息回调
					 * 
					 * @param success
					 *            操作结果表示
					 * @param personInfoResponse
					 *            PersonInfoResponse bean
					 */
					@Override
					public void onResult(boolean success, Object personInfoResponse) {
						// A first new-org profile wins over a first modified profile. If both
						// lists are empty or the call fails, the placeholder from onCreate stays
						// on screen.
						if (success && personInfoResponse != null) {
							PersonInfoResponse _personInfoResponse = (PersonInfoResponse) personInfoResponse;

							List<PersonInfo> modifyPersonInfos = _personInfoResponse.getModifyPersonInfos();
							List<PersonInfo> newOrgPersonInfos = _personInfoResponse.getNewOrgPersonInfos();
							if (newOrgPersonInfos != null && newOrgPersonInfos.size() > 0) {
								mPersonInfo = newOrgPersonInfos.get(0);
							} else if (modifyPersonInfos != null && modifyPersonInfos.size() > 0) {
								mPersonInfo = modifyPersonInfos.get(0);
							}

							if (mPersonInfo != null) {
								// The redraw goes through the same handler message as the startup
								// draw.
								mBaseHandler.sendEmptyMessage(SHOW_CHAT_PERSON_INFO);
							}
						}
					}
				}, mContext);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// Any RESULT_OK closes this screen. The only request started here is the add-contact
			// picker.
			this.finish();
		}
	}

	@Override
	protected void HandleLeftNavBtn() {
		super.HandleLeftNavBtn();
		// Adds the slide-left transition after the base class handles the back navigation.
		CommonUtils.overrideSlideLeft(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event runs the back navigation. Auto-repeats and all other keys
		// do nothing here, and false is returned for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			HandleLeftNavBtn();
		}
		return false;
	}
}
