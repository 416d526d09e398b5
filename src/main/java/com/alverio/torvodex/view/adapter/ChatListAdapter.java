/*
 * Feeds a ListView of chat messages: getItemViewType sorts each message into an incoming, outgoing
 * or centred row, and getView inflates or recycles the matching layout, caches its widgets in a
 * ChatListHolder kept as the row's tag, then fills in the avatar, sender name, date separator,
 * bottom margin, send state and a body chosen by message type. All message data is read on each
 * call from the shared MsgEntity, which supplies the message list, the member map and the
 * conversation's ChatEntity. Images load asynchronously through the shared ImageLoader, and
 * pictureMap and richtextMap map each image URL to the ImageView that should receive the bitmap
 * when its callback fires. Three private helpers fill the assistant card for interaction messages,
 * one for each source. Clicks and long clicks go to listeners passed to the constructor, which
 * find the message through the R.id.chatmsg_tag tag set on the clickable views.
 */
package com.alverio.torvodex.view.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.entity.MsgEntity;
import com.alverio.torvodex.protocol.origin.imp.GeneralManager;
import com.alverio.torvodex.util.IdRegistry;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.ThreadPools;
import com.alverio.torvodex.util.LogUtil;
import com.alverio.torvodex.util.TimeUtils;
import com.alverio.torvodex.util.DensityUtil;
import com.alverio.torvodex.util.StorageManager;
import com.alverio.torvodex.view.activity.ChatActivity;
import com.alverio.torvodex.view.view.ChatTextView;
import com.torvodex.umtv.simplexmpp.db.account.ChatMsg;
import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;
import com.torvodex.umtv.simplexmpp.protocol.bean.msgBean.FeedBackMsg;
import com.torvodex.umtv.simplexmpp.protocol.bean.msgBean.FileMsg;
import com.torvodex.umtv.simplexmpp.protocol.bean.msgBean.InteractMsg;
import com.torvodex.umtv.simplexmpp.protocol.bean.msgBean.PromptMsg;
import com.torvodex.umtv.simplexmpp.protocol.bean.msgBean.ReplyFeedBackMsg;
import com.torvodex.umtv.simplexmpp.protocol.bean.msgBean.RichTextMsg;
import com.torvodex.umtv.simplexmpp.protocol.bean.msgBean.SmsMsg;
import com.torvodex.umtv.simplexmpp.protocol.bean.msgBean.TextPicAtMsg;
import com.torvodex.umtv.simplexmpp.protocol.bean.msgBean.VoiceMsg;
import com.torvodex.umtv.simplexmpp.protocol.bean.msgBean.WorkLineMsg;
import com.torvodex.umtv.simplexmpp.protocol.entity.ChatEntity;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.Message;

/**
 * The adapter handles no clicks itself. It attaches the constructor's listeners to avatars,
 * bubbles, dynamic images, retry icons and card buttons, and stores the ChatMsg under
 * R.id.chatmsg_tag so one listener can serve every row.
 */
public class ChatListAdapter extends BaseAdapter {

	private static final int TYPE_LEFT = 1;

	private static final int TYPE_RIGHT = 0;

	private static final int TYPE_MIDDLE = 2;

	/**
	 * ListView keeps one recycle pool per view type, so this count must match the number of
	 * distinct values getItemViewType can return (0, 1 and 2). A srcType outside 0..2 would break
	 * that contract.
	 */
	private static final int TYPE_NUM = 3;

	private LayoutInflater inflater;

	/**
	 * Read on every call rather than copied, so new messages appear once the owner calls
	 * notifyDataSetChanged. A null entity or a null message list makes the adapter report zero
	 * rows.
	 */
	private MsgEntity msgEntity;

	private Context context;

	private ImageLoader imageLoader;

	RelativeLayout.LayoutParams params;

	/**
	 * Shared click listener for avatars, bubbles, images, the retry icon, work-line buttons and
	 * helper buttons. The listener tells them apart by view and by the R.id.chatmsg_tag payload.
	 */
	private OnClickListener clickListener;

	/**
	 * Shared long-click listener for bubbles, middle rows and dynamic images. Long presses on the
	 * dynamic text views are also forwarded to it, with the bubble layout passed as the view.
	 */
	private OnLongClickListener longClickListener;

	/**
	 * Attached to the avatar only when the sender is found in the member map. For an unknown
	 * sender the avatar listeners are cleared.
	 */
	private OnLongClickListener headLongClickListener;

	/**
	 * Created in the constructor, so it is bound to the constructing thread's Looper. It is handed
	 * to ChatTextView.setSpanRemindText when building text-and-mention runs.
	 */
	private Handler handler;

	/**
	 * Keyed by the decoded, CDATA-unwrapped image URL and filled as image sections are bound. The
	 * load callbacks look the view up here by the URI they receive. When two rows show the same
	 * URL, the later put wins, so the bitmap goes to the view bound most recently.
	 */
	private Map<String, ImageView> pictureMap = new HashMap<String, ImageView>();
	/**
	 * Same lookup scheme for rich-text icons and source icons. An empty-string key stands in for a
	 * null URL, so all null-URL views share one entry.
	 */
	private Map<String, ImageView> richtextMap = new HashMap<String, ImageView>();

	/**
	 * Built once from the WRAP_CONTENT constants and passed to every loadImage call in this
	 * adapter.
	 */
	ImageSize targetSize;

	/**
	 * Stores the given references without copying them. The inflater, the ImageLoader singleton
	 * and the Handler are obtained here, so the adapter must be built on the thread that will run
	 * getView.
	 */
	public ChatListAdapter(Context context, MsgEntity msgEntity,
			OnClickListener clickListener, OnLongClickListener longClickListener,
			OnLongClickListener headLongClickListener) {
		this.context = context;
		this.msgEntity = msgEntity;
		this.clickListener = clickListener;
		this.longClickListener = longClickListener;
		this.headLongClickListener = headLongClickListener;
		inflater = LayoutInflater.from(context);
		imageLoader = ImageLoader.getInstance();

		handler = new Handler();

		targetSize = new ImageSize(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Returns 0 when either the entity or its message list is null, so an empty or not-yet-loaded
	 * conversation renders no rows instead of throwing.
	 */
	@Override
	public int getCount() {

		return msgEntity == null || msgEntity.getChatMsgs() == null ? 0
				: msgEntity.getChatMsgs().size();
	}

	/**
	 * Null-safe on the entity and the list, but the position is not range-checked. An index beyond
	 * the list throws from List.get.
	 */
	@Override
	public Object getItem(int position) {

		return msgEntity == null || msgEntity.getChatMsgs() == null ? null
				: msgEntity.getChatMsgs().get(position);
	}

	/**
	 * Uses the position as the id, so ids shift when messages are inserted before a row.
	 */
	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// With no data, any in-range value will do; TYPE_LEFT keeps the result inside
		// 0..TYPE_NUM-1.
		if (msgEntity == null || msgEntity.getChatMsgs() == null) {
			return TYPE_LEFT;
		}
		// TYPE_RIGHT (0) and TYPE_LEFT (1) equal the srcType values, so srcType can be returned
		// directly as the view type. Every returned value must stay within 0..TYPE_NUM-1.
		if (msgEntity.getChatMsgs().get(position).getType() == ChatMsg.MSG_TYPE_PROMPT) {
			return TYPE_MIDDLE;
		}
		if (msgEntity.getChatMsgs().get(position).getType() == ChatMsg.MSG_TYPE_RICH_TEXT) {
			if (TextUtils.equals(msgEntity.getChatMsgs().get(position)
					.getFromUser(), "sec.y")
					|| msgEntity.getChatMsgs().get(position).getFromUser()
							.matches("\\d+@service\\.y")) {
				return TYPE_MIDDLE;
			} else {
				return msgEntity.getChatMsgs().get(position).getSrcType();
			}
		} else {
			return msgEntity.getChatMsgs().get(position).getSrcType();
		}
	}

	/**
	 * Must equal TYPE_NUM so ListView creates exactly the recycle pools that getItemViewType can
	 * name.
	 */
	@Override
	public int getViewTypeCount() {

		return TYPE_NUM;
	}

	/**
	 * Jelly Bean is targeted because View.setBackground, used below for the send-state icon and
	 * the rich-text icon, was added at that API level.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		// The labelled block lets a null message skip all binding with break comm. The row is
		// still returned, with its holder tag already set.
		comm:
		{
			LogUtil.debug("", position + "");
			// The type decides which layout is inflated and which holder fields exist. Fields not
			// bound for a layout stay null, which is why many later steps check for null first.
			int type = getItemViewType(position);
			ChatListHolder holder = null;
			if (type == TYPE_LEFT) {

				// A null convertView means there is nothing to recycle, so the incoming layout is
				// inflated and every widget is looked up once and cached in a new holder.
				if (convertView == null) {
					holder = new ChatListHolder();
					convertView = inflater.inflate(R.layout.chat_item_left, parent, false);
					holder.chat_item_imgtext_layout = (LinearLayout) convertView
							.findViewById(R.id.chat_item_left_imgtext_layout);
					holder.contentText = (ChatTextView) convertView
							.findViewById(R.id.chat_item_left_text);
					holder.image = (ImageView) convertView.findViewById(R.id.chat_item_left_image);
					holder.voiceImage = (ImageView) convertView
							.findViewById(R.id.chat_item_left_voice_image);
					holder.timeText = (TextView) convertView
							.findViewById(R.id.chat_item_left_voice_text);
					holder.voiceLayout = (LinearLayout) convertView
							.findViewById(R.id.chat_item_left_voice_layout);

					holder.nameText = (TextView) convertView.findViewById(R.id.chat_item_left_name);
					holder.rl_layout = (RelativeLayout) convertView
							.findViewById(R.id.rl_left_layout);
					holder.iconImage = (ImageView) convertView
							.findViewById(R.id.chat_item_left_ico);

					holder.dateText = (TextView) convertView.findViewById(R.id.chat_item_left_time);
					holder.layout = (RelativeLayout) convertView
							.findViewById(R.id.chat_item_left_layout);
					holder.sendStateImage = (ImageView) convertView
							.findViewById(R.id.chat_item_left_send_state);
					holder.unListenImage = (ImageView) convertView
							.findViewById(R.id.chat_item_left_no_listen);
					holder.fileLayout = (RelativeLayout) convertView
							.findViewById(R.id.chat_item_left_file_layout);
					holder.file_icon = (ImageView) convertView
							.findViewById(R.id.chat_item_left_file_layout_icon);
					holder.fileName = (TextView) convertView
							.findViewById(R.id.chat_item_left_file_layout_name);
					holder.fileSize = (TextView) convertView
							.findViewById(R.id.chat_item_left_file_layout_size);
					holder.fileState = (TextView) convertView
							.findViewById(R.id.chat_item_left_file_layout_state);
					holder.downloadProgress = (ProgressBar) convertView
							.findViewById(R.id.pb_left_download_progress);

					holder.chat_note_layout = (RelativeLayout) convertView
							.findViewById(R.id.chat_item_left_note_layout);
					holder.tv_note_content = (TextView) convertView
							.findViewById(R.id.tv_left_note_content);

					holder.chat_item_left_helper_layout = (RelativeLayout) convertView
							.findViewById(R.id.chat_item_left_helper_layout);

					holder.chat_item_left_helper_ico = (ImageView) convertView
							.findViewById(R.id.chat_item_left_helper_ico);
					holder.chat_item_left_helper_name = (TextView) convertView
							.findViewById(R.id.chat_item_left_helper_name);

					holder.chat_item_left_helper_tel = (TextView) convertView
							.findViewById(R.id.chat_item_left_helper_tel);
					holder.chat_item_left_helper_content = (TextView) convertView
							.findViewById(R.id.chat_item_left_helper_content);
					holder.chat_item_left_helper_helper_pass = (Button) convertView
							.findViewById(R.id.chat_item_left_helper_helper_pass);
					holder.chat_item_left_helper_helper_refuse = (Button) convertView
							.findViewById(R.id.chat_item_left_helper_helper_refuse);
					holder.chat_item_left_helper_helper_after = (TextView) convertView
							.findViewById(R.id.chat_item_left_helper_helper_after);
					holder.chat_item_left_helper_helper_before = (RelativeLayout) convertView
							.findViewById(R.id.chat_item_left_helper_helper_before);

					holder.chat_reply_feedback_layout = (RelativeLayout) convertView
							.findViewById(R.id.chat_item_left_reply_feedback_layout);
					holder.tv_reply_feedback_content = (TextView) convertView
							.findViewById(R.id.tv_left_reply_feedback_content);
					holder.tv_reply_response_content = (TextView) convertView
							.findViewById(R.id.tv_left_reply_response_content);

					holder.chat_item_workline_layout = (RelativeLayout) convertView
							.findViewById(R.id.chat_item_left_workline_layout);
					holder.chat_item_img_workline = (ImageView) convertView
							.findViewById(R.id.chat_item_left_img_workline);
					holder.chat_item_tv_workline_content = (TextView) convertView
							.findViewById(R.id.chat_item_left_tv_workline_content);
					holder.chat_item_send_workline_ptop = (ImageView) convertView
							.findViewById(R.id.chat_item_left_send_workline_ptop);
					holder.chat_item_read_more_text = (TextView) convertView
							.findViewById(R.id.chat_item_left_read_more_text);

					// Rich-text widgets come from the moos variant of the incoming layout when the
					// conversation type is "moos". Only this branch binds
					// tv_moos_left_richtext_head, richtext_line_moos_left and rl_richtext_url, and
					// the schnotice rich-text path below writes to those three fields.
					if (TextUtils.equals(msgEntity.getChatEntity().getConversationType(),
							"moos")) {
						holder.chat_item_richtext_layout = (RelativeLayout) convertView
								.findViewById(R.id.chat_item_moos_left_richtext_layout);
						holder.tv_richtext_title = (TextView) convertView
								.findViewById(R.id.tv_moos_left_richtext_title);
						holder.im_richtext_iconurl = (ImageView) convertView
								.findViewById(R.id.im_moos_left_richtext_iconurl);

						holder.tv_moos_left_richtext_head = (TextView) convertView
								.findViewById(R.id.tv_moos_left_richtext_head);
						holder.tv_richtext_abstract = (TextView) convertView
								.findViewById(R.id.tv_moos_left_richtext_abstract);

						holder.richtext_line_moos_left = convertView
								.findViewById(R.id.richtext_line_moos_left);
						holder.rl_richtext_url = (RelativeLayout) convertView
								.findViewById(R.id.rl_richtext_url);

					} else {
						holder.chat_item_richtext_layout = (RelativeLayout) convertView
								.findViewById(R.id.chat_item_left_richtext_layout);
						holder.tv_richtext_title = (TextView) convertView
								.findViewById(R.id.chat_item_left_richtext_title);
						holder.tv_richtext_abstract = (TextView) convertView
								.findViewById(R.id.chat_item_left_richtext_content);
						holder.im_richtext_iconurl = (ImageView) convertView
								.findViewById(R.id.img_richtext_left);

						holder.im_richtext_fromurl = (ImageView) convertView
								.findViewById(R.id.img_chat_item_left_richtext_fromurl);
						holder.tv_richtext_from = (TextView) convertView
								.findViewById(R.id.tv_chat_item_left_richtext_from);
					}

				} else {
					// Recycled rows reuse the cached holder. This relies on ListView only passing
					// back a view from the same type's pool.
					holder = (ChatListHolder) convertView.getTag();
				}

				// The background is reset on every bind because later steps swap it for note or
				// pressed variants. Without the reset, a recycled row would keep the previous
				// message's bubble style.
				holder.layout.setBackgroundResource(R.drawable.incoming);

			} else if (type == TYPE_RIGHT) {

				// Outgoing rows bind no unread-voice marker, helper card or reply-feedback
				// widgets, so those holder fields stay null here. They do bind the feedback
				// widgets, which incoming rows do not.
				if (convertView == null) {
					holder = new ChatListHolder();
					convertView = inflater.inflate(R.layout.chat_item_right, parent, false);
					holder.chat_item_imgtext_layout = (LinearLayout) convertView
							.findViewById(R.id.chat_item_right_imgtext_layout);
					holder.contentText = (ChatTextView) convertView
							.findViewById(R.id.chat_item_right_text);
					holder.image = (ImageView) convertView.findViewById(R.id.chat_item_right_image);
					holder.voiceImage = (ImageView) convertView
							.findViewById(R.id.chat_item_right_voice_image);
					holder.timeText = (TextView) convertView
							.findViewById(R.id.chat_item_right_voice_text);
					holder.voiceLayout = (LinearLayout) convertView
							.findViewById(R.id.chat_item_right_voice_layout);

					holder.nameText = (TextView) convertView
							.findViewById(R.id.chat_item_right_name);
					holder.iconImage = (ImageView) convertView
							.findViewById(R.id.chat_item_right_ico);
					holder.rl_layout = (RelativeLayout) convertView
							.findViewById(R.id.rl_right_layout);

					holder.dateText = (TextView) convertView
							.findViewById(R.id.chat_item_right_time);
					holder.layout = (RelativeLayout) convertView
							.findViewById(R.id.chat_item_right_layout);
					holder.sendStateImage = (ImageView) convertView
							.findViewById(R.id.chat_item_right_send_state);
					holder.fileLayout = (RelativeLayout) convertView
							.findViewById(R.id.chat_item_right_file_layout);
					holder.file_icon = (ImageView) convertView
							.findViewById(R.id.chat_item_right_file_layout_icon);
					holder.fileName = (TextView) convertView
							.findViewById(R.id.chat_item_right_file_layout_name);
					holder.fileSize = (TextView) convertView
							.findViewById(R.id.chat_item_right_file_layout_size);
					holder.fileState = (TextView) convertView
							.findViewById(R.id.chat_item_right_file_layout_state);
					holder.downloadProgress = (ProgressBar) convertView
							.findViewById(R.id.pb_right_download_progress);

					holder.chat_note_layout = (RelativeLayout) convertView
							.findViewById(R.id.chat_item_right_note_layout);
					holder.tv_note_content = (TextView) convertView
							.findViewById(R.id.tv_right_note_content);

					// Feedback widgets exist only in the outgoing layout. The feedback branch
					// writes tv_feedback_content, so it needs an outgoing holder.
					holder.chat_feedback_layout = (RelativeLayout) convertView
							.findViewById(R.id.chat_item_right_feedback_layout);
					holder.tv_feedback_content = (TextView) convertView
							.findViewById(R.id.tv_right_feedback_content);

					holder.chat_item_workline_layout = (RelativeLayout) convertView
							.findViewById(R.id.chat_item_right_workline_layout);
					holder.chat_item_img_workline = (ImageView) convertView
							.findViewById(R.id.chat_item_right_img_workline);
					holder.chat_item_tv_workline_content = (TextView) convertView
							.findViewById(R.id.chat_item_right_tv_workline_content);
					holder.chat_item_send_workline_ptop = (ImageView) convertView
							.findViewById(R.id.chat_item_right_send_workline_ptop);
					holder.chat_item_read_more_text = (TextView) convertView
							.findViewById(R.id.chat_item_right_read_more_text);

					holder.chat_item_richtext_layout = (RelativeLayout) convertView
							.findViewById(R.id.chat_item_right_richtext_layout);
					holder.tv_richtext_title = (TextView) convertView
							.findViewById(R.id.chat_item_right_richtext_title);
					holder.tv_richtext_abstract = (TextView) convertView
							.findViewById(R.id.chat_item_right_richtext_content);
					holder.im_richtext_iconurl = (ImageView) convertView
							.findViewById(R.id.img_richtext_right);

					holder.im_richtext_fromurl = (ImageView) convertView
							.findViewById(R.id.img_chat_item_right_richtext_fromurl);
					holder.tv_richtext_from = (TextView) convertView
							.findViewById(R.id.tv_chat_item_right_richtext_from);

				} else {
					holder = (ChatListHolder) convertView.getTag();
				}

				holder.layout.setBackgroundResource(R.drawable.outgoing);

			} else {
				// Centred rows bind only the text, the time, the middle container and the
				// rich-text card. The avatar, name, bubble layout and send-state fields stay null.
				if (convertView == null) {
					holder = new ChatListHolder();
					convertView = inflater.inflate(R.layout.chat_item_middle, parent, false);
					holder.contentText = (ChatTextView) convertView
							.findViewById(R.id.chat_item_middle_text);
					holder.dateText = (TextView) convertView
							.findViewById(R.id.chat_item_middle_time);

					holder.chat_item_middle_layout = (RelativeLayout) convertView
							.findViewById(R.id.chat_item_middle_layout);

					holder.chat_item_richtext_layout = (RelativeLayout) convertView
							.findViewById(R.id.chat_item_richtext_layout);
					holder.tv_richtext_title = (TextView) convertView
							.findViewById(R.id.tv_richtext_title);
					holder.tv_richtext_abstract = (TextView) convertView
							.findViewById(R.id.tv_richtext_abstract);
					holder.im_richtext_iconurl = (ImageView) convertView
							.findViewById(R.id.im_richtext_iconurl);

				} else {
					holder = (ChatListHolder) convertView.getTag();
					// A recycled holder without chat_item_middle_layout could not show a centred
					// row. A fresh middle layout is inflated instead, and the recycled view is
					// dropped for this position.
					if (holder.chat_item_middle_layout == null) {
						holder = new ChatListHolder();

						convertView = inflater.inflate(R.layout.chat_item_middle, parent, false);
						holder.contentText = (ChatTextView) convertView
								.findViewById(R.id.chat_item_middle_text);
						holder.dateText = (TextView) convertView
								.findViewById(R.id.chat_item_middle_time);

						holder.chat_item_middle_layout = (RelativeLayout) convertView
								.findViewById(R.id.chat_item_middle_layout);

						holder.chat_item_richtext_layout = (RelativeLayout) convertView
								.findViewById(R.id.chat_item_richtext_layout);
						holder.tv_richtext_title = (TextView) convertView
								.findViewById(R.id.tv_richtext_title);
						holder.tv_richtext_abstract = (TextView) convertView
								.findViewById(R.id.tv_richtext_abstract);
						holder.im_richtext_iconurl = (ImageView) convertView
								.findViewById(R.id.im_richtext_iconurl);
					}

				}

			}
			// Done after every path, so a freshly inflated row carries its holder for later
			// recycling. For a reused holder it rewrites the same object.
			convertView.setTag(holder);

			ChatMsg msg = msgEntity.getChatMsgs().get(position);
			Map<String, PersonInfo> membSumMap = msgEntity.getMembSumMap();

			// Final copy so the touch, long-click and image-load callbacks created below can reach
			// the row's widgets.
			final ChatListHolder chatListHolder = holder;

			// A null entry leaves whatever the recycled row last showed. Only the tag steps before
			// the label's end still run.
			if (msg == null) {
				break comm;
			}

			// System messages in conversations whose group type is "0" get only their raw content
			// and the date separator. Avatar, name, send state, margins, body and listeners are
			// all skipped.
			if (TextUtils.equals(msgEntity.getChatEntity().getGroupType(), "0")
					&& msg.getSrcType() == ChatMsg.SRC_TYPE_SYSTEM) {
				holder.contentText.setText(msg.getContent());

				// The first row shows its date whenever it has one. With a null date, dateText
				// keeps the visibility of the recycled row.
				if (position == 0) {

					String dayStr = msg.getDate() == null ? null
							: ThreadPools.dateFormat.get().format(msg.getDate());
					if (dayStr != null) {
						holder.dateText.setVisibility(View.VISIBLE);
						holder.dateText.setText(TimeUtils.formatDisplayTimeString(dayStr, context));
					}

				} else {

					// A later row shows its date only when it is strictly more than
					// ThreadPools.DATE_GAP_MS after the previous message. A gap of exactly
					// DATE_GAP_MS, or a null date on either side, hides it.
					Date cur = msg.getDate();
					Date pre = msgEntity.getChatMsgs().get(position - 1).getDate();
					if (cur != null && pre != null && cur.getTime() - pre.getTime() > ThreadPools.DATE_GAP_MS) {

						String dayStr = ThreadPools.dateFormat.get().format(msg.getDate());

						if (dayStr != null) {
							holder.dateText.setVisibility(View.VISIBLE);
							holder.dateText.setText(TimeUtils.formatDisplayTimeString(dayStr,
									context));
						}

					} else {
						holder.dateText.setVisibility(View.GONE);
					}
				}

			} else {

				// In "moos" conversations a bubble row shows the conversation's own icon instead
				// of a sender avatar. The name text is emptied but kept visible, so it still takes
				// up its space.
				if (TextUtils.equals(msgEntity.getChatEntity().getConversationType(),
						"moos") && type != TYPE_MIDDLE) {
					ChatEntity chatEntity = msgEntity.getChatEntity();
					String path = chatEntity.getIconUrl() == null ? "" : chatEntity.getIconUrl();
					imageLoader.displayImage(path, holder.iconImage, MainApplication.groupIconOptions);
					holder.nameText.setText("");
					holder.nameText.setVisibility(View.VISIBLE);
				} else {
					if (membSumMap != null) {

						// Centred rows have no avatar or name widgets, so member lookup is skipped
						// for them. When membSumMap is null, avatar and name keep their recycled
						// values.
						if (type != TYPE_MIDDLE) {
							PersonInfo personInfo = membSumMap.get(msg.getFromUser());
							if (personInfo != null) {

								String path = personInfo.getHeadIconUrl() == null ? ""
										: personInfo.getHeadIconUrl();
								// Person type 1 uses the gender avatar options. Any other type
								// uses the group icon options, both keyed by the person's sex.
								imageLoader.displayImage(
										path,
										holder.iconImage,
										personInfo.getType() == 1 ? CommonUtils.getGenderAvatarOptions(personInfo
												.getSex()) : CommonUtils.getGroupIconOptions(personInfo.getSex()));

								holder.iconImage.setOnClickListener(clickListener);
								holder.iconImage.setOnLongClickListener(headLongClickListener);
								// The message travels with the avatar so the click and head
								// long-click listeners know whose avatar was pressed.
								holder.iconImage.setTag(R.id.chatmsg_tag, msg);

								// One-to-one chats hide the name. Group chats show it only on
								// incoming rows. Any other msgType leaves visibility as recycled
								// while still keeping the text unchanged.
								if (Message.Type.chat.toString().equals(msg.getMsgType())) {
									holder.nameText.setVisibility(View.GONE);

								} else if (Message.Type.groupchat.toString().equals(
										msg.getMsgType())) {

									if (type == TYPE_LEFT) {
										holder.nameText.setVisibility(View.VISIBLE);
									} else {
										holder.nameText.setVisibility(View.GONE);
									}

									holder.nameText.setText(personInfo.getName());
								}

							} else {
								// For a sender not in the member map, a default icon is shown, the
								// name is blanked and both listeners are cleared. Without this, a
								// recycled row would keep the previous sender's avatar handlers.
								imageLoader.displayImage("", holder.iconImage,
										CommonUtils.getGroupIconOptions(-1));
								holder.nameText.setText("");
								holder.iconImage.setOnClickListener(null);
								holder.iconImage.setOnLongClickListener(null);
							}
						}
					}
				}

				// Same date-separator rule as the system-message branch above, applied to ordinary
				// rows.
				if (position == 0) {

					String dayStr = null;

					if (msg.getDate() != null) {
						dayStr = ThreadPools.dateFormat.get().format(msg.getDate());
					}

					if (dayStr != null) {
						holder.dateText.setVisibility(View.VISIBLE);
						holder.dateText.setText(TimeUtils.formatDisplayTimeString(dayStr, context));
					}

				} else {

					Date cur = msg.getDate();
					Date pre = msgEntity.getChatMsgs().get(position - 1).getDate();
					if (cur != null && pre != null && cur.getTime() - pre.getTime() > ThreadPools.DATE_GAP_MS) {

						String dayStr = ThreadPools.dateFormat.get().format(msg.getDate());

						if (dayStr != null) {
							holder.dateText.setVisibility(View.VISIBLE);
							holder.dateText.setText(TimeUtils.formatDisplayTimeString(dayStr,
									context));
						}

					} else {
						holder.dateText.setVisibility(View.GONE);
					}
				}

				// The last row gets a 19dp bottom margin and all others get 0. New LayoutParams
				// are built on every bind because recycled rows carry the margins of the position
				// they last showed.
				int index = position + 1;

				if (index == msgEntity.getChatMsgs().size()) {

					if (holder.rl_layout != null) {
						LinearLayout.LayoutParams rllayoutParams = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						rllayoutParams.setMargins(DensityUtil.dpToPx(0.0f),
								DensityUtil.dpToPx(0.0f), DensityUtil.dpToPx(0.0f),
								DensityUtil.dpToPx(19.0f));
						holder.rl_layout.setLayoutParams(rllayoutParams);
					}

					// Centred rows also get a 14.67dp top margin and stay centred below the time
					// label. Replacing the params drops the XML rules, so both rules are added
					// again here.
					if (holder.chat_item_middle_layout != null) {
						RelativeLayout.LayoutParams relayoutParams = new RelativeLayout.LayoutParams(
								LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						relayoutParams.setMargins(DensityUtil.dpToPx(0.0f),
								DensityUtil.dpToPx(14.67f), DensityUtil.dpToPx(0.0f),
								DensityUtil.dpToPx(19.0f));
						relayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
						relayoutParams.addRule(RelativeLayout.BELOW, R.id.chat_item_middle_time);
						holder.chat_item_middle_layout.setLayoutParams(relayoutParams);
					}

				} else {

					if (holder.rl_layout != null) {
						LinearLayout.LayoutParams rllayoutParams = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						rllayoutParams.setMargins(DensityUtil.dpToPx(0.0f),
								DensityUtil.dpToPx(0.0f), DensityUtil.dpToPx(0.0f),
								DensityUtil.dpToPx(0.0f));
						holder.rl_layout.setLayoutParams(rllayoutParams);
					}

					if (holder.chat_item_middle_layout != null) {
						RelativeLayout.LayoutParams relayoutParams = new RelativeLayout.LayoutParams(
								LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						relayoutParams.setMargins(DensityUtil.dpToPx(0.0f),
								DensityUtil.dpToPx(14.67f), DensityUtil.dpToPx(0.0f),
								DensityUtil.dpToPx(0.0f));
						relayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
						relayoutParams.addRule(RelativeLayout.BELOW, R.id.chat_item_middle_time);
						holder.chat_item_middle_layout.setLayoutParams(relayoutParams);
					}

				}

				// Delivery state 1 hides the status icon. States 0 and -1 defer to
				// showSndRcvState: 0 shows a spinning loader, -1 shows the clickable retry icon,
				// and 1 hides it. Other combinations leave the recycled icon untouched.
				int sndRvcState = msg.getSndRcvState();

				if (sndRvcState == 1
				&& holder.sendStateImage != null) {
					holder.sendStateImage.setVisibility(View.GONE);
				} else if (sndRvcState == 0 || sndRvcState == -1) {

					if (msg.getShowSndRcvState() == 0 && // 发送中
							holder.sendStateImage != null) {
						holder.sendStateImage.setVisibility(View.VISIBLE);
						// The background is cleared first because the retry state paints its
						// button through the background. Without this, the loader would draw over
						// the retry button image.
						holder.sendStateImage.setBackground(null);
						holder.sendStateImage.setImageResource(R.drawable.loadinggray);
						// The cast requires R.drawable.loadinggray to be an animation-list
						// drawable; any other drawable type would throw ClassCastException here.
						AnimationDrawable animationDrawable = (AnimationDrawable) holder.sendStateImage
								.getDrawable();
						animationDrawable.start();
					} else if (msg.getShowSndRcvState() == -1 && holder.sendStateImage != null) {
						// The image is cleared so the spinner from an earlier bind does not sit on
						// top of the retry background.
						holder.sendStateImage.setImageBitmap(null);
						if (holder.sendStateImage != null) {
							holder.sendStateImage.setVisibility(View.VISIBLE);
							holder.sendStateImage
									.setBackgroundResource(R.drawable.btn_send_notice_style);
							// The retry icon is routed through the shared click listener. The tag
							// tells the listener which message to resend.
							holder.sendStateImage.setOnClickListener(clickListener);
							holder.sendStateImage.setTag(R.id.chatmsg_tag, msg);
						}
					}

					else if (msg.getShowSndRcvState() == 1) {

						if (holder.sendStateImage != null) {
							holder.sendStateImage.setVisibility(View.GONE);
						}

					}
				}

				// The message body is parsed once here. Each type branch below checks the result
				// with instanceof and skips its body when the parsed type does not match.
				Object targetbody = CommonUtils.parseChatMsgContent(msg);

				int tabType = msg.getType();

				// Text, image and mention messages are built dynamically: runs of text and
				// mentions become ChatTextView children and each image becomes a RoundedImageView,
				// all appended in section order to chat_item_imgtext_layout.
				if (tabType == ChatMsg.MSG_TYPE_TEXT_PIC_AT) {

					holder.show(tabType, msg);

					TextPicAtMsg body = null;

					if (targetbody instanceof TextPicAtMsg) {
						body = (TextPicAtMsg) targetbody;
					}

					// In schnotice conversations the name line shows the body's service name in
					// place of the sender's name.
					if (msg.getConversationId().contains("schnotice.y") && body != null) {
						holder.nameText.setText(body.getServiceName());
					}

					if (body != null && body.getSections() != null) {

						LinearLayout.LayoutParams llpWrap = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);

						// disposePath holds comma-separated replacement paths for the images, in
						// image order. For example, "a.jpg,b.jpg" with three image sections means
						// the third image falls back to its section content.
						String disposePath = msg.getDisposePath();

						String[] path = null;

						if (!CommonUtils.isBlank(disposePath)) {
							path = disposePath.split(",");
						}

						// Holds two flags, index 0 for text present and index 1 for image present.
						// The image padding step reads both.
						List<Boolean> imgAndTxt = new ArrayList<Boolean>();

						String atTemp = "";

						boolean hasImage = false;

						boolean hasText = false;

						// The first pass joins mention contents with commas and records which
						// section kinds occur. Mentions "u1@y" then "u2@y" give atTemp
						// "u1@y,u2@y". Type 0 marks text, type 1 marks an image, and other types
						// are ignored.
						for (TextPicAtMsg.Section section : body.getSections()) {

							if (section.getType() == 2) {
								atTemp = CommonUtils.isBlank(atTemp) ? atTemp + section.getContent()
										: atTemp + "," + section.getContent();
							} else if (section.getType() == 0) {
								hasText = true;
							} else if (section.getType() == 1) {
								hasImage = true;
							}

						}

						imgAndTxt.add(hasText);
						imgAndTxt.add(hasImage);

						List<TextPicAtMsg.Section> secs = body.getSections();

						// Padding is cleared before the image loop may set it again, so a recycled
						// row does not keep a mixed-content padding.
						holder.chat_item_imgtext_layout.setPadding(DensityUtil.dpToPx(0.0f),
								DensityUtil.dpToPx(0.0f), DensityUtil.dpToPx(0.0f),
								DensityUtil.dpToPx(0.0f));

						String textTemp = "";
						int imgIndex = 0;

						// The second pass collects consecutive text and mention sections into
						// textTemp and flushes them as one text view before an image or at the
						// end. Sections [text "hi", mention "bob@y", image, text "x"] give the
						// view "hi[\@bob] ", the image, and then the view "x".
						for (int i = 0; i < body.getSections().size(); i++) {
							if (secs.get(i).getType() == 0 || secs.get(i).getType() == 2) {

								if (secs.get(i).getType() == 2) {
									// "all@y" is kept whole. Other mentions are cut at the first
									// "@", so "bob@y" becomes "[\@bob] ". The backslash and
									// brackets form the markup passed to setSpanRemindText.
									if (TextUtils.equals(secs.get(i).getContent(),
											"all@y")) {
										textTemp = textTemp
												+ "[\\@"
												+ secs.get(i).getContent()
												+ "] ";
									} else {
										textTemp = textTemp
												+ "[\\@"
												+ secs.get(i)
														.getContent()
														.substring(
																0,
																secs.get(i).getContent()
																		.indexOf("@"))
												+ "] ";
									}
								} else if (secs.get(i).getType() == 0) {

									textTemp = textTemp
											+ CommonUtils.unwrapCData(secs.get(i)
													.getContent());
								}

								// && binds tighter than ||, so the run is flushed at the last
								// section or just before an image section. Mentions followed by
								// text keep accumulating.
								if (i + 1 == body.getSections().size()
										|| i + 1 < body.getSections().size()
										&& secs.get(i + 1).getType() == 1) {

									ChatTextView tempText = new ChatTextView(context);
									tempText.setAutoLinkMask(Linkify.WEB_URLS
											| Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
									tempText.setPadding(DensityUtil.dpToPx(11.67f),
											DensityUtil.dpToPx(10.0f),
											DensityUtil.dpToPx(11.67f), DensityUtil.dpToPx(10.0f));
									tempText.setTextColor(context.getResources().getColor(
											R.color.title_black));
									// On outgoing rows, text longer than one character gets a 53dp
									// minimum width.
									if (type == TYPE_RIGHT) {
										if (textTemp.length() > 1) {
											tempText.setMinWidth(DensityUtil.dpToPx(53.0f));
										}
									}
									tempText.setTextSize(14.67f);
									tempText.setEnabled(true);
									tempText.setIncludeFontPadding(false);
									String temp = CommonUtils.unwrapCData(textTemp);

									// Receives the whole comma-joined mention list, not just the
									// mentions in this run, along with the handler and the
									// context.
									tempText
											.setSpanRemindText(handler, temp, atTemp, context);
									// Reset after each flush so the next run after an image starts
									// empty.
									textTemp = "";
									holder.chat_item_imgtext_layout.addView(tempText);
									tempText.setLayoutParams(llpWrap);
									tempText.setLongClickable(true);
									try {
										// A long press marks the text view and forwards the press
										// to the shared listener with the bubble layout as the
										// view. That layout carries the message tag set at the end
										// of getView, so the listener treats it like a long press
										// on the bubble.
										tempText.setOnLongClickListener(new View.OnLongClickListener() {
										@Override
										public boolean onLongClick(View v) {

											tempText.setLongClick(true);
											longClickListener.onLongClick(chatListHolder.layout);
											return true;
										}
									});
									} catch (Exception e) {
										e.printStackTrace();
									}
									// Keeps the bubble background in step with touches on the text
									// view, and stops the ACTION_UP that ends a long press from
									// also counting as a click.
									tempText.setOnTouchListener(new View.OnTouchListener() {
										@Override
										public boolean onTouch(View v, MotionEvent event) {

											// Release, cancel and outside touches restore the
											// "off" background: the incoming variant for other
											// people's messages, the outgoing variant otherwise.
											if (event.getAction() == MotionEvent.ACTION_UP
													|| event.getAction() == MotionEvent.ACTION_CANCEL
													|| event.getAction() == MotionEvent.ACTION_OUTSIDE) {
												if (msg.getSrcType() == ChatMsg.SRC_TYPE_OTHER) {
													chatListHolder.layout
															.setBackgroundResource(R.drawable.incoming_off);
												} else {
													chatListHolder.layout
															.setBackgroundResource(R.drawable.outgoing_off);
												}
											}

											// Press starts a fresh gesture. The long-press flag is
											// cleared and the pressed background shown.
											if (event.getAction() == MotionEvent.ACTION_DOWN) {

												tempText.setLongClick(false);

												if (msg.getSrcType() == ChatMsg.SRC_TYPE_OTHER) {
													chatListHolder.layout
															.setBackgroundResource(R.drawable.incoming_pressed);
												} else {
													chatListHolder.layout
															.setBackgroundResource(R.drawable.outgoing_pressed);
												}
												// Returning false on ACTION_DOWN gives up the rest
												// of the gesture unless another handler claims it.
												// The view's own long-press detection may still run.
												return false;
											}
											// An ACTION_UP after a long press is consumed so no
											// click fires. The flag is cleared for the next
											// gesture.
											if (event.getAction() == MotionEvent.ACTION_UP
													&& tempText.isLongClick()) {
												tempText.setLongClick(false);
												return true;
											}

											// All other events go to the view's own handling,
											// which covers link clicks and long-press timing.
											return v.onTouchEvent(event);
										}
									});
								}

							} else if (secs.get(i).getType() == 1) {

								// A disposePath entry at this image's index is used when present
								// and non-blank. Otherwise the section's own content is used.
								String imgUrl = "";
								if (path != null && path.length > imgIndex) {
									imgUrl = path[imgIndex];
								}

								if (CommonUtils.isBlank(imgUrl)) {
									imgUrl = secs.get(i).getContent();
								}

								// Counts image sections only, so disposePath entries line up with
								// images and not with section indexes.
								imgIndex++;

								// Thumbnails are at most 80dp by 80dp, centre-cropped, with 7.34dp
								// rounded corners.
								RoundedImageView temp = new RoundedImageView(context);
								temp.setLayoutParams(llpWrap);
								temp.setMaxHeight(DensityUtil.dpToPx(80.0f));
								temp.setMaxWidth(DensityUtil.dpToPx(80.0f));
								temp.setScaleType(ImageView.ScaleType.CENTER_CROP);
								// Mixed text and images get 11dp padding on every side. Image-only
								// bubbles get 2dp on the tail side only: left for incoming, right
								// for outgoing.
								if (imgAndTxt.get(0) && imgAndTxt.get(1)) {
									holder.chat_item_imgtext_layout.setPadding(
											DensityUtil.dpToPx(11.0f), DensityUtil.dpToPx(11.0f),
											DensityUtil.dpToPx(11.0f), DensityUtil.dpToPx(11.0f));
								} else {
									if (type == TYPE_LEFT) {
										holder.chat_item_imgtext_layout.setPadding(
												DensityUtil.dpToPx(2.0f),
												DensityUtil.dpToPx(0.0f),
												DensityUtil.dpToPx(0.0f),
												DensityUtil.dpToPx(0.0f));
									} else if (type == TYPE_RIGHT) {
										holder.chat_item_imgtext_layout.setPadding(
												DensityUtil.dpToPx(0.0f),
												DensityUtil.dpToPx(0.0f),
												DensityUtil.dpToPx(2.0f),
												DensityUtil.dpToPx(0.0f));
									}
								}
								temp.setCornerRadius(DensityUtil.dpToPx(7.34f));

								/**
								 * 动态控件赋予指定的ID
								 */
								int id = IdRegistry.nextId();
								// The generated id is registered against the URL before decoding,
								// so lookups through IdRegistry see the raw form.
								temp.setId(id);
								IdRegistry.register(id, imgUrl);

								holder.chat_item_imgtext_layout.addView(temp);

								// The id tag uses the section index i, not imgIndex. The URL tag
								// holds the raw URL before decoding, which differs from the map
								// key used below.
								temp.setTag(R.id.chatmsg_imgid_tag, msg.getPacketId() + "_" + i);
								temp.setTag(R.id.chatmsg_imgurl_tag, imgUrl);
								temp.setTag(R.id.chatmsg_tag, msg);
								temp.setOnClickListener(clickListener);
								temp.setOnLongClickListener(longClickListener);

								try {
									// If decoding throws, imgUrl keeps its raw value. If
									// unwrapping throws, it keeps the decoded value. Either way
									// the put below still runs.
									imgUrl = URLDecoder.decode(imgUrl, "UTF-8");
									imgUrl = CommonUtils.unwrapCData(imgUrl);
								} catch (Exception e) {
									e.printStackTrace();
								}

								// The key must equal the URI the loader later reports, which is
								// why decoding happens before both the put and the load call.
								pictureMap.put(imgUrl == null ? "" : imgUrl, temp);

								// Remote http URLs are fetched with loadImage, which binds no
								// view, behind a placeholder. Local file: URLs and others go
								// through displayImage. Both callbacks find the target view
								// through pictureMap.
								if (imgUrl != null && !imgUrl.contains("file:") && imgUrl.contains("http")) {
									temp.setImageResource(R.drawable.loading_image);

									imageLoader.loadImage(imgUrl == null ? "" : imgUrl, targetSize,
											MainApplication.richTextOptions, new SimpleImageLoadingListener() {

												@Override
												public void onLoadingStarted(String arg0, View arg1) {

												}

												@Override
												public void onLoadingFailed(String arg0,
														View arg1, FailReason arg2) {

												}

												@Override
												public void onLoadingComplete(String imageUri,
														View arg1, Bitmap loadedImage) {

													// The view is looked up by URI instead of using the
													// captured one. If a newer bind put another view
													// under the same URL, that view gets the bitmap.
													ImageView temp = pictureMap.get(imageUri);
													if (temp == null) {
														return;
													}

													if (loadedImage != null) {

														chatListHolder.showImgDic(loadedImage,
																temp, context);

														// When the last row's image arrives, a message with
														// what 10 is posted to ChatActivity.handler. The
														// listener reads msgEntity's size at callback time,
														// not at bind time.
														if (position + 1 == msgEntity
																.getChatMsgs().size()) {
															android.os.Message msg = new android.os.Message();
															msg.what = 10;
															ChatActivity.handler
																	.sendMessage(msg);
														}

													} else {

														// A completed load with a null bitmap shows the
														// failure image.
														temp.setImageResource(R.drawable.load_image_failed);
													}

												}
											});
								} else {

									// Same completion handling as the remote branch, but
									// displayImage also binds temp directly.
									imageLoader.displayImage(imgUrl == null ? "" : imgUrl, temp,
											MainApplication.richTextOptions, new SimpleImageLoadingListener() {

												@Override
												public void onLoadingComplete(String imageUri,
														View arg1, Bitmap loadedImage) {

													ImageView temp = pictureMap.get(imageUri);
													if (temp == null) {
														return;
													}

													if (loadedImage != null) {

														chatListHolder.showImgDic(loadedImage,
																temp, context);

														if (position + 1 == msgEntity
																.getChatMsgs().size()) {
															android.os.Message msg = new android.os.Message();
															msg.what = 10;
															ChatActivity.handler
																	.sendMessage(msg);
														}

													} else {

														temp.setImageResource(R.drawable.load_image_failed);
													}

												}
											});
								}

								if (holder.unListenImage != null) {
									holder.unListenImage.setVisibility(View.GONE);
								}
								// Each image section on the last row also posts what 10 right
								// away, before its bitmap arrives, in addition to the post from
								// the load callback.
								int index1 = position + 1;
								if (index1 == msgEntity.getChatMsgs().size()) {

									android.os.Message handlerMsg = new android.os.Message();
									handlerMsg.what = 10;

									ChatActivity.handler.sendMessage(handlerMsg);

								}
							}
						}

					}

					// The unread-voice marker is hidden for this type. It is null on outgoing
					// rows, hence the null check.
					if (holder.unListenImage != null) {
						holder.unListenImage.setVisibility(View.GONE);
					}

				} else if (tabType == ChatMsg.MSG_TYPE_VOICE) {

					// The bubble is drawn for delivered messages and for the user's own messages.
					// A separate branch below draws state -1 messages from others. Other
					// combinations, such as state 0 from others, leave voiceLayout as recycled.
					if (msg.getSndRcvState() == 1
							|| msg.getSrcType() == ChatMsg.SRC_TYPE_SELF) {

						if (targetbody != null && targetbody instanceof VoiceMsg) {
							int length = ((VoiceMsg) targetbody).getDuration();

							/*
							 * 修改语音气泡的长度
							 */
							holder.voiceLayout.setVisibility(View.VISIBLE);

							/**
							 * 设置聊天气泡最小和最大值
							 */
							int chat_minWidth = (int) (MainApplication.scaleFactor * 60);
							// Width grows linearly with duration over 60 seconds. With scaleFactor
							// 2 and screenWidth 1080: minimum 120, maximum 1080 - 240 = 840, and a
							// 15-second clip gives 120 + 720 × 15/60 = 300. A duration of 0 or
							// less gets the minimum.
							int max_minWidth = (int) (MainApplication.screenWidth - (MainApplication.scaleFactor * 120));

							int voice_width = 0;

							if (length > 0) {
								voice_width = (int) (chat_minWidth + (max_minWidth - chat_minWidth)
										* ((float) length / 60));
							} else {
								voice_width = chat_minWidth;
							}

							// Writes the width into the layout's existing params object.
							holder.voiceLayout.getLayoutParams().width = voice_width;

							/*
							 * 设置语言的时间长度
							 */
							holder.show(tabType, msg);

							if (length > 0) {
								// The duration is shown with a trailing double-prime mark, for
								// example "15″". A duration of 0 or less shows empty text.
								holder.timeText.setText(length + "″");
							} else {
								holder.timeText.setText("");
							}

							// The unread dot applies only to others' messages. For the user's own
							// messages the marker, which is null on outgoing rows, is not touched.
							if (!msg.getIsListen() && msg.getSrcType() == ChatMsg.SRC_TYPE_OTHER) {

								holder.unListenImage.setVisibility(View.VISIBLE);

							} else if (msg.getIsListen()
									&& msg.getSrcType() == ChatMsg.SRC_TYPE_OTHER) {

								holder.unListenImage.setVisibility(View.GONE);

							}

							// While playing, the side's animation-list background is started in a
							// loop. When idle, the static last frame for that side is shown.
							if (msg.isPlaying()) {
								AnimationDrawable animationDrawable = null;
								if (msg.getSrcType() == ChatMsg.SRC_TYPE_OTHER) {

									holder.voiceImage
											.setBackgroundResource(R.drawable.voice_animation_left);

								} else {

									holder.voiceImage
											.setBackgroundResource(R.drawable.voice_animation_right);

								}

								// The cast requires both voice_animation drawables to be animation
								// lists.
								animationDrawable = (AnimationDrawable) holder.voiceImage
										.getBackground();
								animationDrawable.setOneShot(false);

								animationDrawable.start();
							} else {

								if (msg.getSrcType() == ChatMsg.SRC_TYPE_OTHER) {

									holder.voiceImage.setBackgroundResource(R.drawable.voice_left3);

								} else {

									holder.voiceImage
											.setBackgroundResource(R.drawable.voice_right3);

								}

							}

						} else {
							holder.voiceLayout.setVisibility(View.GONE);
						}

					} else if (msg.getSndRcvState() == -1
							&& msg.getSrcType() == ChatMsg.SRC_TYPE_OTHER) {

						// Same bubble, duration, unread and playback handling as above, for
						// undelivered state -1 messages from others.
						if (targetbody != null && targetbody instanceof VoiceMsg) {

							int length = ((VoiceMsg) targetbody).getDuration();

							/*
							 * 修改语音气泡的长度
							 */
							holder.voiceLayout.setVisibility(View.VISIBLE);

							/**
							 * 设置聊天气泡最小和最大值
							 */
							int chat_minWidth = (int) (MainApplication.scaleFactor * 60);
							int max_minWidth = (int) (MainApplication.screenWidth - (MainApplication.scaleFactor * 120));

							int voice_width = 0;

							if (length > 0) {
								voice_width = (int) (chat_minWidth + (max_minWidth - chat_minWidth)
										* ((float) length / 60));
							} else {
								voice_width = chat_minWidth;
							}

							holder.voiceLayout.getLayoutParams().width = voice_width;

							/*
							 * 设置语言的时间长度
							 */
							holder.show(tabType, msg);

							if (length > 0) {
								holder.timeText.setText(length + "″");
							} else {
								holder.timeText.setText("");
							}
							if (!msg.getIsListen() && msg.getSrcType() == ChatMsg.SRC_TYPE_OTHER) {

								holder.unListenImage.setVisibility(View.VISIBLE);

							} else if (msg.getIsListen()
									&& msg.getSrcType() == ChatMsg.SRC_TYPE_OTHER) {

								holder.unListenImage.setVisibility(View.GONE);

							}
							if (msg.isPlaying()) {

								AnimationDrawable animationDrawable = null;
								if (msg.getSrcType() == ChatMsg.SRC_TYPE_OTHER) {

									holder.voiceImage
											.setBackgroundResource(R.drawable.voice_animation_left);

								} else {

									holder.voiceImage
											.setBackgroundResource(R.drawable.voice_animation_right);

								}

								animationDrawable = (AnimationDrawable) holder.voiceImage
										.getBackground();
								animationDrawable.setOneShot(false);

								animationDrawable.start();
							} else {

								if (msg.getSrcType() == ChatMsg.SRC_TYPE_OTHER) {

									holder.voiceImage.setBackgroundResource(R.drawable.voice_left3);

								} else {

									holder.voiceImage
											.setBackgroundResource(R.drawable.voice_right3);

								}

							}

						} else {
							holder.voiceLayout.setVisibility(View.GONE);
						}

					}

				} else if (tabType == ChatMsg.MSG_TYPE_FILE) {
					// File cards use the note backgrounds in place of the normal bubble. Centred
					// rows keep their own background.
					if (type == TYPE_RIGHT) {
						holder.layout.setBackgroundResource(R.drawable.note_right);
					} else if (type == TYPE_LEFT) {
						holder.layout.setBackgroundResource(R.drawable.note_left);
					}
					holder.show(tabType, msg);

					FileMsg mFileMessage = null;

					if (targetbody instanceof FileMsg) {
						mFileMessage = (FileMsg) targetbody;
					}

					if (mFileMessage != null) {
						holder.fileName.setText(mFileMessage.getFileName());
						holder.fileSize.setText(StorageManager.formatFileSize(mFileMessage
								.getFileSize()));
						holder.file_icon.setBackgroundResource(CommonUtils.getFileIconRes(mFileMessage
								.getFileName()));

						holder.downloadProgress.setVisibility(View.VISIBLE);
						// An own file that was delivered is forced to full progress, and status 8
						// is written back into the message itself, so the model changes during
						// binding.
						if (msg.getSndRcvState() == 1 && type == TYPE_RIGHT) {
							holder.downloadProgress.setProgress(100);
							msg.setDownloadStatus(8);
						} else {
							holder.downloadProgress.setProgress(msg.getProgress());
						}
						// Status 8 always shows a full bar, whatever progress the message reports.
						if (msg.getDownloadStatus() == 8) {
							holder.downloadProgress.setProgress(100);
						}
						if (holder.unListenImage != null) {
							holder.unListenImage.setVisibility(View.GONE);
						}
						// Statuses 3, 0, 1, 2 and 4 take labels from string resources, while 5, 6,
						// 7, 9 and 11 use fixed literal labels. Any other status leaves fileState
						// as recycled. The progress bar is hidden for statuses 0, 3, 4 and 5, and
						// for 8 when the send state is 0 or 1.
						int downloadStatus = msg.getDownloadStatus();

						if (downloadStatus == 3) {
							holder.downloadProgress.setProgress(100);
							holder.downloadProgress.setVisibility(View.GONE);
							holder.fileState.setText(context.getString(R.string.already_download));
						} else if (downloadStatus == 0) {
							holder.downloadProgress.setVisibility(View.GONE);
							holder.fileState.setText(context.getString(R.string.no_download));
						} else if (downloadStatus == 1) {
							holder.fileState.setText(context.getString(R.string.pause_download));
						} else if (downloadStatus == 2) {
							holder.fileState.setText(context.getString(R.string.downloading));
						} else if (downloadStatus == 8) {
							// Status 8 takes its label from the send state. A send state other
							// than 0 or 1 leaves both the bar and the label unchanged.
							if(msg.getSndRcvState()==0) {
								holder.downloadProgress.setVisibility(View.GONE);
								holder.fileState.setText("已经上传");
							}else if(msg.getSndRcvState()==1) {
								holder.downloadProgress.setVisibility(View.GONE);
								holder.fileState.setText("已发送");
							}
						} else if (downloadStatus == 4) {
							holder.fileState.setText(context.getString(R.string.download_wait));
							holder.downloadProgress.setVisibility(View.GONE);
						} else if (downloadStatus == 5) {
							holder.downloadProgress.setVisibility(View.GONE);
							holder.fileState.setText("未上传");
						} else if (downloadStatus == 6) {
							holder.fileState.setText("暂停上传");
						} else if (downloadStatus == 7) {
							holder.fileState.setText("正在上传");
						}
						else if (downloadStatus == 9) {
							holder.fileState.setText("等待上传");
						}
						else if (downloadStatus == 11) {
							holder.fileState.setText("上传失败");
						}
					}
				} else if (tabType == ChatMsg.MSG_TYPE_SMS) {

					if (type == TYPE_RIGHT) {
						holder.layout.setBackgroundResource(R.drawable.note_right);
					} else if (type == TYPE_LEFT) {
						holder.layout.setBackgroundResource(R.drawable.note_left);
					}

					// Only rows with a note layout are switched to the SMS view, but the note text
					// is written below anyway.
					if (holder.chat_note_layout != null) {
						holder.show(tabType, msg);
					}
					if (holder.unListenImage != null) {
						holder.unListenImage.setVisibility(View.GONE);
					}

					SmsMsg smsMsg = null;

					if (targetbody instanceof SmsMsg) {
						smsMsg = (SmsMsg) targetbody;
					}

					if (smsMsg != null) {
						String content = smsMsg.getContent();

						// CDATA wrapping is stripped, and a null body is shown as empty text.
						content = CommonUtils.unwrapCData(content);
						holder.tv_note_content.setText(content == null ? "" : content);
					}

				} else if (tabType == ChatMsg.MSG_TYPE_RICH_TEXT) {
					holder.show(tabType, msg);

					// Outgoing rich text uses the note background unless it is from "sec.y", whose
					// rows getItemViewType already makes centred.
					if (!TextUtils.equals(msg.getFromUser(), "sec.y") && type == TYPE_RIGHT) {
						holder.layout.setBackgroundResource(R.drawable.note_right);
					}

					RichTextMsg richtext = null;
					if (targetbody instanceof RichTextMsg) {
						richtext = (RichTextMsg) targetbody;
					}

					if (richtext != null) {

						String title = CommonUtils.unwrapCData(richtext.getTitle());

						title = CommonUtils.unwrapCData(title);

						// Schnotice conversations fill the moos-style card: paragraph as the
						// abstract, service name as the name, and a head text. A non-blank footer
						// replaces the abstract and hides the link separator and link row.
						if (msg.getConversationId().contains("schnotice.y")) {

							String paragraph = CommonUtils.unwrapCData(richtext.getParagraph());
							holder.tv_richtext_abstract.setText(paragraph);
							holder.nameText.setText(richtext.getServiceName());

							String iconUrl = CommonUtils.unwrapCData(richtext.getIconUrl());

							// Registered before loading, but displayImage here takes no listener,
							// so this entry is never looked up on this path.
							richtextMap.put(iconUrl == null ? "" : iconUrl,
									holder.im_richtext_iconurl);

							holder.im_richtext_iconurl.setImageResource(R.drawable.loading_image);

							imageLoader.displayImage(iconUrl == null ? "" : iconUrl,
									holder.im_richtext_iconurl, MainApplication.richTextOptions);

							String head = CommonUtils.unwrapCData(richtext.getHead());
							holder.tv_moos_left_richtext_head.setText(title);
							holder.tv_richtext_title.setText(head);

							// 有页脚时隐藏链接栏，摘要显示页脚
							String foot = CommonUtils.unwrapCData(richtext.getFoot());
							if (!CommonUtils.isBlank(foot)) {
								holder.richtext_line_moos_left.setVisibility(View.GONE);
								holder.rl_richtext_url.setVisibility(View.GONE);
								holder.tv_richtext_abstract.setText(foot);
							}
						} else {

							// Other conversations show title, abstract and image. disposePath,
							// when set, takes priority over the icon URL, as with text-and-picture
							// messages.
							holder.tv_richtext_title.setText(title);

							String abstractText = CommonUtils.unwrapCData(richtext.getAbstractText());

							holder.tv_richtext_abstract.setText(abstractText);

							String disposePath = msg.getDisposePath();

							String picture_url = CommonUtils.unwrapCData(CommonUtils.isBlank(disposePath)
									? richtext.getIconUrl() : disposePath);

							if (type == TYPE_RIGHT) {
								holder.layout.setBackgroundResource(R.drawable.note_right);
							}
							// Centred cards get their tag and listeners on the card itself,
							// because middle rows have no bubble layout.
							if (type == TYPE_MIDDLE) {
								holder.chat_item_richtext_layout.setTag(R.id.chatmsg_tag, msg);
								holder.chat_item_richtext_layout.setOnClickListener(clickListener);
								holder.chat_item_richtext_layout
										.setOnLongClickListener(longClickListener);
							}

							String roomJid = CommonUtils.unwrapCData(richtext.getRoomJid());

							// A non-blank room JID marks a shared group. The abstract becomes a
							// fixed resource string and the image uses group icon options. The
							// abstract is placed below the title and right of the image, with
							// margins scaled by scaleFactor; with scaleFactor 2 that is 19 left
							// and 26 top.
							if (!CommonUtils.isBlank(roomJid)) {
								holder.tv_richtext_abstract
										.setText(R.string.share_group_abstract);
								RelativeLayout.LayoutParams abstract_param = new RelativeLayout.LayoutParams(
										LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

								abstract_param.setMargins(
										(int) (MainApplication.scaleFactor * 9.67),
										(int) (MainApplication.scaleFactor * 13.0f),
										(int) (MainApplication.scaleFactor * 0.0f),
										(int) (MainApplication.scaleFactor * 0.0f));
								if (type == TYPE_LEFT) {
									abstract_param.addRule(RelativeLayout.BELOW,
											R.id.chat_item_left_richtext_title);
									abstract_param.addRule(RelativeLayout.RIGHT_OF,
											R.id.img_richtext_left);
								} else if (type == TYPE_RIGHT) {
									abstract_param.addRule(RelativeLayout.BELOW,
											R.id.chat_item_right_richtext_title);
									abstract_param.addRule(RelativeLayout.RIGHT_OF,
											R.id.img_richtext_right);
								}
								holder.tv_richtext_abstract.setLayoutParams(abstract_param);
								holder.im_richtext_iconurl.setBackground(null);
							}

							String im_richtext_fromurl = CommonUtils.unwrapCData(richtext.getFromUrl());

							String fromTv = CommonUtils.unwrapCData(richtext.getFrom());

							// The source label exists only on bubble rows and is hidden when the
							// source text is blank.
							if (holder.tv_richtext_from != null) {
								if (CommonUtils.isBlank(fromTv)) {
									holder.tv_richtext_from.setVisibility(View.GONE);
								} else {
									holder.tv_richtext_from.setVisibility(View.VISIBLE);
									holder.tv_richtext_from.setText(fromTv);
								}

							}

							richtextMap.put(picture_url == null ? "" : picture_url,
									holder.im_richtext_iconurl);

							// Null, local file: and underscore-free paths go through displayImage.
							// Paths containing "_" use loadImage with the listener below. For
							// example, "a.png" is displayed directly, while "a_b.png" is loaded
							// through the listener.
							if (picture_url == null || picture_url.contains("file:")
									|| !picture_url.contains("_")) {

								holder.im_richtext_iconurl.setImageResource(R.drawable.loading_image);
								imageLoader.displayImage(picture_url == null ? "" : picture_url,
										holder.im_richtext_iconurl,
										CommonUtils.isBlank(roomJid) ? MainApplication.richTextOptions
												: MainApplication.groupIconOptions);
							} else {
								holder.im_richtext_iconurl.setImageResource(R.drawable.loading_image);
								imageLoader.loadImage(
										picture_url == null ? "" : picture_url,
										targetSize,
										CommonUtils.isBlank(roomJid) ? MainApplication.richTextOptions
												: MainApplication.groupIconOptions,
										new SimpleImageLoadingListener() {

											@Override
											public void onLoadingStarted(String arg0, View arg1) {

											}

											@Override
											public void onLoadingFailed(String arg0, View arg1,
													FailReason arg2) {

											}

											@Override
											public void onLoadingComplete(String imageUri,
													View arg1, Bitmap loadedImage) {

												// As with pictureMap, the most recently registered
												// view for this URI receives the bitmap.
												ImageView temp = richtextMap.get(imageUri);

												if (temp == null) {
													return;
												}

												if (loadedImage != null) {
													temp.setImageBitmap(loadedImage);
												} else {
													// A null bitmap falls back to the generic rich-text
													// image rather than the failure image.
													temp.setImageResource(R.drawable.richtext_img);
												}
											}

										});
							}

							if (holder.im_richtext_fromurl != null) {
								// A source equal to the app's own name shows the launcher icon.
								// Otherwise a blank icon URL hides the view, and a non-blank one
								// loads with the same displayImage or loadImage split as the main
								// image.
								if (TextUtils.equals(context.getString(R.string.app_name), fromTv)) {
									holder.im_richtext_fromurl.setVisibility(View.VISIBLE);
									holder.im_richtext_fromurl
											.setBackgroundResource(R.drawable.ic_launcher1);
								} else {
									if (CommonUtils.isBlank(im_richtext_fromurl)) {
										holder.im_richtext_fromurl.setVisibility(View.GONE);
									} else {

										holder.im_richtext_fromurl.setVisibility(View.VISIBLE);

										richtextMap.put(
												im_richtext_fromurl == null ? ""
														: im_richtext_fromurl,
												holder.im_richtext_fromurl);
										if (holder.im_richtext_fromurl != null) {

											if (im_richtext_fromurl == null
													|| im_richtext_fromurl.contains("file:")
													|| !im_richtext_fromurl.contains("_")) {

												holder.im_richtext_fromurl
														.setImageResource(R.drawable.loading_image);
												imageLoader.displayImage(
														im_richtext_fromurl == null ? ""
																: im_richtext_fromurl,
														holder.im_richtext_fromurl,
														MainApplication.richTextOptions);
											} else {
												holder.im_richtext_fromurl.setImageResource(R.drawable.loading_image);
												imageLoader.loadImage(
														im_richtext_fromurl == null ? ""
																: im_richtext_fromurl,
														targetSize,
														MainApplication.richTextOptions,
														new SimpleImageLoadingListener() {

															@Override
															public void onLoadingStarted(
																	String arg0, View arg1) {

															}

															@Override
															public void onLoadingFailed(
																	String arg0, View arg1,
																	FailReason arg2) {

															}

															@Override
															public void onLoadingComplete(
																	String imageUri, View arg1,
																	Bitmap loadedImage) {

																ImageView temp = richtextMap
																		.get(imageUri);
																if (temp == null) {
																	return;
																}
																if (loadedImage != null) {

																	temp.setImageBitmap(loadedImage);
																} else {
																	temp.setImageResource(R.drawable.load_image_failed);
																}
															}

														});
											}

										}
									}

								}
							}

						}
					}

				} else if (tabType == ChatMsg.MSG_TYPE_PROMPT) {

					holder.show(tabType, msg);

					PromptMsg prompt = null;

					if (targetbody instanceof PromptMsg) {
						prompt = (PromptMsg) targetbody;
					}

					if (prompt != null) {
						holder.contentText.setText(prompt.getContent());
					}

				} else if (tabType == ChatMsg.MSG_TYPE_WORLINE) {

					// Work-line cards use the note background on outgoing rows only.
					if (type == TYPE_RIGHT) {
						holder.layout.setBackgroundResource(R.drawable.note_right);
					}

					holder.show(tabType, msg);

					WorkLineMsg workLine = null;

					if (targetbody instanceof WorkLineMsg) {
						workLine = (WorkLineMsg) targetbody;
					}

					if (workLine != null) {

						holder.chat_item_tv_workline_content.setText(workLine.getDetail());

						imageLoader.displayImage(
								workLine.getIconUrl() == null ? "" : workLine.getIconUrl(),
								holder.chat_item_img_workline, MainApplication.workCircleOptions);

						// The read-more and pin buttons carry the message and route through the
						// shared click listener.
						holder.chat_item_read_more_text.setTag(R.id.chatmsg_tag, msg);
						holder.chat_item_send_workline_ptop.setTag(R.id.chatmsg_tag, msg);

						holder.chat_item_read_more_text.setOnClickListener(clickListener);
						holder.chat_item_send_workline_ptop.setOnClickListener(clickListener);

					}

				} else if (tabType == ChatMsg.MSG_TYPE_HELPER) {

					InteractMsg messageBody = null;

					if (targetbody instanceof InteractMsg) {
						messageBody = (InteractMsg) targetbody;
					}

					// In schnotice conversations the name line shows the interaction's service
					// name.
					if (msg.getConversationId().contains("schnotice.y") && messageBody != null) {
						holder.nameText.setText(messageBody.getServiceName());
					}

					InteractMsg.Iq iq = null;

					if (messageBody != null) {
						iq = messageBody.getIq();
					}

					// The card is switched on only when a nested getIq() value exists. Otherwise
					// the row keeps whatever its last show call left visible.
					if (iq != null) {

						holder.show(tabType, msg);

						// Prefixing "" turns a null sender into the text "null", so equals can run
						// without a null check. The sender then chooses the contact, group,
						// conference or schnotice card.
						if (("" + iq.getFrom()).equals(GeneralManager.getServiceContact())) {

							InteractMsg.Iq.Contact contact = iq.getContact();

							if (contact != null) {
								ShowHelpAssistantContent(holder, contact);
							}

						} else if (("" + iq.getFrom()).equals(GeneralManager.getServiceGroup())) {

							InteractMsg.Iq.Notify notify = iq.getNotify();

							if (notify != null) {

								if (notify.getItem() != null) {

									InteractMsg.Iq.Notify.Item application = notify.getItem();

									String action_code = application.getAction_code();

									// Each listed action code chooses between the result label and
									// the pre-action buttons. 1002005 shows the item's failure
									// info as the result. Unlisted codes leave both as recycled
									// but still fill name, phone and avatar.
									if ("1001005"
											.equals(action_code)) {
										holder.chat_item_left_helper_helper_after
												.setVisibility(View.VISIBLE);
										holder.chat_item_left_helper_helper_before
												.setVisibility(View.GONE);
										holder.chat_item_left_helper_helper_after.setText(context
												.getResources().getString(
														R.string.helper_pased));
										holder.chat_item_left_helper_content.setText(application
												.getInfo());
									} else if ("1001006"
											.equals(action_code)) {
										holder.chat_item_left_helper_helper_after
												.setVisibility(View.VISIBLE);
										holder.chat_item_left_helper_helper_before
												.setVisibility(View.GONE);
										holder.chat_item_left_helper_helper_after.setText(context
												.getResources().getString(
														R.string.helper_refused));
										holder.chat_item_left_helper_content.setText(application
												.getInfo());
									} else if ("1000021"
											.equals(action_code)) {
										holder.chat_item_left_helper_helper_after
												.setVisibility(View.GONE);
										holder.chat_item_left_helper_helper_before
												.setVisibility(View.VISIBLE);
										holder.chat_item_left_helper_content.setText(application
												.getInfo());
									} else if ("1002005"
											.equals(action_code)) {

										holder.chat_item_left_helper_content.setText(application
												.getInfo());
										holder.chat_item_left_helper_helper_before
												.setVisibility(View.GONE);
										holder.chat_item_left_helper_helper_after
												.setVisibility(View.VISIBLE);
										holder.chat_item_left_helper_helper_after.setText(application
												.getFail_info());

									}

									holder.chat_item_left_helper_name.setText(application
											.getProfile_name());
									holder.chat_item_left_helper_tel.setText(application
											.getProfile_mobile());

									String path = application.getProfile_avatar() == null ? ""
											: application.getProfile_avatar();
									imageLoader.displayImage(path, holder.chat_item_left_helper_ico,
											CommonUtils.getGroupIconOptions(application.getProfile_sex()));

								}

							}

						} else if (("" + iq.getFrom())
								.equals(GeneralManager.getServiceGroupName())) {

							InteractMsg.Iq.Conference conference = iq.getConference();

							if (conference != null) {
								MoosShowHelpAssistantContent(holder, conference);
							}

						} else if (("" + iq.getFrom()).equals("schnotice.y")
								|| ("" + iq.getTo()).equals("schnotice.y")) {

							InteractMsg.Iq.Schnotice schnotice = iq.getSchnotice();

							if (schnotice != null) {
								SecShowHelpAssistantContent(holder, schnotice);
							}
						}
					}

					// The pass and refuse buttons are tagged and wired on every bind of this type,
					// whichever card was chosen.
					holder.chat_item_left_helper_helper_pass.setTag(R.id.chatmsg_tag, msg);
					holder.chat_item_left_helper_helper_refuse.setTag(R.id.chatmsg_tag, msg);

					holder.chat_item_left_helper_helper_pass.setOnClickListener(clickListener);
					holder.chat_item_left_helper_helper_refuse.setOnClickListener(clickListener);

				} else if (tabType == ChatMsg.MSG_TYPE_FEEDBACK) {
					holder.show(tabType, msg);

					if (type == TYPE_RIGHT) {
						holder.layout.setBackgroundResource(R.drawable.note_right);
					} else if (type == TYPE_LEFT) {
						holder.layout.setBackgroundResource(R.drawable.note_left);
					}
					if (targetbody instanceof FeedBackMsg) {
						FeedBackMsg feedBack = (FeedBackMsg) targetbody;
						holder.tv_feedback_content.setText(feedBack.getContent());
					}
				} else if (tabType == ChatMsg.MSG_TYPE_REPLY_FEEDBACK) {
					holder.show(tabType, msg);

					if (targetbody instanceof ReplyFeedBackMsg) {
						ReplyFeedBackMsg replyFeedBack = (ReplyFeedBackMsg) targetbody;
						holder.tv_reply_feedback_content.setText("您的意见：" + replyFeedBack.getFeedBack());
						holder.tv_reply_response_content.setText(replyFeedBack.getResponse());
					}
				} else {
					holder.show(-1, msg);
				}

				// Centred rows take clicks on their middle container. Bubble rows take them on the
				// bubble layout, which the shared listeners receive for taps and long presses.
				if (type == TYPE_MIDDLE) {
					if (holder.chat_item_middle_layout != null) {
						holder.chat_item_middle_layout.setOnClickListener(clickListener);
						holder.chat_item_middle_layout.setOnLongClickListener(longClickListener);
					}
				} else {
					holder.layout.setOnClickListener(clickListener);
					holder.layout.setOnLongClickListener(longClickListener);
				}
			}

			// Middle rows have no bubble layout, so only bubble rows get the message tag that the
			// click and long-click listeners read.
			if (holder.layout != null) {
				holder.layout.setTag(R.id.chatmsg_tag, msg);
			}
		}
		// Returned both after full binding and after the null-message break. In both cases the
		// holder is already attached.
		return convertView;
	}

	/**
	 * 按 schnotice 交互消息的动作码显示助手卡片
	 */
	private void SecShowHelpAssistantContent(ChatListHolder holder, InteractMsg.Iq.Schnotice schnotice) {
		// The item is read without a null check, and its answer text fills the card body.
		InteractMsg.Iq.Schnotice.Item item = schnotice.getItem();
		holder.chat_item_left_helper_content.setText(item.getAnswer_text());

		String action_code = item.getAction_code();

		// Two groups of four codes show the passed or refused label. Two further codes show the
		// action buttons. Other codes leave visibility as recycled.
		if ("5000003".equals(action_code) || "5000003001".equals(action_code)
				|| "5000008".equals(action_code) || "5000008001".equals(action_code)) {
			holder.chat_item_left_helper_helper_after.setVisibility(View.VISIBLE);
			holder.chat_item_left_helper_helper_before.setVisibility(View.GONE);
			holder.chat_item_left_helper_helper_after.setText(context.getResources().getString(
					R.string.helper_pased));
		} else if ("5000004".equals(action_code) || "5000004001".equals(action_code)
				|| "5000009".equals(action_code) || "5000009001".equals(action_code)) {
			holder.chat_item_left_helper_helper_after.setVisibility(View.VISIBLE);
			holder.chat_item_left_helper_helper_before.setVisibility(View.GONE);
			holder.chat_item_left_helper_helper_after.setText(context.getResources().getString(
					R.string.helper_refused));
		} else if ("5000002".equals(action_code)
				|| "5000007".equals(action_code)) {
			holder.chat_item_left_helper_helper_after.setVisibility(View.GONE);
			holder.chat_item_left_helper_helper_before.setVisibility(View.VISIBLE);
		}

		holder.chat_item_left_helper_name.setText(item.getProfile_name());
		holder.chat_item_left_helper_tel.setText(item.getInfo());

		// Sex defaults to 1 and is replaced only when the value is all digits. A null value
		// becomes the text "null", fails the check and keeps 1, while "2" parses to 2.
		int sex = 1;

		if (CommonUtils.isDigits("" + item.getProfile_sex())) {
			sex = Integer.parseInt("" + item.getProfile_sex());
		}
		// The avatar URL is trimmed here only. The other helpers pass it untrimmed.
		String path = item.getProfile_avatar() == null ? "" : item.getProfile_avatar().trim();

		imageLoader.displayImage(path, holder.chat_item_left_helper_ico,
				CommonUtils.getGroupIconOptions(sex));
	}

	/**
	 * 按群邀请交互消息的状态显示助手卡片
	 */
	private void MoosShowHelpAssistantContent(ChatListHolder holder, InteractMsg.Iq.Conference conference) {
		InteractMsg.Iq.Conference.Item item = conference.getItem();

		String info_conference = "";
		// A missing item leaves the content empty here. The name, mobile and avatar lines below
		// are skipped.
		if (item != null) {
			info_conference = item.getInfo();
		}

		// The conference status selects the card state: "accept" and "reject" show the result
		// label, "invite" shows the buttons, and "error" hides both, leaving just the info text.
		// Other statuses leave visibility as recycled.
		String status = conference.getStatus();

		holder.chat_item_left_helper_content.setText(info_conference);

		if ("accept".equals(status)) {
			holder.chat_item_left_helper_helper_after.setVisibility(View.VISIBLE);
			holder.chat_item_left_helper_helper_before.setVisibility(View.GONE);
			holder.chat_item_left_helper_helper_after.setText(context.getResources().getString(
					R.string.helper_pased));
		} else if ("reject".equals(status)) {
			holder.chat_item_left_helper_helper_after.setVisibility(View.VISIBLE);
			holder.chat_item_left_helper_helper_before.setVisibility(View.GONE);
			holder.chat_item_left_helper_helper_after.setText(context.getResources().getString(
					R.string.helper_refused));
		} else if ("invite".equals(status)) {
			holder.chat_item_left_helper_helper_after.setVisibility(View.GONE);
			holder.chat_item_left_helper_helper_before.setVisibility(View.VISIBLE);
		} else if ("error".equals(status)) {

			holder.chat_item_left_helper_content.setText(info_conference);
			holder.chat_item_left_helper_helper_before.setVisibility(View.GONE);
			holder.chat_item_left_helper_helper_after.setVisibility(View.GONE);

		}

		// With no item, the status styling still applies, but name, phone and avatar keep their
		// recycled values.
		if (item == null) {
			return;
		}

		holder.chat_item_left_helper_name.setText(item.getName());
		holder.chat_item_left_helper_tel.setText(item.getMobile());

		// Unlike the schnotice helper, the sex value is tested directly, so its handling of null
		// rests on CommonUtils.isDigits. Non-digit values fall back to 1.
		int sex = CommonUtils.isDigits(item.getSex()) ? Integer.parseInt(item.getSex()) : 1;

		String path = item.getAvatar() == null ? "" : item.getAvatar();

		imageLoader.displayImage(path, holder.chat_item_left_helper_ico, CommonUtils.getGroupIconOptions(sex));
	}

	/**
	* 按联系人交互消息的动作显示助手卡片
	*/
	private void ShowHelpAssistantContent(ChatListHolder holder, InteractMsg.Iq.Contact contact) {
		// A missing item leaves the body empty, and the early return below then skips name, phone
		// and avatar.
		InteractMsg.Iq.Contact.Item item = contact.getItem();

		String info = "";
		if (item != null) {
			info = item.getInfo();
		}

		// The contact's action plays the role of status: "accept" and "reject" show the result
		// label, and "add" shows the buttons. Other actions leave visibility as recycled.
		String status = contact.getAction();

		holder.chat_item_left_helper_content.setText(info);

		if ("accept".equals(status)) {
			holder.chat_item_left_helper_helper_after.setVisibility(View.VISIBLE);
			holder.chat_item_left_helper_helper_before.setVisibility(View.GONE);
			holder.chat_item_left_helper_helper_after.setText(context.getResources().getString(
					R.string.helper_pased));
		} else if ("reject".equals(status)) {
			holder.chat_item_left_helper_helper_after.setVisibility(View.VISIBLE);
			holder.chat_item_left_helper_helper_before.setVisibility(View.GONE);
			holder.chat_item_left_helper_helper_after.setText(context.getResources().getString(
					R.string.helper_refused));
		} else if ("add".equals(status)) {
			holder.chat_item_left_helper_helper_after.setVisibility(View.GONE);
			holder.chat_item_left_helper_helper_before.setVisibility(View.VISIBLE);
		}

		if (item == null) {
			return;
		}

		holder.chat_item_left_helper_name.setText(item.getProfile_name());
		holder.chat_item_left_helper_tel.setText(item.getProfile_mobile());

		String path = item.getProfile_avatar() == null ? "" : item.getProfile_avatar();

		// The profile sex is passed straight to getGroupIconOptions, with no parsing or default as
		// in the other two helpers.
		imageLoader.displayImage(path, holder.chat_item_left_helper_ico,
				CommonUtils.getGroupIconOptions(item.getProfile_sex()));
	}
}
