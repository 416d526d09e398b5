package com.alverio.torvodex.view.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.alverio.torvodex.MainApplication;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.alverio.torvodex.R;
import com.torvodex.umtv.simplexmpp.db.account.ChatMsg;
import com.torvodex.umtv.simplexmpp.db.common.AccountInfo;
import com.torvodex.umtv.simplexmpp.db.impl.AccountInfoDaoImpl;
import com.torvodex.umtv.simplexmpp.db.impl.ChatMsgDaoImp;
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

	private static ChatMsg msg(long sequence, String from, String text) {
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
		TextPicAtMsg.Section section = new TextPicAtMsg.Section();
		section.setType(0);
		section.setContent(text);
		body.addSection(section);
		msg.setMsgObject(body);
		msg.setContent(XmlBeanUtil.bean2Xml(MsgBeanMapList.getMsgBeanClass(1), body));
		return msg;
	}

	@Test
	public void opensFromMessageListWithItsMessages() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		com.alverio.torvodex.Steps.initialize();
		AccountInfo account = new AccountInfo();
		account.setUserName("13800000001");
		account.setJid(ME);
		account.setProfileId("1001");
		account.setIsCurrentAccount(true);
		AccountInfoDaoImpl.getInstance(context).setCurrentAccount(account);
		ChatMsgDaoImp dao = ChatMsgDaoImp.getInstance(context);
		dao.addChatMsg(msg(1, PEER, "你好"));
		dao.addChatMsg(msg(2, ME, "收到"));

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
		while (list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() < 2
				&& System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		assertEquals("张三", ((TextView) activity.findViewById(R.id.common_title_middle_text)).getText().toString());
	}
}
