/*
 * Runs one conversation screen. onCreate reads the ChatEntity and builds the views; initData then
 * clears the unread count, tells the other screens through their static handlers, creates the
 * static handler and starts a background page load. Page loaders, broadcast receivers and send
 * timers all post to that handler, and handleChatMessage applies each change to msgEntity's
 * message list on the main thread before redrawing the adapter. The static chatEntity and handler
 * belong to the newest chat screen: onDestroy clears them only while they still point at this one.
 * Outgoing messages are built from the conversation id and handed to ChatMsgUtil, and delayed
 * handler messages mark them first as sending, then as failed.
 */
package com.alverio.torvodex.view.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.audio.AudioRecorder;
import com.alverio.torvodex.dao.imp.MultiDaoImp;
import com.alverio.torvodex.entity.ImageBean;
import com.alverio.torvodex.entity.MsgEntity;
import com.alverio.torvodex.protocol.File.FileManager;
import com.alverio.torvodex.protocol.origin.imp.GeneralManager;
import com.alverio.torvodex.receiver.ChatMsgNoticeReceiver;
import com.alverio.torvodex.receiver.GrpInfoNoticeReceiver;
import com.alverio.torvodex.service.ChatNotificationManager;
import com.alverio.torvodex.util.BackgroundTask;
import com.alverio.torvodex.util.ChatMsgUtil;
import com.alverio.torvodex.util.ChatRecordUtil;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.DensityUtil;
import com.alverio.torvodex.util.DialogUtil;
import com.alverio.torvodex.util.EmojiResources;
import com.alverio.torvodex.util.ImageFileUtil;
import com.alverio.torvodex.util.PersonStateMachine;
import com.alverio.torvodex.util.ResourceUtil;
import com.alverio.torvodex.util.StorageManager;
import com.alverio.torvodex.util.ThreadPools;
import com.alverio.torvodex.view.adapter.ChatListAdapter;
import com.alverio.torvodex.view.adapter.ViewPagerAdapter;
import com.alverio.torvodex.view.fragment.MsgFragment;
import com.alverio.torvodex.view.view.ChatListView;
import com.alverio.torvodex.view.view.EditTextChatView;
import com.alverio.torvodex.view.view.ExpressionGridView;
import com.alverio.torvodex.view.view.ExpressionView;
import com.alverio.torvodex.view.view.GifImageSpan;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.torvodex.umtv.simplexmpp.db.Pager;
import com.torvodex.umtv.simplexmpp.db.account.ChatInfo;
import com.torvodex.umtv.simplexmpp.db.account.ChatMsg;
import com.torvodex.umtv.simplexmpp.db.account.GroupInfo;
import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;
import com.torvodex.umtv.simplexmpp.db.impl.ChatInfoDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.ChatMsgDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.GroupInfoDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.PersonInfoDaoImp;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;
import com.torvodex.umtv.simplexmpp.protocol.bean.SelectContactBean;
import com.torvodex.umtv.simplexmpp.protocol.bean.msgBean.FeedBackMsg;
import com.torvodex.umtv.simplexmpp.protocol.bean.msgBean.FileMsg;
import com.torvodex.umtv.simplexmpp.protocol.bean.msgBean.InteractMsg;
import com.torvodex.umtv.simplexmpp.protocol.bean.msgBean.MsgBeanMapList;
import com.torvodex.umtv.simplexmpp.protocol.bean.msgBean.ReplyFeedBackMsg;
import com.torvodex.umtv.simplexmpp.protocol.bean.msgBean.SmsMsg;
import com.torvodex.umtv.simplexmpp.protocol.bean.msgBean.TextPicAtMsg;
import com.torvodex.umtv.simplexmpp.protocol.bean.msgBean.VoiceMsg;
import com.torvodex.umtv.simplexmpp.protocol.AbstractModule;
import com.torvodex.umtv.simplexmpp.protocol.chat.packet.RegisterChatPacket;
import com.torvodex.umtv.simplexmpp.protocol.org.OrgAPI;
import com.torvodex.umtv.simplexmpp.protocol.org.packet.ChatHelperMsgGroupPacket;
import com.torvodex.umtv.simplexmpp.protocol.entity.ChatEntity;
import com.torvodex.umtv.simplexmpp.utils.XmlBeanUtil;

import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.packet.id.StanzaIdUtil;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 聊天界面: the one-to-one and group conversation. It shows the stored messages page by page
 * (older pages on pull), takes text with expressions, pictures (album or camera), files (through
 * the file manager) and voice, sends them through ChatMsgUtil, and follows the chat_msg_change
 * broadcasts and the messages the managers post to {@link #handler}.
 *
 * Extras: chat_data (ChatEntity, required); type_chat: 0 normal, 1 forward (chat_msg holds the
 * messages to send into this conversation, type_file where they come from), 2 from a
 * notification, 3 SMS chat (text goes out as SMS), 4 a Moos conversation, 6 open at the message
 * in chat_msg.
 */
@SuppressLint("NewApi")
public class ChatActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener,
		AdapterView.OnItemClickListener {

	/**
	 * Intent extra keys. TYPE_FILE is read only when forwarding; CHAT_MSG is read when forwarding
	 * and in the open-at-message mode.
	 */
	public static final String TYPE_CHAT = "type_chat";
	public static final String TYPE_FILE = "type_file";
	public static final String CHAT_DATA = "chat_data";
	public static final String CHAT_MSG = "chat_msg";

	/**
	 * Values of the TYPE_CHAT extra. Each is checked by name where it matters; any other value
	 * behaves as NORMAL_CHAT.
	 */
	public static final int NORMAL_CHAT = 0;
	public static final int FORWARD_CHAT = 1;
	public static final int NOTIFICATION_CHAT = 2;
	public static final int SMS_CHAT = 3;
	public static final int MOOS_CHAT = 4;
	public static final int SEARCH_SPECIAL_CHAT = 6;

	/** Message codes of {@link #handler}; 10, 13, 18, 24, 10001 and 100004 come from other classes. */
	private static final int HANDLER_INIT_DATA_FINISH = 0;
	private static final int HANDLER_DATA_CHANGE_FINISH = 1;
	/**
	 * Adds one to the badge of messages that arrived while the list was scrolled up.
	 */
	private static final int HANDLER_NEW_UNLOOK = 3;
	private static final int HANDLER_GET_NEW_MSG = 4;
	/**
	 * Its Bundle carries the newInfos and modifyInfos lists, posted by the chat-message receiver.
	 */
	private static final int HANDLER_CHATMSG_PROCESS = 9;
	private static final int HANDLER_IMAGE_LOADED = 10;
	private static final int HANDLER_IMAGES_SELECTED = 13;
	private static final int HANDLER_ONLINE_STATE = 18;
	private static final int HANDLER_FILE_PROGRESS = 24;
	private static final int HANDLER_SEND_ERROR = 10001;
	/**
	 * obj is the ChatMsg. This code and HANDLER_SHOW_FAILED change a message only while its send
	 * state is still 0 or -1.
	 */
	private static final int HANDLER_SHOW_SENDING = 10002;
	private static final int HANDLER_SHOW_FAILED = 10003;
	private static final int HANDLER_RESEND_PENDING = 100004;

	/**
	 * Request codes for onActivityResult. Taking a photo uses two in a row: capture, then the
	 * preview screen.
	 */
	private static final int REQUEST_SELECT_IMAGES = 1001;
	private static final int REQUEST_TAKE_PHOTO = 1002;
	private static final int REQUEST_CAMERA_SEND = 1003;
	private static final int REQUEST_CHOOSE_FILE = 1004;

	/**
	 * ChatMsg type values given to newMsg. MsgBeanMapList maps each one to the bean class whose
	 * XML becomes the content.
	 */
	private static final int TYPE_TEXT_PIC = 1;
	private static final int TYPE_VOICE = 2;
	private static final int TYPE_FILE_MSG = 3;
	private static final int TYPE_SMS = 4;

	/** The conversation on screen; null while no chat screen is open. */
	public static ChatEntity chatEntity;
	/**
	 * Created in initData on the main thread. It is null before that and again after this screen's
	 * onDestroy.
	 */
	public static Handler handler;

	/**
	 * This screen's own conversation. A later chat screen may replace the static chatEntity, so
	 * all work for this screen uses this reference.
	 */
	private ChatEntity cut_chatEntity;
	private int viewType;
	/**
	 * The message to scroll to in SEARCH_SPECIAL_CHAT mode; null in every other mode.
	 */
	private ChatMsg displayMsg;
	/**
	 * The messages shown, oldest first, plus the sender details they are drawn with. The adapter
	 * holds this same object, so a change only needs notifyDataSetChanged.
	 */
	private MsgEntity msgEntity;
	private ChatListView listView;
	private ChatListAdapter chatListAdapter;
	private ChatMsgDaoImp chatMsgDaoImp;
	/**
	 * Number of the oldest page loaded so far. It counts down toward 1 as older pages are pulled
	 * and is reset from the DAO's pager after every load.
	 */
	private long currentPage;

	private TextView stateText;
	private TextView unLookView;
	private EditTextChatView inputView;
	private Button sendBtn;
	private ImageView expressionBtn;
	private ImageView moreBtn;
	private ImageView voiceSwitchBtn;
	private TextView voiceBtn;
	private LinearLayout expressionLayout;
	private LinearLayout moreLayout;
	private ViewPager expressionPager;
	private final List<ExpressionView> expressionViews = new ArrayList<ExpressionView>();

	private ChatRecordUtil chatRecordUtil;
	private ImageView voiceVolume;
	/**
	 * Path of the recording in progress, or null when there is none, so a stray UP or CANCEL sends
	 * nothing.
	 */
	private String voiceFile;
	private long voiceStart;
	/**
	 * Where the camera app writes the picture; read back when the capture result returns.
	 */
	private File photoFile;

	private BroadcastReceiver chatMsgReceiver;
	private BroadcastReceiver groupInfoReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		Intent intent = getIntent();
		// Published as the static chatEntity, which other classes read to learn which conversation
		// is open.
		chatEntity = intent == null ? null : (ChatEntity) intent.getSerializableExtra(CHAT_DATA);
		// A missing or id-less entity closes the screen at once. cut_chatEntity then stays null,
		// and onDestroy checks that to skip the session close.
		if (chatEntity == null || TextUtils.isEmpty(chatEntity.getConversationId())) {
			mToast.show("数据错误！");
			finish();
			return;
		}
		cut_chatEntity = chatEntity;
		viewType = intent.getIntExtra(TYPE_CHAT, NORMAL_CHAT);
		if (viewType == SEARCH_SPECIAL_CHAT) {
			displayMsg = (ChatMsg) intent.getSerializableExtra(CHAT_MSG);
		}
		initView();
		initData();
		MainApplication.addActivity(this);
		// Registers the conversation as open with the server; onDestroy sends the matching close.
		setSessionStatus(true);
		if (viewType == FORWARD_CHAT) {
			forwardMsgs(intent);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Null only when onCreate returned early, in which case no open was ever sent.
		if (cut_chatEntity != null) {
			setSessionStatus(false);
			// Clears the statics only when no newer chat screen has replaced them.
			if (chatEntity == cut_chatEntity) {
				chatEntity = null;
				handler = null;
			}
		}
		MainApplication.removeActivity(this);
		// Stops any voice message the list is still playing.
		ResourceUtil.stopPlay();
	}

	/** Tells the server that this conversation is open (true) or closed (false). */
	private void setSessionStatus(boolean state) {
		// The id is "<me>/<peer>", and the second part is the jid registered. For example,
		// "me/peer" registers "peer"; any other number of parts sends nothing.
		String[] strings = cut_chatEntity.getConversationId().split("/");
		if (strings.length != 2) {
			return;
		}
		RegisterChatPacket.Item item = new RegisterChatPacket.Item();
		// Action 1 opens the session, 0 closes it.
		item.setAction(state ? 1 : 0);
		item.setJid(strings[1]);
		List<RegisterChatPacket.Item> items = new ArrayList<RegisterChatPacket.Item>();
		items.add(item);
		GeneralManager.getInstance().sendPacket(new RegisterChatPacket(GeneralManager.getServicePublish(), "", items));
	}

	private boolean isSingleChat() {
		// Compares with Smack's message type string "chat". Conversations that are neither chat
		// nor groupchat get no settings button and no online state.
		return TextUtils.equals(cut_chatEntity.getConversationType(),
				org.jivesoftware.smack.packet.Message.Type.chat.toString());
	}

	private boolean isGroupChat() {
		return TextUtils.equals(cut_chatEntity.getConversationType(),
				org.jivesoftware.smack.packet.Message.Type.groupchat.toString());
	}

	private void initView() {
		initBaseView();
		showLeftTxtBtn(R.drawable.bg_back_selector);
		// The settings button appears only for one-to-one and group chats.
		if (isSingleChat() || isGroupChat()) {
			showRightNavaBtn("设置");
		}
		if (isGroupChat() && TextUtils.isEmpty(cut_chatEntity.getName())) {
			// A group opened without its name (a new group, a notification) shows the stored group's name.
			try {
				GroupInfo groupInfo = GroupInfoDaoImp.getInstance(this).getGroupInfoByJid(cut_chatEntity.getJid());
				if (groupInfo != null) {
					cut_chatEntity.setName(groupInfo.getName());
				}
			} catch (UnloginException e) {
				e.printStackTrace();
			} catch (AccountException e) {
				e.printStackTrace();
			}
		}
		titleText.setText(cut_chatEntity.getName());
		stateText = (TextView) findViewById(R.id.common_title_middle_state);
		// Shows the peer's online state in a one-to-one chat and hides the state line otherwise;
		// HANDLER_ONLINE_STATE refreshes it.
		displayOnlineState();

		unLookView = (TextView) findViewById(R.id.activity_chat_unlook);
		unLookView.setVisibility(View.GONE);
		unLookView.setOnClickListener(this);

		msgEntity = new MsgEntity();
		msgEntity.setChatEntity(cut_chatEntity);
		chatListAdapter = new ChatListAdapter(this, msgEntity, this, this, this);
		listView = (ChatListView) findViewById(R.id.activity_chat_list);
		listView.setAdapter(chatListAdapter);
		listView.setPullLoadMoreEnable(true);
		listView.setChatListViewListener(new ChatListView.ChatListViewListener() {
			@Override
			public void onLoadMore() {
				// Pages count down to 1, the oldest.
				if (currentPage > 1) {
					currentPage--;
					// Loads the lower-numbered page on a pool thread. Its result comes back as
					// HANDLER_INIT_DATA_FINISH, which also stops the pull spinner.
					ThreadPools.executor.execute(baseRunable);
				} else {
					// Nothing older exists and no load will stop the spinner, so it is stopped
					// here.
					listView.stopRefresh();
				}
			}

			@Override
			public void onClickListView() {
				hideInputPanels();
				CommonUtils.hideKeyboard(mContext, inputView);
			}
		});

		inputView = (EditTextChatView) findViewById(R.id.activity_chat_input);
		sendBtn = (Button) findViewById(R.id.activity_chat_send_btn);
		expressionBtn = (ImageView) findViewById(R.id.activity_chat_expression_btn);
		moreBtn = (ImageView) findViewById(R.id.activity_chat_more_btn);
		voiceSwitchBtn = (ImageView) findViewById(R.id.activity_chat_voice_switch);
		voiceBtn = (TextView) findViewById(R.id.activity_chat_voice_btn);
		expressionLayout = (LinearLayout) findViewById(R.id.activity_chat_expression_layout);
		moreLayout = (LinearLayout) findViewById(R.id.activity_chat_more_layout);
		expressionPager = (ViewPager) findViewById(R.id.chat_expression_viewPager);

		sendBtn.setOnClickListener(this);
		expressionBtn.setOnClickListener(this);
		moreBtn.setOnClickListener(this);
		voiceSwitchBtn.setOnClickListener(this);
		inputView.setOnClickListener(this);
		findViewById(R.id.activity_chat_image_btn).setOnClickListener(this);
		findViewById(R.id.activity_chat_camera_btn).setOnClickListener(this);
		findViewById(R.id.activity_chat_file_btn).setOnClickListener(this);
		inputView.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Whitespace alone counts as empty, matching sendText, which ignores it.
				boolean hasText = s.toString().trim().length() > 0;
				sendBtn.setVisibility(hasText ? View.VISIBLE : View.GONE);
				// Send and more take turns: with text, send shows and more hides. In an SMS chat,
				// more never shows.
				moreBtn.setVisibility(hasText || viewType == SMS_CHAT ? View.GONE : View.VISIBLE);
			}
		});
		// Hidden at start, since the input starts empty.
		sendBtn.setVisibility(View.GONE);
		if (viewType == SMS_CHAT) {
			// An SMS carries text only.
			moreBtn.setVisibility(View.GONE);
			voiceSwitchBtn.setVisibility(View.GONE);
			expressionBtn.setVisibility(View.GONE);
		}
		initExpressions();
		initVoice();
	}

	private void initExpressions() {
		// One pager page per expression page. Every grid reports its taps to onItemClick through
		// this activity.
		for (int i = 0; i < EmojiResources.EXP_PAGE_COUNT; i++) {
			ExpressionGridView gridView = new ExpressionGridView(this, EmojiResources.getExpressionPageDrawables(i), this);
			ExpressionView expressionView = new ExpressionView(this, gridView, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The delete cell acts as a backspace key pressed in the input.
					inputView.onKeyDown(KeyEvent.KEYCODE_DEL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
				}
			});
			expressionViews.add(expressionView);
		}
		expressionPager.setAdapter(new ViewPagerAdapter(this, expressionViews));
	}

	/** An expression cell was tapped: its code goes into the input, shown as its picture. */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Every grid reports to the same listener, so the tapped grid is found by comparing with
		// each page's grid.
		for (int page = 0; page < expressionViews.size(); page++) {
			if (parent != expressionViews.get(page).getExpressionGridView()) {
				continue;
			}
			int[] drawables = EmojiResources.getExpressionPageDrawables(page);
			String[] codes = EmojiResources.getExpressionPagePngDrawables(page);
			// A tap at or past the number of codes on that page inserts nothing.
			if (drawables == null || codes == null || position >= codes.length) {
				return;
			}
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), drawables[position]);
			SpannableString code = new SpannableString(codes[position]);
			// When the picture cannot be decoded, the code is inserted as plain text.
			if (bitmap != null) {
				// Every expression is scaled to the same 23.33 dp square, whatever its source
				// size.
				int size = DensityUtil.dpToPx(23.33f);
				code.setSpan(new GifImageSpan(this, Bitmap.createScaledBitmap(bitmap, size, size, true)), 0, code.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			// Inserts at the cursor. getSelectionStart() is -1 when there is no cursor, so the
			// text then goes at the start.
			inputView.getText().insert(Math.max(0, inputView.getSelectionStart()), code);
			return;
		}
	}

	private void initVoice() {
		voiceVolume = (ImageView) findViewById(R.id.voice_rcding_and_trash);
		chatRecordUtil = new ChatRecordUtil(new Handler(), voiceVolume);
		voiceBtn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// DOWN starts recording, UP stops and sends, CANCEL stops without sending. Every
				// event is consumed, because a view that rejects DOWN gets no UP or CANCEL
				// afterwards.
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						startVoice();
						return true;
					case MotionEvent.ACTION_UP:
						stopVoice(true);
						return true;
					case MotionEvent.ACTION_CANCEL:
						stopVoice(false);
						return true;
					default:
						return true;
				}
			}
		});
	}

	private void startVoice() {
		// Voice files go in their own folder, created if it is missing.
		File dir = new File(CommonUtils.getStarDir("/voice_files/"));
		dir.mkdirs();
		voiceStart = System.currentTimeMillis();
		// The file is named by the start time in ms, so each recording gets its own file.
		// stopVoice uses the same time to measure the length.
		voiceFile = dir.getAbsolutePath() + "/" + voiceStart + ".amr";
		voiceBtn.setText("松开 结束");
		voiceVolume.setVisibility(View.VISIBLE);
		chatRecordUtil.setRecordState(true);
		// The recorder reports whether it could record; on false, a dialog says the recording
		// permission is missing.
		chatRecordUtil.startRecord(voiceFile, new AudioRecorder.PermissionCallback() {
			@Override
			public void onPermissionCheck(boolean result) {
				if (!result) {
					showMissingPermissionDialog("缺少录音权限", false);
				}
			}
		});
	}

	/** Ends the recording; with send, a recording of at least one second goes out as voice. */
	private void stopVoice(boolean send) {
		voiceBtn.setText("按住 说话");
		voiceVolume.setVisibility(View.GONE);
		if (voiceFile == null) {
			return;
		}
		chatRecordUtil.stopRecord();
		// Whole seconds, rounded down: 1999 ms counts as 1 and is sent, while 999 ms counts as 0
		// and is refused as too short.
		int seconds = (int) ((System.currentTimeMillis() - voiceStart) / 1000);
		// An empty file, for example when recording failed, is refused too.
		if (send && seconds >= 1 && ResourceUtil.getFileLength(voiceFile) > 0) {
			VoiceMsg voiceMsg = new VoiceMsg();
			// The stated duration is capped at 60 s, however long the button was held.
			voiceMsg.setDuration(Math.min(seconds, 60));
			voiceMsg.setVoiceFileUrl(Uri.fromFile(new File(voiceFile)).toString());
			sendNewMsg(TYPE_VOICE, voiceMsg);
		} else if (send) {
			mToast.show("说话时间太短");
		}
		// Cleared after every stop, so a second UP or CANCEL finds no recording.
		voiceFile = null;
	}

	private void displayOnlineState() {
		if (isSingleChat()) {
			stateText.setVisibility(View.VISIBLE);
			// A person with no state machine counts as offline.
			PersonStateMachine machine = MainApplication.personStateMachines.get(cut_chatEntity.getJid());
			PersonStateMachine.PersonStateType state = machine == null ? PersonStateMachine.PersonStateType.USER_OFFILNE
					: machine.getPersonState().getPersonState();
			if (PersonStateMachine.PersonStateType.PC_ONLINE.equals(state)) {
				stateText.setText("电脑在线");
			} else if (PersonStateMachine.PersonStateType.PHONE_ONLINE.equals(state)) {
				stateText.setText("手机在线");
			} else {
				stateText.setText("离线");
			}
		} else {
			stateText.setVisibility(View.GONE);
		}
	}

	/**
	 * Loads the page currentPage names, both for the first page and for each pull to an older one.
	 */
	public BackgroundTask baseRunable = new BackgroundTask() {
		@Override
		public void run() {
			loadPage(false);
		}
	};

	public BackgroundTask searchRunable = new BackgroundTask() {
		@Override
		public void run() {
			if (displayMsg == null) {
				return;
			}
			// Starts at the page that holds the message looked for.
			currentPage = chatMsgDaoImp.getPageById(displayMsg.getSequence());
			// All messages of the found page are loaded, so the message looked for is in the list.
			loadPage(true);
		}
	};

	/** Loads the page currentPage names (with all messages when all is set) and hands it to the handler. */
	private void loadPage(boolean all) {
		// The callback takes currentPage from the pager the DAO used, so the next pull counts down
		// from the page actually loaded.
		MultiDaoImp.GetMsgEntityListener listener = new MultiDaoImp.GetMsgEntityListener() {
			@Override
			public void onGetMsgEntity(MsgEntity obj) {
				Pager pager = chatMsgDaoImp.getPager();
				currentPage = pager.getPage();
				postInitData(obj);
			}
		};
		// Without a signed-in account the error is only logged and no page is posted.
		try {
			MultiDaoImp dao = MultiDaoImp.getInstance(ChatActivity.this);
			if (all) {
				dao.getAllMsgEntityByPage(currentPage, cut_chatEntity, ChatActivity.this, listener);
			} else {
				dao.getMsgEntityByPage(currentPage, cut_chatEntity, ChatActivity.this, listener);
			}
		} catch (UnloginException e) {
			e.printStackTrace();
		} catch (AccountException e) {
			e.printStackTrace();
		}
	}

	private void postInitData(MsgEntity obj) {
		// Copies the static handler once, because it may be cleared by onDestroy while this runs
		// on a pool thread.
		Handler h = handler;
		if (h != null && obj != null) {
			Message message = new Message();
			message.what = HANDLER_INIT_DATA_FINISH;
			message.obj = obj;
			h.sendMessage(message);
		}
	}

	private void initData() {
		try {
			// 把未读清0
			ChatInfo chatInfo = new ChatInfo();
			// Only the unread count is written for this conversation id.
			chatInfo.setConversationId(cut_chatEntity.getConversationId());
			chatInfo.setUnreadCount(0);
			ChatInfoDaoImp.getInstance(this).updateWithId(chatInfo, null, null);
			chatMsgDaoImp = ChatMsgDaoImp.getInstance(this);
			// Starts at the page named for this conversation; later pulls count down from it
			// toward 1.
			currentPage = chatMsgDaoImp.getChatMsgPage(cut_chatEntity.getConversationId());
			chatMsgDaoImp.clearUnReadById(cut_chatEntity.getConversationId());
		} catch (UnloginException e) {
			e.printStackTrace();
			// Without a signed-in account the screen closes. The handler is never created, so
			// nothing here posts to it.
			mToast.show("数据错误！");
			finish();
			return;
		} catch (AccountException e) {
			e.printStackTrace();
			mToast.show("数据错误！");
			finish();
			return;
		}
		// Each other screen is told only if its static handler exists, that is, only while that
		// screen is alive.
		if (MsgFragment.handler != null) {
			Message message = new Message();
			message.obj = cut_chatEntity;
			// Two messages, each with this conversation, ask the message list to clear its unread
			// marks under two separate codes.
			message.what = MsgFragment.HANDLER_CLEAR_UNREAD;
			MsgFragment.handler.sendMessage(message);
			Message message2 = new Message();
			message2.obj = cut_chatEntity;
			message2.what = MsgFragment.HANDLER_CLEAR_UNREAD2;
			MsgFragment.handler.sendMessage(message2);
		}
		if (ChatNotificationManager.uiHandler != null) {
			Message message = new Message();
			message.obj = cut_chatEntity;
			// Code 0 to the notification manager, with this conversation as obj.
			message.what = 0;
			ChatNotificationManager.uiHandler.sendMessage(message);
		}
		if (IndexActivity.handler != null) {
			IndexActivity.handler.sendEmptyMessage(IndexActivity.SWITCH_MSG_FRAGMINT);
		}
		if (viewType == NOTIFICATION_CHAT) {
			// Everything above the main screen is closed first.
			MainApplication.finishActivitiesExceptIndex();
			// Tells the main screen the chat was opened from a notification.
			if (IndexActivity.handler != null) {
				IndexActivity.handler.sendEmptyMessage(IndexActivity.HANDLER_TYPE_NOTIFICATION);
			}
		}
		// Replaces any earlier screen's handler with this one. It is created on the main thread,
		// so every message it gets is handled there.
		handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message message) {
				handleChatMessage(message);
				return true;
			}
		});
		// Loaders start after the handler exists, since they post to it.
		ThreadPools.executor.execute(viewType == SEARCH_SPECIAL_CHAT ? searchRunable : baseRunable);
	}

	@SuppressWarnings("unchecked")
	private void handleChatMessage(Message message) {
		switch (message.what) {
			case HANDLER_INIT_DATA_FINISH: {
				// Stops the pull spinner whether or not the page brought anything.
				listView.stopRefresh();
				MsgEntity page = (MsgEntity) message.obj;
				if (page == null || page.getChatMsgs() == null || page.getChatMsgs().size() == 0) {
					return;
				}
				// Size before the merge, used to keep the same message in view after older ones
				// are put in front.
				int preSize = msgEntity.getChatMsgs().size();
				// Each page is older than what is shown, so it goes in front.
				for (int i = page.getChatMsgs().size() - 1; i >= 0; i--) {
					ChatMsg msg = page.getChatMsgs().get(i);
					// indexOf skips messages already shown, using ChatMsg's own equality, so a
					// page overlapping what a broadcast already added does not duplicate them.
					if (msgEntity.getChatMsgs().indexOf(msg) < 0) {
						msgEntity.getChatMsgs().add(0, msg);
					}
				}
				msgEntity.getMembSumMap().putAll(page.getMembSumMap());
				chatListAdapter.notifyDataSetChanged();
				if (preSize != 0) {
					// Example: with 20 messages shown and a page of 15 added, 35 are listed, and
					// selecting 35 - 20 = 15 puts the first previously shown message at the top.
					listView.setSelection(msgEntity.getChatMsgs().size() - preSize);
				} else if (viewType == SEARCH_SPECIAL_CHAT && displayMsg != null) {
					// In search mode the first load scrolls to the message looked for. If it is
					// missing (indexOf gives -1), the top is shown.
					int index = msgEntity.getChatMsgs().indexOf(displayMsg);
					listView.setSelection(Math.max(index, 0));
				} else {
					// The first page may come before the list's first layout, which would drop the selection.
					listView.post(new Runnable() {
						@Override
						public void run() {
							listView.setSelection(listView.getCount() - 1);
						}
					});
				}
				break;
			}
			case HANDLER_DATA_CHANGE_FINISH:
				chatListAdapter.notifyDataSetChanged();
				titleText.setText(cut_chatEntity.getName());
				break;
			case HANDLER_NEW_UNLOOK: {
				// The badge's text holds the count. Empty means none yet, so the first arrival
				// shows 1.
				String num = unLookView.getText().toString();
				int count = 1;
				if (!TextUtils.isEmpty(num)) {
					try {
						count = Integer.parseInt(num) + 1;
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
				unLookView.setText("" + count);
				unLookView.setVisibility(View.VISIBLE);
				break;
			}
			case HANDLER_GET_NEW_MSG:
			case HANDLER_IMAGE_LOADED:
				// A new message always scrolls to the end. A loaded image scrolls only if the last
				// two rows were already in view, so reading older messages is not interrupted.
				if (message.what == HANDLER_GET_NEW_MSG || listView.getLastVisiblePosition() >= listView.getCount() - 2) {
					listView.setSelection(listView.getCount() - 1);
				}
				break;
			case HANDLER_CHATMSG_PROCESS: {
				Bundle data = message.getData();
				// Both lists arrive serialized in the Bundle, never null, as the receiver built
				// them.
				processChatMsg((List<ChatMsg>) data.get("newInfos"), (List<ChatMsg>) data.get("modifyInfos"));
				break;
			}
			case HANDLER_IMAGES_SELECTED: {
				Bundle data = message.getData();
				if (data != null) {
					// Pictures handed over by handler rather than as an activity result;
					// compression is on unless the extra turns it off.
					sendImages(data.<ImageBean>getParcelableArrayList(SelectImageActivity.SELECTED_IMAGES),
							data.getBoolean(SelectImageActivity.IS_COMPRESS, true));
				}
				break;
			}
			case HANDLER_ONLINE_STATE:
				displayOnlineState();
				break;
			case HANDLER_FILE_PROGRESS: {
				Bundle data = message.getData();
				String packetId = data.getString("packetId");
				// Progress for one message, found by packet id. Only the first match is changed
				// and redrawn.
				for (ChatMsg msg : msgEntity.getChatMsgs()) {
					if (TextUtils.equals(packetId, msg.getPacketId())) {
						msg.setProgress(data.getInt("progress"));
						msg.setDownloadStatus(data.getInt("status"));
						// The send state changes only when the poster includes it.
						if (data.containsKey("sndrcvstate")) {
							msg.setSndRcvState(data.getInt("sndrcvstate"));
						}
						chatListAdapter.notifyDataSetChanged();
						break;
					}
				}
				break;
			}
			case HANDLER_SEND_ERROR:
				if (message.obj != null) {
					mToast.show(message.obj.toString());
				}
				break;
			case HANDLER_RESEND_PENDING:
				chatListAdapter.notifyDataSetChanged();
				break;
			case HANDLER_SHOW_SENDING:
			case HANDLER_SHOW_FAILED:
				for (ChatMsg msg : msgEntity.getChatMsgs()) {
					// Acts only while the message is still in state 0, as newMsg makes it, or -1.
					// A message that has gone out is left alone.
					if (TextUtils.equals(((ChatMsg) message.obj).getPacketId(), msg.getPacketId())
							&& (msg.getSndRcvState() == 0 || msg.getSndRcvState() == -1)) {
						if (message.what == HANDLER_SHOW_SENDING) {
							// Show state 0 draws the message as sending. It is registered with
							// ChatMsgUtil as sending, and the failure is scheduled with the listed
							// message as obj.
							msg.setShowSndRcvState(0);
							ChatMsgUtil.addSendingMsg((ChatMsg) message.obj);
							// the handler this came by (the screen's may be gone meanwhile)
							Handler h = message.getTarget();
							h.sendMessageDelayed(h.obtainMessage(HANDLER_SHOW_FAILED, msg), 80000L);
						} else {
							// Show state -1 draws the message as failed, and ChatMsgUtil stops
							// counting it as sending.
							msg.setShowSndRcvState(-1);
							ChatMsgUtil.removeSendingMsg(msg);
						}
						chatListAdapter.notifyDataSetChanged();
						// Stops at the first match, so one message changes.
						break;
					}
				}
				break;
			default:
				break;
		}
	}

	@Override
	protected void registerReceivers() {
		super.registerReceivers();
		// Each receiver is created once and registered on every call. unregisterReceivers sets it
		// back to null, so the next registration creates a new one.
		if (chatMsgReceiver == null) {
			chatMsgReceiver = new ChatMsgNoticeReceiver() {
				@Override
				public void processData(List<ChatMsg> newInfos, List<ChatMsg> deleteInfos, List<ChatMsg> modifyInfos) {
					// Copies the static handler once; without one the change is dropped.
					Handler h = handler;
					if (h == null) {
						return;
					}
					Bundle bundle = new Bundle();
					// A null list is sent as an empty one.
					bundle.putSerializable("newInfos", (Serializable) (newInfos == null ? new ArrayList<ChatMsg>() : newInfos));
					bundle.putSerializable("modifyInfos", (Serializable) (modifyInfos == null ? new ArrayList<ChatMsg>() : modifyInfos));
					Message message = new Message();
					message.what = HANDLER_CHATMSG_PROCESS;
					message.setData(bundle);
					h.sendMessage(message);
				}
			};
		}
		registerReceiver(chatMsgReceiver, new IntentFilter("com.alverio.torvodex.chat_msg_change"));
		if (groupInfoReceiver == null) {
			groupInfoReceiver = new GrpInfoNoticeReceiver() {
				@Override
				public void processData(List<GroupInfo> newInfos, List<GroupInfo> deleteInfos, List<GroupInfo> modifyInfos,
						boolean needToRefreshDB) {
					// Only deletions and changes matter here; new groups are ignored.
					processGroupInfo(deleteInfos, modifyInfos);
				}
			};
		}
		registerReceiver(groupInfoReceiver, new IntentFilter("com.alverio.torvodex.group_info_change"));
	}

	@Override
	protected void unregisterReceivers() {
		// Unregisters only what is registered, so calling it twice does not throw.
		super.unregisterReceivers();
		if (chatMsgReceiver != null) {
			unregisterReceiver(chatMsgReceiver);
			chatMsgReceiver = null;
		}
		if (groupInfoReceiver != null) {
			unregisterReceiver(groupInfoReceiver);
			groupInfoReceiver = null;
		}
	}

	/** The group of this conversation was deleted (the screen closes) or renamed. */
	private void processGroupInfo(List<GroupInfo> deleteInfos, List<GroupInfo> modifyInfos) {
		// Deleting this group closes the screen, and no rename is applied after that.
		if (deleteInfos != null) {
			for (GroupInfo info : deleteInfos) {
				if (TextUtils.equals(info.getJid(), cut_chatEntity.getJid())) {
					finish();
					return;
				}
			}
		}
		if (modifyInfos != null) {
			for (GroupInfo info : modifyInfos) {
				if (TextUtils.equals(info.getJid(), cut_chatEntity.getJid())) {
					// Name and icon change on the shared entity; HANDLER_DATA_CHANGE_FINISH then
					// redraws the list and the title.
					cut_chatEntity.setName(info.getName());
					cut_chatEntity.setIconUrl(info.getIconUrl());
					handler.sendEmptyMessage(HANDLER_DATA_CHANGE_FINISH);
				}
			}
		}
	}

	/** New and changed messages of this conversation, as the managers broadcast them. */
	private void processChatMsg(List<ChatMsg> newInfos, List<ChatMsg> modifyInfos) {
		boolean added = false;
		if (newInfos != null) {
			for (ChatMsg chatMsg : newInfos) {
				// The broadcast also carries other conversations' messages. Those, and messages
				// already in the list, are skipped.
				if (!TextUtils.equals(chatMsg.getConversationId(), cut_chatEntity.getConversationId())
						|| msgEntity.getChatMsgs().indexOf(chatMsg) >= 0) {
					continue;
				}
				// New messages are the newest, so they go at the end.
				msgEntity.getChatMsgs().add(chatMsg);
				added = true;
				// The sender's details come from the stored contacts, or else from
				// CommonUtils.loadPersonInfo. If neither has them, the adapter gets none for that
				// sender.
				if (msgEntity.getMembSumMap().get(chatMsg.getFromUser()) == null) {
					try {
						PersonInfo ps = PersonInfoDaoImp.getInstance(this).getPersonInfoByJid(chatMsg.getFromUser());
						if (ps == null) {
							ps = CommonUtils.loadPersonInfo(chatMsg.getFromUser());
						}
						if (ps != null) {
							msgEntity.getMembSumMap().put(ps.getJid(), ps);
						}
					} catch (UnloginException e) {
						e.printStackTrace();
					} catch (AccountException e) {
						e.printStackTrace();
					}
				}
				// Scrolled away from the bottom, an incoming message only counts in the badge.
				if (listView.getLastVisiblePosition() < listView.getCount() - 2 && chatMsg.getSrcType() == 1) {
					// A srcType 0 message, as newMsg makes for this user's own sends, always
					// scrolls to the end, even when the list is scrolled up.
					handler.sendEmptyMessage(HANDLER_NEW_UNLOOK);
				} else {
					handler.sendEmptyMessage(HANDLER_GET_NEW_MSG);
				}
			}
			// The new messages count as read because the user is looking at them.
			if (added) {
				// The user is looking at this conversation, so its messages are read.
				chatMsgDaoImp.clearUnReadById(cut_chatEntity.getConversationId());
			}
		}
		if (modifyInfos != null) {
			for (ChatMsg chatMsg : modifyInfos) {
				for (ChatMsg msgCache : msgEntity.getChatMsgs()) {
					// Matched by packet id, which newMsg sets when the message is made. Every
					// listed copy with that id takes the stored fields.
					if (TextUtils.equals(chatMsg.getPacketId(), msgCache.getPacketId())) {
						msgCache.setDate(chatMsg.getDate());
						msgCache.setDisposePath(chatMsg.getDisposePath());
						msgCache.setSequence(chatMsg.getSequence());
						msgCache.setSndRcvState(chatMsg.getSndRcvState());
						msgCache.setContent(chatMsg.getContent());
						msgCache.setShowSndRcvState(chatMsg.getShowSndRcvState());
						msgCache.setMsgObject(chatMsg.getMsgObject());
						msgCache.setDownloadStatus(chatMsg.getDownloadStatus());
						// Set here too, so a change alone also redraws the list.
						added = true;
					}
				}
			}
		}
		if (added) {
			chatListAdapter.notifyDataSetChanged();
		}
	}

	/** A message of this conversation, from the signed-in user, ready to send. */
	private ChatMsg newMsg(int type, Object msgBeanObj) {
		ChatMsg msg = new ChatMsg();
		// The conversation id is "<me>/<peer or group>".
		String conversationId = cut_chatEntity.getConversationId();
		// Example: the id "me/peer" gives the sender "me" and the receiver "peer".
		msg.setFromUser(conversationId.substring(0, conversationId.indexOf("/")));
		msg.setToUser(conversationId.substring(conversationId.indexOf("/") + 1));
		msg.setConversationId(conversationId);
		// Sequence 0 and state 0 are the unsent values that the sending and failed handler cases
		// check for. srcType 0 marks the message as this user's own.
		msg.setSequence(0L);
		msg.setSndRcvState(0);
		msg.setDate(new Date());
		msg.setMsgType(cut_chatEntity.getConversationType());
		msg.setSrcType(0);
		// A new stanza id, which later changes, progress reports and deletes all match on.
		msg.setPacketId(StanzaIdUtil.newStanzaId());
		msg.setType(type);
		msg.setMsgObject(msgBeanObj);
		// The XML content is built from the bean class registered for the type.
		msg.setContent(XmlBeanUtil.bean2Xml(MsgBeanMapList.getMsgBeanClass(type), msgBeanObj));
		return msg;
	}

	private void sendNewMsg(int type, Object msgBeanObj) {
		ChatMsg msg = newMsg(type, msgBeanObj);
		// As ChatVoiceToStudentActivity: a message not sent 500 ms on shows as sending and waits to be
		// resent when the connection is back; not sent 80 s later, it shows as failed (tapped, it is sent again).
		handler.sendMessageDelayed(handler.obtainMessage(HANDLER_SHOW_SENDING, msg), 500L);
		// The message is not put in the list here; it appears when ChatMsgUtil's change broadcast
		// reaches processChatMsg.
		ChatMsgUtil.sendChatMsg(this, msg, false);
	}

	/** Sends the input text: as an SMS in an SMS chat, else as a text message. */
	private void sendText() {
		String text = inputView.getText().toString();
		// Whitespace-only input stays in the field and is not sent.
		if (TextUtils.isEmpty(text.trim())) {
			return;
		}
		if (viewType == SMS_CHAT) {
			SmsMsg smsMsg = new SmsMsg();
			smsMsg.setContent(text);
			sendNewMsg(TYPE_SMS, smsMsg);
		} else {
			TextPicAtMsg textMsg = new TextPicAtMsg();
			TextPicAtMsg.Section section = new TextPicAtMsg.Section();
			// Section type 0 is text; sendImage uses 1 for a picture path.
			section.setType(0);
			section.setContent(text);
			textMsg.addSection(section);
			sendNewMsg(TYPE_TEXT_PIC, textMsg);
		}
		// Cleared only after a send, which also hides the send button through the watcher.
		inputView.setText("");
	}

	/** One picture message per image; compressed first unless the original was asked for. */
	private void sendImages(List<ImageBean> images, boolean compress) {
		if (images == null) {
			return;
		}
		for (ImageBean image : images) {
			sendImage(image.getImagePath(), compress);
		}
	}

	private void sendImage(String path, boolean compress) {
		if (TextUtils.isEmpty(path)) {
			return;
		}
		String sendPath = path;
		if (compress) {
			try {
				// If compression fails, either by IOException or by running out of memory, the
				// original file is sent.
				sendPath = ImageFileUtil.compressImage(this, path).getAbsolutePath();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
		}
		TextPicAtMsg picMsg = new TextPicAtMsg();
		TextPicAtMsg.Section section = new TextPicAtMsg.Section();
		section.setType(1);
		// The section content is the file's path; ChatMsgUtil uploads it on sending.
		section.setContent(sendPath);
		picMsg.addSection(section);
		sendNewMsg(TYPE_TEXT_PIC, picMsg);
	}

	/** Forward: the caller's messages go out again into this conversation. */
	@SuppressWarnings("unchecked")
	private void forwardMsgs(Intent intent) {
		Object extra = intent.getSerializableExtra(CHAT_MSG);
		if (!(extra instanceof List)) {
			return;
		}
		// type_file 4: the file or picture is on this phone (FileActivity), so it is uploaded first;
		// so is a message whose download status 7 asks for the upload (a picture shared from another app).
		boolean local = intent.getIntExtra(TYPE_FILE, -1) == 4;
		for (ChatMsg msg : (List<ChatMsg>) extra) {
			// Each message becomes a new outgoing one in this conversation: no stored id, a new
			// packet id, this user as sender and the current time.
			msg.setId(null);
			msg.setConversationId(cut_chatEntity.getConversationId());
			msg.setFromUser(GeneralManager.getUserJid());
			msg.setToUser(cut_chatEntity.getJid());
			msg.setMsgType(cut_chatEntity.getConversationType());
			msg.setPacketId(StanzaIdUtil.newStanzaId());
			msg.setSequence(0L);
			msg.setSndRcvState(0);
			msg.setSrcType(0);
			msg.setDate(new Date());
			if (local || msg.getDownloadStatus() == 7) {
				ChatMsgUtil.sendChatMsg(this, msg, false);
			} else {
				ChatMsgUtil.addAndSendMsg(this, msg);
			}
		}
	}

	private void hideInputPanels() {
		expressionLayout.setVisibility(View.GONE);
		moreLayout.setVisibility(View.GONE);
	}

	private void toggle(View panel) {
		// Read before hideInputPanels, so the open panel's button closes it and the other button
		// switches panels.
		boolean show = panel.getVisibility() != View.VISIBLE;
		hideInputPanels();
		if (show) {
			CommonUtils.hideKeyboard(mContext, inputView);
			panel.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		// Views inside list rows carry their ChatMsg under chatmsg_tag and are handled by the
		// first part. All other views belong to the input bar.
		Object chatMsgTag = v.getTag(R.id.chatmsg_tag);
		if (chatMsgTag != null) {
			ChatMsg chatMsg = (ChatMsg) chatMsgTag;
			switch (v.getId()) {
				case R.id.chat_item_right_send_state:
					// A failed message is sent again.
					ChatMsgUtil.sendChatMsg(this, chatMsg, true);
					break;
				case R.id.chat_item_left_ico:
				case R.id.chat_item_right_ico:
					onClickIcon(msgEntity.getMembSumMap().get(chatMsg.getFromUser()));
					break;
				case R.id.chat_item_left_helper_helper_pass:
				case R.id.chat_item_left_helper_helper_refuse:
					answerApplication(chatMsg, v.getId() == R.id.chat_item_left_helper_helper_pass);
					break;
				default:
					// A view tagged with a picture address is opened as a picture, whatever the
					// message type.
					if (v.getTag(R.id.chatmsg_imgurl_tag) != null) {
						// A picture opens full size.
						Intent intent = new Intent(this, ImageScanActivity.class);
						intent.putExtra(ImageScanActivity.IMG_KEY, new String[]{(String) v.getTag(R.id.chatmsg_imgurl_tag)});
						intent.putExtra(ImageScanActivity.SECLEC_INDEX, 0);
						intent.putExtra(ImageScanActivity.DISPALY_TYPE, ImageScanActivity.CHAT_TYPE);
						startActivity(intent);
						CommonUtils.overrideSlideIn(mContext);
					} else if (chatMsg.getType() == TYPE_FILE_MSG) {
						// As ChatSearchActivity.onClickNormalItem: the file's screen (open, download, forward).
						Intent intent = new Intent(this, FileActivity.class);
						intent.putExtra("chat_msg_data", chatMsg);
						intent.putExtra("task_type", FileManager.TaskType.im.toString());
						startActivity(intent);
						CommonUtils.overrideSlideIn(mContext);
					} else if (chatMsg.getType() == TYPE_VOICE) {
						ResourceUtil.playVoice(chatMsg, voiceVolume, chatListAdapter);
						// On first playback the message is marked as listened and stored, and the
						// list redraws to show it.
						if (!chatMsg.getIsListen()) {
							chatMsg.setIsListen(true);
							chatMsgDaoImp.updateChatMsg(chatMsg);
							chatListAdapter.notifyDataSetChanged();
						}
					}
					break;
			}
			return;
		}
		switch (v.getId()) {
			case R.id.activity_chat_send_btn:
				sendText();
				break;
			case R.id.activity_chat_expression_btn:
				toggle(expressionLayout);
				break;
			case R.id.activity_chat_more_btn:
				toggle(moreLayout);
				break;
			case R.id.activity_chat_input:
				hideInputPanels();
				break;
			case R.id.activity_chat_voice_switch: {
				// Switches between the hold-to-talk button and the text field; the panels close
				// either way.
				boolean voice = voiceBtn.getVisibility() != View.VISIBLE;
				voiceBtn.setVisibility(voice ? View.VISIBLE : View.GONE);
				inputView.setVisibility(voice ? View.GONE : View.VISIBLE);
				hideInputPanels();
				break;
			}
			case R.id.activity_chat_image_btn: {
				Intent intent = new Intent(this, SelectImageActivity.class);
				// TYPE_CHAT tells the selector that chat is asking; the result comes back under
				// REQUEST_SELECT_IMAGES.
				intent.putExtra(SelectImageActivity.TYPE_HANDLER, SelectImageActivity.TYPE_CHAT);
				startActivityForResult(intent, REQUEST_SELECT_IMAGES);
				break;
			}
			case R.id.activity_chat_camera_btn:
				takePhoto();
				break;
			case R.id.activity_chat_file_btn: {
				Intent intent = new Intent(this, FileManageActivity.class);
				// The file manager opens in choose mode for this conversation.
				intent.putExtra(FileManageActivity.FILE_ENTRANCE, FileManageActivity.FILE_CHOOSE);
				intent.putExtra(FileManageActivity.FILE_CHOOSE_CHATENTITY, cut_chatEntity);
				startActivityForResult(intent, REQUEST_CHOOSE_FILE);
				break;
			}
			case R.id.activity_chat_unlook:
				// Tapping the badge resets its count and jumps to the newest message.
				unLookView.setVisibility(View.GONE);
				unLookView.setText("");
				listView.setSelection(listView.getCount() - 1);
				break;
			default:
				break;
		}
	}

	/**
	 * A message's menu, as ChatSearchActivity and ChatVoiceToStudentActivity offer it: a picture is saved
	 * or forwarded, text (types 1, 4, 16, 17) copied or forwarded, a file forwarded; any message deleted.
	 */
	@Override
	public boolean onLongClick(View v) {
		final ChatMsg chatMsg = (ChatMsg) v.getTag(R.id.chatmsg_tag);
		// Only row views that carry a message get the menu; returning false leaves the long click
		// unhandled.
		if (chatMsg == null) {
			return false;
		}
		final String imageUrl = (String) v.getTag(R.id.chatmsg_imgurl_tag);
		final Object msgObject = CommonUtils.parseChatMsgContent(chatMsg);
		// Each entry is a label plus the code onType gets back; delete is always last.
		List<String[]> items = new ArrayList<String[]>();
		int type = chatMsg.getType();
		if (imageUrl != null) {
			items.add(new String[]{getString(R.string.save_image), "save"});
			items.add(new String[]{getString(R.string.transmit_image), "forward"});
		} else if (type == TYPE_TEXT_PIC || type == TYPE_SMS || type == 16 || type == 17) {
			items.add(new String[]{getString(R.string.copy), "copy"});
			items.add(new String[]{"转发", "forward"});
		} else if (type == TYPE_FILE_MSG) {
			items.add(new String[]{"转发", "forward"});
		}
		items.add(new String[]{getString(R.string.delete), "delete"});
		DialogUtil.showMeetingOperateDialog(this, new DialogUtil.TypeCallback() {
			@Override
			public void onType(String operate) {
				if ("copy".equals(operate)) {
					copyText(msgObject);
				} else if ("save".equals(operate)) {
					saveImage(imageUrl);
				} else if ("forward".equals(operate)) {
					forward(chatMsg, imageUrl, msgObject);
				} else if ("delete".equals(operate)) {
					// Removed from the store by packet id, then from the list; remove uses ChatMsg
					// equality, as indexOf does.
					chatMsgDaoImp.deleteChatMsgByPacketId(chatMsg.getPacketId());
					msgEntity.getChatMsgs().remove(chatMsg);
					chatListAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void cancel() {
			}
		}, items.toArray(new String[0][]));
		return true;
	}

	/** The text parts of a message go to the clipboard, mentions as the reader sees them. */
	private void copyText(Object msgObject) {
		String body = "";
		if (msgObject instanceof TextPicAtMsg) {
			for (TextPicAtMsg.Section section : ((TextPicAtMsg) msgObject).getSections()) {
				// Only text sections, type 0, are copied; pictures are left out.
				if (section.getType() == 0) {
					body += section.getContent();
				}
			}
		} else if (msgObject instanceof SmsMsg) {
			body = ((SmsMsg) msgObject).getContent();
		} else if (msgObject instanceof FeedBackMsg) {
			body = ((FeedBackMsg) msgObject).getContent();
		} else if (msgObject instanceof ReplyFeedBackMsg) {
			body = ((ReplyFeedBackMsg) msgObject).getResponse() + ((ReplyFeedBackMsg) msgObject).getFeedBack();
		}
		// Mention codes are turned into the form the reader sees before copying.
		if (CommonUtils.hasMention(body) || body.contains("[\\@all@y] ")) {
			body = CommonUtils.replaceAtMentions(body, mContext);
		}
		ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setPrimaryClip(ClipData.newPlainText("newPlainTextLabel", body));
	}

	/** As ImageScanActivity's save: the cached picture is copied to star/images. */
	private void saveImage(String imageUrl) {
		// The address may be wrapped in CDATA and is normalized before the cache lookup, so only a
		// picture the image loader has cached can be saved.
		final File cached = DiskCacheUtils.findInCache(CommonUtils.normalizeFileUrl(CommonUtils.unwrapCData(imageUrl)),
				ImageLoader.getInstance().getDiskCache());
		if (cached == null) {
			mToast.show("保存图片失败，没有找到该文件！");
			return;
		}
		final StorageManager storage = StorageManager.getInstance();
		File dir = new File(storage.getRootPath() + "/star/images/");
		dir.mkdirs();
		// Named by the current time in ms, so repeated saves do not overwrite each other.
		final String newFilePath = dir.getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpg";
		// The copy runs on a pool thread; the toast with the target path shows at once, before the
		// copy ends.
		ThreadPools.executor.execute(new BackgroundTask() {
			@Override
			public void run() {
				storage.copyFile(cached.getAbsolutePath(), newFilePath);
			}
		});
		mToast.show("保存图片至" + newFilePath);
	}

	/**
	 * ForwardSelectActivity with the message (a picture alone as its own message); type_file 4 where the
	 * file is on this phone only (it is uploaded on sending), else 5.
	 */
	private void forward(ChatMsg chatMsg, String imageUrl, Object msgObject) {
		ChatMsg sendMsg = chatMsg;
		String url = imageUrl;
		// A picture is forwarded as its own one-section message whose content carries the address
		// and keeps the source's download status.
		if (imageUrl != null) {
			TextPicAtMsg picture = new TextPicAtMsg();
			TextPicAtMsg.Section section = new TextPicAtMsg.Section();
			section.setType(1);
			section.setContent("<![CDATA[" + CommonUtils.unwrapCData(imageUrl) + "]]>");  // as ChatMsgUtil sends an address
			picture.addSection(section);
			sendMsg = new ChatMsg();
			sendMsg.setType(TYPE_TEXT_PIC);
			sendMsg.setDownloadStatus(chatMsg.getDownloadStatus());
			sendMsg.setMsgObject(picture);
			sendMsg.setContent(XmlBeanUtil.bean2Xml(TextPicAtMsg.class, picture));
		} else if (msgObject instanceof FileMsg) {
			url = CommonUtils.unwrapCData(((FileMsg) msgObject).getFileUrl());
		}
		List<ChatMsg> chatMsgs = new ArrayList<ChatMsg>();
		chatMsgs.add(sendMsg);
		Intent intent = new Intent(this, ForwardSelectActivity.class);
		intent.putExtra(ForwardSelectActivity.CHAT_MSG_DATA, (Serializable) chatMsgs);
		// An address starting with "http" is on the server (5), any other address such as a local
		// path is 4, and a message with neither a picture nor a file counts as 5.
		intent.putExtra(TYPE_FILE, url == null || url.startsWith("http") ? 5 : 4);
		startActivity(intent);
		CommonUtils.overrideSlideIn(mContext);
	}

	/**
	 * The helper's card about an application to my organisation: 通过 sends agree-member, 拒绝 reject-member
	 * (ChatHelperMsgGroupPacket, by the card's thread, the application's id); once answered the card shows
	 * 已通过 / 已拒绝 (the adapter's action codes 1001005 / 1001006).
	 */
	private void answerApplication(final ChatMsg chatMsg, final boolean agree) {
		Object body = CommonUtils.parseChatMsgContent(chatMsg);
		// A card with a contact item is a friend request and goes to answerFriendRequest instead.
		if (body instanceof InteractMsg && ((InteractMsg) body).getIq() != null && ((InteractMsg) body).getIq().getContact() != null
				&& ((InteractMsg) body).getIq().getContact().getItem() != null) {
			answerFriendRequest(chatMsg, ((InteractMsg) body).getIq().getContact().getItem().getThread(), agree);
			return;
		}
		// A card of any other shape is ignored.
		if (!(body instanceof InteractMsg) || ((InteractMsg) body).getIq() == null || ((InteractMsg) body).getIq().getNotify() == null
				|| ((InteractMsg) body).getIq().getNotify().getItem() == null) {
			return;
		}
		String applyId = ((InteractMsg) body).getIq().getNotify().getItem().getThread();
		OrgAPI.getInstance().interactWithServer(new ChatHelperMsgGroupPacket(applyId, agree), new AbstractModule.OnInteractResult() {
			@Override
			public void onResult(boolean isSuccess, Stanza packet, Object obj) {
				// Accepted only when exactly one item comes back and its status is "200".
				final boolean ok = isSuccess && obj instanceof List && ((List<?>) obj).size() == 1
						&& "200".equals(((com.torvodex.umtv.simplexmpp.protocol.common.packet.Item) ((List<?>) obj).get(0)).getStatus());
				storeAnswer(chatMsg, ok, "\"1000021\"", agree ? "\"1001005\"" : "\"1001006\"");
			}
		});
	}

	/**
	 * The helper's card about a friend request: 通过 / 拒绝 answer it by its thread (setHelperContactChoice); once
	 * answered the card shows 已通过 / 已拒绝 (the adapter reads the contact action accept / reject).
	 */
	private void answerFriendRequest(final ChatMsg chatMsg, String thread, final boolean agree) {
		com.alverio.torvodex.protocol.imp.InteractService.setHelperContactChoice(agree, thread, new com.alverio.torvodex.protocol.imp.InteractService.OnInteractListener() {
			@Override
			public void onResult(final boolean success, Object result) {
				// Both answers are stored through storeAnswer, which moves to the main thread.
				storeAnswer(chatMsg, success, "action=\"add\"", agree ? "action=\"accept\"" : "action=\"reject\"");
			}
		}, mContext);
	}

	/** On the main thread: an answer the server did not take toasts; else the card's content is rewritten (asked → answered) and stored. */
	private void storeAnswer(final ChatMsg chatMsg, final boolean ok, final String asked, final String answered) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!ok) {
					mToast.show(getString(R.string.operate_fail));
					return;
				}
				// Rewrites the raw content and drops the parsed object, so the card no longer
				// holds the asked state.
				chatMsg.setContent(chatMsg.getContent().replace(asked, answered));
				chatMsg.setMsgObject(null);
				chatMsgDaoImp.updateChatMsg(chatMsg);
				chatListAdapter.notifyDataSetChanged();
			}
		});
	}

	private void onClickIcon(PersonInfo personInfo) {
		// A sender with no loaded details opens nothing.
		if (personInfo == null) {
			return;
		}
		Intent intent = new Intent(mContext, DetailsActivity.class);
		intent.putExtra("orgMembSumInfo", personInfo);
		startActivity(intent);
		CommonUtils.overrideSlideIn(mContext);
	}

	private void takePhoto() {
		File dir = new File(CommonUtils.getStarDir("/images/"));
		dir.mkdirs();
		photoFile = new File(dir, System.currentTimeMillis() + ".jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera app gets a content URI from this app's FileProvider with write permission on
		// it; photoFile keeps the path for the result.
		Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", photoFile);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		startActivityForResult(intent, REQUEST_TAKE_PHOTO);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored for every request.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
			case REQUEST_SELECT_IMAGES:
				if (data != null) {
					sendImages(data.<ImageBean>getParcelableArrayListExtra(SelectImageActivity.SELECTED_IMAGES),
							data.getBooleanExtra(SelectImageActivity.IS_COMPRESS, true));
				}
				break;
			case REQUEST_TAKE_PHOTO:
				// A captured photo goes to the preview screen first and is sent only when the
				// preview returns.
				if (photoFile != null && photoFile.exists()) {
					ImageBean bean = new ImageBean();
					bean.setImagePath(photoFile.getAbsolutePath());
					bean.setImageUri(Uri.fromFile(photoFile));
					Intent intent = new Intent(this, CameraSendActivity.class);
					intent.putExtra(CameraSendActivity.IMAGE_DATA, bean);
					startActivityForResult(intent, REQUEST_CAMERA_SEND);
				}
				break;
			case REQUEST_CAMERA_SEND:
				if (data != null) {
					// The preview returns the picture to send, already compressed unless the original was chosen.
					ImageBean bean = data.getParcelableExtra("single_image_select");
					if (bean != null) {
						sendImage(bean.getImagePath(), false);
					}
				}
				break;
			default:
				break;
		}
	}

	/** Settings of this conversation: the group's, or the person's for a one-to-one chat. */
	@Override
	protected void HandleRightNavBtn() {
		super.HandleRightNavBtn();
		Intent intent = new Intent();
		intent.putExtra("chatEntity", cut_chatEntity);
		if (isGroupChat()) {
			try {
				// If the lookup fails, group settings still open, just without groupInfo.
				GroupInfo groupInfo = GroupInfoDaoImp.getInstance(this).getGroupInfoByJid(cut_chatEntity.getJid());
				intent.putExtra("groupInfo", groupInfo);
			} catch (UnloginException e) {
				e.printStackTrace();
			} catch (AccountException e) {
				e.printStackTrace();
			}
			intent.setClass(this, GroupSettingActivity.class);
		} else {
			try {
				PersonInfo personInfo = PersonInfoDaoImp.getInstance(this).getPersonInfoByJid(cut_chatEntity.getJid());
				// A person not in the stored contacts opens chat settings without
				// selectContactBean.
				if (personInfo != null) {
					SelectContactBean bean = new SelectContactBean();
					bean.setPersonInfo(personInfo);
					intent.putExtra("selectContactBean", bean);
				}
			} catch (UnloginException e) {
				e.printStackTrace();
			} catch (AccountException e) {
				e.printStackTrace();
			}
			intent.setClass(this, ChatSettingActivity.class);
		}
		startActivity(intent);
		CommonUtils.overrideSlideIn(mContext);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes an open panel; only when none is open does it leave the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && (expressionLayout.getVisibility() == View.VISIBLE
				|| moreLayout.getVisibility() == View.VISIBLE)) {
			hideInputPanels();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
