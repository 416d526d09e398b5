package com.alverio.torvodex.view.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.alverio.torvodex.MainApplication;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alverio.torvodex.R;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.view.view.ChatTextView;
import com.alverio.torvodex.view.view.DynamicBitmapSpan;
import com.torvodex.umtv.simplexmpp.db.account.ChatMsg;
import com.torvodex.umtv.simplexmpp.db.account.UserInfo;
import com.torvodex.umtv.simplexmpp.db.common.AccountInfo;
import com.torvodex.umtv.simplexmpp.db.impl.AccountInfoDaoImpl;
import com.torvodex.umtv.simplexmpp.db.impl.ChatMsgDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.UserInfoDaoImp;
import com.torvodex.umtv.simplexmpp.protocol.bean.msgBean.MsgBeanMapList;
import com.torvodex.umtv.simplexmpp.protocol.bean.msgBean.TextPicAtMsg;
import com.torvodex.umtv.simplexmpp.protocol.entity.ChatEntity;
import com.torvodex.umtv.simplexmpp.utils.XmlBeanUtil;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Job 27: a conversation opened from the message list shows its stored messages. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class ChatActivityTest {

	private static final String ME = "1001@y";
	private static final String PEER = "1002@y";

	private static TextPicAtMsg.Section section(int type, String content) {
		TextPicAtMsg.Section section = new TextPicAtMsg.Section();
		section.setType(type);
		section.setContent(content);
		return section;
	}

	private static ChatMsg msg(long sequence, String from, String text) {
		return msg(sequence, from, section(0, text));
	}

	private static ChatMsg msg(long sequence, String from, TextPicAtMsg.Section... sections) {
		ChatMsg msg = new ChatMsg();
		msg.setPacketId("p" + sequence);
		msg.setConversationId(ME + "/" + PEER);
		msg.setFromUser(from);
		msg.setToUser(from.equals(ME) ? PEER : ME);
		msg.setMsgType("chat");
		msg.setSequence(sequence);
		msg.setSndRcvState(1);
		msg.setSrcType(from.equals(ME) ? 0 : 1);
		msg.setType(1);
		msg.setDate(new Date(1700000000000L + sequence * 1000));
		TextPicAtMsg body = new TextPicAtMsg();
		for (TextPicAtMsg.Section section : sections) {
			body.addSection(section);
		}
		msg.setMsgObject(body);
		msg.setContent(XmlBeanUtil.bean2Xml(MsgBeanMapList.getMsgBeanClass(1), body));
		return msg;
	}

	/** Logs 1001 in on this phone, stores the messages and opens the conversation with 1002 as a tap in the message list does; waits for its rows. */
	private static ChatActivity open(ChatMsg... msgs) throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		com.alverio.torvodex.Steps.initialize();
		AccountInfo account = new AccountInfo();
		account.setUserName("13800000001");
		account.setJid(ME);
		account.setProfileId("1001");
		account.setIsCurrentAccount(true);
		AccountInfoDaoImpl.getInstance(context).setCurrentAccount(account);
		ChatMsgDaoImp dao = ChatMsgDaoImp.getInstance(context);
		for (ChatMsg msg : msgs) {
			dao.addChatMsg(msg);
		}

		// The extras MsgFragment puts when a chat row is tapped.
		ChatEntity entity = new ChatEntity();
		entity.setConversationId(ME + "/" + PEER);
		entity.setConversationType("chat");
		entity.setJid(PEER);
		entity.setName("张三");
		Intent intent = new Intent(context, ChatActivity.class);
		intent.putExtra("type_chat", 0);
		intent.putExtra("chat_data", entity);
		ChatActivity activity = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();

		ListView list = (ListView) activity.findViewById(R.id.activity_chat_list);
		long end = System.currentTimeMillis() + 5000;
		while (list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() < msgs.length
				&& System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return activity;
	}

	@Test
	public void opensFromMessageListWithItsMessages() throws Exception {
		ChatActivity activity = open(msg(1, PEER, "你好"), msg(2, ME, "收到"));
		ListView list = (ListView) activity.findViewById(R.id.activity_chat_list);
		assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		assertEquals("张三", ((TextView) activity.findViewById(R.id.common_title_middle_text)).getText().toString());
	}

	/** The shown text of the chat text in the view that holds the words, or null. */
	private static Spanned chatText(View view, String words) {
		if (view instanceof ChatTextView && ((ChatTextView) view).getText().toString().contains(words)) {
			return (Spanned) ((ChatTextView) view).getText();
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			Spanned found = chatText(((ViewGroup) view).getChildAt(i), words);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** A message that mentions 李四 beside a bracketed word that is no emoji shows 李四 as a name chip, not the raw mention. */
	@Test
	public void mentionBesideBracketedWordShowsTheNameChip() throws Exception {
		UserInfo li = new UserInfo();
		li.setJid(PEER);
		li.setProfileId(1002);
		li.setName("李四");
		ChatActivity activity = open(msg(3, ME, section(2, PEER), section(0, "请看[1]")));
		UserInfoDaoImp.getInstance(activity).addUserInfo(li);
		ListView list = (ListView) activity.findViewById(R.id.activity_chat_list);
		Spanned text = null;
		for (int i = 0; i < list.getAdapter().getCount() && text == null; i++) {
			text = chatText(list.getAdapter().getView(i, null, list), "请看");
		}
		assertEquals("[\\@1002] 请看[1]", text.toString());
		DynamicBitmapSpan[] chips = text.getSpans(0, text.length(), DynamicBitmapSpan.class);
		assertEquals(1, chips.length);
		assertEquals(0, text.getSpanStart(chips[0]));
	}

	/** A tall picture whose fitted width is above the minimum shows as tall as the picture box, not at the size it was laid out with. */
	@Test
	public void tallPictureShowsAsTallAsThePictureBox() throws Exception {
		java.io.File tall = java.io.File.createTempFile("tall", ".png");
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(150, 500, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", tall);
		ChatMsg stored = msg(5, PEER, section(1, android.net.Uri.fromFile(tall).toString()));
		ChatActivity activity = open(stored);
		CommonUtils.initScreenMetrics(activity);   // as the app's first screen does
		ListView list = (ListView) activity.findViewById(R.id.activity_chat_list);
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		ImageView picture = (ImageView) ((ViewGroup) row.findViewById(R.id.chat_item_left_imgtext_layout)).getChildAt(0);
		int boxHeight = 2 * MainApplication.screenHeight / 5;
		for (long end = System.currentTimeMillis() + 5000; picture.getLayoutParams().height != boxHeight && System.currentTimeMillis() < end; ) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();   // the picture loads
		}
		int height = picture.getLayoutParams().height;
		ChatMsgDaoImp.getInstance(activity).deleteChatMsg(stored);   // the other cases open the same conversation
		assertEquals(boxHeight, height);
	}

	/** A text holding & and < shows as it was typed, read back from its stored body. */
	@Test
	public void textWithAmpersandAndBracketsShowsAsTyped() throws Exception {
		ChatMsg stored = msg(1, PEER, "R&D <周五> 开会");
		stored.setMsgObject(null);
		ListView list = (ListView) open(stored).findViewById(R.id.activity_chat_list);
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		ViewGroup bubble = (ViewGroup) row.findViewById(R.id.chat_item_left_imgtext_layout);
		// an unreadable body shows an empty bubble
		assertEquals("R&D <周五> 开会", bubble.getChildCount() == 0 ? "" : ((TextView) bubble.getChildAt(0)).getText().toString());
	}
}
