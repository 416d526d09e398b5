/*
 * Compose screen for a notice. It restores a per-profile draft title and body from preferences and
 * lets the user pick individual recipients and departments, with head counts, through
 * SelectContactActivity. It sends the notice with ChatMsgUtil.sendReliableNotice. When opened with
 * a "groupjid" extra, it loads that group's members and records the group as one department entry.
 * Loader and send callbacks post message codes to mBaseHandler, which handleBaseMessage processes
 * to update the count label or finish. onDestroy saves the editor text back as the draft.
 */
package com.alverio.torvodex.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.protocol.imp.InteractService;
import com.alverio.torvodex.protocol.origin.imp.GeneralManager;
import com.alverio.torvodex.protocol.origin.imp.GroupChatsManager;
import com.alverio.torvodex.util.ChatMsgUtil;
import com.alverio.torvodex.util.PrefsUtil;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.ActivityHelper;
import com.umeng.analytics.MobclickAgent;
import com.torvodex.umtv.simplexmpp.db.account.GroupMember;
import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;
import com.torvodex.umtv.simplexmpp.db.account.ReliableNotice;
import com.torvodex.umtv.simplexmpp.db.impl.GroupMemberDaoImp;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;
import com.torvodex.umtv.simplexmpp.protocol.bean.SelectContactBean;
import com.torvodex.umtv.simplexmpp.protocol.bean.SelectDeptBean;
import com.torvodex.umtv.simplexmpp.protocol.conference.response.GroupMembReponse;
import com.torvodex.umtv.simplexmpp.protocol.msg.packet.DestUser;
import com.torvodex.umtv.simplexmpp.protocol.msg.packet.Notice;
import com.torvodex.umtv.simplexmpp.protocol.msg.packet.RelNoticeExtensionPacket;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jivesoftware.smack.packet.id.StanzaIdUtil;

/**
 * 创建通知页面
 */
public class CreateNoticeActivity extends BaseActivity implements View.OnClickListener {
	/** 群成员加载 */
	private static final int SHOW_GROUP_MEMBER_SUCESS = 2001;
	/** 通讯录部门加载 */
	private static final int SHOW_GROUP_ORGMEMBER_SUCESS = 2002;
	/**
	 * Request code for the contact picker; onActivityResult only handles results that come back
	 * under this code.
	 */
	private static final int CREATE_NOTICE = 1001;
	/** 发送通知成功 */
	private static final int SEND_SUCCESS = 2328;
	/** 发送通知失败 */
	private static final int SEND_FAIL = 2324;

	private GroupChatsManager groupChatsManager;
	private RelativeLayout rl_send_person;
	/**
	 * Recipient total computed in HandleRightNavBtn: selected individuals plus the summed
	 * department head counts.
	 */
	private int cout_person = 0;

	/** 创建的类型 */
	public static String CREATE_TYPE = "create_notice";
	/**
	 * orgId is set from the picker result; while blank, sending falls back to the current member's
	 * org id.
	 */
	private String groupJid = "", orgId = "";
	private EditText edit_input_title, edit_input_content;
	private TextView tv_human_numbers;
	/**
	 * Maps department id to its head count. Keys are passed as department targets when sending;
	 * values are summed for the label and the recipient check. Putting an existing key overwrites
	 * its count rather than adding a second entry.
	 */
	Map<String, Integer> departmentIds = new HashMap<String, Integer>();// 部门id集合
	private String str_notice_title, str_notice_content;
	private ReliableNotice reliableNotice;
	private DestUser destUser;
	private List<GroupMember> groupMembers = new ArrayList<GroupMember>();
	/** 加载好友的集合 */
	private List<PersonInfo> group_personInfos = new ArrayList<PersonInfo>();
	/** 所选择的成员 */
	private List<PersonInfo> personInfos = new ArrayList<PersonInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_notice);
		ActivityHelper.registerActivity(this);
		initBaseData();
		initBaseView();
		showLeftTxtBtn(R.drawable.bg_back_selector);
		titleText.setText(getString(R.string.create_notice_title));
		showRightNavaBtn(getString(R.string.send_notice));
		initIntent();
		initView();
		MainApplication.addActivity(this);
		// Draft keys append the current profile id, so each profile restores only its own draft;
		// the same keys and final argument are used when saving in onDestroy.
		str_notice_title = PrefsUtil.getPrefString(this, "str_notice_title" + MainApplication.currentOrgMember.getProfileId(), "star_prefsname");
		str_notice_content = PrefsUtil.getPrefString(this, "str_notice_content" + MainApplication.currentOrgMember.getProfileId(), "star_prefsname");
		edit_input_title.setText(str_notice_title);
		// Moves the cursor to the end of the restored text.
		edit_input_title.setSelection(str_notice_title.length());
		edit_input_content.setText(str_notice_content);
		edit_input_content.setSelection(str_notice_content.length());
	}

	private void initBaseData() {
		reliableNotice = new ReliableNotice();
		destUser = new DestUser();
	}

	/**
	 * Group members are loaded only when a non-blank "groupjid" extra is present; otherwise the
	 * screen starts with no preset recipients.
	 */
	public void initIntent() {
		groupJid = getIntent().getStringExtra("groupjid");
		if (!CommonUtils.isBlank(groupJid)) {
			loadGroupMembers(groupJid);
		}
		
	}

	private void initView() {
		rl_send_person = (RelativeLayout) findViewById(R.id.rl_send_person);
		rl_send_person.setOnClickListener(this);
		edit_input_title = (EditText) findViewById(R.id.edit_input_title);
		edit_input_content = (EditText) findViewById(R.id.edit_input_content);
		tv_human_numbers = (TextView) findViewById(R.id.tv_human_numbers);

	}

	@Override
	protected void handleBaseMessage(Message msg) {
		super.handleBaseMessage(msg);
		switch (msg.what) {
		case SHOW_GROUP_MEMBER_SUCESS:
			dismissProgressDialog();
			try {
				// Re-reads members from the local DAO; if it throws, groupMembers keeps its
				// earlier list and the count below uses that.
				groupMembers = GroupMemberDaoImp.getInstance(mContext).getGroupMembById(groupJid);
			} catch (UnloginException e) {
				e.printStackTrace();
			} catch (AccountException e) {
				e.printStackTrace();
			}
			initorgMembSumInfos();
			break;
		case SHOW_GROUP_ORGMEMBER_SUCESS:
			// 通讯录
			int sum = 0;
			// Sums department counts only, with individuals not included; for example {"a"=3,
			// "b"=5} shows "8人".
			Set<String> set = departmentIds.keySet();
			for (String key : set) {
				int val = departmentIds.get(key);
				sum += val;
			}
			tv_human_numbers.setText(sum + "人");
			break;

		/**
		 * 发送通知成功
		 */
		case SEND_SUCCESS:
			dismissProgressDialog();
			// msg.obj carries the callback's error string; this local shadows the field of the
			// same name.
			final String reliableNotice = (String) msg.obj;

			loadOkProgressDialog(getString(R.string.send_notice_ok));

			// After one second it closes earlier sent-notice screens and opens a fresh one.
			// Clearing both editors before finish() makes onDestroy save empty strings, so the
			// sent notice does not come back as a draft.
			mBaseHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					MainApplication.finishNoticeShowSendedActivities();
					Intent intent = new Intent();
					intent.setClass(mContext, NoticeShowSendedActivity.class);
					startActivity(intent);
					edit_input_content.setText("");
					edit_input_title.setText("");
					CreateNoticeActivity.this.finish();
					CommonUtils.overrideActivityUp(mContext);
				}
			}, 1000);
			break;
		/***
		 * 发送通知失败
		 */
		case SEND_FAIL:
			String error = (String) msg.obj;
			dismissProgressDialog();
			
			// Errors are matched by exact text: the two connection messages show the service-off
			// toast, and every other error shows the generic send-failure toast.
			if("can't connect server or packet is null".equals(error)){
				mToast.show(getString(R.string.login_wrong_serviceoff));
				
			}else if("Client is not, or no longer, connected.".equals(error)){
				
				mToast.show(getString(R.string.login_wrong_serviceoff));
				
			}else if("get response from server overtime ,after send packet".equals(error)){
				mToast.show(getString(R.string.send_notice_fail));
			}else{
				
				mToast.show(getString(R.string.send_notice_fail));
			}
		
			break;

		default:
			break;
		}
	}

	@Override
	protected void HandleLeftNavBtn() {
		super.HandleLeftNavBtn();
		dismissProgressDialog();
		CommonUtils.overrideActivityDown(mContext);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first down event is handled, so repeats from holding the key do not trigger the
		// back action again.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			HandleLeftNavBtn();
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		// The dialog is dismissed before teardown so it is not left attached to a finishing
		// activity.
		dismissProgressDialog();
		super.onDestroy();
		// 写入预先存储的数据。
		str_notice_title = String.valueOf(edit_input_title.getText());
		str_notice_content = String.valueOf(edit_input_content.getText());
		PrefsUtil.setPrefString(this, "str_notice_title" + MainApplication.currentOrgMember.getProfileId(), str_notice_title, "star_prefsname");
		PrefsUtil.setPrefString(this, "str_notice_content" + MainApplication.currentOrgMember.getProfileId(), str_notice_content, "star_prefsname");
		MainApplication.removeActivity(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_send_person:
			Intent intent = new Intent();
			intent.setClass(this, SelectContactActivity.class);
			// 得到选择选择的人
			List<SelectContactBean> selectContactBeans = new ArrayList<SelectContactBean>();
			for (PersonInfo p : personInfos) {
				SelectContactBean s = new SelectContactBean();
				s.setPersonInfo(p);
				s.setChecked(true);
				selectContactBeans.add(s);
			}
			intent.putExtra("selectContactBeans", (Serializable) selectContactBeans);
			// 已群，组织机构群
			intent.putExtra("create_type", CREATE_TYPE);
			// 部门id
			if (departmentIds != null) {
				List<SelectDeptBean> selectDeptBeans = new ArrayList<SelectDeptBean>();
				Set<String> set = departmentIds.keySet();
				for (String key : set) {
					int val = departmentIds.get(key);
					SelectDeptBean s = new SelectDeptBean();
					s.setDeptId(key);
					s.setPeoples(val);
					// Every department bean gets the literal org id "250", independent of the
					// orgId field.
					s.setOrgId("250");
					selectDeptBeans.add(s);
				}

				intent.putExtra("departmentIds", (Serializable) selectDeptBeans);
			}
			startActivityForResult(intent, CREATE_NOTICE);
			CommonUtils.overrideActivityUp(mContext);
			break;

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is processed; a cancelled picker leaves the previous selection untouched.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case CREATE_NOTICE:
				Bundle bundle = data.getBundleExtra("bundle");
				// 1.先都清空
				if (personInfos != null) {
					personInfos.clear();
				}
				if (departmentIds != null) {
					departmentIds.clear();
				}
				// 从联系人获取来的
				int groupSum = 0;
				// Example: departments with 3 and 5 people plus 2 contacts give groupSum 8 and a
				// label of "10人".
				List<SelectDeptBean> selectDeptBeans = (ArrayList<SelectDeptBean>) bundle.getSerializable("departmentIds");
				if (selectDeptBeans != null && selectDeptBeans.size() > 0) {
					for (SelectDeptBean s : selectDeptBeans) {
						departmentIds.put(s.getDeptId(), s.getPeoples());
						groupSum += s.getPeoples();
					}
				}
				List<SelectContactBean> selectContactBeans = (List<SelectContactBean>) bundle.get("selectContactBeans");
				if (selectContactBeans != null && selectContactBeans.size() > 0) {
					for (SelectContactBean s : selectContactBeans) {
						personInfos.add(s.getPersonInfo());
					}
				}
				tv_human_numbers.setText(personInfos.size() + groupSum + "人");
				orgId = bundle.getString("orgId");
				break;
			}
		}
	}

	/**
	 * 发送 相应点击事件
	 */
	@Override
	public void HandleRightNavBtn() {
		// 获得要发送的人数
		cout_person = personInfos.size();
		// Recomputes the total from current state on each press, so stale cout_person values are
		// never used.
		int sumgroup = 0;
		for (Integer i : departmentIds.values()) {
			sumgroup += i;
		}
		cout_person = cout_person + sumgroup;
		str_notice_title = String.valueOf(edit_input_title.getText());
		str_notice_content = String.valueOf(edit_input_content.getText());

		// Checks run in a fixed order: title, content, recipients, then screenFlag. The first
		// failure shows its toast and returns before anything is built or sent.
		if ("".equals(str_notice_title)) {
			mToast.show(getString(R.string.input_titile_notice));
			return;
		}
		if ("".equals(str_notice_content)) {
			mToast.show(getString(R.string.input_content_notice));
			return;
		}
		if (cout_person <= 0) {
			mToast.show(getString(R.string.choice_person));
			return;
		}
		if (MainApplication.screenFlag == 0) {
			mToast.show(getString(R.string.no_net_notice_false));
			return;
		}

		reliableNotice.setContent(str_notice_content);
		reliableNotice.setSubject(str_notice_title);
		// reliableNotice is created once in initBaseData, so each send overwrites the fields of
		// the same object.
		reliableNotice.setSrcType(1);
		reliableNotice.setFromUser(GeneralManager.getUserJid() + "/android");
		// A blank orgId, meaning the picker returned none or was never used, falls back to the
		// logged-in member's org.
		if (CommonUtils.isBlank(orgId)) {
			reliableNotice.setOrgid(String.valueOf(MainApplication.currentOrgMember.getOrgId()));
		} else {
			reliableNotice.setOrgid(String.valueOf(orgId));
		}
		// A fresh stanza id is generated on every send, so repeated sends do not reuse a packet
		// id.
		reliableNotice.setPacketId(StanzaIdUtil.newStanzaId());
		reliableNotice.setToUser(GeneralManager.getServiceNoticeCenter());
		// The conversation id joins the sender jid, the notice-center service and the org id with
		// "/".
		reliableNotice.setConversationId(GeneralManager.getUserJid() + "/" + GeneralManager.getServiceNoticeCenter() + "/"
				+ reliableNotice.getOrgid());
		reliableNotice.setDate(new Date());// 存入数据库的本地接收时间
		// Only individually picked profiles go into destUser; department recipients are passed
		// separately as departmentIds keys.
		List<String> userIds = new ArrayList<String>();
		for (int k = 0; k < personInfos.size(); k++) {
			userIds.add("" + String.valueOf(personInfos.get(k).getProfileId()));
		}
		destUser.setUserIds(userIds);

		// This dialog is dismissed by the SEND_SUCCESS or SEND_FAIL handling.
		loadProgressDialog();
		ChatMsgUtil.sendReliableNotice(mContext, reliableNotice, destUser, departmentIds.keySet(), new ChatMsgUtil.SendRelNoticeListener() {
			private static final long serialVersionUID = 1L;

			@Override
			public void onSendRelNoticeResult(boolean flag, org.jivesoftware.smack.packet.Message packet, String error) {
				android.os.Message msg = new android.os.Message();
				Map<String, String> map = new HashMap<String, String>();
				// The reply is classified by the "relnotice" extension in namespace
				// "relnotice.star".
				RelNoticeExtensionPacket relNoticeExtPacket = (RelNoticeExtensionPacket) packet.getExtension("relnotice",
						"relnotice.star");
				// There are three outcomes. A "result" type counts as success; a "notice" type
				// posts nothing, so the dialog stays up; anything else, including a missing
				// extension or flag false, counts as failure. Both the success and failure
				// branches log the same analytics event with a status value.
				if (flag && relNoticeExtPacket != null && Notice.NoticeType.result.toString().equals(relNoticeExtPacket.getNoticeType().toString())) {
					map.put("status", "成功");
					MobclickAgent.onEvent(mContext, "NotificationCreateSend", map);
					msg.what = SEND_SUCCESS;
					msg.obj = error;
					mBaseHandler.sendMessage(msg);
				} else if (flag && relNoticeExtPacket != null && Notice.NoticeType.notice.toString().equals(relNoticeExtPacket.getNoticeType().toString())) {
					// 发送服务器收到的消息 当不在线的时候。
				} else {
					map.put("status", "失败");
					MobclickAgent.onEvent(mContext, "NotificationCreateSend", map);
					msg.what = SEND_FAIL;
					msg.obj = error;
					mBaseHandler.sendMessage(msg);
				}
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Page timing for analytics is paired with onPageStart in onResume under the same page
		// name.
		MobclickAgent.onPageEnd("CreateNoticeActivity");
		MobclickAgent.onPause(mContext);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("CreateNoticeActivity");
		MobclickAgent.onResume(mContext);
	}

	/**
	 * 加载群成员
	 * @param groupjid
	 */
	private void loadGroupMembers(String groupjid) {
		// 先更新群成员数据
		try {
			// Cached members are read first so the count can show before the server replies.
			groupMembers = GroupMemberDaoImp.getInstance(mContext).getGroupMembById(groupjid);
		} catch (UnloginException e1) {
			e1.printStackTrace();
		} catch (AccountException e1) {
			e1.printStackTrace();
		}
		if (groupMembers != null) {
			// Posting here and again in the server callback can run the handler twice;
			// initorgMembSumInfos reuses the same key, so the count is overwritten, not doubled.
			mBaseHandler.sendEmptyMessage(SHOW_GROUP_MEMBER_SUCESS);
		}
		// The loading dialog is dismissed when the handler processes SHOW_GROUP_MEMBER_SUCESS.
		loadProgressDialog(getString(R.string.xlistview_header_hint_loading), true);
		groupChatsManager = GroupChatsManager.getInstance(GeneralManager.getInstance().getConnection(), CreateNoticeActivity.this,
				GeneralManager.getUserJid());
		GroupChatsManager.getGroupMembers(GeneralManager.getInstance().getConnection(), groupjid, CreateNoticeActivity.this, false,
				new InteractService.OnInteractListener() {
					@Override
					public void onResult(boolean iq, final Object object) {
						GroupMembReponse groupMembReponse = (GroupMembReponse) object;
						// The handler re-reads members from the DAO instead of using the response
						// object cast above.
						mBaseHandler.sendEmptyMessage(SHOW_GROUP_MEMBER_SUCESS);
					}
				});
	}

	/**
	 * 初始化通讯录成员
	 */
	private void initorgMembSumInfos() {
		// The department id is the jid text from index 2 up to two characters before "@"; for
		// example "ab12345cd@x" gives "12345". This requires "@" to sit at index 4 or later.
		String dept_tokenid = groupJid.substring(2, groupJid.indexOf("@") - 2);
		departmentIds.put(dept_tokenid, groupMembers.size());
		// The map is always non-null and has just received an entry here, so this message is
		// always posted.
		if (departmentIds != null && departmentIds.size() > 0) {
			mBaseHandler.sendEmptyMessage(SHOW_GROUP_ORGMEMBER_SUCESS);
		}
	}

}
