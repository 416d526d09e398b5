/*
 * Shows a group or discussion group named by the "roomJid" extra and lets the current user join
 * it. initView picks the labels from the jid. loadData fetches the group config and posts
 * REFRESH_DATA, so handleBaseMessage fills in the avatar and name. The join button calls
 * addMember, which checks the locally stored groups first and stops with a toast if the jid is
 * already there; otherwise GroupChatsManager adds the current person, and the activity closes
 * after the reply, whatever it is. groupChatsManager is assigned in loadData and used by the join
 * click, so loadData has to run during initView.
 */
package com.alverio.torvodex.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.protocol.imp.InteractService;
import com.alverio.torvodex.protocol.origin.imp.GeneralManager;
import com.alverio.torvodex.protocol.origin.imp.GroupChatsManager;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.ActivityHelper;
import com.alverio.torvodex.util.ToastUtil;
import com.torvodex.umtv.simplexmpp.db.account.GroupInfo;
import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;
import com.torvodex.umtv.simplexmpp.db.impl.GroupInfoDaoImp;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;
import com.torvodex.umtv.simplexmpp.protocol.conference.GroupConfigEntity;

import java.util.ArrayList;
import java.util.List;

/**  
 * @Description ：加入普通群或讨论组界面
 *
 */

public class JoinDiscussionActivity extends BaseActivity{
	private Button my_add_discuss;

	private TextView my_dis_name;
	private ImageView my_dis_head_icon;

	private static int QR_HEIGHT = 720;
	private static int QR_WIDTH = 720;
	
	private GroupInfo groupInfo;
	private String qrCode;//二维码字符串
	private String roomJid;
	private GroupConfigEntity groupConfigEntity;
	private ImageLoader imageLoader;

	private GroupChatsManager groupChatsManager;
	private static final int REFRESH_DATA = 1000;
	private String groupNum;//邀请码
	private TextView tv_add_sure;
	private String name;
	private String head;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_join_discussion);
		MainApplication.addActivity(this);
		imageLoader = ImageLoader.getInstance();
		initView();
	}
	
	/**
	 * @Title ：initView
	 * @Description ：初始化视图
	 * 
	 * @return void
	 */
	private void initView() {
		initBaseView();
		showLeftTxtBtn(R.drawable.bg_back_selector);
		Intent intent = getIntent();
		roomJid = intent.getStringExtra("roomJid");

		tv_add_sure = (TextView)findViewById(R.id.tv_add_sure);
		my_add_discuss = (Button) findViewById(R.id.my_add_discuss);
		// A jid beginning with "98" is treated as a group; any other jid, including a null or
		// empty one, is treated as a discussion group. The same prefix test later picks the toasts
		// and the avatar options.
		if (TextUtils.isEmpty(roomJid) || !roomJid.startsWith("98")) {
			// 普通讨论组
			titleText.setText(getString(R.string.discussion_group_qrcode));
			my_add_discuss.setText("加入该讨论组");
			tv_add_sure.setText("确认加入该讨论组");
		} else {
			titleText.setText("加入该群");
			my_add_discuss.setText("加入该群");
			tv_add_sure.setText("确认加入该群");
		}
		loadData(roomJid);
		my_dis_head_icon = (ImageView) findViewById(R.id.my_dis_head_icon);
		my_dis_name = (TextView) findViewById(R.id.my_dis_name);

		my_add_discuss.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The list holds only the current person, so the invite is the user adding
				// themself to the room.
				List<PersonInfo> list = new ArrayList<PersonInfo>();
				list.add(MainApplication.currentPerson);
				addMember(groupChatsManager, list);
			}
		});
	}

	private void loadData(String jid) {
		loadProgressDialog();
		groupChatsManager = GroupChatsManager.getInstance(GeneralManager.getInstance()
				.getConnection(), this, GeneralManager.getUserJid());

		InteractService.getGroupConfig(jid, new InteractService.OnInteractListener() {
			
			@Override
			public void onResult(boolean isSuccess, Object data) {
				dismissProgressDialog();
				// On failure or null data only the dialog closes; no message is posted, so the
				// name and avatar stay as laid out.
				if (isSuccess && data != null) {
					groupConfigEntity = (GroupConfigEntity) data;
					mBaseHandler.sendEmptyMessage(REFRESH_DATA);
				}
			}
		});
	}

	/**
	 * 通过二维码加入群或讨论组。
	 * @param groupChatsManager
	 * @param list
	 */
	private void addMember(final GroupChatsManager groupChatsManager, List<PersonInfo> list){
		//判断加入的群是否是已存在群
		try{
			// If the local lookup throws, the exception is only printed and the join goes ahead
			// without the duplicate check.
			List<GroupInfo> groupInfos = GroupInfoDaoImp.getInstance(mContext).getAllGroupInfos();
			for(GroupInfo groupInfo: groupInfos){
				if(groupInfo.getJid().equals(roomJid)){
					if(roomJid.startsWith("98")){
						ToastUtil.getInstance(mContext).showToast("已加入该群，无需重复加入");
					}else{
						ToastUtil.getInstance(mContext).showToast("已加入该讨论组，无需重复加入");
					}
					return;
				}
			}
		}catch(UnloginException e){
			e.printStackTrace();
		}catch(AccountException e){
			e.printStackTrace();
		}
		
		loadProgressDialog("正在加入！");
		groupChatsManager.inviteMembersByQRcode(GeneralManager.getInstance().getConnection(),
				list, roomJid, new GroupChatsManager.GroupOperateListener() {
					
					@Override
					public void onGroupOperateResult(boolean isSuccess, String message) {
						dismissProgressDialog();

						String failedMessage;
						// Maps the reply code to a toast text. For example, "0020512" for a jid
						// starting with "98" gives the group-full text, and an unknown code gives
						// the generic failure text. The text is shown only when isSuccess is
						// false.
						if (TextUtils.equals("0020512", message)) {	//0020512：讨论组已经满了
							failedMessage = roomJid.startsWith("98") ? "该群人数已满，无法加入" : mContext
									.getString(R.string.discussion_group_full);
						} else if (TextUtils.equals("0020513", message)) {
                            failedMessage = mContext.getString(R.string.discussion_group_admin);
						} else if(TextUtils.equals("0020815", message)){
							failedMessage = "申请处理完成";
						} else {
							failedMessage = "操作失败";
						}
						if(isSuccess){
							ToastUtil.getInstance(JoinDiscussionActivity.this).showToast("加入成功");
						}else{
							ToastUtil.getInstance(JoinDiscussionActivity.this).showToast(failedMessage);
						}
						// The activity closes after every reply, success or failure, so a retry
						// means opening this page again.
						finish();
						CommonUtils.overrideSlideLeft(JoinDiscussionActivity.this);
					}
				});
		
	}
	
	/**
	 * 更新头像和名称
	 */
	@Override
	protected void handleBaseMessage(Message msg) {
		super.handleBaseMessage(msg);
		if (msg.what == REFRESH_DATA && groupConfigEntity != null) {
			String icon = groupConfigEntity.getAvatar();
			//更新头像并先用默认头像来填充。
			imageLoader.displayImage(CommonUtils.isBlank(icon) ? "" : icon, my_dis_head_icon,
					roomJid.startsWith("98") ? MainApplication.groupIconRoundOptions : MainApplication.discussionGroupOptions);
			//更新群名称
			String subject = groupConfigEntity.getSubject();
			my_dis_name.setText(subject);
		}
	}

	@Override
	protected void HandleLeftNavBtn() {
		super.HandleLeftNavBtn();
		CommonUtils.overrideSlideLeft(mContext);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press is routed to the left nav handler, and false is returned
		// whether or not it was.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			HandleLeftNavBtn();
		}
		return false;
	}
}
