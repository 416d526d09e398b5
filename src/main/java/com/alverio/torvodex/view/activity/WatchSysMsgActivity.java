package com.alverio.torvodex.view.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.dao.imp.MultiDaoImp;
import com.alverio.torvodex.entity.SystemMsgEntity;
import com.alverio.torvodex.protocol.origin.imp.GeneralManager;
import com.alverio.torvodex.receiver.SystemMsgReceiver;
import com.alverio.torvodex.service.ChatNotificationManager;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.BackgroundTask;
import com.alverio.torvodex.util.ThreadPools;
import com.alverio.torvodex.util.LogUtil;
import com.alverio.torvodex.view.adapter.WatchNoticeListAdapter;
import com.alverio.torvodex.view.fragment.MsgFragment;
import com.alverio.torvodex.view.view.ChatListView;
import com.torvodex.umtv.simplexmpp.db.Pager;
import com.torvodex.umtv.simplexmpp.db.account.ChatInfo;
import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;
import com.torvodex.umtv.simplexmpp.db.account.SystemMsg;
import com.torvodex.umtv.simplexmpp.db.impl.ChatInfoDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.ChatMsgDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.SystemMsgDaoImp;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;
import com.torvodex.umtv.simplexmpp.protocol.chat.packet.RegisterChatPacket;
import com.torvodex.umtv.simplexmpp.protocol.entity.ChatEntity;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("ucd")
public class WatchSysMsgActivity extends BaseActivity implements
		View.OnClickListener, View.OnKeyListener,
		View.OnLongClickListener, AdapterView.OnItemClickListener {
	protected static final String TAG = "ReliableNoticeActivity";
	public static final String RELIABLE_NOTICE = "watch_notice";

	/** 是否有新消息 */
	private TextView unLookView;

	private ChatListView listView;
	private WatchNoticeListAdapter watchnoticeListAdapter;
	public static ChatEntity chatEntity;
	private SystemMsgEntity systemMsgEntity;
	public static Handler handler;
	private long currentPage = 0;
	private Intent intent;
	private int viewType = 0;
	public static final String TYPE_NOTICE = "type_watchnotice";
	public static final String CHAT_DATA = "chat_data";
	private SystemMsg displaySystemMsg;

	/** 重新加载数据 */
	public static final String REFRESH_DATA = "refresh_data";
	/** 一般的消息界面跳入的 */
	public static final int NORMAL_CHAT = 0;
	/** 点击通知之后跳进来的 */
	public static final int NOTIFICATION_CHAT = 1;
	/** 点击搜索到的数据跳进来的 */
	public static final int SEARCH_SPECIAL_CHAT = 2;
	/** 处理初始化数据完成 */
	private static final int HANDLER_INIT_DATA_FINISH = 0;
	/** 处理数据改变完成 */
	private static final int HANDLER_DATA_CHANGE_FINISH = 1;
	/** 提示有新消息的 */
	public static final int HANDLER_NEW_UNLOOK = 2;
	/** 处理通知数据 */
	public static final int HANDLER_GET_NEW_MSG = 3;

	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
			(int) (73.33 * MainApplication.scaleFactor),
			(int) (26.67 * MainApplication.scaleFactor));
	private SystemMsgDaoImp systemMsgDaoImp;
	private BroadcastReceiver systemMsgReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_watch_notice);

		initView();
		
		intent = getIntent();
		if (intent == null) {
			mToast.show("数据错误！");
			finish();
			CommonUtils.overrideSlideLeft(mContext);
			return;
		} else {
			chatEntity = (ChatEntity) intent.getSerializableExtra(CHAT_DATA);
			if (chatEntity != null) {
				if (chatEntity.getName() != null) {
					titleText.setText(chatEntity.getName());
				}
			}
			initData();
		}
		MainApplication.addActivity(this);
		//设置当前的群的状态
		setSessionStatus(true);
	}

	private void initView() {
		initBaseView();
		showLeftTxtBtn(R.drawable.bg_back_selector);
		titleText.setText(getString(R.string.notice_center));
		if (systemMsgEntity == null)
			systemMsgEntity = new SystemMsgEntity();

		unLookView = (TextView) findViewById(R.id.activity_notice_unlook);
		unLookView.setVisibility(View.GONE);
		unLookView.setText("");
		unLookView.setOnClickListener(this);
		
		watchnoticeListAdapter = new WatchNoticeListAdapter(this,
				systemMsgEntity, this, this);
		listView = (ChatListView) findViewById(R.id.activity_notice_list);
		listView.setAdapter(watchnoticeListAdapter);
		// --下拉刷新-上拉加载更多事件回调
		listView.setPullLoadMoreEnable(true);
		listView.setChatListViewListener(new ChatListView.ChatListViewListener() {
			@Override
			public void onLoadMore() {
				if (currentPage > 1) {
					currentPage--;
					ThreadPools.executor.execute(baseRunable);
				} else {
					listView.stopRefresh();
				}
			}

			@Override
			public void onClickListView() {

			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				String unlookNum = unLookView.getText().toString();
				if (!TextUtils.isEmpty(unlookNum)) {
					try {
						int num = Integer.parseInt(unlookNum);
						if ((firstVisibleItem + visibleItemCount) >= (totalItemCount
								- num - 1)) {
							unLookView.setVisibility(View.GONE);
							unLookView.setText("");
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				} else {
					unLookView.setVisibility(View.GONE);
					unLookView.setText("");
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MainApplication.removeActivity(this);
		//取消当前群的状态
		setSessionStatus(false);
		systemMsgEntity = null;
		chatEntity = null;
	}

	/**
	 * 后台设置当前群是否开启群的状态
	 *
	 * @param status 是否接收
	 */
	private synchronized void setSessionStatus(boolean status) {
		if (chatEntity == null) {
			return;
		}
		//设置以及取消当前的状态
		String corpServUser = GeneralManager.getServiceSystem();
		RegisterChatPacket.Item item = new RegisterChatPacket.Item();
		item.setAction(status ? 1 : 0);
		item.setJid(corpServUser);
		List<RegisterChatPacket.Item> items = new ArrayList<>();
		items.add(item);
		String publisher = GeneralManager.getServicePublish();
		RegisterChatPacket packet = new RegisterChatPacket(publisher, chatEntity.getOrgId(), items);
		GeneralManager.getInstance().sendPacket(packet);
	}

	public void initData() {
		try {
			clearUnRead();
			handler = new Handler(new Handler.Callback() {

				public boolean handleMessage(Message msg) {
					if (msg == null) {
						return true;
					}
					switch (msg.what) {
					case HANDLER_INIT_DATA_FINISH:
						dismissProgressDialog();
						listView.stopRefresh();
						if (msg.obj != null) {
							SystemMsgEntity mSystemMsgEntity = (SystemMsgEntity) msg.obj;
							if (systemMsgEntity == null) {// 初次加载的
								systemMsgEntity = new SystemMsgEntity();
							}
							int size = mSystemMsgEntity.getSystemMsgs().size();
							// 设置消息体
							if (systemMsgEntity.getSystemMsgs() == null) {
								systemMsgEntity.setSystemMsgs(new ArrayList<SystemMsg>());
							}
							systemMsgEntity.getSystemMsgs().addAll(0,mSystemMsgEntity.getSystemMsgs());
							listView.requestLayout();
							watchnoticeListAdapter.notifyDataSetChanged();
							//调整listview 位置
							if (size == 0) {
								if (viewType == SEARCH_SPECIAL_CHAT) {
									for(SystemMsg s:systemMsgEntity.getSystemMsgs()){
										if(s.equals(displaySystemMsg)){
											listView.setSelection(systemMsgEntity.getSystemMsgs().indexOf(s));
											break;
										}
									}
								} else {
									listView.setSelection(systemMsgEntity.getSystemMsgs().size() - 1);
									listView.setAdapter(watchnoticeListAdapter);
								}
							} else {
								listView.setSelection(systemMsgEntity.getSystemMsgs().size() - 1);
							}

							listView.setAdapter(watchnoticeListAdapter);
						}
						break;
					case HANDLER_DATA_CHANGE_FINISH:
						if (watchnoticeListAdapter != null) {
							watchnoticeListAdapter.notifyDataSetChanged();
						}
						break;
					case HANDLER_NEW_UNLOOK:
						String unlookNum = unLookView.getText().toString();
						unLookView.setVisibility(View.VISIBLE);
						if (!TextUtils.isEmpty(unlookNum)) {
							try {
								int num = Integer.parseInt(unlookNum);
								unLookView.setText((num + 1) + "");
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}

						} else {
							unLookView.setText("1");
						}
						break;
					case HANDLER_GET_NEW_MSG:
						listView.setSelection(listView.getCount() - 1);
						break;
					}
					return true;
				}
			});

			ThreadPools.executor.execute(baseRunable);
		} catch (UnloginException e) {
			e.printStackTrace();
		} catch (AccountException e) {
			e.printStackTrace();
		}
	}

	/** 清除当前聊天室的未读消息 */
	private void clearUnRead() throws UnloginException, AccountException {
		ChatInfoDaoImp chatInfoDaoImp = ChatInfoDaoImp.getInstance(this);
		ChatMsgDaoImp.getInstance(this);
		//通知会话列表刷新界面
		ChatInfo chatInfo = new ChatInfo();
		chatInfo.setConversationId(chatEntity.getConversationId());
		chatInfo.setUnreadCount(0);
		chatInfoDaoImp.updateWithId(chatInfo, null, null);
		// 更新未读消息数
		systemMsgDaoImp = SystemMsgDaoImp.getInstance(this);
		currentPage = systemMsgDaoImp.getSystemMsgPage();
		systemMsgDaoImp.clearUnReadById(chatEntity.getJid());
		//消除群组所有的未读
		if (MsgFragment.handler != null) {
			Message msg = new Message();
			msg.obj = chatEntity;
			msg.what = MsgFragment.HANDLER_CLEAR_UNREAD;
			MsgFragment.handler.sendMessage(msg);
		}

		if (ChatNotificationManager.uiHandler != null) {
			Message msg = new Message();
			msg.obj = chatEntity;
			msg.what = 0;
			ChatNotificationManager.uiHandler.sendMessage(msg);
		}
		viewType = intent.getIntExtra(TYPE_NOTICE, 0);
		if (viewType == NOTIFICATION_CHAT) {// 点击消息进入聊天室
			MainApplication.finishActivitiesExceptIndex();
			if (IndexActivity.handler != null) {
				Message msg = new Message();
				msg.what = IndexActivity.HANDLER_TYPE_NOTIFICATION;
				IndexActivity.handler.sendMessage(msg);
			}
		} else if (viewType == SEARCH_SPECIAL_CHAT) {
			displaySystemMsg = (SystemMsg) intent
					.getSerializableExtra(RELIABLE_NOTICE);
		}
	}

	/** 需要注册的广播 */
	@Override
	protected void registerReceivers() {
		super.registerReceivers();
		if (systemMsgReceiver == null) {
			systemMsgReceiver = new SystemMsgReceiver() {
				@Override
				public void processData(List<SystemMsg> addList,
						List<SystemMsg> delList, List<SystemMsg> updateList) {
					processNotice(addList, delList, updateList);
				}
			};
		}
		registerReceiver(systemMsgReceiver, new IntentFilter(
				"com.alverio.torvodex.system_msg_change"));
	}

	/** 需要注销的广播 */
	@Override
	protected void unregisterReceivers() {
		super.unregisterReceivers();
		if (systemMsgReceiver != null) {
			unregisterReceiver(systemMsgReceiver);
			systemMsgReceiver = null;
		}
	}

	/** 重新加载数据 */
	private void refreshUI() {
		Message msg = new Message();
		msg.what = HANDLER_DATA_CHANGE_FINISH;
		handler.sendMessage(msg);
	}

	/** 通知有新消息未阅读 */
	private void noticeNewUnlook() {
		Message msg = new Message();
		msg.what = HANDLER_NEW_UNLOOK;
		handler.sendMessage(msg);
	}

	/** 通知有新消息 */
	private void noticeNewMsg() {
		Message msg = new Message();
		msg.what = HANDLER_GET_NEW_MSG;
		handler.sendMessage(msg);
	}

	/** 处理重要通知(全员通知),实时刷新 */
	private synchronized void processNotice(List<SystemMsg> addList,
			List<SystemMsg> delList, List<SystemMsg> updateList) {
		if (addList != null && addList.size() > 0) {
			for (SystemMsg noticeMsgSession : addList) {
				if (systemMsgEntity.getSystemMsgs() == null) {
					systemMsgEntity.setSystemMsgs(new ArrayList<SystemMsg>());
				}
				systemMsgEntity.getSystemMsgs().add(noticeMsgSession);
				refreshUI();
				if (listView.getLastVisiblePosition() < (listView.getCount() - 2)) {
					noticeNewUnlook();
				} else {
					noticeNewMsg();
				}
			}
			systemMsgDaoImp.clearUnReadById(chatEntity.getJid());

		}
	}

	public void onClick(View v) {
		if (CommonUtils.isDoubleClick()) {
			return;
		}

		Object msgTag = v.getTag();
		if (msgTag != null) {// 点击的是列表对象
			SystemMsg msg = (SystemMsg) msgTag;
			if (v.getId() == R.id.watchnotice_rl_content) {//点击的是当前item
				onClickNormalItem(msg);//点击的是当前item
			}
		} else {
			switch (v.getId()) {
			case R.id.common_title_left_btn:// 左边返回按钮
				this.finish();
				CommonUtils.overrideSlideLeft(mContext);
				break;
			case R.id.activity_notice_unlook://右边未读消息提示按钮
				unLookView.setVisibility(View.GONE);
				unLookView.setText("");
				listView.setSelection(listView.getCount() - 1);
				break;
			default:
				break;
			}
		}
	}

	// 长按
	public boolean onLongClick(View v) {
		Object msgTag = v.getTag();
		if (msgTag != null) {// 点击的是列表对象
			onLongClickNormalItem(v, (SystemMsg)msgTag);
		}
		return false;
	}

	private void onClickIcon(PersonInfo orgMembSumInfo, boolean isMykeeper) {
		if (orgMembSumInfo == null) {
			return;
		}
		Intent intent2Details = new Intent(mContext, DetailsActivity.class);
		intent2Details.putExtra("orgMembSumInfo", orgMembSumInfo);
		LogUtil.log("details", "orgMembSumInfo===" + orgMembSumInfo);
		mContext.startActivity(intent2Details);
		CommonUtils.overrideSlideIn(mContext);
	}

	private void onClickNormalItem(SystemMsg msg) {
	}

	/**
	 * 长按item功能
	 */
	private void onLongClickNormalItem(View v, SystemMsg msg) {
		onLongClickText(v, msg);
	}

	private void onLongClickText(View v, SystemMsg systemMsg) {
		int startPosition = listView.getFirstVisiblePosition();
		int endPosition = listView.getLastVisiblePosition();
		int position = systemMsgEntity.getSystemMsgs().indexOf(systemMsg);
		final PopupWindow popupWindow = new PopupWindow();
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		LayoutInflater inflater = getLayoutInflater();
		View contentView = inflater.inflate(R.layout.pop_window_single_option,
				null);
		// 设置pop的内容
		popupWindow.setContentView(contentView);
		// 设置pop显示的宽高
		popupWindow.setWidth((int) (80 * MainApplication.scaleFactor));
		popupWindow.setHeight((int) (40.67 * MainApplication.scaleFactor));
		popupWindow.setFocusable(true);
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);

		TextView copy = (TextView) contentView
				.findViewById(R.id.pop_window_single_option_1);
		copy.setText(R.string.copy);

		if (position+1 > startPosition && position+1 <= endPosition) {
			params.setMargins(0, (int) (3.34 * MainApplication.scaleFactor), 0,
					(int) (10.67 * MainApplication.scaleFactor));
			copy.setLayoutParams(params);
			contentView
					.setBackgroundResource(R.drawable.org_popupwindow_up_bg_no);
			popupWindow
					.showAsDropDown(
							v,
							(int) ((v.getWidth() - 80 * MainApplication.scaleFactor) / 2 + 5.67
									* MainApplication.scaleFactor),
							-(int) (v.getHeight() + 40.67
									* MainApplication.scaleFactor));
		} else if (position+1 == startPosition
				&& position+1 != endPosition) {
			contentView
					.setBackgroundResource(R.drawable.org_popupwindow_down_bg_no);
			params.setMargins(0, (int) (10.67 * MainApplication.scaleFactor), 0,
					(int) (3.34 * MainApplication.scaleFactor));
			copy.setLayoutParams(params);
			popupWindow
					.showAsDropDown(
							v,
							(int) ((v.getWidth() - 80 * MainApplication.scaleFactor) / 2 + 5.67
									* MainApplication.scaleFactor),
							-(int) (8.67 * MainApplication.scaleFactor));
		} else if (position+1 == endPosition
				&& position+1 == startPosition) {
			params.setMargins(0, (int) (3.34 * MainApplication.scaleFactor), 0,
					(int) (10.67 * MainApplication.scaleFactor));
			copy.setLayoutParams(params);
			contentView
					.setBackgroundResource(R.drawable.org_popupwindow_up_bg_no);
			popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
		}

		copy.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {   //api 11
						android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
						ClipData clip = ClipData.newPlainText("newPlainTextLabel", systemMsg.getContent());
						clipboard.setPrimaryClip(clip);
					} else {
						android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
						clipboard.setText(systemMsg.getContent());
					}
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
		}
		return false;
	}

	@Override
	protected void handleBaseMessage(Message msg) {
		super.handleBaseMessage(msg);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			//退出的时候取消当前群的状态
			setSessionStatus(false);
			CommonUtils.overrideSlideLeft(mContext);
		}

		return super.onKeyDown(keyCode, event);
	}


	@Override
	protected void HandleLeftNavBtn() {
		super.HandleLeftNavBtn();
		try {
			clearUnRead();
		} catch (UnloginException e) {
			e.printStackTrace();
		} catch (AccountException e) {
			e.printStackTrace();
		}
		//取消当前群的状态
		setSessionStatus(false);
	}

	public BackgroundTask baseRunable = new BackgroundTask() {
		@Override
		public void run() {
			try {
				MultiDaoImp.getInstance(WatchSysMsgActivity.this).getSystemMsgEntityByPage(chatEntity.getOrgId(), currentPage,
						WatchSysMsgActivity.this, new MultiDaoImp.GetSystemMsgEntityListener() {

					@Override
					public void GetSystemMsgEntity(SystemMsgEntity obj) {
						if (handler != null) {
							//初次加载数据
							if (systemMsgEntity.getSystemMsgs().size() == 0 && currentPage == 0) {
								Pager pager = systemMsgDaoImp.getPager();
								//查询是否连续
								List<SystemMsg> systemMsgs = systemMsgDaoImp.getSysMsgByPage(pager.getPage(), chatEntity.getOrgId());
								boolean continuous = MultiDaoImp.checkSysMsg(systemMsgs, systemMsgDaoImp).isContinuous();
								if(!continuous){
									currentPage = pager.getPage() + 1;
								}
							} else {
								Pager pager = systemMsgDaoImp.getPager();
								currentPage = pager.getPage();
							}
							List<SystemMsg> systemMsgs = obj.getSystemMsgs();
							if(systemMsgs != null && systemMsgs.size() > 0 ){
								SystemMsg serviceMsgSession = systemMsgs.get(0);
								String conversationId = chatEntity.getConversationId();
								String serviceId = serviceMsgSession.getConversationId();
								//会话不一致时清除数据
								if(!TextUtils.equals(conversationId,serviceId)){
									obj.getSystemMsgs().clear();
								}
							}
							Message msg = new Message();
							msg.what = HANDLER_INIT_DATA_FINISH;
							msg.obj = obj;
							handler.sendMessage(msg);
						}
					}
				});
			} catch (UnloginException e) {
				e.printStackTrace();
			} catch (AccountException e) {
				e.printStackTrace();
			}
		}
	};
}
