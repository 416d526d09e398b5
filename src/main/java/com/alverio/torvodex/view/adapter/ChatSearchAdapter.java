/*
 * Binds the chat messages held by a MsgEntity into list rows, choosing one of three row layouts
 * for each message. getItemViewType picks the layout, and getView inflates it once, caching its
 * child views in a ChatListHolder kept as the row's tag. getView then fills the avatar, sender
 * name, date header, send state and the note or file section. The caller's click and long-click
 * listeners go on the bubble, the avatar and the send-state icon, and each of these views is
 * tagged with its ChatMsg under R.id.chatmsg_tag so a listener can get back to the message. The
 * MsgEntity is read afresh on every call, so its message list and member map are shared with
 * whoever owns it.
 */
package com.alverio.torvodex.view.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.alverio.torvodex.R;
import com.alverio.torvodex.entity.MsgEntity;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.ThreadPools;
import com.alverio.torvodex.util.TimeUtils;
import com.alverio.torvodex.util.StorageManager;
import com.alverio.torvodex.view.view.ChatTextView;
import com.torvodex.umtv.simplexmpp.db.account.ChatMsg;
import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;
import com.torvodex.umtv.simplexmpp.protocol.bean.msgBean.FileMsg;
import com.torvodex.umtv.simplexmpp.protocol.bean.msgBean.SmsMsg;

import java.util.Date;
import java.util.Map;

import org.jivesoftware.smack.packet.Message;

public class ChatSearchAdapter extends BaseAdapter {
	private MsgEntity msgEntity;
	private LayoutInflater inflater;
	private Context context;
	private View.OnClickListener clickListener;
	private View.OnLongClickListener longClickListener;
	private static final int TYPE_RIGHT = 0;
	private static final int TYPE_LEFT = 1;
	private static final int TYPE_MIDDLE = 2;
	private static final int TYPE_NUM = 3;
	ImageSize targetSize;

	/**
	 * Listeners are passed straight to the views, so a null listener leaves those views without a
	 * handler.
	 */
	public ChatSearchAdapter(Context context, MsgEntity msgEntity, View.OnClickListener clickListener, View.OnLongClickListener longClickListener) {
		this.context = context;
		this.msgEntity = msgEntity;
		this.clickListener = clickListener;
		this.longClickListener = longClickListener;
		inflater = LayoutInflater.from(context);
		imageLoader = ImageLoader.getInstance();
		handler = new Handler();
		targetSize = new ImageSize(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	@Override
	public int getCount() {
		// Returns zero when either the entity or its message list is absent, so an adapter built
		// before data arrives shows an empty list.
		if (msgEntity == null || msgEntity.getChatMsgs() == null) {
			return 0;
		}
		return msgEntity.getChatMsgs().size();
	}

	@Override
	public Object getItem(int position) {
		if (msgEntity == null || msgEntity.getChatMsgs() == null) {
			return null;
		}
		// There is no bounds check, so position must stay below getCount().
		return msgEntity.getChatMsgs().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * The list widget only hands back a convertView that was inflated for the same view type,
	 * which is why the holder from getTag can be reused without checking which layout it came
	 * from.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		ChatListHolder chatListHolder;
		// Incoming rows have the widest set of views, including the helper and reply-feedback
		// sections that only this layout has; fields a layout lacks stay null, and later code
		// guards them.
		if (type == TYPE_LEFT) {
			if (convertView == null) {
				chatListHolder = new ChatListHolder();
				convertView = inflater.inflate(R.layout.chat_item_left, parent, false);
				chatListHolder.chat_item_imgtext_layout = (LinearLayout) convertView
						.findViewById(R.id.chat_item_left_imgtext_layout);
				chatListHolder.contentText = (ChatTextView) convertView.findViewById(R.id.chat_item_left_text);
				chatListHolder.image = (ImageView) convertView.findViewById(R.id.chat_item_left_image);
				chatListHolder.voiceImage = (ImageView) convertView.findViewById(R.id.chat_item_left_voice_image);
				chatListHolder.timeText = (TextView) convertView.findViewById(R.id.chat_item_left_voice_text);
				chatListHolder.voiceLayout = (LinearLayout) convertView.findViewById(R.id.chat_item_left_voice_layout);
				chatListHolder.nameText = (TextView) convertView.findViewById(R.id.chat_item_left_name);
				chatListHolder.iconImage = (ImageView) convertView.findViewById(R.id.chat_item_left_ico);
				chatListHolder.dateText = (TextView) convertView.findViewById(R.id.chat_item_left_time);
				chatListHolder.layout = (RelativeLayout) convertView.findViewById(R.id.chat_item_left_layout);
				chatListHolder.sendStateImage = (ImageView) convertView.findViewById(R.id.chat_item_left_send_state);
				chatListHolder.unListenImage = (ImageView) convertView.findViewById(R.id.chat_item_left_no_listen);
				chatListHolder.fileLayout = (RelativeLayout) convertView.findViewById(R.id.chat_item_left_file_layout);
				chatListHolder.file_icon = (ImageView) convertView.findViewById(R.id.chat_item_left_file_layout_icon);
				chatListHolder.fileName = (TextView) convertView.findViewById(R.id.chat_item_left_file_layout_name);
				chatListHolder.fileSize = (TextView) convertView.findViewById(R.id.chat_item_left_file_layout_size);
				chatListHolder.fileState = (TextView) convertView.findViewById(R.id.chat_item_left_file_layout_state);
				chatListHolder.downloadProgress = (ProgressBar) convertView
						.findViewById(R.id.pb_left_download_progress);
				chatListHolder.chat_note_layout = (RelativeLayout) convertView
						.findViewById(R.id.chat_item_left_note_layout);
				chatListHolder.tv_note_content = (TextView) convertView.findViewById(R.id.tv_left_note_content);
				chatListHolder.chat_item_left_helper_layout = (RelativeLayout) convertView
						.findViewById(R.id.chat_item_left_helper_layout);
				chatListHolder.chat_item_left_helper_ico = (ImageView) convertView
						.findViewById(R.id.chat_item_left_helper_ico);
				chatListHolder.chat_item_left_helper_name = (TextView) convertView
						.findViewById(R.id.chat_item_left_helper_name);
				chatListHolder.chat_item_left_helper_tel = (TextView) convertView
						.findViewById(R.id.chat_item_left_helper_tel);
				chatListHolder.chat_item_left_helper_content = (TextView) convertView
						.findViewById(R.id.chat_item_left_helper_content);
				chatListHolder.chat_item_left_helper_helper_pass = (Button) convertView
						.findViewById(R.id.chat_item_left_helper_helper_pass);
				chatListHolder.chat_item_left_helper_helper_refuse = (Button) convertView
						.findViewById(R.id.chat_item_left_helper_helper_refuse);
				chatListHolder.chat_item_left_helper_helper_after = (TextView) convertView
						.findViewById(R.id.chat_item_left_helper_helper_after);
				chatListHolder.chat_item_left_helper_helper_before = (RelativeLayout) convertView
						.findViewById(R.id.chat_item_left_helper_helper_before);
				chatListHolder.chat_reply_feedback_layout = (RelativeLayout) convertView
						.findViewById(R.id.chat_item_left_reply_feedback_layout);
				chatListHolder.tv_reply_feedback_content = (TextView) convertView
						.findViewById(R.id.tv_left_reply_feedback_content);
				chatListHolder.tv_reply_response_content = (TextView) convertView
						.findViewById(R.id.tv_left_reply_response_content);

			} else {
				chatListHolder = (ChatListHolder) convertView.getTag();
			}
			// The bubble background is reset on every bind because the note and file branches
			// below replace it with a note background, and a recycled row would otherwise keep
			// that background.
			chatListHolder.layout.setBackgroundResource(R.drawable.incoming);
		} else if (type == TYPE_RIGHT) {
			if (convertView == null) {
				chatListHolder = new ChatListHolder();
				convertView = inflater.inflate(R.layout.chat_item_right, parent, false);
				chatListHolder.chat_item_imgtext_layout = (LinearLayout) convertView
						.findViewById(R.id.chat_item_right_imgtext_layout);
				chatListHolder.contentText = (ChatTextView) convertView.findViewById(R.id.chat_item_right_text);
				chatListHolder.image = (ImageView) convertView.findViewById(R.id.chat_item_right_image);
				chatListHolder.voiceImage = (ImageView) convertView.findViewById(R.id.chat_item_right_voice_image);
				chatListHolder.timeText = (TextView) convertView.findViewById(R.id.chat_item_right_voice_text);
				chatListHolder.voiceLayout = (LinearLayout) convertView.findViewById(R.id.chat_item_right_voice_layout);
				chatListHolder.nameText = (TextView) convertView.findViewById(R.id.chat_item_right_name);
				chatListHolder.iconImage = (ImageView) convertView.findViewById(R.id.chat_item_right_ico);
				chatListHolder.dateText = (TextView) convertView.findViewById(R.id.chat_item_right_time);
				chatListHolder.layout = (RelativeLayout) convertView.findViewById(R.id.chat_item_right_layout);
				chatListHolder.sendStateImage = (ImageView) convertView.findViewById(R.id.chat_item_right_send_state);
				chatListHolder.fileLayout = (RelativeLayout) convertView.findViewById(R.id.chat_item_right_file_layout);
				chatListHolder.file_icon = (ImageView) convertView.findViewById(R.id.chat_item_right_file_layout_icon);
				chatListHolder.fileName = (TextView) convertView.findViewById(R.id.chat_item_right_file_layout_name);
				chatListHolder.fileSize = (TextView) convertView.findViewById(R.id.chat_item_right_file_layout_size);
				chatListHolder.fileState = (TextView) convertView.findViewById(R.id.chat_item_right_file_layout_state);
				chatListHolder.downloadProgress = (ProgressBar) convertView
						.findViewById(R.id.pb_right_download_progress);
				chatListHolder.chat_note_layout = (RelativeLayout) convertView
						.findViewById(R.id.chat_item_right_note_layout);
				chatListHolder.tv_note_content = (TextView) convertView.findViewById(R.id.tv_right_note_content);
				chatListHolder.chat_feedback_layout = (RelativeLayout) convertView
						.findViewById(R.id.chat_item_right_feedback_layout);
				chatListHolder.tv_feedback_content = (TextView) convertView
						.findViewById(R.id.tv_right_feedback_content);
			} else {
				chatListHolder = (ChatListHolder) convertView.getTag();
			}
			chatListHolder.layout.setBackgroundResource(R.drawable.outgoing);
		} else {
			// Middle rows serve rich-text messages; their holder has no avatar, name, send-state,
			// note or file views, so those fields stay null.
			if (convertView == null) {
				chatListHolder = new ChatListHolder();
				convertView = inflater.inflate(R.layout.chat_item_middle, parent, false);
				chatListHolder.contentText = (ChatTextView) convertView.findViewById(R.id.chat_item_middle_text);
				chatListHolder.dateText = (TextView) convertView.findViewById(R.id.chat_item_middle_time);
				chatListHolder.layout = (RelativeLayout) convertView.findViewById(R.id.chat_item_middle_layout);
				chatListHolder.chat_item_richtext_layout = (RelativeLayout) convertView
						.findViewById(R.id.chat_item_richtext_layout);
				chatListHolder.tv_richtext_title = (TextView) convertView.findViewById(R.id.tv_richtext_title);
				chatListHolder.tv_richtext_abstract = (TextView) convertView.findViewById(R.id.tv_richtext_abstract);
				chatListHolder.im_richtext_iconurl = (ImageView) convertView.findViewById(R.id.im_richtext_iconurl);
				chatListHolder.rl_richtext_url = (RelativeLayout) convertView.findViewById(R.id.rl_richtext_url);
			} else {
				chatListHolder = (ChatListHolder) convertView.getTag();
			}
		}
		// Setting the tag after both branches covers new and recycled rows alike; for a recycled
		// row it stores the same holder again.
		convertView.setTag(chatListHolder);
		ChatMsg chatMsg = msgEntity.getChatMsgs().get(position);
		Map<String, PersonInfo> map = msgEntity.getMembSumMap();
		// A null message returns the row as inflated or as last bound, with no content changed.
		if (chatMsg == null) {
			return convertView;
		}
		// Binding is skipped only when the group type is "0" and the message has the system source
		// type; in that case only the bubble tag at the end is set and no listeners are attached
		// here.
		if (!TextUtils.equals(msgEntity.getChatEntity().getGroupType(), "0") || chatMsg.getSrcType() != ChatMsg.SRC_TYPE_SYSTEM) {
			// iconImage is null on middle rows, so the avatar and name are bound only on left and
			// right rows, and only when the member map is present.
			if (map != null && chatListHolder.iconImage != null) {
				PersonInfo personInfo = map.get(chatMsg.getFromUser());
				// An unknown sender gets the group icon options called with -1, a blank name and
				// an avatar with its click listener removed.
				if (personInfo == null) {
					imageLoader.displayImage("", chatListHolder.iconImage, CommonUtils.getGroupIconOptions(-1));
					chatListHolder.nameText.setText("");
					chatListHolder.iconImage.setOnClickListener(null);
				} else {
					// Member type 1 uses gender-based avatar options and any other type uses group
					// icon options, both keyed by the member's sex value; a null head URL becomes
					// an empty string.
					imageLoader.displayImage(
							personInfo.getHeadIconUrl() == null ? "" : personInfo.getHeadIconUrl(),
							chatListHolder.iconImage,
							personInfo.getType() == 1 ? CommonUtils.getGenderAvatarOptions(personInfo.getSex()) : CommonUtils
									.getGroupIconOptions(personInfo.getSex()));
					chatListHolder.iconImage.setOnClickListener(clickListener);
					chatListHolder.iconImage.setTag(R.id.chatmsg_tag, chatMsg);
					// One-to-one chat hides the sender name, and group chat shows it only on
					// incoming rows; for any other message type the name view keeps its earlier
					// visibility and text.
					if (TextUtils.equals(Message.Type.chat.toString(), chatMsg.getMsgType())) {
						chatListHolder.nameText.setVisibility(View.GONE);
					} else if (TextUtils.equals(Message.Type.groupchat.toString(), chatMsg.getMsgType())) {
						if (type == TYPE_LEFT) {
							chatListHolder.nameText.setVisibility(View.VISIBLE);
						} else {
							chatListHolder.nameText.setVisibility(View.GONE);
						}
						chatListHolder.nameText.setText(personInfo.getName());
					}
				}
			}
			// The first row gets a date header whenever its message has a date; a missing date
			// leaves the header's visibility as it was.
			if (position == 0) {
				String dateStr = chatMsg.getDate() == null ? null
						: ThreadPools.dateFormat.get().format(chatMsg.getDate());
				if (dateStr != null) {
					chatListHolder.dateText.setVisibility(View.VISIBLE);
					chatListHolder.dateText.setText(TimeUtils.formatDisplayDateTimeString(dateStr, context));
				}
			} else {
				// A later row shows a header only when the previous message is more than
				// ThreadPools.groupTimeGap ms later than this one. For example, previous 10:30:00
				// and current 10:00:00 give 1,800,000 ms, which must exceed the gap. A current
				// date after the previous one gives a negative difference and no header.
				Date currentDate = chatMsg.getDate();
				Date previousDate = msgEntity.getChatMsgs().get(position - 1).getDate();
				if (currentDate != null && previousDate != null
						&& (previousDate.getTime() - currentDate.getTime()) > ThreadPools.groupTimeGap) {
					String dateStr = ThreadPools.dateFormat.get().format(chatMsg.getDate());
					if (dateStr != null) {
						chatListHolder.dateText.setVisibility(View.VISIBLE);
						chatListHolder.dateText.setText(TimeUtils.formatDisplayDateTimeString(dateStr, context));
					}
				} else {
					chatListHolder.dateText.setVisibility(View.GONE);
				}
			}
			// Send state 1 hides the state icon, state 0 leaves it untouched, and any other value
			// shows it as a clickable icon tagged with the message; middle rows have no icon and
			// skip all three cases.
			int sndRcvState = chatMsg.getSndRcvState();
			if (chatListHolder.sendStateImage != null && sndRcvState == 1) {
				chatListHolder.sendStateImage.setVisibility(View.GONE);
			} else if (chatListHolder.sendStateImage != null && sndRcvState != 0) {
				chatListHolder.sendStateImage.setVisibility(View.VISIBLE);
				chatListHolder.sendStateImage.setOnClickListener(clickListener);
				chatListHolder.sendStateImage.setTag(R.id.chatmsg_tag, chatMsg);
			}
			// The parsed content is an untyped object that each branch checks with instanceof, so
			// a result of another type or null leaves that section's text unchanged.
			Object msg = CommonUtils.parseChatMsgContent(chatMsg);
			// Only note and file messages get content bound here; every other type goes to
			// show(-1), which hides every optional section and leaves just the bubble.
			int chatType = chatMsg.getType();
			// 便笺
			if (chatType == ChatMsg.MSG_TYPE_SMS) {
				if (type == TYPE_RIGHT) {
					chatListHolder.layout.setBackgroundResource(R.drawable.note_right);
				} else if (type == TYPE_LEFT) {
					chatListHolder.layout.setBackgroundResource(R.drawable.note_left);
				}
				// The null check limits this to left and right rows; show() hides the other
				// sections and reveals the note.
				if (chatListHolder.chat_note_layout != null) {
					chatListHolder.show(chatType);
				}
				if (chatListHolder.unListenImage != null) {
					chatListHolder.unListenImage.setVisibility(View.GONE);
				}
				SmsMsg noteMsg = null;
				if (msg instanceof SmsMsg) {
					noteMsg = (SmsMsg) msg;
				}
				if (noteMsg != null) {
					chatListHolder.tv_note_content.setText(noteMsg.getContent() == null ? "" : noteMsg.getContent());
				}
			}
			// 文件传输
			else if (chatType == ChatMsg.MSG_TYPE_FILE) {
				if (type == TYPE_RIGHT) {
					chatListHolder.layout.setBackgroundResource(R.drawable.note_right);
				} else if (type == TYPE_LEFT) {
					chatListHolder.layout.setBackgroundResource(R.drawable.note_left);
				}
				chatListHolder.show(chatType);
				FileMsg fileMsg = null;
				if (msg instanceof FileMsg) {
					fileMsg = (FileMsg) msg;
				}
				if (fileMsg != null) {
					chatListHolder.fileName.setText(fileMsg.getFileName());
					chatListHolder.fileSize.setText(StorageManager.formatFileSize(fileMsg.getFileSize()));
					chatListHolder.file_icon.setBackgroundResource(CommonUtils.getFileIconRes(fileMsg.getFileName()));

					// The bar is made visible first and then hidden again only for states 0, 3 and
					// 8, so a recycled row does not carry over the visibility from its earlier
					// bind.
					chatListHolder.downloadProgress.setVisibility(View.VISIBLE);
					// A sent message on an outgoing row is treated as complete: progress goes to
					// 100 and the ChatMsg in the entity's list is itself marked with download
					// status 8, not just the view.
					if (chatMsg.getSndRcvState() == 1 && type == TYPE_RIGHT) {
						chatListHolder.downloadProgress.setProgress(100);
						chatMsg.setDownloadStatus(8);
					} else {
						chatListHolder.downloadProgress.setProgress(chatMsg.getProgress());
					}
					if (chatMsg.getDownloadStatus() == 8) {
						chatListHolder.downloadProgress.setProgress(100);
					}
					// 隐藏未听图标
					if (chatListHolder.unListenImage != null) {
						chatListHolder.unListenImage.setVisibility(View.GONE);
					}
					// States 0 to 4 take download labels from string resources, while 5 to 9 and
					// 11 take upload labels given as literal text; state 10 or any other value
					// leaves the label from the row's earlier bind.
					int state = chatMsg.getDownloadStatus();
	
					if (state == 3) {
						chatListHolder.downloadProgress.setProgress(100);
						chatListHolder.fileState.setText(context.getString(R.string.already_download));
						chatListHolder.downloadProgress.setVisibility(View.GONE);
					} else if (state == 0) {
						chatListHolder.downloadProgress.setVisibility(View.GONE);
						chatListHolder.fileState.setText(context.getString(R.string.no_download));
					} else if (state == 1) {
						chatListHolder.fileState.setText(context.getString(R.string.pause_download));
					} else if (state == 2) {
						chatListHolder.fileState.setText(context.getString(R.string.downloading));
					} else if (state == 4) {
						chatListHolder.fileState.setText(context.getString(R.string.download_wait));
					} 
					else if (state == 5) {
						chatListHolder.fileState.setText("未上传");
					} else if (state == 6) {
						chatListHolder.fileState.setText("暂停上传");
					} else if (state == 7) {
						chatListHolder.fileState.setText("正在上传");
					} else if (state == 8) {
						chatListHolder.fileState.setText("已发送");
						chatListHolder.downloadProgress.setVisibility(View.GONE);
					} else if (state == 9) {
						chatListHolder.fileState.setText("等待上传");
					} else if (state == 11) {
						chatListHolder.fileState.setText("上传失败");
					}
				}
			} else {
				chatListHolder.show(-1);
			}
			// The bubble's click and long-click are attached for every message bound here,
			// including middle rows.
			chatListHolder.layout.setOnClickListener(clickListener);
			chatListHolder.layout.setOnLongClickListener(longClickListener);
		}
		// The bubble is tagged even when binding was skipped, so its tag always holds the current
		// message rather than the recycled row's old one.
		chatListHolder.layout.setTag(R.id.chatmsg_tag, chatMsg);
		return convertView;
	}

	@Override
	public int getItemViewType(int position) {
		// Falls back to TYPE_LEFT when there is no data.
		if (msgEntity == null || msgEntity.getChatMsgs() == null) {
			return TYPE_LEFT;
		}
		// Rich-text messages use the middle layout whatever their source.
		if (msgEntity.getChatMsgs().get(position).getType() == ChatMsg.MSG_TYPE_RICH_TEXT) {
			return TYPE_MIDDLE;
		}
		// The source type is returned directly as the view type, so it must equal TYPE_RIGHT (0),
		// TYPE_LEFT (1) or TYPE_MIDDLE (2) to stay within getViewTypeCount().
		return msgEntity.getChatMsgs().get(position).getSrcType();
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_NUM;
	}

	ImageLoader imageLoader;
	Handler handler;

	/**
	 * Caches one row's child views so findViewById runs only when the row is inflated; which
	 * fields are filled depends on the layout, and the rest stay null.
	 */
	class ChatListHolder {
		TextView dateText;
		LinearLayout chat_item_imgtext_layout;
		public ChatTextView contentText;
		protected ImageView image;
		protected ImageView voiceImage;
		public TextView timeText;
		public LinearLayout voiceLayout;
		RelativeLayout layout;
		TextView nameText;
		ImageView iconImage;
		ImageView sendStateImage;
		ImageView unListenImage;// 未听图标
		ProgressBar downloadProgress;
		public RelativeLayout fileLayout;// 文件布局
		public TextView fileName;
		public TextView fileSize;
		public TextView fileState;
		public ImageView file_icon;
		RelativeLayout chat_note_layout;
		TextView tv_note_content;
		RelativeLayout chat_item_left_helper_layout;
		ImageView chat_item_left_helper_ico;
		TextView chat_item_left_helper_name;
		TextView chat_item_left_helper_tel;
		TextView chat_item_left_helper_content;
		Button chat_item_left_helper_helper_pass;
		Button chat_item_left_helper_helper_refuse;
		TextView chat_item_left_helper_helper_after;
		RelativeLayout chat_item_left_helper_helper_before;
		RelativeLayout chat_item_richtext_layout;
		TextView tv_richtext_title;
		TextView tv_richtext_abstract;
		ImageView im_richtext_iconurl;
		RelativeLayout rl_richtext_url;
		RelativeLayout chat_feedback_layout;
		TextView tv_feedback_content;
		RelativeLayout chat_reply_feedback_layout;
		TextView tv_reply_feedback_content;
		TextView tv_reply_response_content;

		/**
		 * Hides every optional section, then reveals the one matching chatType; each view is
		 * null-checked because no single row layout has all of them. A value with no case, such as
		 * -1, leaves every section hidden.
		 */
		public void show(int chatType) {
			if (chat_item_imgtext_layout != null) {
				chat_item_imgtext_layout.setVisibility(View.GONE);
			}
			if (voiceLayout != null) {
				voiceLayout.setVisibility(View.GONE);
			}
			if (fileLayout != null) {
				fileLayout.setVisibility(View.GONE);
			}
			if (chat_note_layout != null) {
				chat_note_layout.setVisibility(View.GONE);
			}
			if (chat_item_richtext_layout != null) {
				chat_item_richtext_layout.setVisibility(View.GONE);
			}
			if (chat_item_left_helper_layout != null) {
				chat_item_left_helper_layout.setVisibility(View.GONE);
			}
			if (chat_feedback_layout != null) {
				chat_feedback_layout.setVisibility(View.GONE);
			}
			if (chat_reply_feedback_layout != null) {
				chat_reply_feedback_layout.setVisibility(View.GONE);
			}

			switch (chatType) {
			// The image-and-text layout is cleared of children from an earlier bind, while the
			// rich-text case shows the same layout without clearing it.
			case ChatMsg.MSG_TYPE_TEXT_PIC_AT:
				if (chat_item_imgtext_layout != null) {
					chat_item_imgtext_layout.setVisibility(View.VISIBLE);
					chat_item_imgtext_layout.removeAllViews();// 在此处把先前添加的view all remove
				}
				break;
			case ChatMsg.MSG_TYPE_VOICE:
				if (voiceLayout != null) {
					voiceLayout.setVisibility(View.VISIBLE);
				}
				break;
			case ChatMsg.MSG_TYPE_FILE:
				if (fileLayout != null) {
					fileLayout.setVisibility(View.VISIBLE);
				}
				break;
			case ChatMsg.MSG_TYPE_SMS:
				if (chat_note_layout != null) {
					chat_note_layout.setVisibility(View.VISIBLE);
				}
				break;
			case ChatMsg.MSG_TYPE_RICH_TEXT:// 富文本
				if (chat_item_imgtext_layout != null) {
					chat_item_imgtext_layout.setVisibility(View.VISIBLE);
				}
				break;
			case ChatMsg.MSG_TYPE_HELPER:
				if (chat_item_left_helper_layout != null) {
					chat_item_left_helper_layout.setVisibility(View.VISIBLE);
				}
				break;
			case ChatMsg.MSG_TYPE_FEEDBACK:
				if (chat_feedback_layout != null) {
					chat_feedback_layout.setVisibility(View.VISIBLE);
				}
				break;
			case ChatMsg.MSG_TYPE_REPLY_FEEDBACK:
				if (chat_reply_feedback_layout != null) {
					chat_reply_feedback_layout.setVisibility(View.VISIBLE);
				}
				break;
			default:
				break;
			}
		}

	}
}
