/*
 * Shows one conversation as a scrollable message list and lets the user record and send voice
 * messages by holding a button, with playback routed to the speaker or the earpiece. On create it
 * clears the conversation's unread counts in the local store, tells other screens' handlers about
 * it, registers the open session with the server, and loads a page of messages on a thread pool.
 * Loaders and the chat-change broadcast receiver post their results to the static handler, which
 * merges them into the shared msgEntity that the list adapter renders. Recording runs through
 * onTouchEvent, a 1010 ms timer whose ticks advance the progress bar one second each, and
 * stopRecord, which sends the file or reports a too-short or failed recording.
 */
package com.alverio.torvodex.view.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.audio.AudioRecorder;
import com.alverio.torvodex.dao.imp.MultiDaoImp;
import com.alverio.torvodex.entity.MsgEntity;
import com.alverio.torvodex.protocol.imp.InteractService;
import com.alverio.torvodex.protocol.origin.imp.GeneralManager;
import com.alverio.torvodex.receiver.ChatMsgNoticeReceiver;
import com.alverio.torvodex.service.ChatNotificationManager;
import com.alverio.torvodex.util.ChatMsgUtil;
import com.alverio.torvodex.util.IdRegistry;
import com.alverio.torvodex.util.PrefsUtil;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.ActivityHelper;
import com.alverio.torvodex.util.BackgroundTask;
import com.alverio.torvodex.util.CallManager;
import com.alverio.torvodex.util.ChatRecordUtil;
import com.alverio.torvodex.util.ResourceUtil;
import com.alverio.torvodex.util.ThreadPools;
import com.alverio.torvodex.util.LogUtil;
import com.alverio.torvodex.util.permission.PermissionsChecker;
import com.alverio.torvodex.util.DialogUtil;
import com.alverio.torvodex.view.adapter.ChatListAdapter;
import com.alverio.torvodex.view.fragment.MsgFragment;
import com.alverio.torvodex.view.view.ChatListView;
import com.torvodex.umtv.simplexmpp.db.Pager;
import com.torvodex.umtv.simplexmpp.db.account.ChatInfo;
import com.torvodex.umtv.simplexmpp.db.account.ChatMsg;
import com.torvodex.umtv.simplexmpp.db.account.GroupInfo;
import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;
import com.torvodex.umtv.simplexmpp.db.impl.ChatInfoDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.ChatMsgDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.PersonInfoDaoImp;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;
import com.torvodex.umtv.simplexmpp.protocol.bean.msgBean.MsgBeanMapList;
import com.torvodex.umtv.simplexmpp.protocol.bean.msgBean.TextPicAtMsg;
import com.torvodex.umtv.simplexmpp.protocol.bean.msgBean.VoiceMsg;
import com.torvodex.umtv.simplexmpp.protocol.chat.packet.RegisterChatPacket;
import com.torvodex.umtv.simplexmpp.protocol.entity.ChatEntity;
import com.torvodex.umtv.simplexmpp.protocol.profile.response.PersonInfoResponse;
import com.torvodex.umtv.simplexmpp.utils.XmlBeanUtil;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 与学生的语音聊天界面/历史记录界面
 */
@SuppressLint("NewApi")
public class ChatVoiceToStudentActivity extends BaseActivity implements View.OnClickListener, View.OnKeyListener,
		View.OnLongClickListener, AdapterView.OnItemClickListener {
	protected static final String TAG = "ChatActivity";
	/**
	 * Intent extra key for the view mode; initData reads it with getIntExtra, defaulting to
	 * NORMAL_CHAT.
	 */
	public static final String TYPE_CHAT = "type_chat";
	/**
	 * Intent extra key for the Serializable ChatEntity; onCreate finishes the screen when it is
	 * missing or its conversation id is empty.
	 */
	public static final String CHAT_DATA = "chat_data";
	/**
	 * Handler what-code carrying the receiver's new, deleted and modified message lists to
	 * processChatMsg.
	 */
	private static final int HANDLER_CHATMSG_PROCESS = 9;
	/**
	 * Handler what-code whose bundle feeds processOrgMembSum; its "isAll" boolean becomes
	 * needToRefreshDB and reads false when absent.
	 */
	private static final int HANDLER_MEMB_SUM_PROCESS = 10;
	/**
	 * View modes: NOTIFICATION_CHAT makes initData finish the other activities and notify
	 * IndexActivity, and SEARCH_SPECIAL_CHAT loads the page holding the CHAT_MSG extra instead of
	 * the latest page.
	 */
	public static final int NORMAL_CHAT = 0;
	public static final int SEARCH_SPECIAL_CHAT = 3;
	public static final int NOTIFICATION_CHAT = 2;
	/**
	 * Bounds for the "new messages" banner, both exclusive: it shows only for 20 to 99 unread, so
	 * 20 shows "20条新消息" while 19 or 100 hide it.
	 */
	private static final int LEAST_UNREAD_COUNT = 19;
	private static final int MOST_UNREAD_COUNT = 100;
	/**
	 * What-code sent to mBaseHandler 2 s after a denied or empty recording; handleBaseMessage
	 * turns it into the voice-permission hint dialog.
	 */
	private static final int NO_VOICE_RIGHTS = 10000;
	public static final String REFRESH_DATA = "refresh_data";
	public static final String CHAT_MSG = "chat_msg";
	public static final String IMAGES_SELECTED = "selected_images";
	public static final String SINGLE_IMAGE_SELECTED = "single_image_select";
	/**
	 * What-codes for the static handler; their values must stay distinct from one another, because
	 * the handler switches on them together.
	 */
	public static final int HANDLER_NEW_UNLOOK = 3;
	private static final int HANDLER_INIT_DATA_FINISH = 0;
	private static final int HANDLER_DATA_CHANGE_FINISH = 1;
	public static final int HANDLER_SEND_NEW_MSG = 2;
	public static final int HANDLER_GET_NEW_MSG = 4;
	public static final int HANDLER_REFRESH_VOICE_TIME = 6;
	public static final int HANDLER_REFRESH_ONLINE_STATE = 7;
	/**
	 * Posted 500 ms after sending; if the message is still unconfirmed it is shown as in progress
	 * and SHOW_SEND_REC_STATE_SECOND is scheduled 80 s later to mark it failed.
	 */
	public static final int SHOW_SEND_REC_STATE_MILLISECOND = 10002;
	public static final int SHOW_SEND_REC_STATE_SECOND = 10003;

	/**
	 * Replaces the whole list with the unread batch and scrolls to the oldest unread message.
	 */
	private static final int HANDLER_PREVIEW_UNREAD_MSG = 8;

	/** 当前选中的会话 */
	public static ChatEntity chatEntity;
	/**
	 * Instance copy of the static chatEntity taken in onCreate; it is the same object, so renames
	 * made through it also show through chatEntity, and it stays set after onDestroy clears the
	 * static field.
	 */
	private ChatEntity cut_chatEntity;

	/**
	 * Kept so initData can read the view mode and the search target after onCreate.
	 */
	private Intent intent;
	private int type = TYPE_VOICE;
	/**
	 * Set in initData; it picks searchRunable or baseRunable and decides where the first load
	 * scrolls.
	 */
	private int viewType;// 判断是历史记录还是普通会话

	/**
	 * Created in initData on the thread that runs onCreate, so its callbacks touch views on the UI
	 * thread; background loaders, the timer and the receiver post to it instead of touching views.
	 */
	public static Handler handler;
	/**
	 * Holds the displayed messages and a jid-to-PersonInfo member map; it is passed to the adapter
	 * at construction, and the handlers change its lists in place and then call
	 * notifyDataSetChanged.
	 */
	private MsgEntity msgEntity;
	/**
	 * 对话展示的ListView
	 */
	private ChatListView listView;
	/**
	 * 对话显示的适配器
	 */
	private ChatListAdapter chatListAdapter;

	// 语音的三个按钮
	private ImageView spearkerView, btn_rcd, voiceNotDelImage;
	private TextView stateText;
	private ImageView arrowView;

	private RelativeLayout voiceLayout;
	private LinearLayout voiceRcdLayout, voice_rcd_hint_tooshort;
	private View rcChat_popup;
	/**
	 * Points to whichever of the two progress bars is showing; its progress is the elapsed whole
	 * seconds, raised by one per timer tick and read by stopRecord as the duration.
	 */
	private ProgressBar voicePro;

	/** 实时显示录音时间 **/
	private TextView rcdLeftTime;
	/**
	 * Normal and cancel progress bars; they swap as the finger enters or leaves the cancel zone,
	 * and the progress is copied across so the count continues.
	 */
	private ProgressBar voiceProBarNor, voiceProBarCancel;
	private TextView voiceNotText;

	/**
	 * Serves both as the touch mode that enables recording and as the ChatMsg type for voice;
	 * sendNewMsg stores it as the message type and onClickNormalItem plays only messages of this
	 * type.
	 */
	private static final int TYPE_VOICE = 2;
	/**
	 * 1 means idle and 2 means recording; a press starts only from 1, a release stops only from 2,
	 * and onDestroy stops a recorder still at 2.
	 */
	private int touch_flag = 1;

	/**
	 * Audio route choice, persisted under "is_speaker_mode" in "setting_info".
	 */
	private boolean isSpeaker;
	/**
	 * Millisecond timestamps; a press within 1000 ms after endVoiceT is ignored, and startVoiceT
	 * also names the recording file.
	 */
	private long startVoiceT, endVoiceT;
	/**
	 * Duration in whole seconds, taken from the progress bar when recording stops.
	 */
	private int voiceTime;
	/**
	 * True while the 500 ms too-short hint is on screen.
	 */
	private boolean bRecTooshort;
	/**
	 * Absolute path of the .amr file for the current recording.
	 */
	private String fileSpxName;
	private AudioManager audioManager;
	private ChatRecordUtil chatRecordUtil;
	/**
	 * At most one timer runs; it is replaced on each press and cancelled on release, cancel,
	 * permission denial and destroy.
	 */
	private Timer timer;

	/**
	 * Voice-permission hint dialog; once set it stays non-null, so it appears at most once per
	 * activity instance.
	 */
	private Dialog dialog;
	/**
	 * Plain main-thread handler used only to hide the too-short hint after 500 ms.
	 */
	private Handler mHandler = new Handler();

	// 箭头状态
	private static final int ARROW_STATE_DOWN = 0;
	private static final int ARROW_STATE_UP = 1;
	/**
	 * Whether the voice panel is shown (DOWN) or collapsed (UP); onClickArrow flips it.
	 */
	private int arrowState = ARROW_STATE_DOWN;

	// 当前模式是否允许发送语音
	private boolean isEnableSend = true;

	private RelativeLayout arrowLayout;
	/**
	 * Badge whose text is the count of incoming messages that arrived while the user was scrolled
	 * up; empty text means none.
	 */
	private TextView unLookView;
	// 底部主布局
	private RelativeLayout activity_chat_layout_base;

	private BroadcastReceiver chatMsgReceiver;

	private boolean isClear = false;

	/**
	 * Message to jump to in search mode, taken from the CHAT_MSG extra.
	 */
	private ChatMsg displayMsg;
	private ChatMsgDaoImp chatMsgDaoImp;
	/**
	 * Page index that loads read next; each pull to load more lowers it by one, and loading stops
	 * once it is 1 or less.
	 */
	private long currentPage;
	private RelativeLayout moreUnreadLayout;
	private TextView moreUnreadText;

	/**
	 * Set when the first page looks non-continuous; the next batch then drops rows that are
	 * already listed, and the flag clears once an overlap is found.
	 */
	private boolean isRetryGet = false;

	/**
	 * Tracks whether the soft keyboard is open, so the list jumps to the bottom only once per
	 * opening.
	 */
	private boolean isInputOn = false;
	/**
	 * Contact details of the peer in a one-to-one chat, loaded from the local store and then from
	 * the server; the call button does nothing while it is null.
	 */
	private PersonInfo person;

	/**
	 * Order matters: the content view and style come first, missing data is rejected before
	 * initView reads cut_chatEntity, initData creates the handler and the AudioManager that
	 * setSpeakerphoneOn needs, and only then are the session and person data requested.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = LayoutInflater.from(this);
		final RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.activity_chatvoicetostudent, null);

		setContentView(layout);

		// 统一化全局Activity模式
		ActivityHelper.applyGlobalStyle(ChatVoiceToStudentActivity.this);

		// Detects the soft keyboard by how much shorter the layout is than its root view; for
		// example a root of 1920 px and a layout of 1100 px give 820, above the 100 px threshold,
		// so the keyboard counts as open.
		layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				int heightDiff = layout.getRootView().getHeight() - layout.getHeight();
				if (heightDiff > 100) {
					if (!isInputOn) {
						isInputOn = true;
						// Scrolls only on the closed-to-open change; further layout passes while
						// the keyboard stays open leave the list where it is.
						listView.setSelection(listView.getCount() - 1);
					}
				} else {
					isInputOn = false;
				}
			}
		});

		// Both failure paths toast, finish and return before initView, so nothing below runs with
		// a null or empty conversation.
		intent = getIntent();
		if (intent == null) {
			mToast.show("数据错误！");
			finish();
			CommonUtils.refreshPersonNames(mContext);
			return;
		}
		chatEntity = (ChatEntity) intent.getSerializableExtra(CHAT_DATA);
		if (chatEntity == null || TextUtils.isEmpty(chatEntity.getConversationId())) {
			mToast.show("数据错误！");
			finish();
			CommonUtils.refreshPersonNames(mContext);
			return;
		}
		cut_chatEntity = chatEntity;

		initView();

		initData();

		// The preference defaults to the speaker; applying it needs the AudioManager fetched in
		// initData, so this must come after it.
		isSpeaker = PrefsUtil.getBoolean(this, "is_speaker_mode", true, "setting_info");
		this.setSpeakerphoneOn(isSpeaker);
		if (isSpeaker) {
			spearkerView.setBackgroundResource(R.drawable.speaker);

		} else {

			spearkerView.setBackgroundResource(R.drawable.earphone);

		}

		// Registered here and removed in onDestroy.
		MainApplication.addActivity(this);

		// Tells the server this conversation is open; the back key and onDestroy send the matching
		// close.
		setSessionStatus(true);

		initPersonData();

	}

	/**
	 * Teardown cancels the timer so no ticks reach the handler, stops a recording still in
	 * progress, puts the audio mode back to normal because the earpiece route uses call mode,
	 * sends the session close, and stops playback.
	 */
	protected void onDestroy() {
		super.onDestroy();

		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (touch_flag == 2 && chatRecordUtil != null) {
			chatRecordUtil.stopRecord();
			touch_flag = 1;
		}
		if (audioManager != null) {
			audioManager.setMode(AudioManager.MODE_NORMAL);
		}

		if (cut_chatEntity != null) {
			setSessionStatus(false);
			chatEntity = null;
		}
		MainApplication.removeActivity(this);
		ResourceUtil.stopPlay();

		setSessionStatus(false);

	}

	/**
	 * 设置对话状态
	 */
	private synchronized void setSessionStatus(boolean state) {
		// No packet is sent when there is no conversation.
		if (cut_chatEntity == null) {
			return;
		}

		// The conversation id must have the form "a/b"; the part after the slash is the jid sent,
		// and any other shape sends nothing, for example "a/" splits to one element because Java
		// drops trailing empty strings.
		String[] strings = cut_chatEntity.getConversationId().split("/");
		if (strings == null || strings.length != 2) {
			return;
		}
		RegisterChatPacket.Item item = new RegisterChatPacket.Item();
		// Action 1 opens the session and 0 closes it.
		item.setAction(state ? 1 : 0);
		item.setJid(strings[1]);

		List<RegisterChatPacket.Item> items = new ArrayList<RegisterChatPacket.Item>();
		items.add(item);

		RegisterChatPacket registerChatPacket = new RegisterChatPacket(GeneralManager.getServicePublish(), "", items);

		GeneralManager.getInstance().sendPacket(registerChatPacket);
	}

	/**
	 * 初始化控件
	 * **/
	private void initView() {
		// The base class builds the title bar; the right button is the call button, and onClick
		// routes it by id to HandleRightNavBtn.
		initBaseView();
		showLeftTxtBtn(R.drawable.bg_back_selector);
		showRightNavaBtn(R.drawable.bg_chat_call_selector);
		rightBtn.setOnClickListener(this);
		titleText.setText(cut_chatEntity.getName());

		// 根据圖片自適應大小
		int margin = (int) (2.5 * MainApplication.scaleFactor);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER_VERTICAL;
		layoutParams.setMargins(margin, margin, margin, margin);

		voiceLayout = (RelativeLayout) findViewById(R.id.activity_chat_layout_voice);
		btn_rcd = (ImageView) findViewById(R.id.chat_voice_rc_btn);

		voiceRcdLayout = (LinearLayout) findViewById(R.id.voice_rcding_notice);
		voiceNotDelImage = (ImageView) findViewById(R.id.voice_rcding_and_trash);
		voiceProBarNor = (ProgressBar) findViewById(R.id.voice_rcding_progress_normal);
		voiceProBarCancel = (ProgressBar) findViewById(R.id.voice_rcding_progress_cancel);
		voiceNotText = (TextView) findViewById(R.id.voice_rcding_notice_text);
		rcdLeftTime = (TextView) findViewById(R.id.voice_rcding_time_text);
		voice_rcd_hint_tooshort = (LinearLayout) findViewById(R.id.voice_rcd_hint_tooshort);
		rcChat_popup = findViewById(R.id.activity_chat_popup);

		spearkerView = (ImageView) findViewById(R.id.activity_chat_speaker_switcher);
		spearkerView.setOnClickListener(this);

		stateText = (TextView) findViewById(R.id.common_title_middle_state);
		// Has to follow the lookup of stateText, which it shows or hides.
		displayOnlineState();

		// 未看消息查看
		unLookView = (TextView) findViewById(R.id.activity_chat_unlook);
		unLookView.setVisibility(View.GONE);
		unLookView.setText("");
		unLookView.setOnClickListener(this);

		moreUnreadLayout = (RelativeLayout) findViewById(R.id.activity_chat_more_unread_layout);
		moreUnreadText = (TextView) findViewById(R.id.activity_chat_more_unread_text);

		// The banner shows only for 20 to 99 unread messages; tapping it loads the unread batch
		// through onClick.
		if (chatEntity.getUnReadCount2() > LEAST_UNREAD_COUNT && chatEntity.getUnReadCount2() < MOST_UNREAD_COUNT) {
			moreUnreadLayout.setVisibility(View.VISIBLE);
			moreUnreadText.setText(chatEntity.getUnReadCount2() + "条新消息");
			moreUnreadLayout.setOnClickListener(this);
		} else {
			moreUnreadLayout.setVisibility(View.GONE);
		}

		// 箭头点击事件
		arrowView = (ImageView) findViewById(R.id.activity_chat_arrow);
		arrowLayout = (RelativeLayout) findViewById(R.id.activity_chat_arrow_layout);
		activity_chat_layout_base = (RelativeLayout) findViewById(R.id.activity_chat_layout_base);

		arrowView.setOnClickListener(this);
		arrowLayout.setOnClickListener(this);
		activity_chat_layout_base.setOnClickListener(this);

		// The entity is created before the adapter so both share it, and it carries the chat
		// entity the adapter may read.
		if (msgEntity == null) {
			msgEntity = new MsgEntity();
		}
		msgEntity.setChatEntity(chatEntity);
		// 取得ListView实例
		chatListAdapter = new ChatListAdapter(this, msgEntity, this, this, this);
		listView = (ChatListView) findViewById(R.id.activity_chat_list);
		listView.setAdapter(chatListAdapter);
		listView.setPullLoadMoreEnable(true);
		// Each pull lowers currentPage by one and reruns baseRunable, which prepends that older
		// page; for example from page 3 pulls load 2 and then 1, and the next pull only stops the
		// spinner.
		listView.setChatListViewListener(new ChatListView.ChatListViewListener() {
			@Override
			public void onLoadMore() {
				if (currentPage > 1) {
					currentPage--;
					ThreadPools.executor.execute(baseRunable);
				} else {
					// 消息已全部加载
					listView.stopRefresh();
				}
			}

			@Override
			public void onClickListView() {
			}
		});

		// Hides the unread badge once the user scrolls near the newest messages; with 50 rows and
		// a badge of 3, endID is 46, so it hides when first visible plus visible count reaches 46.
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

				// 最后一项坐标
				String unLookEntity = unLookView.getText().toString();
				// Text that is not a number is logged and the badge is left as it is; empty text
				// only makes sure it is hidden.
				if (!TextUtils.isEmpty(unLookEntity)) {
					try {
						int num = Integer.parseInt(unLookEntity);
						int endID = totalItemCount - num - 1;
						if ((firstVisibleItem + visibleItemCount) >= endID) {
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

	/**
	 * 单聊时显示在线状态
	 */
	private void displayOnlineState() {
		// The state label shows only for the one-to-one chat type of Smack messages, and its text
		// is a fixed string resource rather than live presence.
		if (TextUtils.equals(chatEntity.getConversationType(), org.jivesoftware.smack.packet.Message.Type.chat.toString())) {
			stateText.setVisibility(View.VISIBLE);
			stateText.setText(mContext.getString(R.string.state_watch));
			return;
		}
		stateText.setVisibility(View.GONE);
	}

	/**
	 * Loads page currentPage through MultiDaoImp and posts the batch as HANDLER_INIT_DATA_FINISH;
	 * the callback also sets currentPage for the next pull from the DAO's pager.
	 */
	public BackgroundTask baseRunable = new BackgroundTask() {
		@Override
		public void run() {
			try {
				MultiDaoImp.getInstance(ChatVoiceToStudentActivity.this).getMsgEntityByPage(currentPage, cut_chatEntity,
						ChatVoiceToStudentActivity.this, new MultiDaoImp.GetMsgEntityListener() {
							@Override
							public void onGetMsgEntity(MsgEntity obj) {
								if (handler != null) {
									// First load only: nothing is listed yet and currentPage is 0,
									// so the latest stored page is checked for gaps before it is
									// shown.
									if (msgEntity.getChatMsgs().size() == 0 && currentPage == 0L) {
										Pager pager = chatMsgDaoImp.getPager();

										List<ChatMsg> chatMsgs = chatMsgDaoImp.getChatMsgByPage(pager.getPage(), cut_chatEntity.getConversationId());

										boolean isContinuous = MultiDaoImp.checkChatMsg(chatMsgs, chatMsgDaoImp).isContinuous();
										if (isContinuous) {
											isRetryGet = false;
										} else {

											// Points one past the pager's page, so the next pull,
											// which lowers currentPage by one before loading,
											// lands on the pager's page again.
											currentPage = pager.getPage() + 1;
											isRetryGet = true;
										}
									} else {
										// Otherwise the next pull starts from whatever page the
										// pager now reports.
										Pager pager = chatMsgDaoImp.getPager();
										currentPage = pager.getPage();
									}

									// While retrying, rows already listed (as judged by
									// ChatMsg.equals) are dropped from the new batch so the
									// prepend does not duplicate them, and the first overlap
									// clears the flag.
									if (isRetryGet) {
										Iterator<ChatMsg> iterator = obj.getChatMsgs().iterator();
										while (iterator.hasNext()) {
											ChatMsg msg = iterator.next();
											int indexOf = msgEntity.getChatMsgs().indexOf(msg);
											if (indexOf >= 0) {
												iterator.remove();
												isRetryGet = false;
											}
										}
									}

									Message message = new Message();
									message.what = ChatVoiceToStudentActivity.HANDLER_INIT_DATA_FINISH;
									message.obj = obj;
									handler.sendMessage(message);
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

	/**
	 * Search-mode loader: it finds the page holding displayMsg's sequence, loads that page and
	 * later ones with getAllMsgEntityByPage, posts them, then takes the pager's page for later
	 * pulls; without a target it loads nothing.
	 */
	public BackgroundTask searchRunable = new BackgroundTask() {
		@Override
		public void run() {

			if (displayMsg == null) {
				return;
			}

			currentPage = chatMsgDaoImp.getPageById(displayMsg.getSequence());

			try {
				MultiDaoImp.getInstance(ChatVoiceToStudentActivity.this).getAllMsgEntityByPage(currentPage, cut_chatEntity,
						ChatVoiceToStudentActivity.this, new MultiDaoImp.GetMsgEntityListener() {
							@Override
							public void onGetMsgEntity(MsgEntity obj) {
								if (obj != null && handler != null) {
									Message message = new Message();
									message.what = ChatVoiceToStudentActivity.HANDLER_INIT_DATA_FINISH;
									message.obj = obj;
									handler.sendMessage(message);

									Pager pager = chatMsgDaoImp.getPager();
									currentPage = pager.getPage();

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

	/**
	 * 初始化数据
	 * */
	@SuppressLint("DefaultLocale")
	public void initData() {
		// The AudioManager must exist before onCreate calls setSpeakerphoneOn right after
		// initData.
		audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
		try {
			// 把未读清0
			ChatInfoDaoImp chatInfoDaoImp = ChatInfoDaoImp.getInstance(this);
			// Writes a ChatInfo keyed by conversation id with unread 0, clearing the stored unread
			// count before the list loads.
			ChatInfo chatInfo = new ChatInfo();
			chatInfo.setConversationId(chatEntity.getConversationId());
			chatInfo.setUnreadCount(0);
			chatInfoDaoImp.updateWithId(chatInfo, null, null);
			chatMsgDaoImp = ChatMsgDaoImp.getInstance(this);
			// Loading starts from the page the DAO reports for this conversation.
			currentPage = chatMsgDaoImp.getChatMsgPage(chatEntity.getConversationId());

			// Clears the per-message unread marks as well as the conversation count.
			chatMsgDaoImp.clearUnReadById(chatEntity.getConversationId());

			// Tells the message list, the notification manager and the index screen that this
			// conversation was read; each step is skipped when that screen's static handler is
			// null.
			if (MsgFragment.handler != null) {
				Message message = new Message();
				message.obj = chatEntity;
				message.what = MsgFragment.HANDLER_CLEAR_UNREAD;
				MsgFragment.handler.sendMessage(message);
			}
			if (MsgFragment.handler != null) {
				Message message = new Message();
				message.obj = chatEntity;
				message.what = MsgFragment.HANDLER_CLEAR_UNREAD2;
				MsgFragment.handler.sendMessage(message);
			}
			if (ChatNotificationManager.uiHandler != null) {
				Message message = new Message();
				message.obj = chatEntity;
				message.what = 0;
				ChatNotificationManager.uiHandler.sendMessage(message);
			}
			if (IndexActivity.handler != null) {
				IndexActivity.handler.sendEmptyMessage(IndexActivity.SWITCH_MSG_FRAGMINT);
			}
			// Any value other than the two special modes behaves as a normal chat.
			viewType = intent.getIntExtra(TYPE_CHAT, NORMAL_CHAT);
			// Besides finishing the other screens, IndexActivity is told the chat came from a
			// notification.
			if (viewType == NOTIFICATION_CHAT) {
				// 要将CHAT上面的所有activity都finish掉
				MainApplication.finishActivitiesExceptIndex();
				if (IndexActivity.handler != null) {
					Message msg = new Message();
					msg.what = IndexActivity.HANDLER_TYPE_NOTIFICATION;
					IndexActivity.handler.sendMessage(msg);
				}
			} else if (viewType == SEARCH_SPECIAL_CHAT) {
				// Kept both for searchRunable and for the scroll after the first load.
				displayMsg = (ChatMsg) intent.getSerializableExtra(CHAT_MSG);
			}

			// Built before any touch can start a recording, since onTouchEvent and stopRecord use
			// it without a null check.
			chatRecordUtil = new ChatRecordUtil(new Handler(), voiceNotDelImage);

			handler = new Handler(new Handler.Callback() {

				@SuppressLint("NewApi")
				public boolean handleMessage(Message message) {
					// Null messages are consumed and ignored.
					if (message == null) {
						return true;
					}
					switch (message.what) {

					// Each timer tick adds one second; the 60th tick, about 60.6 s after the press
					// (60 × 1010 ms), ends the recording as a release would: the UI resets,
					// touch_flag returns to 1 so the later finger-up is ignored, endVoiceT starts
					// the 1 s press cooldown, and stopRecord sends.
					case HANDLER_REFRESH_VOICE_TIME:
						if (voicePro != null) {
							voicePro.setProgress(voicePro.getProgress() + 1);
							rcdLeftTime.setText(voicePro.getProgress() + "″");
							if (voicePro.getProgress() == 60) {
								btn_rcd.setBackgroundResource(R.drawable.bg_pre_record);
								voiceRcdLayout.setVisibility(View.GONE);
								rcChat_popup.setVisibility(View.GONE);
								touch_flag = 1;
								endVoiceT = System.currentTimeMillis();
								LogUtil.log("endVoiceT_1", "endVoiceT = " + endVoiceT);
								stopRecord();
							}
						}
						return true;
					case HANDLER_REFRESH_ONLINE_STATE:
						displayOnlineState();
						return true;
					// Prepends a loaded page and merges its members; an empty or null batch only
					// stops the spinner and dismisses the dialog.
					case HANDLER_INIT_DATA_FINISH: {
						// 关闭进度对话框
						dismissProgressDialog();
						listView.stopRefresh();
						if (message.obj == null) {
							return true;
						}
						// This local shadows the field, which is reached through the outer-class
						// prefix below.
						MsgEntity msgEntity = (MsgEntity) message.obj;
						if (msgEntity.getChatMsgs() == null || msgEntity.getChatMsgs().size() == 0) {
							return true;
						}
						if (ChatVoiceToStudentActivity.this.msgEntity == null) {
							ChatVoiceToStudentActivity.this.msgEntity = new MsgEntity();
						}
						int preSize = ChatVoiceToStudentActivity.this.msgEntity.getChatMsgs().size();
						ChatVoiceToStudentActivity.this.msgEntity.getChatMsgs().addAll(0, msgEntity.getChatMsgs());
						ChatVoiceToStudentActivity.this.msgEntity.getMembSumMap().putAll(msgEntity.getMembSumMap());
						listView.requestLayout();
						chatListAdapter.notifyDataSetChanged();
						// After a pull the view stays on the last prepended row, the one just
						// above the old top; for 20 prepended rows that is index 19.
						if (preSize != 0) {
							listView.setSelection(msgEntity.getChatMsgs().size() - 1);

							List<ChatMsg> chatMsgs = ChatVoiceToStudentActivity.this.msgEntity.getChatMsgs();
							long sequence = chatMsgs.get(chatMsgs.size() - 1).getSequence();

							// 定位条显示判断

							if (chatEntity != null) {
								// Sequence of the oldest unread message, the newest sequence minus
								// the unread count plus one; for example 150 and 30 give 121. The
								// banner hides once that row lies below the first visible
								// position.
								long msgid = sequence - chatEntity.getUnReadCount2() + 1;
								ChatMsg chatMsg = chatMsgDaoImp.getMsgByMsgId(msgid);
								if (chatMsg == null) {
									return true;
								}
								int indexOf = chatMsgs.indexOf(chatMsg);
								if (listView.getFirstVisiblePosition() < indexOf) {
									moreUnreadLayout.setVisibility(View.GONE);
								}
							}
						} else {
							// First fill: search mode selects the row equal to the target message,
							// and otherwise the list jumps to the bottom.
							if (viewType == SEARCH_SPECIAL_CHAT) {
								List<ChatMsg> chatMsgs = ChatVoiceToStudentActivity.this.msgEntity.getChatMsgs();
								for (ChatMsg chatMsg : chatMsgs) {
									boolean equals = chatMsg.equals(displayMsg);
									if (equals) {
										listView.setSelection(chatMsgs.indexOf(chatMsg));
										break;
									}
								}
							} else {
								listView.setSelection(ChatVoiceToStudentActivity.this.msgEntity.getChatMsgs().size() - 1);
							}

						}
						return true;
					}
					// Unlike the prepend above, this clears the list and member map first and then
					// scrolls to the oldest unread message, using cut_chatEntity's unread count in
					// the same formula; if that message is not found the position is left as it
					// is.
					case HANDLER_PREVIEW_UNREAD_MSG:
						// 关闭进度对话框
						dismissProgressDialog();
						listView.stopRefresh();
						if (message.obj == null) {
							return true;
						}
						MsgEntity unReadmsgEntity = (MsgEntity) message.obj;
						if (ChatVoiceToStudentActivity.this.msgEntity == null) {
							ChatVoiceToStudentActivity.this.msgEntity = new MsgEntity();
						}

						ChatVoiceToStudentActivity.this.msgEntity.getChatMsgs().clear();
						ChatVoiceToStudentActivity.this.msgEntity.getMembSumMap().clear();
						ChatVoiceToStudentActivity.this.msgEntity.getChatMsgs().addAll(0, unReadmsgEntity.getChatMsgs());
						ChatVoiceToStudentActivity.this.msgEntity.getMembSumMap().putAll(unReadmsgEntity.getMembSumMap());
						listView.requestLayout();
						chatListAdapter.notifyDataSetChanged();

						List<ChatMsg> chatMsgs = ChatVoiceToStudentActivity.this.msgEntity.getChatMsgs();
						long sequence = chatMsgs.get(chatMsgs.size() - 1).getSequence();

						long msgid = sequence - cut_chatEntity.getUnReadCount2() + 1;
						ChatMsg chatMsg = chatMsgDaoImp.getMsgByMsgId(msgid);
						if (chatMsg == null) {
							return true;
						}
						int indexOf = chatMsgs.indexOf(chatMsg);
						listView.setAdapter(chatListAdapter);
						listView.setSelection(indexOf);
						return true;
					// Redraws rows and re-reads the title, because processOrgMembSum and
					// processGroupInfo can rename cut_chatEntity.
					case HANDLER_DATA_CHANGE_FINISH:
						if (chatListAdapter != null) {
							chatListAdapter.notifyDataSetChanged();
						}

						titleText.setText(cut_chatEntity.getName());
						return true;

					// Jumps to the newest row.
					case HANDLER_GET_NEW_MSG:

						listView.setSelection(listView.getCount() - 1);

						return true;

					// Searches from the newest row back for the sent packet id; any state other
					// than 0 or -1 counts as done, otherwise the row shows the in-progress state,
					// is saved and tracked as sending, and a failure check is scheduled 80 s later
					// with the listed copy.
					case SHOW_SEND_REC_STATE_MILLISECOND:
						if (message.obj == null || !(message.obj instanceof ChatMsg)) {
							// These breaks leave the switch and reach the final return true.
							break;
						}
						if (msgEntity == null || msgEntity.getChatMsgs() == null) {
							break;
						}
						ChatMsg cacheMsg = (ChatMsg) message.obj;
						for (int i = msgEntity.getChatMsgs().size() - 1; i >= 0; i--) {
							final ChatMsg chatMsg_temp = msgEntity.getChatMsgs().get(i);
							if (TextUtils.equals(cacheMsg.getPacketId(), chatMsg_temp.getPacketId())) {
								if (chatMsg_temp.getSndRcvState() == 1
										|| (chatMsg_temp.getSndRcvState() != 0 && chatMsg_temp.getSndRcvState() != -1)) {
									// 消息已经被成功接收了
									break;
								}
								// 显示消息接收中状态
								chatMsg_temp.setShowSndRcvState(0);
								chatMsgDaoImp.updateChatMsg(chatMsg_temp);
								ChatMsgUtil.addSendingMsg(cacheMsg);
								refreshUI();
								handler.postDelayed(new Runnable() {

									@Override
									public void run() {
										Message msg_temp = new Message();
										msg_temp.what = SHOW_SEND_REC_STATE_SECOND;
										msg_temp.obj = chatMsg_temp;
										handler.sendMessage(msg_temp);
									}
								}, 80000L);
								break;
							}
						}
						return true;
					// Runs 80 s after the first check; a message still at state 0 or -1 is shown
					// as failed (-1), saved, redrawn and removed from the sending set. A send at
					// time t is thus checked at about t+0.5 s and marked failed at about t+80.5 s.
					case SHOW_SEND_REC_STATE_SECOND:
						if (message.obj == null || !(message.obj instanceof ChatMsg)) {
							break;
						}
						if (msgEntity == null || msgEntity.getChatMsgs() == null) {
							break;
						}
						ChatMsg cacheMsg2 = (ChatMsg) message.obj;
						for (int i = msgEntity.getChatMsgs().size() - 1; i >= 0; i--) {
							final ChatMsg chatMsg_temp = msgEntity.getChatMsgs().get(i);
							if (TextUtils.equals(cacheMsg2.getPacketId(), chatMsg_temp.getPacketId())) {
								if (chatMsg_temp.getSndRcvState() == 1
										|| (chatMsg_temp.getSndRcvState() != 0 && chatMsg_temp.getSndRcvState() != -1)) {
									// 消息已经被成功接收了
									break;
								}
								// 显示消息发送失败状态
								chatMsg_temp.setShowSndRcvState(-1);
								chatMsgDaoImp.updateChatMsg(chatMsg_temp);
								refreshUI();
								ChatMsgUtil.removeSendingMsg(cacheMsg2);
								break;
							}
						}
						return true;

					// The badge text doubles as the counter: empty becomes "1", a number goes up
					// by one, and text that is not a number is logged and left unchanged.
					case HANDLER_NEW_UNLOOK:
						String num = unLookView.getText().toString();
						unLookView.setVisibility(View.VISIBLE);
						if (!TextUtils.isEmpty(num)) {
							try {
								int numBer = Integer.parseInt(num);
								numBer += 1;
								unLookView.setText("" + numBer);
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}
						} else {
							unLookView.setText("1");
						}

						return true;

					case HANDLER_SEND_NEW_MSG:
						Bundle data = message.getData();
						if (data == null) {
							return true;
						}
						ArrayList selectedImages = data.getParcelableArrayList(IMAGES_SELECTED);
						if (selectedImages == null) {
							return true;
						}
						return true;

					// The receiver always puts three non-null lists, so processChatMsg runs here
					// on the handler's thread.
					case HANDLER_CHATMSG_PROCESS:
						Bundle pickGroup = message.getData();
						if (pickGroup != null) {
							List<ChatMsg> newInfos_group = (List<ChatMsg>) pickGroup.get("newInfos");
							List<ChatMsg> deleteInfos_group = (List<ChatMsg>) pickGroup.get("deleteInfos");
							List<ChatMsg> modifyInfos_group = (List<ChatMsg>) pickGroup.get("modifyInfos");
							processChatMsg(newInfos_group, deleteInfos_group, modifyInfos_group);
						}
						return true;

					case HANDLER_MEMB_SUM_PROCESS:
						Bundle msData = message.getData();
						if (msData != null) {
							List<PersonInfo> newInfos_member = (List<PersonInfo>) msData.get("newInfos");
							List<PersonInfo> deleteInfos_member = (List<PersonInfo>) msData.get("deleteInfos");
							List<PersonInfo> modifyInfos_member = (List<PersonInfo>) msData.get("modifyInfos");
							boolean isAll = msData.getBoolean("isAll");
							processOrgMembSum(newInfos_member, deleteInfos_member, modifyInfos_member, isAll);
						}
						return true;

					default:
						return true;
					}
					return true;
				}
			});
			if (viewType == SEARCH_SPECIAL_CHAT) {
				ThreadPools.executor.execute(searchRunable);

			} else {
				ThreadPools.executor.execute(baseRunable);
			}
		} catch (UnloginException e) {
			e.printStackTrace();
		} catch (AccountException e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void registerReceivers() {
		super.registerReceivers();
		if (chatMsgReceiver == null) {
			chatMsgReceiver = new ChatMsgNoticeReceiver() {

				@Override
				public void processData(List<ChatMsg> newInfos, List<ChatMsg> deleteInfos, List<ChatMsg> modifyInfos) {
					if (newInfos == null) {
						newInfos = new ArrayList<ChatMsg>();
					}
					if (deleteInfos == null) {
						deleteInfos = new ArrayList<ChatMsg>();
					}
					if (modifyInfos == null) {
						modifyInfos = new ArrayList<ChatMsg>();
					}
					Message message = new Message();
					message.what = HANDLER_CHATMSG_PROCESS;
					Bundle bundle = new Bundle();
					bundle.putSerializable("newInfos", (Serializable) newInfos);
					bundle.putSerializable("deleteInfos", (Serializable) deleteInfos);
					bundle.putSerializable("modifyInfos", (Serializable) modifyInfos);
					message.setData(bundle);
					handler.sendMessage(message);
				}

			};
		}
		// Listens only for the app's chat-message-change broadcast action.
		registerReceiver(chatMsgReceiver, new IntentFilter("com.alverio.torvodex.chat_msg_change"));
	}

	@Override
	protected void unregisterReceivers() {
		super.unregisterReceivers();
		// Cleared after unregistering, so a second call does nothing and the next
		// registerReceivers builds a new receiver.
		if (chatMsgReceiver != null) {
			unregisterReceiver(chatMsgReceiver);
			chatMsgReceiver = null;
		}
	}

	/**
	 * 刷新UI消息
	 */
	private void refreshUI() {
		// The redraw is queued on the handler rather than done at once, so this can be called from
		// code running off the UI thread.
		Message message = new Message();
		message.what = HANDLER_DATA_CHANGE_FINISH;
		handler.sendMessage(message);
	}

	/**
	 * 新的未看消息
	 */
	private void noticeNewUnlook() {
		// Queues a +1 on the unread badge.
		Message message = new Message();
		message.what = HANDLER_NEW_UNLOOK;
		handler.sendMessage(message);
	}

	/**
	 * 新消息，滚动到底部
	 */
	private void noticeNewMsg() {
		// Queues a jump to the newest row.
		Message message = new Message();
		message.what = HANDLER_GET_NEW_MSG;
		handler.sendMessage(message);
	}

	/**
	 * 处理组织成员或群成员变化通知
	 * 
	 * @param newInfos
	 * @param deleteInfos
	 */
	private synchronized void processOrgMembSum(List<PersonInfo> newInfos, List<PersonInfo> deleteInfos, List<PersonInfo> modifyInfos,
			boolean needToRefreshDB) {
		// 1、判断是否有更改到自己
		// 2、单纯一般更新，只有人物变更时可以即时变。
		if (cut_chatEntity == null) {
			return;
		}
		// Nothing is applied while the member map is still empty.
		if (cut_chatEntity == null || msgEntity.getMembSumMap().size() == 0) {
			return;
		}

		// Removing the conversation's own jid closes the screen; any other removed member is
		// dropped from the map and the rows redraw.
		if (deleteInfos != null && deleteInfos.size() > 0) {
			for (PersonInfo deletePersonInfo : deleteInfos) {
				if (TextUtils.equals(cut_chatEntity.getJid(), deletePersonInfo.getJid())) {
					// 被删除，直接退出群组
					finish();
				} else {
					msgEntity.getMembSumMap().remove(deletePersonInfo.getJid());
					refreshUI();
				}
			}
		}

		// 对于更新的成员信息，判断是否含人员或群组信息的更新，如果是，把相应信息更新
		if (modifyInfos != null && modifyInfos.size() > 0) {
			// Only members already in the map are updated; icon, sex and name are copied into the
			// cached entry, and when it is the conversation peer the title entity is renamed too.
			for (PersonInfo modifyInfo : modifyInfos) {
				PersonInfo persionInfo_cached = msgEntity.getMembSumMap().get(modifyInfo.getJid());
				if (persionInfo_cached != null) {
					persionInfo_cached.setHeadIconUrl(modifyInfo.getHeadIconUrl());
					persionInfo_cached.setSex(modifyInfo.getSex());
					persionInfo_cached.setName(modifyInfo.getName());
					if (TextUtils.equals(persionInfo_cached.getJid(), cut_chatEntity.getJid())) {
						cut_chatEntity.setIconUrl(persionInfo_cached.getHeadIconUrl());
						cut_chatEntity.setName(persionInfo_cached.getName());
					}
					refreshUI();
				}
			}

		}

	}

	/**
	 * 处理群组变动通知
	 * 
	 * @param newInfos
	 * @param deleteInfos
	 */
	private synchronized void processGroupInfo(List<GroupInfo> newInfos, List<GroupInfo> deleteInfos, List<GroupInfo> modifyInfos,
			boolean needToRefreshDB) {
		// 1、判断是否有更改到自己
		// 2、单纯一般更新，只有人物变更时可以即时变。
		if (cut_chatEntity == null) {
			// Group changes apply only while a conversation is set.
			return;
		}

		// A deleted group whose jid matches this conversation closes the screen and refreshes the
		// person names.
		if (deleteInfos != null && deleteInfos.size() > 0) {
			for (GroupInfo deleteGroupInfo : deleteInfos) {
				if (TextUtils.equals(deleteGroupInfo.getJid(), cut_chatEntity.getJid())) {
					// 被删除，直接退出群组
					finish();
					CommonUtils.refreshPersonNames(mContext);
				}
			}
		}

		// A matching group update copies its icon and name into cut_chatEntity and queues a
		// redraw, which also resets the title.
		if (modifyInfos != null && modifyInfos.size() > 0) {
			for (GroupInfo modifyInfo : modifyInfos) {
				if (TextUtils.equals(modifyInfo.getJid(), cut_chatEntity.getJid())) {
					cut_chatEntity.setIconUrl(modifyInfo.getIconUrl());
					cut_chatEntity.setName(modifyInfo.getName());
					refreshUI();
				}
			}

		}

	}

	/**
	 * 单聊天记录
	 */
	private synchronized void processChatMsg(List<ChatMsg> newInfos, List<ChatMsg> deleteInfos, List<ChatMsg> modifyInfos) {
		// Messages for other conversations in the same broadcast are skipped.
		if (cut_chatEntity == null) {
			return;
		}
		// New messages not yet listed (by ChatMsg.equals) are appended and raise unread count 2,
		// which the oldest-unread formula in the handler uses; a sender missing from the member
		// map is looked up in the local person store.
		if (newInfos != null && newInfos.size() > 0) {
			for (ChatMsg chatMsg : newInfos) {
				if (TextUtils.equals(chatMsg.getConversationId(), cut_chatEntity.getConversationId())) {
					if (msgEntity.getChatMsgs().indexOf(chatMsg) >= 0) {
						continue;
					}
					cut_chatEntity.setUnReadCount2(cut_chatEntity.getUnReadCount2() + 1);
					msgEntity.getChatMsgs().add(chatMsg);
					if (msgEntity.getMembSumMap().get(chatMsg.getFromUser()) == null) {
						refreshUI();
						try {
							PersonInfo ps = PersonInfoDaoImp.getInstance(this).getPersonInfoByJid(chatMsg.getFromUser());
							if (ps != null) {
								msgEntity.getMembSumMap().put(chatMsg.getFromUser(), ps);
							}
						} catch (UnloginException e) {
							e.printStackTrace();
						} catch (AccountException e) {
							e.printStackTrace();
						}
					}
					refreshUI();

					// Scrolled up means the last visible row is more than one row above the end;
					// with 40 rows and row 35 last visible, 35 < 38, so an incoming message
					// (srcType 1) only raises the badge, while own messages and views near the
					// bottom jump to the newest row.
					if (listView.getLastVisiblePosition() < (listView.getCount() - 2)) {
						if (chatMsg.getSrcType() == 1) {
							noticeNewUnlook();

						} else {
							noticeNewMsg();
						}
					} else {
						noticeNewMsg();
					}
				}
			}

			// The user is looking at this conversation, so its stored unread marks are cleared
			// after each batch.
			chatMsgDaoImp.clearUnReadById(cut_chatEntity.getConversationId());

		}

		// Updates are matched by packet id and copied into the listed instance, so the adapter's
		// object gets the new state, content and sequence, including the real sequence that
		// replaces the 0 set by sendNewMsg.
		if (modifyInfos != null && modifyInfos.size() > 0) {

			for (ChatMsg chatMsg : modifyInfos) {
				if (TextUtils.equals(chatMsg.getConversationId(), cut_chatEntity.getConversationId())) {
					for (int i = 0; i < msgEntity.getChatMsgs().size(); i++) {
						ChatMsg msgCache = msgEntity.getChatMsgs().get(i);
						if (TextUtils.equals(chatMsg.getPacketId(), msgCache.getPacketId())) {
							msgCache.setDate(chatMsg.getDate());
							msgCache.setDisposePath(chatMsg.getDisposePath());
							msgCache.setSequence(chatMsg.getSequence());
							msgCache.setSndRcvState(chatMsg.getSndRcvState());
							msgCache.setContent(chatMsg.getContent());
							msgCache.setShowSndRcvState(chatMsg.getShowSndRcvState());
							msgCache.setMsgObject(chatMsg.getMsgObject());
							msgCache.setDownloadStatus(chatMsg.getDownloadStatus());
							refreshUI();
						}
					}
				}
			}
		}

	}

	// 按住录音按钮录制语音
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Recording is handled at activity level; positions come from getLocationInWindow and are
		// compared with the event's coordinates.
		if (type == TYPE_VOICE) {
			int[] location = new int[2];
			btn_rcd.getLocationInWindow(location);// 获取在当前窗口内的绝对坐标

			// Two rectangles: the record button, and the recording notice, which works as the
			// cancel zone.
			int btn_rc_Y = location[1];
			int btn_rc_X = location[0];
			int[] del_location = new int[2];
			int btn_rc_height = btn_rcd.getHeight();
			int btn_rc_width = btn_rcd.getWidth();

			voiceRcdLayout.getLocationInWindow(del_location);
			int del_Y = del_location[1];
			int del_X = del_location[0];
			int touchX = (int) event.getX();
			int touchY = (int) event.getY();
			int slide_up_distance = voiceRcdLayout.getMeasuredHeight();
			int slide_left_distance = voiceRcdLayout.getMeasuredWidth();

			// Recording input is handled only while the record button is visible.
			if (btn_rcd.getVisibility() == View.VISIBLE) {
				// A press starts only when idle, and one within 1000 ms of the last stop is
				// refused; for example a stop at 10 000 ms blocks a press at 10 600 ms.
				if (event.getAction() == MotionEvent.ACTION_DOWN && touch_flag == 1) {
					startVoiceT = System.currentTimeMillis();
					if (endVoiceT > 0 && (startVoiceT - endVoiceT) < 1000) {
						return false;
					}
					// The press must land strictly inside the button bounds, otherwise touch_flag
					// stays 1 and later moves only reset the notice.
					if ((touchY > btn_rc_Y && touchY < btn_rc_Y + btn_rc_height && touchX > btn_rc_X && touchX < btn_rc_X
							+ btn_rc_width)) {
						btn_rcd.setBackgroundResource(R.drawable.bg_recording);
						rcChat_popup.setVisibility(View.VISIBLE);
						voiceRcdLayout.setVisibility(View.VISIBLE);
						voiceProBarNor.setVisibility(View.VISIBLE);
						voiceProBarCancel.setVisibility(View.INVISIBLE);
						voicePro = voiceProBarNor;
						chatRecordUtil.setRecordState(true);
						voice_rcd_hint_tooshort.setVisibility(View.GONE);

						// 准备文件
						File voic_filepath = new File(CommonUtils.getStarDir("/voice_files/"));
						// The directory is created if missing, and the file is named after the
						// press time in milliseconds, so each recording gets a new file.
						voic_filepath.mkdirs();
						fileSpxName = voic_filepath.getAbsolutePath() + "/" + startVoiceT + ".amr";
						if (voicePro != null) {
							voicePro.setProgress(0);
							rcdLeftTime.setText("0″");
						}
						// Any earlier timer is cancelled first so only one ticks.
						if (timer != null) {
							timer.cancel();
							timer.purge();
							timer = null;
						}

						timer = new Timer();
						TimerTask task = new TimerTask() {
							public void run() {

								Message message = new Message();
								message.what = HANDLER_REFRESH_VOICE_TIME;
								handler.sendMessage(message);
							}
						};
						// The first tick comes 1010 ms after the press and then every 1010 ms; the
						// timer thread only posts to the handler, which updates the views.
						timer.schedule(task, 1010, 1010);

						// If the recorder reports no permission, the tick timer stops and the hint
						// is requested 2 s later.
						chatRecordUtil.startRecord(fileSpxName, new AudioRecorder.PermissionCallback() {
							@Override
							public void onPermissionCheck(boolean result) {
								if (!result) {
									timer.cancel();
									timer.purge();
									timer = null;

									mBaseHandler.sendEmptyMessageDelayed(NO_VOICE_RIGHTS, 2000);
								}
							}

						});

						// Recording state is set only after a press inside the button.
						touch_flag = 2;
					}

				} else if (event.getAction() == MotionEvent.ACTION_UP && touch_flag == 2) {
					// 当手指离开按钮时停止录音

					btn_rcd.setBackgroundResource(R.drawable.bg_pre_record);

					// Releasing inside the cancel zone throws the recording away: timer and
					// recorder stop with nothing sent, and endVoiceT is left unchanged, so the 1 s
					// cooldown does not apply.
					if (touchY < (del_Y + slide_up_distance)
							&& touchY > del_Y
							&& (touchX > del_X && touchX < del_X + slide_left_distance)) {

						rcChat_popup.setVisibility(View.GONE);
						voiceNotText.setText(getString(R.string.notice_up_cancel));
						voiceProBarNor.setVisibility(View.VISIBLE);
						voicePro = voiceProBarNor;
						chatRecordUtil.setRecordState(true);
						voiceProBarCancel.setVisibility(View.INVISIBLE);

						// 停止记录
						if (timer != null) {
							timer.cancel();
							timer = null;
						}
						chatRecordUtil.stopRecord();

						touch_flag = 1;
					} else {
						// Releasing anywhere else stamps the end time and lets stopRecord send or
						// reject the recording.
						endVoiceT = System.currentTimeMillis();
						LogUtil.log("endVoiceT_2", "endVoiceT = " + endVoiceT);
						// 停止记录
						voiceRcdLayout.setVisibility(View.GONE);
						touch_flag = 1;
						// 弹起时停止
						stopRecord();
					}
				} else {
					// Other events while recording switch between the cancel look (cancel bar,
					// trash icon, record state false) and the normal look, copying the progress to
					// the bar being shown; while idle this test fails and only the normal look is
					// reset.
					if (touch_flag == 2
							&& (touchY < (del_Y + slide_up_distance) && touchY > del_Y && (touchX > del_X && touchX < del_X
									+ slide_left_distance))) {

						voiceNotText.setText(getString(R.string.notice_loosen_cancel));
						voiceProBarNor.setVisibility(View.INVISIBLE);
						voiceProBarCancel.setVisibility(View.VISIBLE);
						chatRecordUtil.setRecordState(false);

						if (voicePro != voiceProBarCancel) {
							voicePro = voiceProBarCancel;
							voicePro.setProgress(voiceProBarNor.getProgress());
						}
						voiceNotDelImage.setImageResource(R.drawable.voice_rcd_trash);

					} else {


						voiceNotText.setText(getString(R.string.notice_up_cancel));
						voiceProBarNor.setVisibility(View.VISIBLE);
						voiceProBarCancel.setVisibility(View.INVISIBLE);
						chatRecordUtil.setRecordState(true);

						if (voicePro != voiceProBarNor) {
							voicePro = voiceProBarNor;
							voicePro.setProgress(voiceProBarCancel.getProgress());
						}
					}

				}
			}

		}

		// Returns false for every event.
		return false;

	}

	/**
	 * Duration is the count of ticks, so a release before the first tick at 1010 ms gives 0 and
	 * the too-short hint, while one at 2.5 s sends a 2 s message; with no recorder or an empty
	 * file the permission hint is requested instead.
	 */
	private void stopRecord() {
		// 停止录音
		chatRecordUtil.stopRecord();

		if (timer != null) {
			timer.cancel();
			timer = null;
		}

		voiceTime = voicePro.getProgress();
		LogUtil.log("", "start = " + startVoiceT + " end = " + endVoiceT + " time = " + voiceTime);
		if (chatRecordUtil.recorder != null && voiceTime < 1) {// 说话时间太短
			bRecTooshort = true;
			voiceRcdLayout.setVisibility(View.GONE);
			voice_rcd_hint_tooshort.setVisibility(View.VISIBLE);
			mHandler.postDelayed(new Runnable() {
				public void run() {
					voice_rcd_hint_tooshort.setVisibility(View.GONE);
					rcChat_popup.setVisibility(View.GONE);
					bRecTooshort = false;
				}
			}, 500);
			touch_flag = 1;

		} else if (chatRecordUtil.recorder != null && ResourceUtil.getFileLength(fileSpxName) > 0) {// 成功录制音频
			VoiceMsg vMsg = new VoiceMsg();
			vMsg.setDuration(voiceTime);
			// The file travels as a file-scheme URI string inside the VoiceMsg bean.
			vMsg.setVoiceFileUrl(Uri.fromFile(new File(fileSpxName)).toString());
			sendNewMsg(this, TYPE_VOICE, vMsg);

			rcChat_popup.setVisibility(View.GONE);
			touch_flag = 1;
		} else {
			mBaseHandler.sendEmptyMessageDelayed(NO_VOICE_RIGHTS, 2000);
		}

	}

	// Button的监听事件
	@Override
	public void onClick(View v) {
		// Rapid repeat taps are dropped before any routing.
		if(CommonUtils.isDoubleClick())
			return;
		
		// Views tagged with a ChatMsg are message rows and are routed by their id; all other views
		// are screen controls.
		Object chatMsgTag = v.getTag(R.id.chatmsg_tag);
		if (chatMsgTag != null) {
			final ChatMsg chatMsg = (ChatMsg) chatMsgTag;
			switch (v.getId()) {
			case R.id.chat_item_left_layout:
			case R.id.chat_item_right_layout:
				onClickNormalItem(chatMsg);
				break;
			case R.id.chat_item_right_send_state:
				break;
			case R.id.chat_item_left_send_state:
				onClickRcvStateNotice(v, chatMsg);
				break;
			case R.id.chat_item_left_ico:
				// The sender is looked up in the member map; an unknown sender makes onClickIcon
				// return at once.
				onClickIcon(msgEntity.getMembSumMap().get(chatMsg.getFromUser()), false);
				break;
			case R.id.chat_item_right_ico:
				onClickIcon(msgEntity.getMembSumMap().get(chatMsg.getFromUser()), true);
				break;
			default:
				break;
			}
		} else {
			switch (v.getId()) {
			case R.id.common_title_left_btn:// 左导航
				// 关闭页面
				this.finish();
				CommonUtils.refreshPersonNames(mContext);
				break;
			case R.id.common_title_right_btn:// 右导航
				HandleRightNavBtn();
				break;

			// The arrow, its surrounding layout and the bottom base all toggle the voice panel.
			case R.id.activity_chat_arrow:
			case R.id.activity_chat_arrow_layout:
			case R.id.activity_chat_layout_base:
				onClickArrow();
				break;
			// 扬声器/听筒切换
			case R.id.activity_chat_speaker_switcher:{
				// The new route is saved first and then applied to the AudioManager.
				isSpeaker = !isSpeaker;
				if (isSpeaker) {
					spearkerView.setBackgroundResource(R.drawable.speaker);
				} else {
					spearkerView.setBackgroundResource(R.drawable.earphone);
				}
	
				PrefsUtil.putBoolean(this, "is_speaker_mode", isSpeaker, "setting_info");
	
				this.setSpeakerphoneOn(isSpeaker);
				break;
			}
			// Uses the newest listed sequence as the anchor for the unread query; the result comes
			// back as HANDLER_PREVIEW_UNREAD_MSG, and with an empty list nothing happens and the
			// banner stays.
			case R.id.activity_chat_more_unread_layout:
				if (msgEntity.getChatMsgs().isEmpty()) {
					break;
				}
				moreUnreadLayout.setVisibility(View.GONE);
				
				try {
					List<ChatMsg> chatMsgs = msgEntity.getChatMsgs();
					long msgid = chatMsgs.get(chatMsgs.size() - 1).getSequence();

					MultiDaoImp.getInstance(this).getUnreadMsgEntityByPage(msgid, chatEntity, ChatVoiceToStudentActivity.this,
							new MultiDaoImp.GetMsgEntityListener() {
								@Override
								public void onGetMsgEntity(MsgEntity obj) {
									if (obj != null && handler != null) {
										Message message = new Message();
										message.what = ChatVoiceToStudentActivity.HANDLER_PREVIEW_UNREAD_MSG;
										message.obj = obj;
										handler.sendMessage(message);
										Pager pager = chatMsgDaoImp.getPager();
										currentPage = pager.getPage();
									}
								}
							}, 0l);

				} catch (UnloginException e) {
					e.printStackTrace();
				} catch (AccountException e) {
					e.printStackTrace();
				}

				break;
			// Clears the badge and jumps to the newest row.
			case R.id.activity_chat_unlook:
				unLookView.setVisibility(View.GONE);
				unLookView.setText("");
				listView.setSelection(listView.getCount() - 1);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public boolean onLongClick(View v) {
		// Long presses on tagged rows go to onLongClickNormalItem; returning false leaves the
		// event unconsumed.
		Object chatMsgTag = v.getTag(R.id.chatmsg_tag);
		if (chatMsgTag != null) {
			final ChatMsg chatMsg = (ChatMsg) chatMsgTag;
			onLongClickNormalItem(v, chatMsg);
		}
		return false;
	}

	/**
	 * Pops a one-option "retry receive" menu under the tapped state icon; its x offset is (anchor
	 * width - 80 units)/2 + 5.67 units, so with scaleFactor 3 and a 300 px anchor it is
	 * (300-240)/2 + 17.01, cast to 47 px. Choosing the option closes the popup and calls reRecMsg.
	 */
	private void onClickRcvStateNotice(View anchor, final ChatMsg chatMsg) {
		// 创建PopupWindow对象
		final PopupWindow window = new PopupWindow();
		// 设置背景图片
		window.setBackgroundDrawable(new BitmapDrawable());
		final View view = getLayoutInflater().inflate(R.layout.pop_window_single_option, null);

		window.setContentView(view);

		window.setWidth((int) (80 * MainApplication.scaleFactor));
		window.setHeight((int) (40.67 * MainApplication.scaleFactor));
		// 设置可以获取焦点
		window.setFocusable(true);
		// 设置可以触摸弹出框以外的区域
		window.setTouchable(true);
		// With a background drawable set and outside touches allowed, tapping outside closes the
		// popup.
		window.setOutsideTouchable(true);
		TextView textView = (TextView) view.findViewById(R.id.pop_window_single_option_1);
		textView.setText(R.string.retry_rec);

		window.showAsDropDown(anchor, (int) ((anchor.getWidth() - (80 * MainApplication.scaleFactor)) / 2 + 5.67 * MainApplication.scaleFactor),
				-(int) (8.67 * MainApplication.scaleFactor));

		textView.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			public void onClick(View v) {
				window.dismiss();
				reRecMsg(chatMsg);
			}
		});

	}

	/**
	 * Opens the detail screen for the tapped avatar, passing the PersonInfo as an extra; a null
	 * person does nothing.
	 */
	private void onClickIcon(PersonInfo orgMembSumInfo, boolean isRight) {
		if (orgMembSumInfo == null) {
			return;
		}
		Intent intent = new Intent(mContext, DetailsActivity.class);
		intent.putExtra("orgMembSumInfo", orgMembSumInfo);
		
		LogUtil.log("tag_user","orgMembSumInfo==="+orgMembSumInfo);

		mContext.startActivity(intent);
		CommonUtils.overrideSlideIn(mContext);
	}

	/**
	 * Only voice messages react; the first play marks the message as listened and saves it, so
	 * later taps just play again.
	 */
	private void onClickNormalItem(final ChatMsg chatMsg) {
		if (chatMsg.getType() == TYPE_VOICE) {
			ResourceUtil.playVoice(chatMsg, spearkerView, chatListAdapter);

			if (!chatMsg.getIsListen()) {
				chatMsg.setIsListen(true);
				chatMsgDaoImp.updateChatMsg(chatMsg);
				// 更新语音条目已播放（去掉红点）
				if (chatListAdapter != null) {
					listView.requestLayout();
					chatListAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * 点击收起或展开语音
	 * 
	 * @description
	 */
	private void onClickArrow() {
		// Flips between showing and hiding the voice panel, swapping the arrow image to match.
		if (arrowState == ARROW_STATE_DOWN) {
			voiceLayout.setVisibility(View.GONE);
			arrowView.setBackgroundResource(R.drawable.arrow_up);
			arrowState = ARROW_STATE_UP;
		} else {
			voiceLayout.setVisibility(View.VISIBLE);
			arrowView.setBackgroundResource(R.drawable.arrow_down);
			arrowState = ARROW_STATE_DOWN;
		}
	}

	/**
	 * Text messages (type 1) offer copying unless the pressed view's id is in IdRegistry's list,
	 * type 4 always offers it, and other types do nothing.
	 */
	private void onLongClickNormalItem(View v, ChatMsg chatMsg) {
		if (chatMsg.getType() == 1) {
			boolean bGoNext = false;
			for (Integer popid : IdRegistry.getIds()) {
				if (v.getId() == popid) {
					bGoNext = true;
					break;
				}
			}
			if (bGoNext) {
				return;
			}
			onLongClickText(v, chatMsg);
		} else if (chatMsg.getType() == 4) {
			onLongClickText(v, chatMsg);
		} else if (chatMsg.getType() == 1) {
			onLongClickText(v, chatMsg);
		} else {
			chatMsg.getType();
		}
	}

	/**
	 * Shared layout params for the copy label; the width is reset on each use and the margins
	 * depend on where the popup opens.
	 */
	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (73.33 * MainApplication.scaleFactor), (int) (26.67 * MainApplication.scaleFactor));

	/**
	 * Places the copy popup by row position, compared as msgPos + 1 against the visible range: a
	 * row after the first visible one and up to the last opens above, the first visible row opens
	 * below, and a row that is both first and last opens centred. Own messages (srcType 0) shift
	 * the popup left and others right.
	 */
	@SuppressLint("InflateParams") 
	private void onLongClickText(View anchor, final ChatMsg chatMsg) {
		// 创建PopupWindow对象
		final PopupWindow window = new PopupWindow();
		// 设置背景图片
		window.setBackgroundDrawable(new BitmapDrawable());
		final View view = getLayoutInflater().inflate(R.layout.pop_window_single_option, null);
		params.width = (int) (73.33 * MainApplication.scaleFactor);
		window.setContentView(view);

		window.setWidth((int) (80 * MainApplication.scaleFactor));
		window.setHeight((int) (40.67 * MainApplication.scaleFactor));

		// 设置可以获取焦点
		window.setFocusable(true);
		// 设置可以触摸弹出框以外的区域
		window.setTouchable(true);
		window.setOutsideTouchable(true);
		TextView textView = (TextView) view.findViewById(R.id.pop_window_single_option_1);
		textView.setText(R.string.copy);

		int first = listView.getFirstVisiblePosition();
		int last = listView.getLastVisiblePosition();
		int msgPos = msgEntity.getChatMsgs().indexOf(chatMsg);
		if ((msgPos + 1) > first && (msgPos + 1) <= last) {
			view.setBackgroundResource(R.drawable.org_popupwindow_up_bg_no);
			params.setMargins(0, (int) (3.34 * MainApplication.scaleFactor), 0, (int) (10.67 * MainApplication.scaleFactor));
			textView.setLayoutParams(params);

			if (chatMsg.getSrcType() == 0) {
				window.showAsDropDown(anchor, (int) (anchor.getWidth() - 5.67 * MainApplication.scaleFactor - 80 * MainApplication.scaleFactor) / 2,
						-(int) (anchor.getHeight() + 40.67 * MainApplication.scaleFactor));
			} else {
				window.showAsDropDown(anchor,
						(int) ((anchor.getWidth() - (80 * MainApplication.scaleFactor)) / 2 + 5.67 * MainApplication.scaleFactor),
						-(int) (anchor.getHeight() + 40.67 * MainApplication.scaleFactor));
			}
		} else if ((msgPos + 1) == first && (msgPos + 1) != last) {
			view.setBackgroundResource(R.drawable.org_popupwindow_down_bg_no);
			params.setMargins(0, (int) (10.67 * MainApplication.scaleFactor), 0, (int) (3.34 * MainApplication.scaleFactor));
			textView.setLayoutParams(params);
			if (chatMsg.getSrcType() == 0) {
				window.showAsDropDown(anchor, (int) (anchor.getWidth() - 5.67 * MainApplication.scaleFactor - 80 * MainApplication.scaleFactor) / 2,
						-(int) (8.67 * MainApplication.scaleFactor));
			} else {
				window.showAsDropDown(anchor,
						(int) ((anchor.getWidth() - (80 * MainApplication.scaleFactor)) / 2 + 5.67 * MainApplication.scaleFactor),
						(int) (-8.67 * MainApplication.scaleFactor));
			}
		} else if ((msgPos + 1) == last && (msgPos + 1) == first) {
			view.setBackgroundResource(R.drawable.org_popupwindow_up_bg_no);
			params.setMargins(0, (int) (3.34 * MainApplication.scaleFactor), 0, (int) (10.67 * MainApplication.scaleFactor));
			textView.setLayoutParams(params);

			if (chatMsg.getSrcType() == 0) {
				window.showAtLocation(anchor, Gravity.CENTER, 0, 0);
			} else {
				window.showAtLocation(anchor, Gravity.CENTER, 0, 0);
			}

		}
		// Copies only the text sections (type 0) of a TextPicAtMsg, joined in order; other content
		// copies an empty string, and mentions are rewritten by CommonUtils before copying.
		textView.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			public void onClick(View v) {
				window.dismiss();

				String content = "";
				TextPicAtMsg textPicMsg = null;

				Object obj = CommonUtils.parseChatMsgContent(chatMsg);
				if (obj instanceof TextPicAtMsg) {
					textPicMsg = (TextPicAtMsg) obj;
				}
				if (textPicMsg != null) {
					// 拼接文字部分
					Iterator<TextPicAtMsg.Section> iterator = textPicMsg.getSections().iterator();
					while (iterator.hasNext()) {
						TextPicAtMsg.Section sec = iterator.next();
						if (sec.getType() == 0) {
							content += sec.getContent();
						}
					}
				}
				if (CommonUtils.hasMention(content) || content.contains("[\\@all@y] ")) {
					content = CommonUtils.replaceAtMentions(content, mContext);
				}

				// 新API需要用到API 11
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
					ClipboardManager c = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					c.setPrimaryClip(ClipData.newPlainText("newPlainTextLabel", content));
				} else {
					android.text.ClipboardManager c = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					c.setText(content);
				}
			}
		});
	}

	/**
	 * Builds an outgoing message from a conversation id of the form "from/to": "a/b" gives sender
	 * "a" and recipient "b/swatch"; an id without "/" makes substring throw. The new UUID packet
	 * id is the key that later state updates and the 500 ms delivery check match on.
	 */
	private void sendNewMsg(Context cxt, int type, Object msgBeanObj) {
		final ChatMsg msg = new ChatMsg();
		String conversationID = cut_chatEntity.getConversationId();
		String from = conversationID.substring(0, conversationID.indexOf("/"));
		String to = conversationID.substring(conversationID.indexOf("/") + 1, conversationID.length()) + "/swatch";
		msg.setToUser(to);
		msg.setFromUser(from);

		msg.setConversationId(conversationID);
		// Sequence 0, state 0 and srcType 0 mark a local, unconfirmed message sent by this user.
		msg.setSequence(0L);
		msg.setSndRcvState(0);
		msg.setDate(new Date());
		msg.setMsgType(cut_chatEntity.getConversationType());
		msg.setSrcType(0);
		msg.setPacketId(CommonUtils.generateUuid());

		msg.setType(type);
		msg.setMsgObject(msgBeanObj);

		// The content is the bean serialised to XML with the bean class registered for this type.
		msg.setContent(XmlBeanUtil.bean2Xml(MsgBeanMapList.getMsgBeanClass(type), msgBeanObj));
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Message message = new Message();
				message.obj = msg;
				message.what = SHOW_SEND_REC_STATE_MILLISECOND;
				handler.sendMessage(message);
			}
		}, 500L);
		// The check is queued before sending, so it runs 500 ms after the send starts; false marks
		// a first send, and reSendMsg passes true.
		ChatMsgUtil.sendChatMsg(this, msg, false);
	}

	/**
	 * Queues a redraw, then sends the message again with the resend flag.
	 */
	private void reSendMsg(ChatMsg msg) {
		// 更新ui
		refreshUI();
		ChatMsgUtil.sendChatMsg(this, msg, true);
	}

	/**
	 * The receive retry runs on the thread pool after a redraw is queued.
	 */
	private void reRecMsg(final ChatMsg msg) {

		// 更新ui
		refreshUI();
		ThreadPools.executor.execute(new Runnable() {
			@Override
			public void run() {
				ChatMsgUtil.handleOutgoingMsg(msg, ChatVoiceToStudentActivity.this);
			}
		});
	}

	/**
	 * 設置揚聲器
	 * **/
	public void setSpeakerphoneOn(boolean flag) {
		// Needs the AudioManager from initData; onDestroy sets the mode back to normal whichever
		// route was chosen.
		audioManager.setSpeakerphoneOn(flag);
		// The earpiece path uses call mode; the speaker path restores normal mode.
		if (!flag) {
			audioManager.setMode(AudioManager.MODE_IN_CALL);
		} else {
			audioManager.setMode(AudioManager.MODE_NORMAL);
		}
	}

	/**
	 * Back finishes the screen, and false leaves the key unconsumed.
	 */
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}

	@Override
	protected void handleBaseMessage(Message message) {
		super.handleBaseMessage(message);
		if (message.what == NO_VOICE_RIGHTS) {
			if (!PrefsUtil.getBoolean(mContext, "jkey_frist_voice_app", true, "star_prefsname") && dialog == null) {
				dialog = DialogUtil.showHtmlSureDialog(mContext, getString(R.string.chat_speak_title), getString(R.string.chat_speak_content),
						getString(R.string.chat_speak_know), mContext, new DialogUtil.SureCallback() {
							@Override
							public void sure() {

							}
						});
			}
			PrefsUtil.putBoolean(mContext, "jkey_frist_voice_app", false, "star_prefsname");
		}
	}

	@Override
	protected void HandleRightNavBtn() {
		super.HandleRightNavBtn();

		if (MainApplication.currentPerson == null || person == null) {
			return;
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

			String[] permissions = { Manifest.permission.CALL_PHONE };

			PermissionsChecker checker = new PermissionsChecker(mContext);
			if (checker.lacksPermissions(permissions)) {
				requestPermissions(permissions, 805);
			} else {
				torvodexCall();
			}
		} else {
			torvodexCall();
		}

	}

	/**
	 * 实现手机系统拨号功能，优先使用电话号码，没有则使用手机号码
	 */

	private void systemCall() {
		// Prefers the landline number and falls back to the mobile number; ACTION_DIAL only opens
		// the dialer with the number filled in.
		String mobile = "";
		if (person != null) {
			mobile = person.getTel();
			if (CommonUtils.isBlank(mobile)) {
				mobile = person.getMobile();
			}
		}
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mobile));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	/**
	 * The profile id is the jid part before "@" parsed as a long, for example "1234@host" gives
	 * 1234; a non-numeric part throws NumberFormatException, and phone numbers come from person,
	 * which the callers check for null.
	 */
	private void torvodexCall() {
		PersonInfo ps = new PersonInfo();
		ps.setHeadIconUrl(cut_chatEntity.getIconUrl());
		ps.setName(cut_chatEntity.getName());
		ps.setProfileId(Long.parseLong(cut_chatEntity.getJid().substring(0, cut_chatEntity.getJid().indexOf("@"))));
		ps.setSex(cut_chatEntity.getSex());

		ps.setTel(person.getTel());
		ps.setMobile(person.getMobile());
		CallManager.getInstance().call(ps, mContext);
	}

	private void initPersonData() {
		// Only one-to-one chats load a peer: the local store first, then always the server in the
		// finally block, even when the local lookup failed.
		if (TextUtils.equals(org.jivesoftware.smack.packet.Message.Type.chat.toString(), cut_chatEntity.getConversationType())) {

			String calledUserJid = cut_chatEntity.getJid();
			String loginName = cut_chatEntity.getJid().substring(0, cut_chatEntity.getJid().indexOf("@"));
			try {
				person = PersonInfoDaoImp.getInstance(mContext).getPersonInfoByJid(calledUserJid);
			} catch (UnloginException e) {
				e.printStackTrace();
			} catch (AccountException e) {
				e.printStackTrace();
			} finally {
				try {
					String userJid = GeneralManager.getUserJid();
					InteractService.getPersonInfo(userJid, loginName, GeneralManager.getServiceGroup(), new InteractService.OnInteractListener() {

						@Override
						public void onResult(boolean result, Object object) {
							dismissProgressDialog();
							if (result && object != null) {
								PersonInfoResponse response = (PersonInfoResponse) object;
								List<PersonInfo> modifyPersonInfos = response.getModifyPersonInfos();
								List<PersonInfo> newOrgPersonInfos = response.getNewOrgPersonInfos();

								// A new organisation entry is preferred over a modified one, and
								// only the first of each list is used.
								if (newOrgPersonInfos != null && newOrgPersonInfos.size() > 0) {
									person = newOrgPersonInfos.get(0);
								} else if (modifyPersonInfos != null && modifyPersonInfos.size() > 0) {
									person = modifyPersonInfos.get(0);
								}
								// 更新数据
								if (person != null) {

									// Goes to the base class handler, not to this activity's
									// static handler.
									mBaseHandler.sendEmptyMessage(ChatVoiceToStudentActivity.HANDLER_DATA_CHANGE_FINISH);
								}
							}
						}
					}, mContext);
				} catch (Exception e) {
					e.printStackTrace();
					dismissProgressDialog();
				}

			}
		}

	}

	@Override
	protected void HandleLeftNavBtn() {
		super.HandleLeftNavBtn();
		// Leaving by the left button also refreshes the cached person names.
		CommonUtils.refreshPersonNames(mContext);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The session close is sent before leaving, as well as again in onDestroy.
			setSessionStatus(false);
			HandleLeftNavBtn();
		}
		return false;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only code 805, the call permission, is handled here; an empty result or a denial shows
		// the missing-permission dialog.
		if (requestCode == 805) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				torvodexCall();
			} else {
				showMissingPermissionDialog("缺少电话权限", false);
			}
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

}
