/*
 * Converts between Smack Message stanzas and the app's stored records. Outgoing chat messages and
 * reliable notices become stanzas, and incoming stanzas or raw stanza XML become ChatMsg,
 * ReliableNotice or SystemMsg objects. A chat message carries its content type, notify level and
 * @-flag in a bodyinfo extension beside the body, which setBody writes and getBodyInfo reads back.
 * Raw XML goes through paraseMessage first; the assemble methods then derive sender, receiver,
 * source type and conversation id from the stanza type and addresses, and take sequence, date and
 * unread count from an attached jabber:x:data form.
 */
package com.torvodex.umtv.simplexmpp.protocol.msg.packet;


import android.text.TextUtils;

import com.alverio.torvodex.MainApplication;
import com.torvodex.umtv.simplexmpp.protocol.bean.msgBean.MsgBeanMapList;
import com.torvodex.umtv.simplexmpp.utils.XmlBeanUtil;
import com.torvodex.umtv.simplexmpp.db.account.ChatMsg;
import com.torvodex.umtv.simplexmpp.db.account.ReliableNotice;
import com.torvodex.umtv.simplexmpp.db.account.ReliableNoticeInfo;
import com.torvodex.umtv.simplexmpp.db.account.SystemMsg;
import com.torvodex.umtv.simplexmpp.protocol.msg.packet.Notice.NoticeType;
import com.torvodex.umtv.simplexmpp.ServiceDomain;
import com.torvodex.umtv.simplexmpp.protocol.XmppManager;
import com.torvodex.umtv.simplexmpp.protocol.msg.packet.MessageBody;
import com.alverio.torvodex.util.CommonUtils;
import com.torvodex.umtv.simplexmpp.utils.Utils;
import com.torvodex.umtv.simplexmpp.utils.DataParseUtil;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jivesoftware.smack.packet.DefaultExtensionElement;
import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Message.Body;
import org.jivesoftware.smack.packet.Message.Type;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.jivesoftware.smackx.xdata.FormField;
import org.jivesoftware.smackx.xdata.packet.DataForm;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MessageFactory {
	/**
	 * What travels beside a message's body: the content type, notify level and @-flag the sender
	 * sets, and for group chat the real sender that the server adds:
	 * {@code <bodyinfo xmlns="bodyinfo.star"><type>1</type><notify>0</notify><isHasAt>false</isHasAt>
	 * <operator>a@y/android</operator></bodyinfo>}.
	 */
	public static final String BODY_INFO = "bodyinfo";
	public static final String BODY_INFO_NAMESPACE = "bodyinfo.star";

	/**
	 * Sets the body and adds a new bodyinfo element whose type, notify and isHasAt children hold
	 * the values as strings. For example, type 1, notify 0 and no @ give "1", "0" and "false".
	 */
	private static void setBody(Message pack, String body, boolean isHasAt, int type, int notify) {
		pack.setBody(body);
		DefaultExtensionElement info = new DefaultExtensionElement(BODY_INFO, BODY_INFO_NAMESPACE);
		info.setValue("type", String.valueOf(type));
		info.setValue("notify", String.valueOf(notify));
		info.setValue("isHasAt", String.valueOf(isHasAt));
		pack.addExtension(info);
	}

	/**
	 * Gives null when the stanza has no bodyinfo, or when it was not parsed into a
	 * DefaultExtensionElement.
	 */
	private static String getBodyInfo(Message pack, String name) {
		ExtensionElement info = pack.getExtension(BODY_INFO, BODY_INFO_NAMESPACE);
		return info instanceof DefaultExtensionElement ? ((DefaultExtensionElement) info).getValue(name) : null;
	}

	private static int getBodyType(Message pack) {
		return DataParseUtil.parseInt(getBodyInfo(pack, "type"));
	}

	/**
	 * Reuses the ChatMsg's packet id, addresses and message type string for the stanza. A null msg
	 * gives null.
	 */
	public static Message chatMsgToMessage(ChatMsg msg) {
		if (msg == null)
			return null;
		Message pack = new Message();
		pack.setStanzaId(msg.getPacketId());
		pack.setFrom(msg.getFromUser());
		pack.setTo(msg.getToUser());
		pack.setType(Message.Type.fromString(msg.getMsgType()));
		msg.getMsgObject();
		// The body is the bean for msg's type serialized to XML. When CommonUtils.isBlank(bodyStr) holds, the
		// stored content is sent instead.
		Class MsgBean = MsgBeanMapList.getMsgBeanClass(msg.getType());
		String bodyStr = XmlBeanUtil.bean2Xml(MsgBean, msg.getMsgObject());
		if(CommonUtils.isBlank(bodyStr)){
			bodyStr =msg.getContent();		
		}
		// isHasAt, type and notify go into bodyinfo so that assembleChatMsg can restore them when
		// the message is received.
		setBody(pack, bodyStr, msg.getIsHasAt(), msg.getType(), msg.getNotify());
		return pack;
	}

	public static ChatMsg messageToChatMsg(String xmlMsg) {
		if(TextUtils.isEmpty(xmlMsg)){
			return null;
		}
		Message pack = paraseMessage(xmlMsg);
		return assembleChatMsg(pack);
	}

	/**
	 * Builds a headline stanza carrying one notice in a relnotice extension, sent from the current
	 * person's JID with the /android resource. It returns null when notice is null, or when
	 * destUser and departmentIds are both null.
	 */
	public static Message NoticeToMessage(ReliableNotice notice,DestUser destUser,Set<String> departmentIds) {
		if (notice == null||(destUser==null&&departmentIds==null))
			return null;
		Message pack = new Message();
		pack.setStanzaId(notice.getPacketId());
		pack.setFrom(MainApplication.currentPerson.getJid()+"/android");
		pack.setTo(notice.getToUser());
		pack.setType(Message.Type.headline);
		RelNoticeExtensionPacket relExtension = new RelNoticeExtensionPacket();
		relExtension.setOrgid(notice.getOrgid());
		Notice noticeItem = new Notice();
		// The set's ids are appended to destUser's own department list, so a DestUser passed in is
		// changed in place. For example, departments d1 plus the set {d2} end up as d1, d2. An
		// empty DestUser is made first when none was given.
		if(departmentIds!=null){
			if(destUser==null){
				destUser = new DestUser();
			}
			Iterator<String> iterator = departmentIds.iterator();
			while (iterator.hasNext()) {
				destUser.getDepartmentIds().add(iterator.next());
			} 
		}
		noticeItem.setDestUser(destUser);
		noticeItem.setDetails(notice.getContent());
		noticeItem.setSubject(notice.getSubject());
		noticeItem.setSequence(-1L);
		noticeItem.setStatus(-1);
		relExtension.getNotices().add(noticeItem);
		relExtension.setNoticeType(NoticeType.notice);
		pack.addExtension(relExtension);
		return pack;
	}

	/**
	 * For the result type, the input is only the inner content, so it is wrapped in a message
	 * holding a relnotice element of type result. Other types must already be a full message
	 * element.
	 */
	public static List<ReliableNotice> messageToNotice(String xmlMsg,
			NoticeType noticeTypes) {
		if(TextUtils.isEmpty(xmlMsg)){
			return null;
		}
		Message pack;
		if(noticeTypes.equals(NoticeType.fromString("result"))){
			String type = "<message><relnotice xmlns='relnotice.star'"+" type='"+noticeTypes.toString()+"'>"+xmlMsg+"</relnotice></message>";
			pack =  paraseMessage(type);
		}else{
			pack =  paraseMessage(xmlMsg);
		}
		if(pack==null){
			return null;
		}
		NoticeList list =assembleReliableNotice(pack);
        // Only the notices are returned. The per-user ReliableNoticeInfo entries built alongside
        // them are not.
        return list.getReliableNotices();
	}
	public static SystemMsg messageToSysMsg(String xmlMsg) {
		if(TextUtils.isEmpty(xmlMsg)){
			return null;
		}
		// The input is the inside of a message element, so it is wrapped before parsing. Null
		// comes back when it cannot be parsed or has no sys extension.
		String bodyinfo="<message>"+xmlMsg+"</message>";
		Message pack = paraseMessage(bodyinfo);
		if(pack==null){
			return null;
		}
		return assembleSystemMsg(pack);
	}
	public static ChatMsg messageToChatMsg(Message pack) {
		if(null==pack){
			return null;
		}
		return assembleChatMsg(pack);
	}

	/**
	 * Builds a ChatMsg from a received stanza. Content, @-flag, type and notify come from the
	 * first body and bodyinfo, and stay unset when there is no body. Addresses, source type and
	 * conversation id are then chosen by stanza type. Null is returned for a null stanza, and for
	 * a service.y headline when Utils.isShowServiceByOrg is false.
	 */
	private static ChatMsg assembleChatMsg(Message pack) {
		if (pack == null)
			return null;
		ChatMsg chatMsg = null;
		chatMsg = new ChatMsg();
		chatMsg.setPacketId(pack.getStanzaId());
		Iterator <Body> bodies = pack.getBodies().iterator();
		Body body =null;
		if(bodies.hasNext()){
			body = bodies.next();
		}
		if (body != null) {
			chatMsg.setIsHasAt(Boolean.parseBoolean(getBodyInfo(pack, "isHasAt")));
			String bodys=body.getMessage();
			if(getBodyType(pack)==15){
				bodys = Utils.DeletePackageCDATA(bodys);
				bodys = CommonUtils.unwrapCData(bodys);
			}
			chatMsg.setContent(bodys);
			chatMsg.setType(getBodyType(pack));
			chatMsg.setNotify(DataParseUtil.parseInt(getBodyInfo(pack, "notify")));
		}
		// This runs after content and type are filled in, because it is given the ChatMsg itself.
		chatMsg.setMsgObject(CommonUtils.parseChatMsgContent(chatMsg));		
		chatMsg.setMsgType(pack.getType().toString());
		// In a group chat, from is the room, so the real sender is the bodyinfo operator with its
		// resource cut off, and the room becomes the receiver. For example, operator a@y/android
		// from room r@c gives fromUser a@y, toUser r@c and conversation id ownJid/r@c.
		if (Type.groupchat.equals(pack.getType())) {
			if (getBodyInfo(pack, "operator") != null) {
				String[] jids = getBodyInfo(pack, "operator").split("/");
				chatMsg.setFromUser(jids[0]);
			}
			chatMsg.setToUser(pack.getFrom());				
			chatMsg.setConversationId(XmppManager.getInstance().getUserJid() + "/" + chatMsg.getToUser());
			try {
				if (TextUtils.equals(XmppManager.getInstance().getUserJid(),chatMsg.getFromUser())) {
					chatMsg.setSrcType(ChatMsg.SRC_TYPE_SELF);
				} else {
					chatMsg.setSrcType(ChatMsg.SRC_TYPE_OTHER);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (Type.chat.equals(pack.getType())) {
			// Resources are cut from both addresses. A message from a@y to b@y gives conversation
			// id a@y/b@y when a@y is the logged-in user, and b@y/a@y otherwise.
			if (TextUtils.equals(XmppManager.getInstance().getUserJid(),pack.getFrom().split("/")[0])) {
				chatMsg.setSrcType(ChatMsg.SRC_TYPE_SELF);
			} else {
				chatMsg.setSrcType(ChatMsg.SRC_TYPE_OTHER);
			}
			chatMsg.setFromUser(pack.getFrom().split("/")[0]);
			chatMsg.setToUser(pack.getTo().split("/")[0]);
			if(chatMsg.getSrcType()==ChatMsg.SRC_TYPE_SELF){
				chatMsg.setConversationId(chatMsg.getFromUser() + "/" + chatMsg.getToUser());
			}else{
				chatMsg.setConversationId(chatMsg.getToUser() + "/" + chatMsg.getFromUser());
			}
		}
		else if (Type.headline.equals(pack.getType())) {
			// A feedback message to or from sec.y is always treated as sent by the user: from and
			// to are swapped, and the packet id is replaced with the current time in milliseconds.
			// Other sec.y headlines follow the chat rules.
			if(TextUtils.equals("sec.y", pack.getFrom())||TextUtils.equals("sec.y", pack.getTo())){
				if(chatMsg.getType()==ChatMsg.MSG_TYPE_FEEDBACK){
					chatMsg.setSrcType(ChatMsg.SRC_TYPE_SELF);
					chatMsg.setPacketId("" + System.currentTimeMillis());
					chatMsg.setFromUser(pack.getTo().split("/")[0]);
					chatMsg.setToUser(pack.getFrom().split("/")[0]);
					if(chatMsg.getSrcType()==ChatMsg.SRC_TYPE_SELF){
						chatMsg.setConversationId(chatMsg.getFromUser() + "/" + chatMsg.getToUser());
					}else{
						chatMsg.setConversationId(chatMsg.getToUser() + "/" + chatMsg.getFromUser());
					}	
				} else {
					if (TextUtils.equals(XmppManager.getInstance().getUserJid(),pack.getFrom().split("/")[0])) {
						chatMsg.setSrcType(ChatMsg.SRC_TYPE_SELF);
					} else {
						chatMsg.setSrcType(ChatMsg.SRC_TYPE_OTHER);
					}
					chatMsg.setFromUser(pack.getFrom().split("/")[0]);
					chatMsg.setToUser(pack.getTo().split("/")[0]);
					if(chatMsg.getSrcType()==ChatMsg.SRC_TYPE_SELF){
						chatMsg.setConversationId(chatMsg.getFromUser() + "/" + chatMsg.getToUser());
					}else{
						chatMsg.setConversationId(chatMsg.getToUser() + "/" + chatMsg.getFromUser());
					}	
				}
			}else if(pack.getFrom().contains("service.y")||pack.getTo().contains("service.y")){
				boolean isSourceOwn = Utils.isShowServiceByOrg(MainApplication.appContext);
				if(!isSourceOwn){
					return null;
				}
				chatMsg.setFromUser(pack.getFrom().split("/")[0]);
				chatMsg.setToUser(pack.getTo().split("/")[0]);
				if (TextUtils.equals(XmppManager.getInstance().getUserJid(),pack.getFrom().split("/")[0])) {
					chatMsg.setSrcType(ChatMsg.SRC_TYPE_SELF);
				} else {
					chatMsg.setSrcType(ChatMsg.SRC_TYPE_OTHER);
				}
				if(chatMsg.getSrcType()==ChatMsg.SRC_TYPE_SELF){
					chatMsg.setConversationId(chatMsg.getFromUser() + "/" + chatMsg.getToUser());
				}else{
					chatMsg.setConversationId(chatMsg.getToUser() + "/" + chatMsg.getFromUser());
				}	
			}				
		}
		ExtensionElement xdata = pack
				.getExtension("x", "jabber:x:data");
		if (xdata != null) {
			paraseXData((DataForm) xdata,chatMsg);
		}
		return chatMsg;
	}

	/**
	 * Copies the first value of the sequence, date and status fields, with status becoming the
	 * unread count. Fields without values, and other variables, are skipped, and a later field
	 * with the same variable overwrites an earlier one.
	 */
	private static void paraseXData(DataForm dataForm,ChatMsg chatMsg) {
		if(dataForm==null||chatMsg==null){
			return;
		}
		List<FormField> fields;
		fields = dataForm.getFields();
		if (fields == null || fields.size() == 0) {
			return;
		}		
		for (FormField field : fields) {
			String variable = field.getVariable();
			List<String> values = field.getValues();
			if (values == null || values.size() == 0) {
				continue;
			}
			if (TextUtils.equals("sequence",variable)) {
				chatMsg.setSequence(DataParseUtil.parseLong(values.get(0)));
			} else if (TextUtils.equals("date",variable)) {
				chatMsg.setDate(CommonUtils.parseCompactDate(values.get(0)));
			} else if (TextUtils.equals("status",variable)) {
				chatMsg.setUnReadCount(DataParseUtil.parseInt(values.get(0)));
			}
		}
	}
	/**
	 * Same as paraseXData, except it first sets the unread count to 0, so a form with no usable
	 * status field leaves the count at 0.
	 */
	private static void paraseXDataToNotice(DataForm dataForm,ReliableNotice notice) {
		if(dataForm==null||notice==null){
			return;
		}
		notice.setUnReadCount(0);
		List<FormField> fields;
		fields = dataForm.getFields();
		if (fields == null || fields.size() == 0) {
			return;
		}		
		for (FormField field : fields) {
			String variable = field.getVariable();
			List<String> values = field.getValues();
			if (values == null || values.size() == 0) {
				continue;
			}
			if (TextUtils.equals("sequence",variable)) {
				notice.setSequence(DataParseUtil.parseLong(values.get(0)));
			} else if (TextUtils.equals("date",variable)) {
				notice.setDate(CommonUtils.parseCompactDate(values.get(0)));
			} else if (TextUtils.equals("status",variable)) {
				notice.setUnReadCount(DataParseUtil.parseInt(values.get(0)));
			}
		}
	}


	/**
	 * Makes one ReliableNotice per notice, and one ReliableNoticeInfo with status false per notice
	 * and listed user. Without a relnotice extension, both lists come back empty.
	 */
	public synchronized static NoticeList assembleReliableNotice(Message message) {		
		NoticeList noticeList = new NoticeList();
		List<ReliableNotice> reliableNotices = new ArrayList<ReliableNotice>();
		List<ReliableNoticeInfo> reliableNoticeInfos = new ArrayList<ReliableNoticeInfo>();
		ExtensionElement xdata = message.getExtension("x",
				"jabber:x:data");
		RelNoticeExtensionPacket relNoticeExtensionPacket = (RelNoticeExtensionPacket) message
				.getExtension("relnotice",
						"relnotice.star");
		if (relNoticeExtensionPacket != null) { // REL_Notice消息
												// 解析
			List<Notice> notices = relNoticeExtensionPacket.getNotices();
			for (Notice notice : notices) {
				ReliableNotice reliableNotice = new ReliableNotice();
				String noticeType = relNoticeExtensionPacket.getNoticeType()
						.toString();
				reliableNotice.setPacketId(message.getStanzaId());
				reliableNotice.setNotificationType(NoticeType.fromString(noticeType).ordinal());
				reliableNotice.setNoticeId(notice.getId());
				// A notice's own orgId wins, and the extension's orgid is used only when it is
				// empty. The conversation id is ownJid/noticeCenter/orgid.
				reliableNotice.setOrgid(TextUtils.isEmpty(notice.getOrgId())?relNoticeExtensionPacket.getOrgid():notice.getOrgId());
				reliableNotice.setConversationId(XmppManager.getInstance().getUserJid()
						+ "/" + ServiceDomain.getServiceNoticeCenter()+"/"+reliableNotice.getOrgid());
				reliableNotice.setSequence(notice.getSequence());
				reliableNotice.setSubject(notice.getSubject());
                reliableNotice.setContent(notice.getDetails());
				reliableNotice.setUnReadCount(notice.getStatus());
				reliableNotice.setDate(CommonUtils.parseCompactDate(notice.getDate()));
				reliableNotice.setUsers(notice.getUsers());
				// Type result means the user sent the notice to the notice center (srcType 1).
				// Type notice means it came from notice.getFrom in the service domain to the user
				// (srcType 0). Any other type keeps no addresses.
				if (NoticeType.result.toString()
						.equals(noticeType)) {
					reliableNotice.setSrcType(1);
					reliableNotice.setFromUser(XmppManager.getInstance().getUserJid());
					reliableNotice.setToUser(ServiceDomain.getServiceNoticeCenter());
				} else if (NoticeType.notice.toString().equals(
						noticeType)) {
					reliableNotice.setSrcType(0);
					reliableNotice.setFromUser(notice.getFrom()+"@"+ServiceDomain.getServiceName());
					reliableNotice.setToUser(XmppManager.getInstance().getUserJid());
					// Only incoming notices read x:data, and this runs after setUnReadCount above,
					// so the form's status, or 0 when the form has none, replaces the notice's own
					// status.
					if (xdata != null) {
						paraseXDataToNotice((DataForm) xdata,reliableNotice);
					}
				}
				reliableNotices.add(reliableNotice);
			}
			//处理noticeinfo
			for (Notice notice : notices) {
				List<String> users = notice.getUsers();
				for (String user : users) {
					ReliableNoticeInfo ni = new ReliableNoticeInfo();
					if(notice.getEtag()!=null){
						String etag = notice.getEtag();
						CommonUtils.isBlank(etag);
					}					
					ni.setNoticeId(notice.getId());
					// The service name is appended to each user. For example, user u1 with service
					// name y gives u1@y.
					ni.setJid(user+"@"+ServiceDomain.getServiceName());
					ni.setStatus(false);
					reliableNoticeInfos.add(ni);
				}
			}
		}
		noticeList.setReliableNoticeInfos(reliableNoticeInfos);
		noticeList.setReliableNotices(reliableNotices);
		return noticeList;
	}

	/**
	 * Returns null without a sys extension. Otherwise the message is addressed to the current
	 * user, its conversation id is ownJid/systemService/orgid, and content comes from the
	 * extension's body when one exists.
	 */
	public static SystemMsg assembleSystemMsg(Message message){
		SystemMsg systemMsg = null;		
		SysMsgExtensionPacket extension = (SysMsgExtensionPacket) message
				.getExtension("sys",
						"sys.star");
		if(extension!=null){
			systemMsg = new SystemMsg();
			systemMsg.setDate(CommonUtils.parseCompactDate(extension.getDate()));
			systemMsg.setFromUser(extension.getOperator());
			systemMsg.setMsgId(extension.getId());
			systemMsg.setConversationId(XmppManager.getInstance().getUserJid()+"/"+ServiceDomain.getServiceSystem()+"/"+extension.getOrgid());
			systemMsg.setSequence(extension.getSequence());	
			systemMsg.setToUser(XmppManager.getInstance().getUserJid());
			systemMsg.setUnReadCount(extension.getStatus());
			systemMsg.setOrgid(extension.getOrgid());
			
			MessageBody body = extension.getBody();
			if(body!=null){
				systemMsg.setContent(body.getContent());
				systemMsg.setContentType(body.getContentType());
			}
		}
		return systemMsg;
	}

	/**
	 * The first pull event must be a message start tag, otherwise the result is null. Any parse
	 * error is printed and also gives null, so callers only need a null check.
	 */
	public static Message paraseMessage(String xml) {
		if(TextUtils.isEmpty(xml)){
			return null;
		}
		Message result = null;
		try {
			XmlPullParser parser = PacketParserUtils.newXmppParser();
			parser.setInput(new StringReader(xml));
			int eventType = parser.next();
			if (eventType == XmlPullParser.START_TAG && TextUtils.equals(parser.getName(), "message")) {
				result = PacketParserUtils.parseMessage(parser);
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}
		return result;
	}
}
