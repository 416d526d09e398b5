/*
 * Stores and reads one account's chat messages through a greenDAO ChatMsgDao, behind a lazily
 * created singleton that init() discards so the next getInstance binds to the current account's
 * session. Plain CRUD methods work by primary key, packetId, sequence or conversation id. Raw-SQL
 * queries pick rows per conversation, and the covert2* helpers turn them into ChatEntity,
 * RecentContactBean or SearchChatBean objects, filling names, icons and unread counts from the
 * UserInfo, PersonInfo, GroupInfo, ServiceConfig and ChatInfo DAO singletons. Paging uses one
 * shared Pager: getChatMsgPage or getChatMsgPageWhitType set its item count, and the page queries
 * and getPageById then move its current page.
 */
package com.torvodex.umtv.simplexmpp.db.impl;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.torvodex.umtv.simplexmpp.db.AccountDBManager;
import com.torvodex.umtv.simplexmpp.protocol.bean.RecentContactBean;
import com.torvodex.umtv.simplexmpp.protocol.bean.SearchChatBean;
import com.torvodex.umtv.simplexmpp.protocol.bean.msgBean.FeedBackMsg;
import com.torvodex.umtv.simplexmpp.protocol.bean.msgBean.InteractMsg;
import com.torvodex.umtv.simplexmpp.protocol.bean.msgBean.PromptMsg;
import com.torvodex.umtv.simplexmpp.protocol.bean.msgBean.ReplyFeedBackMsg;
import com.torvodex.umtv.simplexmpp.protocol.bean.msgBean.RichTextMsg;
import com.torvodex.umtv.simplexmpp.protocol.bean.msgBean.SmsMsg;
import com.torvodex.umtv.simplexmpp.protocol.bean.msgBean.TextPicAtMsg;
import com.torvodex.umtv.simplexmpp.protocol.bean.msgBean.TextPicAtMsg.Section;
import com.torvodex.umtv.simplexmpp.protocol.bean.msgBean.WorkLineMsg;
import com.torvodex.umtv.simplexmpp.db.Pager;
import com.torvodex.umtv.simplexmpp.db.account.ChatInfo;
import com.torvodex.umtv.simplexmpp.db.account.ChatMsg;
import com.torvodex.umtv.simplexmpp.db.gen.account.ChatMsgDao;
import com.torvodex.umtv.simplexmpp.db.account.GroupInfo;
import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;
import com.torvodex.umtv.simplexmpp.db.account.ServiceConfig;
import com.torvodex.umtv.simplexmpp.db.account.UserInfo;
import com.torvodex.umtv.simplexmpp.protocol.entity.ChatEntity;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;
import com.alverio.torvodex.protocol.origin.imp.GeneralManager;
import com.alverio.torvodex.util.PersonInfoLoader;
import com.alverio.torvodex.util.CommonUtils;
import com.torvodex.umtv.simplexmpp.utils.Utils;
import com.alverio.torvodex.util.ThreadPools;
import com.alverio.torvodex.util.LogUtil;

import org.greenrobot.greendao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jivesoftware.smack.packet.Message;

public class ChatMsgDaoImp {

	/**
	 * Page size shared by the Pager, by the page-count arithmetic and by getLastChatMsgs; for
	 * example a highest sequence of 31 gives (31 + 14) / 15 = 3 pages.
	 */
	public final static int ITEM_PER_PAGER = 15;
	/**
	 * Taken from the account DaoSession when the singleton is built and kept until init() drops
	 * the instance, so every query here runs against that one account's database.
	 */
	private ChatMsgDao chatMsgDao;
	/**
	 * Shared, mutable paging state: the page queries set its current page and the page-count
	 * methods set its item count, and each value stays in place for the next caller.
	 */
	private Pager pager;

	/**
	 * Private so that getInstance is the only way in; it fails with UnloginException or
	 * AccountException when the account database can't be opened.
	 */
	private ChatMsgDaoImp(Context context) throws UnloginException,
			AccountException {

		this.chatMsgDao = AccountDBManager.newInstance(context).getAccountDaoSession(context).getChatMsgDao();
		pager = new Pager(ITEM_PER_PAGER);

	}

	/**
	 * Only clears the cached reference, so the next getInstance builds a fresh object and DAO for
	 * whichever account is then active.
	 */
	public static synchronized void init() {
		instance = null;
	}

	private static ChatMsgDaoImp instance = null;

	/**
	 * Lazily creates the singleton under the class lock; the context matters only on the call that
	 * constructs it.
	 */
	public synchronized static ChatMsgDaoImp getInstance(Context context)
			throws UnloginException, AccountException {
		if (instance == null) {
			instance = new ChatMsgDaoImp(context);
		}
		return instance;
	}

	/**
	 * 根据id查找聊天消息记录
	 * 
	 * @param conversationId
	 */
	public List<ChatMsg> getChatMsgsById(String conversationId) {
		// Returns null, never an empty list, both for an empty conversation id and for a
		// conversation with no rows; rows come back in no set order.
		List<ChatMsg> chatMsgs = null;

		if (!TextUtils.isEmpty(conversationId)) {
			QueryBuilder<ChatMsg> queryBuilder = chatMsgDao.queryBuilder();
			chatMsgs = queryBuilder.where(
					ChatMsgDao.Properties.ConversationId.eq(conversationId))
					.build().list();
			if (chatMsgs == null || chatMsgs.size() == 0) {
				chatMsgs = null;
			}
		}

		return chatMsgs;
	}

	/**
	 * 增加一条ChatMsg
	 * 
	 * @param msg
	 */
	public long addChatMsg(ChatMsg msg) {
		// Returns the new row id from greenDAO's insert, or -1 when msg is null so callers can
		// tell nothing was written.
		if (msg != null) {
			return chatMsgDao.insert(msg);
		} else {
			return -1;
		}
	}

	/**
	 * 增加多条ChatMsg
	 * 
	 * @param notes
	 */
	public void addChatMsgs(final List<ChatMsg> notes) {
		// All rows go in one transaction; a null or empty list is skipped without touching the
		// database.
		if (notes != null && notes.size() != 0) {
			chatMsgDao.insertInTx(notes);
		}
	}

	public void deleteChatMsg(ChatMsg msg) {
		if (msg != null) {
			chatMsgDao.delete(msg);
		}
	}

	/**
	 * 根据主键删除ChatMsg
	 * 
	 * @param msgId
	 */
	public void deleteChatMsgByMsgId(long msgId) {
		// Deletes by primary key, which is a different value from the Sequence column that
		// getMsgByMsgId searches on.
		chatMsgDao.deleteByKey(msgId);
	}

	/**
	 * 根据会话id删除ChatMsg
	 * 
	 * @param conversationId
	 */
	public void deleteChatMsgById(String conversationId) {
		QueryBuilder<ChatMsg> qb = chatMsgDao.queryBuilder();
		// An empty conversation id deletes nothing. The bulk delete leaves entities already loaded
		// in greenDAO's identity scope attached, so cached ChatMsg objects for this conversation
		// can still be handed out.
		if (!TextUtils.isEmpty(conversationId)) {
			qb.where(ChatMsgDao.Properties.ConversationId.eq(conversationId))
					.buildDelete().executeDeleteWithoutDetachingEntities();
		}
	}

	/**
	 * 删除所有的ChatMsg
	 */
	public void deleteAll() {
		// Removes every message row of the current account, in all conversations.
		chatMsgDao.deleteAll();
	}

	/**
	 * 更新某个ChatMsg
	 * 
	 * @param msg
	 */
	public void updateChatMsg(ChatMsg msg) {
		if (msg != null) {
			chatMsgDao.update(msg);
		}
	}

	/**
	 * Finds the stored row by packetId plus type, with a null packetId looked up as "", and copies
	 * only download status, progress and send/receive state onto the first match; no match means
	 * no write.
	 */
	public void updateChatMsgDownloadStatus(ChatMsg msg) {
		if (msg != null) {
			QueryBuilder<ChatMsg> queryBuilder = chatMsgDao.queryBuilder();
			String packetId = msg.getPacketId();
			if (packetId == null) {
				packetId = "";
			}
			int type = msg.getType();
			Long sequence = msg.getSequence();

			List<ChatMsg> chatMsgs = queryBuilder.where(
					ChatMsgDao.Properties.PacketId.eq(packetId),
					ChatMsgDao.Properties.Type.eq(type)).build().list();

			if (chatMsgs == null || chatMsgs.size() == 0) {
				return;
			}

			ChatMsg ms = chatMsgs.get(0);
			// 更新下载状态
			ms.setDownloadStatus(msg.getDownloadStatus());
			ms.setProgress(msg.getProgress());
			ms.setSndRcvState(msg.getSndRcvState());
			if (msg.getSndRcvState() == ChatMsg.SND_RCV_SUCCESS) {
				ms.setSndRcvState(ChatMsg.SND_RCV_SUCCESS);
			}
			chatMsgDao.update(ms);
		}
	}

	/**
	 * Same lookup as updateChatMsgDownloadStatus, but it also copies msgObject and content. The
	 * send/receive state is copied only when the incoming one is SND_RCV_SUCCESS, so any other
	 * incoming state leaves the stored state in place.
	 */
	public void updateChatMsgDownloadFileName(ChatMsg msg) {
		if (msg != null) {
			QueryBuilder<ChatMsg> queryBuilder = chatMsgDao.queryBuilder();
			String packetId = msg.getPacketId();
			if (packetId == null) {
				packetId = "";
			}
			int type = msg.getType();
			Long sequence = msg.getSequence();

			List<ChatMsg> chatMsgs = queryBuilder.where(
					ChatMsgDao.Properties.PacketId.eq(packetId),
					ChatMsgDao.Properties.Type.eq(type)).build().list();

			if (chatMsgs == null || chatMsgs.size() == 0) {
				return;
			}

			ChatMsg ms = chatMsgs.get(0);
			// 更新下载状态
			ms.setDownloadStatus(msg.getDownloadStatus());
			ms.setProgress(msg.getProgress());
			ms.setMsgObject(msg.getMsgObject());
			ms.setContent(msg.getContent());
			if (msg.getSndRcvState() == ChatMsg.SND_RCV_SUCCESS) {
				ms.setSndRcvState(ChatMsg.SND_RCV_SUCCESS);
			}
			chatMsgDao.update(ms);
		}
	}

	/**
	 * Whether to insert or update is decided by packetId alone. The update writes the passed
	 * object; when that object has no key yet, it takes the stored row's key. A null or empty
	 * packetId always leads to an insert.
	 */
	public void inseartOrUpdateChatMsg(ChatMsg chatMsg) {
		// chatMsg must be non-null, since its packetId is read before any check.
		ChatMsg msg = getChatMsgByPacketId(chatMsg.getPacketId());

		if (msg == null) {
			addChatMsg(chatMsg);
		} else {
			if (chatMsgDao.getKey(chatMsg) == null) {
				chatMsg.setId(msg.getId());
			}
			updateChatMsg(chatMsg);
		}

	}

	/**
	 * 更新多个ChatMsg
	 * 
	 * @param chatMsgs
	 */
	public void updateChatMsgs(List<ChatMsg> chatMsgs) {
		// Writes all given rows in one transaction; a null or empty list is ignored.
		if (chatMsgs == null || chatMsgs.size() == 0) {
			return;
		}
		chatMsgDao.updateInTx(chatMsgs);
	}

	/**
	 * 根据msgId加载ChatMsg
	 * 
	 * @param msgId
	 */
	public ChatMsg getMsgByMsgId(long msgId) {
		// Despite the name, this matches the Sequence column and is not scoped to a conversation,
		// so with equal sequences in several conversations the first row returned wins. A msgId of
		// 0 returns null without a query.
		ChatMsg chatMsg = null;

		if (msgId != 0) {
			QueryBuilder<ChatMsg> queryBuilder = chatMsgDao.queryBuilder();
			List<ChatMsg> chatMsgs = queryBuilder.where(
					ChatMsgDao.Properties.Sequence.eq(msgId)).build().list();

			if (chatMsgs != null && chatMsgs.size() != 0) {
				chatMsg = chatMsgs.get(0);
			}
		}

		return chatMsg;
	}

	// 获取Msg的数目
	public long getChatMsgCount(Context context) throws UnloginException,
			AccountException {
		// Counts every message row of the account across all conversations; the context argument
		// plays no part in the count.
		QueryBuilder<ChatMsg> queryBuilder = chatMsgDao.queryBuilder();
		return queryBuilder.count();
	}

	public List<ChatEntity> getSortMsg(Context context)
			throws UnloginException, AccountException {
		// Keeps rows whose date equals any conversation's newest date, then GROUP BY leaves one
		// row per conversation, newest conversations first. The date test is against the whole set
		// of per-conversation maxima and is not tied to the row's own conversation.
		String sql = "WHERE " + ChatMsgDao.Properties.Date.columnName
				+ " IN ( SELECT MAX(" + ChatMsgDao.Properties.Date.columnName
				+ ") FROM " + chatMsgDao.getTablename() + " GROUP BY "
				+ ChatMsgDao.Properties.ConversationId.columnName
				+ ") GROUP BY "
				+ ChatMsgDao.Properties.ConversationId.columnName
				+ " ORDER BY DATE DESC";

		// For each conversation, the oldest row of type 1 that is unread, flagged as containing an
		// @, and whose content includes the user's jid; it becomes that conversation's remind
		// message.
		String sql1 = "WHERE DATE IN ( SELECT MIN (DATE) FROM CHAT_MSG WHERE ("
				+ ChatMsgDao.Properties.Type.columnName
				+ " = 1 AND "
				+ ChatMsgDao.Properties.UnReadCount.columnName
				+ " > 0 AND "
				+ ChatMsgDao.Properties.IsHasAt.columnName
				+ " = 1 AND "
				+ ChatMsgDao.Properties.Content.columnName
				+ " LIKE '%" + GeneralManager.getUserJid() + "%') GROUP BY CONVERSATION_ID) GROUP BY "
				+ ChatMsgDao.Properties.ConversationId.columnName
				+ " ORDER BY DATE DESC";

		// 查询最近一条客服消息类型
		String sql2 = "WHERE DATE IN ( SELECT MAX (DATE) FROM CHAT_MSG WHERE ("
				+ ChatMsgDao.Properties.FromUser.columnName
				+ " LIKE '%service.y%' OR "
				+ ChatMsgDao.Properties.ToUser.columnName
				+ " LIKE '%service.y%'))";

		List<ChatMsg> chatMsgs = chatMsgDao.queryRaw(sql);

		List<ChatMsg> atMsgs = chatMsgDao.queryRaw(sql1);
		//查询最近一条客服消息类型
		List<ChatMsg> serviceMsgList=chatMsgDao.queryRaw(sql2);
		List<ChatEntity> chatEntitys = null;

		ChatMsg serviceMsg=null;

		LogUtil.log("msgloadtime","数据库查询完毕---------》");
		if(serviceMsgList!=null && serviceMsgList.size()>0){
			serviceMsg=serviceMsgList.get(0);
		}


		// Returns null, not an empty list, when no conversation has any rows.
		if (!chatMsgs.isEmpty()) {
			chatEntitys = new ArrayList<ChatEntity>();
			ChatEntity serviceMsgEntity=null;
			int conversationType=0;
			// For each conversation's latest row, a linear scan over atMsgs finds the remind row
			// of the same conversation. The "" + prefix turns a null id into the text "null", so
			// the comparison never calls equals on null.
			for (ChatMsg c : chatMsgs) {
				ChatMsg atMsg = null;
				if (atMsgs != null) {
					for (int i = 0; i < atMsgs.size(); i++) {
						if (("" + c.getConversationId())
								.equals(atMsgs.get(i).getConversationId())) {
							atMsg = atMsgs.get(i);
							break;
						}
					}
				}
				// covert2ChatEntity returns null for an empty conversation id or for a chat whose
				// ChatInfo marks it as not displayed, and such rows are dropped.
				ChatEntity chatEntity = covert2ChatEntity(context, c, atMsg);
				if (chatEntity != null && !CommonUtils.isBlank(chatEntity.getConversationId())) {

					// Service conversations are folded into one entry: their unread counts are
					// summed, for example 2 and 3 give 5, and only the entity whose conversation
					// matches serviceMsg is kept. If that entity was dropped, no service entry is
					// added even though counts were summed.
					if(TextUtils.equals(chatEntity.getConversationType(), "service")){

						conversationType+=chatEntity.getUnReadCount();
						if(serviceMsg!=null){
							if(TextUtils.equals(serviceMsg.getConversationId(),chatEntity.getConversationId())){
								serviceMsgEntity=chatEntity;
							}
						}

					}else{
						chatEntitys.add(chatEntity);
					}

				}
			}

			// The merged service entry is appended last, and only when Utils.isShowServiceByOrg(context) returns true.
			if (serviceMsgEntity != null && Utils.isShowServiceByOrg(context)) {
				// Replaces the kept entity's own unread count with the sum over all service
				// conversations.
				serviceMsgEntity.setUnReadCount(conversationType);
				chatEntitys.add(serviceMsgEntity);
			}

		}

		LogUtil.log("msgloadtime","拼装会话数据结束---------》");
		return chatEntitys;
	}

	public List<ChatEntity> getServiceMsg(Context context)
			throws UnloginException, AccountException {
		// Same remind-message query as in getSortMsg: per conversation, the oldest unread @
		// message that mentions the user's jid.
		String sql1 = "WHERE DATE IN ( SELECT MIN (DATE) FROM CHAT_MSG WHERE ("
				+ ChatMsgDao.Properties.Type.columnName
				+ " = 1 AND "
				+ ChatMsgDao.Properties.UnReadCount.columnName
				+ " > 0 AND "
				+ ChatMsgDao.Properties.IsHasAt.columnName
				+ " = 1 AND "
				+ ChatMsgDao.Properties.Content.columnName
				+ " LIKE '%" + GeneralManager.getUserJid() + "%') GROUP BY CONVERSATION_ID) GROUP BY "
				+ ChatMsgDao.Properties.ConversationId.columnName
				+ " ORDER BY DATE DESC";

		// 查询每个客服会话的最近一条消息
		String sql = "WHERE DATE IN ( SELECT MAX (DATE) FROM CHAT_MSG WHERE ("
				+ ChatMsgDao.Properties.FromUser.columnName
				+ " LIKE '%service.y%' OR "
				+ ChatMsgDao.Properties.ToUser.columnName
				+ " LIKE '%service.y%')GROUP BY CONVERSATION_ID) GROUP BY  "
				+ ChatMsgDao.Properties.ConversationId.columnName
				+ " ORDER BY DATE DESC";

		LogUtil.log("testtt",sql);
		LogUtil.log("testtt",sql1);

		List<ChatEntity> chatEntitys = null;
		List<ChatMsg> chatMsgs = chatMsgDao.queryRaw(sql);

		List<ChatMsg> atMsgs = chatMsgDao.queryRaw(sql1);

		LogUtil.log("zzwtest","拉取会话信息"+CommonUtils.formatDate(new Date()));

		// Returns null when there are no service messages at all.
		if (!chatMsgs.isEmpty()) {
			chatEntitys = new ArrayList<ChatEntity>();
			for (ChatMsg c : chatMsgs) {
				ChatMsg atMsg = null;
				if (atMsgs != null) {
					for (int i = 0; i < atMsgs.size(); i++) {
						if (c.getConversationId().equals(
								atMsgs.get(i).getConversationId())) {
							atMsg = atMsgs.get(i);
							break;
						}
					}
				}
				ChatEntity chatEntity = covert2ChatEntity(context, c, atMsg);
				if (chatEntity != null && !CommonUtils.isBlank(chatEntity.getConversationId())) {
					chatEntitys.add(chatEntity);
				}

			}

		}

		return chatEntitys;

	}
	/**
	 * 获取最近联系人（发过消息的人和群组）
	 *
	 * @throws AccountException
	 * @throws UnloginException
	 */
	public List<RecentContactBean> getRecentlyContact(Context context)
			throws UnloginException, AccountException {

		// One row per conversation among rows with non-null content, ordered newest first. The
		// GROUP BY has no aggregate, so which row of a conversation represents it is left to
		// SQLite.
		String sql = "WHERE " + ChatMsgDao.Properties.Content.columnName
				+ " IS NOT NULL GROUP BY "
				+ ChatMsgDao.Properties.ConversationId.columnName
				+ " ORDER BY " + ChatMsgDao.Properties.Date.columnName
				+ " DESC";

		List<ChatMsg> chatMsgs = chatMsgDao.queryRaw(sql);

		List<RecentContactBean> recentContactBeans = null;

		// Returns null for no rows; otherwise contacts whose conversion yields null, such as those
		// with an empty id, are skipped.
		if (!chatMsgs.isEmpty()) {
			recentContactBeans = new ArrayList<RecentContactBean>();
			for (ChatMsg c : chatMsgs) {
				RecentContactBean recentContactBean = covert2RecentContact(
						context, c);
				if (recentContactBean != null) {
					recentContactBeans.add(recentContactBean);
				}
			}

		} else {
			return null;
		}

		return recentContactBeans;
	}

	/**
	 * Builds the entity for one conversation from its newest message by date, and returns null for
	 * an empty id or a conversation with no rows.
	 */
	public ChatEntity getSpecialMsgById(Context context, String conversationId)
			throws UnloginException, AccountException {
		List<ChatMsg> chatMsgs = null;
		ChatMsg chatMsg = null;
		ChatEntity chatEntity = null;
		if (!TextUtils.isEmpty(conversationId)) {
			QueryBuilder<ChatMsg> queryBuilder = chatMsgDao.queryBuilder();
			chatMsgs = queryBuilder.where(
					ChatMsgDao.Properties.ConversationId.eq(conversationId))
					.orderDesc(ChatMsgDao.Properties.Date).build().list();
			if (chatMsgs == null || chatMsgs.size() == 0) {
				return null;
			}
			chatMsg = chatMsgs.get(0);
			ChatMsg atMsg = null;
			boolean isHasAt = false;
			// Only a text-pic-at message can be its own remind message: it qualifies when a type-2
			// section, the kind rendered as an @ mention elsewhere here, equals the user's jid
			// exactly.
			if (chatMsg.getType() == ChatMsg.MSG_TYPE_TEXT_PIC_AT) {
				Object object = CommonUtils.parseChatMsgContent(chatMsg);
				TextPicAtMsg textPicAtMsg = null;
				if (object instanceof TextPicAtMsg) {
					textPicAtMsg = (TextPicAtMsg) object;
				}
				// 是否有艾特自己
				List<String> toUsers = new ArrayList<String>();
				List<Section> sections = null;
				if (textPicAtMsg != null) {
					sections = textPicAtMsg.getSections();
					for (Section s : sections) {
						if (s.getType() == 2
								&& s.getContent() != null) {
							toUsers.add(s.getContent());
						}
					}
				}
				if (toUsers != null && toUsers.size() > 0) {
					for (int i = 0; i < toUsers.size(); i++) {
						if (TextUtils.equals(toUsers.get(i),
								GeneralManager.getUserJid())) {
							isHasAt = true;
							break;
						}
					}
				}
				if (isHasAt) {
					atMsg = chatMsg;
				}
			}
			chatEntity = covert2ChatEntity(context, chatMsg, atMsg);
		} else {
			return null;
		}
		return chatEntity;
	}

	/**
	 * 将数据库bean转为最近联系人bean
	 *
	 * @param context
	 * @param chatMsg
	 * @throws AccountException
	 * @throws UnloginException
	 */
	private RecentContactBean covert2RecentContact(Context context,
			ChatMsg chatMsg) throws UnloginException, AccountException {
		// The target jid is the text after the first "/"; for example "me@h/bob@h" gives "bob@h",
		// and an id with no "/" is kept whole because indexOf returns -1 and the substring starts
		// at 0.
		String conversationId = chatMsg.getConversationId();
		RecentContactBean recentContactBean = null;
		if (!TextUtils.isEmpty(conversationId)) {
			recentContactBean = new RecentContactBean();

			String targetJid = conversationId.substring(
					conversationId.indexOf("/") + 1, conversationId.length());
			String chatType = chatMsg.getMsgType();

			// For one-to-one chats, UserInfo is checked first, then PersonInfo. When neither
			// exists, PersonInfoLoader.findPersonInfoByJid is called with the jid and no person info is set.
			if (TextUtils.equals(Message.Type.chat.toString(), chatType)) {
				UserInfoDaoImp userInfoDaoImp = UserInfoDaoImp
						.getInstance(context);
				PersonInfoDaoImp personInfoDaoImp = PersonInfoDaoImp
						.getInstance(context);
				UserInfo userInfo = userInfoDaoImp
						.getUserInfoByJid(targetJid);
				// Type 0 is used for one-to-one and headline conversations and type 1 for groups;
				// any other message type leaves the type unset and attaches no info.
				recentContactBean.setType(0);
				if (userInfo != null) {
					// Only name, type and jid are copied from UserInfo into a new PersonInfo, so
					// other person fields stay empty for contacts found this way.
					PersonInfo info = new PersonInfo();
					info.setName(userInfo.getName());
					info.setType(userInfo.getType());
					info.setJid(userInfo.getJid());
					recentContactBean.setPersonInfo(info);

				} else {
					PersonInfo personinfo = personInfoDaoImp
							.getPersonInfoByJid(targetJid);
					if (personinfo != null) {
						recentContactBean.setPersonInfo(personinfo);
					} else {
						PersonInfoLoader.findPersonInfoByJid(context, targetJid, null);
					}
				}
			} else if (TextUtils.equals(Message.Type.groupchat.toString(),
					chatType)) {
				GroupInfoDaoImp groupInfoDaoImp = GroupInfoDaoImp
						.getInstance(context);
				GroupInfo groupInfo = groupInfoDaoImp
						.getGroupInfoByJid(targetJid);
				recentContactBean.setType(1);
				if (groupInfo != null) {
					recentContactBean.setGroupInfo(groupInfo);
				}
			} else if (TextUtils.equals(Message.Type.headline.toString(),
					chatType)) {
				PersonInfoDaoImp personInfoDaoImp = PersonInfoDaoImp
						.getInstance(context);
				PersonInfo personinfo = personInfoDaoImp
						.getPersonInfoByJid(targetJid);
				recentContactBean.setType(0);
				if (personinfo != null) {
					recentContactBean.setPersonInfo(personinfo);
				}
			}
		}

		return recentContactBean;

	}

	/**
	 * 将数据库bean转为会话bean
	 *
	 * @param context
	 * @param chatMsg
	 * @param remindMsg
	 * @throws AccountException
	 * @throws UnloginException
	 */
	public ChatEntity covert2ChatEntity(Context context, ChatMsg chatMsg,
			ChatMsg remindMsg) throws UnloginException, AccountException {
		// chatMsg must be non-null, and a non-empty conversation id must contain "/": substring(0,
		// -1) throws StringIndexOutOfBoundsException otherwise.
		String conversationId = chatMsg.getConversationId();
		ChatEntity chatEntity = null;
		if (TextUtils.isEmpty(conversationId)) {
			return null;
		} else {
			chatEntity = new ChatEntity();
			String sourceJid = conversationId.substring(0,
					conversationId.indexOf("/"));

			String targetJid = conversationId.substring(
					conversationId.indexOf("/") + 1, conversationId.length());

			chatEntity.setConversationId(conversationId);
			if (chatMsg.getDate() != null) {
				// lastTime is only set when the row has a date; otherwise the entity keeps its
				// default.
				chatEntity.setLastTime(ThreadPools.DATE_FORMAT.get().format(chatMsg.getDate()));
			}

			int type = chatMsg.getType();
			chatEntity.setMsgType(type);

			// Message types not handled below leave the preview as an empty string.
			String lastMsg = "";
			if (type == ChatMsg.MSG_TYPE_SMS) {
				Object object = CommonUtils.parseChatMsgContent(chatMsg);
				SmsMsg sms = null;
				if (object instanceof SmsMsg) {
					sms = (SmsMsg) object;
					String content = "";
					if (sms != null) {
						content = sms.getContent();
						content = CommonUtils.unwrapCData(content);
					}

					lastMsg = content;
				}

			} else if (type == ChatMsg.MSG_TYPE_VOICE) {

				// Voice, file and image messages show fixed placeholder text instead of their
				// content.
				lastMsg = "[语音]";

			} else if (type == ChatMsg.MSG_TYPE_TEXT_PIC_AT) {

				Object object = CommonUtils.parseChatMsgContent(chatMsg);
				TextPicAtMsg textPicAtMsg = null;
				if (object instanceof TextPicAtMsg) {
					textPicAtMsg = (TextPicAtMsg) object;
				}
				List<Section> sections = null;

				boolean isHasImage = false;

				StringBuffer tempBuffer = new StringBuffer();

				if (textPicAtMsg != null) {

					sections = textPicAtMsg.getSections();
					// Section type 1 marks an image, type 0 is text appended after CDATA
					// unwrapping, and type 2 is a mention shown as "@" plus the display name of
					// the part before "@". For example, text "hi " and mention "bob@h" give "hi @"
					// followed by bob's display name.
					for (Section section : sections) {
						if (section.getType() == 1) {
							isHasImage = true;
						} else if (section.getType() == 0) {
							String content = section.getContent();
							content = CommonUtils.unwrapCData(content);
							tempBuffer.append(content);
						} else if (section.getType() == 2) {
							String toUser = section.getContent();
							String[] toUsers = null;
							if (!CommonUtils.isBlank(toUser)) {
								toUsers = toUser.split("@");
							}
							if (toUsers != null && toUsers.length > 0) {
								tempBuffer.append("@"
										+ CommonUtils.getDisplayName(
												toUsers[0],
												context));

							}
						}
					}
				}

				// Any image section makes the preview the image placeholder, and the collected
				// text is discarded.
				if (isHasImage) {
					lastMsg = "[图片]";
				} else {
					lastMsg = tempBuffer.toString();
				}

			} else if (type == ChatMsg.MSG_TYPE_FILE) {
				lastMsg = "[文件]";
			} else if (type == ChatMsg.MSG_TYPE_HELPER
					|| type == ChatMsg.MSG_TYPE_FEEDBACK
					|| type == ChatMsg.MSG_TYPE_REPLY_FEEDBACK) {

				Object object = CommonUtils.parseChatMsgContent(chatMsg);
				InteractMsg interactMsg = null;

				// The parsed object's class picks the preview text: an InteractMsg uses notify
				// info when sent from the service group or contact info when sent from the service
				// contact, while feedback and reply-feedback objects use their content or
				// response.
				if (object != null && object instanceof InteractMsg) {
					interactMsg = (InteractMsg) object;
					InteractMsg.Iq iq = interactMsg.getIq();

					if (iq != null) {
						if (TextUtils.equals(iq.getFrom(),
								GeneralManager.getServiceGroup())) {
							lastMsg = iq.getNotify().getItem()
									.getInfo();
						} else if (TextUtils.equals(iq.getFrom(),
								GeneralManager.getServiceContact())) {
							lastMsg = iq.getContact().getItem()
									.getInfo();
						}
					}

				} else if (object != null && object instanceof FeedBackMsg) {

					FeedBackMsg feedBackMsg = (FeedBackMsg) object;

					lastMsg = feedBackMsg.getContent();

				} else if (object != null && object instanceof ReplyFeedBackMsg) {

					ReplyFeedBackMsg replyFeedBackMsg = (ReplyFeedBackMsg) object;

					lastMsg = replyFeedBackMsg.getResponse();
				}
			} else if (type == ChatMsg.MSG_TYPE_PROMPT) {
				Object object = CommonUtils.parseChatMsgContent(chatMsg);
				PromptMsg prompt = null;
				if (object != null && object instanceof PromptMsg) {
					prompt = (PromptMsg) object;
					lastMsg = prompt.getContent();
				}
			} else if (type == ChatMsg.MSG_TYPE_RICH_TEXT) {
				Object object = CommonUtils.parseChatMsgContent(chatMsg);
				RichTextMsg richTextMsg = null;
				if (object != null && object instanceof RichTextMsg) {
					richTextMsg = (RichTextMsg) object;
					lastMsg = CommonUtils.unwrapCData(richTextMsg
							.getTitle());
				}
			} else if (type == ChatMsg.MSG_TYPE_WORLINE) {
				Object object = CommonUtils.parseChatMsgContent(chatMsg);
				WorkLineMsg workLineMsg = null;
				if (object != null && object instanceof WorkLineMsg) {
					workLineMsg = (WorkLineMsg) object;
					lastMsg = CommonUtils.unwrapCData(workLineMsg
							.getDetail());
				}
			}
			chatEntity.setLastMsg(lastMsg);

			if (TextUtils.equals(Message.Type.chat.toString(),
					chatMsg.getMsgType())) {

				chatEntity.setJid(targetJid);
				chatEntity.setConversationType(Message.Type.chat.toString());

				// Person lookup uses the local part before "@", for example "alice@host" gives
				// "alice"; when nothing is found, sex is set to -1 and the name and icon stay
				// unset.
				PersonInfo personInfo = PersonInfoLoader
						.findPersonInfo(context,
								(targetJid != null && targetJid.contains("@")) ? targetJid
										.substring(0, targetJid.indexOf("@"))
										: targetJid, null);

				if (personInfo != null) {
					chatEntity.setSex(personInfo.getSex());
					chatEntity.setName(personInfo.getName());
					chatEntity.setIconUrl(personInfo.getHeadIconUrl());
					chatEntity.setPhone(personInfo.getMobile());
					chatEntity.setType(personInfo.getType());
				} else {
					chatEntity.setSex(-1);
				}
			} else if (TextUtils.equals(Message.Type.groupchat.toString(),
					chatMsg.getMsgType())) {
				chatEntity.setJid(targetJid);
				chatEntity.setConversationType(Message.Type.groupchat
						.toString());
				GroupInfoDaoImp groupInfoDaoImp = GroupInfoDaoImp
						.getInstance(context);

				GroupInfo groupInfo = groupInfoDaoImp.getGroupInfoByJid(
						targetJid);

				if (groupInfo != null) {
					chatEntity.setMembCount(groupInfo.getMemberCount());
					chatEntity.setGroupType(groupInfo.getType());
					chatEntity.setIconUrl(groupInfo.getIconUrl());
					String atJid = null;
					int index = -1;
					String fromUser = chatMsg.getFromUser();
					atJid = fromUser;
					chatEntity.setFromGroupMembJid(atJid);
					if (!CommonUtils.isBlank(atJid)) {
						index = atJid.indexOf("@");
					}
					// The group name and sender's display name are set only when fromUser has "@"
					// after at least one character; otherwise only member count, group type and
					// icon are filled. Prompt messages get no sender name.
					if (index > 0) {
						atJid = atJid.substring(0, index);

						if (chatMsg.getType() != ChatMsg.MSG_TYPE_PROMPT) {
							PersonInfo personInfo = PersonInfoLoader.findPersonInfo(context,
									atJid, null);
							if (personInfo != null) {
								chatEntity.setLastMsgName(personInfo.getName());
							}
						}

						if (TextUtils.equals(groupInfo.getType(),
								"DepartmentGroup")) {
							chatEntity.setIconUrl(groupInfo.getIconUrl());
						}
						chatEntity.setName(groupInfo.getName());
					}
				}
			} else if (TextUtils.equals(Message.Type.headline.toString(),
					chatMsg.getMsgType())) {
				// A headline conversation counts as a service one when either address contains
				// "service.y", and its name and icon come from ServiceConfig keyed by the target
				// jid. Other headlines look up the person by the full target jid.
				if (chatMsg.getFromUser().contains("service.y")
						|| chatMsg.getToUser().contains("service.y")) {
					chatEntity
							.setConversationType("service");
					chatEntity.setJid(targetJid);

					// 查询配置表获取对应的名字、头像
					ServiceConfigDaoImp serviceConfigDaoImp = ServiceConfigDaoImp
							.getInstance(context);

					ServiceConfig serviceConfig = serviceConfigDaoImp
							.getServiceConfigById(targetJid);
					if (serviceConfig != null) {
						chatEntity.setName(serviceConfig.getServiceName());
						chatEntity.setIconUrl(serviceConfig.getIconUrl());
					}
				} else {
					chatEntity.setConversationType(Message.Type.headline
							.toString());
					chatEntity.setJid(targetJid);

					PersonInfoDaoImp personInfoDaoImp = PersonInfoDaoImp
							.getInstance(context);
					PersonInfo personInfo = personInfoDaoImp
							.getPersonInfoByJid(targetJid);
					if (personInfo != null) {
						chatEntity.setSex(personInfo.getSex());
						chatEntity.setName(personInfo.getName());
						chatEntity.setIconUrl(personInfo.getHeadIconUrl());
						chatEntity.setPhone(personInfo.getMobile());
						chatEntity.setType(personInfo.getType());
					}

				}
			}

			ChatInfoDaoImp chatInfoDaoImp = ChatInfoDaoImp
					.getInstance(context);
			// 查询聊天信息表
			ChatInfo chatInfo = chatInfoDaoImp
					.getChatInfoById(chatMsg.getConversationId());
			// 设置未读标记
			if (chatInfo != null) {
				// A ChatInfo row marked not displayed turns the whole result into null, which
				// callers treat as a hidden conversation. With no ChatInfo row, the unread counts
				// keep their defaults.
				if (chatInfo.getIsDisplay()) {
					chatEntity.setUnReadCount(chatInfo.getUnreadCount());
					chatEntity.setUnReadCount2(chatInfo.getUnreadCount());
				} else {
					chatEntity = null;
				}
			}

			// 获取艾特消息
			if (chatEntity != null && remindMsg != null && remindMsg.getUnReadCount() > 0) {
				Object object = CommonUtils.parseChatMsgContent(remindMsg);
				TextPicAtMsg textAtMsg = null;
				if (object instanceof TextPicAtMsg) {
					textAtMsg = (TextPicAtMsg) object;
				}
				String atContent = "";
				List<Section> sections = textAtMsg.getSections();
				for (Section section : sections) {
					if (section.getType() == 0) {
						atContent += section.getContent();
					} else if (section.getType() == 2) {
						atContent += "[\\@"
								+ section.getContent().substring(
										0,
										section.getContent().indexOf("@"))
								+ "] ";
					}
				}
				chatEntity.setRemindContent(atContent);
				chatEntity.setRemindSequence(remindMsg.getSequence());

				// 查询艾特人
				UserInfoDaoImp userInfoDaoImp = UserInfoDaoImp
						.getInstance(context);

				// The mentioner's name is looked up by full sender jid, first in UserInfo and then
				// in PersonInfo; if both miss, no remind name is set.
				UserInfo userInfo = userInfoDaoImp
						.getUserInfoByJid(remindMsg.getFromUser());
				if (userInfo != null) {
					chatEntity.setRemindFromName(userInfo.getName());
				} else {
					PersonInfoDaoImp personInfoDaoImp = PersonInfoDaoImp
							.getInstance(context);
					PersonInfo personInfo = personInfoDaoImp
							.getPersonInfoByJid(remindMsg.getFromUser());
					if (personInfo != null) {
						chatEntity.setRemindFromName(personInfo.getName());
					}
				}
			}
		}
		return chatEntity;
	}

	/**
	 * 根据id将未读设置为0
	 *
	 * @param conversationId
	 */
	public void clearUnReadById(String conversationId) {
		// Zeroes the per-row unread counts of one conversation in a single transaction. Only
		// ChatMsg rows change; the ChatInfo count that covert2ChatEntity displays is not touched
		// here.
		if (!TextUtils.isEmpty(conversationId)) {
			QueryBuilder<ChatMsg> queryBuilder = chatMsgDao.queryBuilder();
			List<ChatMsg> chatMsgs = queryBuilder.where(
					ChatMsgDao.Properties.ConversationId.eq(conversationId),
					ChatMsgDao.Properties.UnReadCount.gt(0)).build().list();
			if (chatMsgs != null) {
				for (ChatMsg chatMsg : chatMsgs) {
					chatMsg.setUnReadCount(0);
				}
				chatMsgDao.updateInTx(chatMsgs);
			}
		}
	}

	/**
	 * 获取ChatMsg通过packetId
	 *
	 * @param packetId
	 */
	public ChatMsg getChatMsgByPacketId(String packetId) {
		ChatMsg chatMsg = null;

		// An empty or null packetId returns null; when several rows share the packetId, whatever
		// their type, the first row returned is used.
		if (!TextUtils.isEmpty(packetId)) {
			if (packetId == null) {
				packetId = "";
			}

			QueryBuilder<ChatMsg> queryBuilder = chatMsgDao.queryBuilder();
			List<ChatMsg> chatMsgs = queryBuilder.where(
					ChatMsgDao.Properties.PacketId.eq(packetId)).build().list();

			if (chatMsgs != null && chatMsgs.size() != 0) {
				chatMsg = chatMsgs.get(0);
			}
		}
		return chatMsg;
	}

	/**
	 * 获取ChatMsg通过sequence
	 *
	 * @param sequence
	 * @param todoJid
	 */
	public ChatMsg getChatMsgBySequence(String sequence, String todoJid) {
		ChatMsg chatMsg = null;

		if (!TextUtils.isEmpty(sequence)) {
			if (sequence == null) {
				sequence = "";
			}

			QueryBuilder<ChatMsg> queryBuilder = chatMsgDao.queryBuilder();
			List<ChatMsg> chatMsgs = queryBuilder
					.where(ChatMsgDao.Properties.Sequence.eq(sequence),
							ChatMsgDao.Properties.ConversationId.eq(todoJid))
					.build().list();

			if (chatMsgs != null && chatMsgs.size() != 0) {
				chatMsg = chatMsgs.get(0);
			}
		}
		return chatMsg;
	}

	/**
	 * 获取Msg的分页
	 * 
	 * @param page
	 * @param todoJid
	 */

	public List<ChatMsg> getChatMsgByPage(long page, String todoJid) {

		List<ChatMsg> tempChatMsg = null;
		if (TextUtils.isEmpty(todoJid)) {
			return null;
		} else {

			// Moves the shared pager to the requested page, then returns that conversation's rows
			// with startRow < sequence <= endRow, ordered by date. The pager stays on this page
			// for later callers.
			pager.setPage(page);
			QueryBuilder<ChatMsg> qb = chatMsgDao.queryBuilder();

			tempChatMsg = qb
					.where(ChatMsgDao.Properties.ConversationId.eq(todoJid),
							ChatMsgDao.Properties.Sequence.gt(pager
									.getStartRow()),
							ChatMsgDao.Properties.Sequence.le(pager.getEndRow()))
					.orderAsc(ChatMsgDao.Properties.Date).build().list();

		}

		return tempChatMsg;
	}

	/**
	 * 按类型获取Msg的分页
	 * 
	 * @param startIndex
	 * @param pageSize
	 * @param type
	 * @param todoJid
	 */

	public List<ChatMsg> getChatMsgWhitTypeByPage(int startIndex, int pageSize,
			int type, String todoJid) {

		List<ChatMsg> tempChatMsg = null;
		if (TextUtils.isEmpty(todoJid)) {
			return null;
		} else {

			QueryBuilder<ChatMsg> qb = chatMsgDao.queryBuilder();

			// startIndex is a zero-based page number; for example startIndex 2 with pageSize 20
			// skips 40 rows and returns up to 20 rows of that type, newest first.
			tempChatMsg = qb
					.where(ChatMsgDao.Properties.ConversationId.eq(todoJid),
							ChatMsgDao.Properties.Type.eq(type))
					.offset(startIndex * pageSize).limit(pageSize)
					.orderDesc(ChatMsgDao.Properties.Date).build().list();

		}

		return tempChatMsg;
	}
	/**
	 * 按关键字获取Msg的分页
	 * 
	 * @param keyWord
	 * @param type
	 * @param startIndex
	 * @param pageSize
	 * @param todoJid
	 * @param members
	 */

	public List<ChatMsg> getChatMsgByKeyword(String keyWord, int type,
			int startIndex, int pageSize, String todoJid, List<PersonInfo> members) {
		List<ChatMsg> tempChatMsg = null;
		if (TextUtils.isEmpty(todoJid)) {
			return null;
		} else {
			StringBuilder stringBuilder = new StringBuilder();
			stringBuilder.append("WHERE " + ChatMsgDao.Properties.ConversationId.columnName+ " = ? ");
			stringBuilder.append("AND ");
			stringBuilder.append(ChatMsgDao.Properties.FromUser.columnName+ " IS NOT NULL ");
			stringBuilder.append("AND ");
			// A positive type filters to that type; otherwise every type except 6 is searched, and
			// the value 6 is bound as a parameter below.
			if (type > 0) {
				stringBuilder.append(ChatMsgDao.Properties.Type.columnName + " = ? ");
				stringBuilder.append("AND ");
			} else {
				stringBuilder.append(ChatMsgDao.Properties.Type.columnName + " != ? ");
				stringBuilder.append("AND ");
			}
			// The keyword test is ORed with one FROM_USER test per member, so two members give
			// "(CONTENT LIKE ? OR FROM_USER = ? OR FROM_USER = ?)". Paging is appended as literal
			// numbers, for example pageSize 10 and startIndex 3 give LIMIT 10 OFFSET 30.
			stringBuilder.append("( " + ChatMsgDao.Properties.Content.columnName + " LIKE ? ");
			int memberSize = 0;
			int start = 0;
			if (members != null && members.size() > 0) {
				memberSize = members.size();
				for (start = 0; start < memberSize; start++) {
					stringBuilder.append("OR " + ChatMsgDao.Properties.FromUser.columnName+ " = ? ");
				}
			}
			
			stringBuilder.append(") ORDER BY " + ChatMsgDao.Properties.Date.columnName+ " DESC ");
			stringBuilder.append("LIMIT " + pageSize + " OFFSET "+ pageSize * startIndex);
			
			
			List<String> conds = new ArrayList<String>();
			conds.add(todoJid);
			if (type > 0) {
				conds.add(String.valueOf(type));
			} else {
				conds.add(String.valueOf(6));
			}
			// File messages wrap the keyword so it must sit between "fileName='" and " fileSize"
			// in the stored content, which limits matches to the file name rather than the whole
			// content.
			if (type == ChatMsg.ChatMsgType.FILE.getType()) {
				conds.add("%fileName='%" + keyWord + "%' fileSize%");
			} else {
				conds.add("%" + keyWord + "%");
			}
			
			// Parameters must follow placeholder order: conversation id, type, keyword pattern,
			// then one member jid per OR clause. For example, 3 fixed values plus 2 members give
			// an array of 5.
			String params[] = new String[conds.size() + memberSize];
			for(start = 0; start < params.length; start++) {
				if (start < conds.size()) {
					params[start] = conds.get(start);
				} else {
					params[start] = members.get(start - conds.size()).getJid();
				}
			}
			
			tempChatMsg = chatMsgDao.queryRaw(stringBuilder.toString(), params);
		}

		return tempChatMsg;
	}

	public List<ChatMsg> getLastChatMsgs(ChatMsg chatMsg) {
		if (chatMsg == null) {
			return null;
		}
		QueryBuilder<ChatMsg> qb = chatMsgDao.queryBuilder();
		// Returns at most 15 rows of the same conversation with sequences in (sequence - 15,
		// sequence], highest first. For example, sequence 40 gives 26 to 40, and sequence 10 uses
		// a lower bound of 0, so rows 1 to 10.
		return qb
				.where(ChatMsgDao.Properties.ConversationId.eq(chatMsg
						.getConversationId()), ChatMsgDao.Properties.Sequence.le(chatMsg.getSequence()),
						ChatMsgDao.Properties.Sequence.gt(chatMsg.getSequence()-ITEM_PER_PAGER > 0 
								? chatMsg.getSequence()-ITEM_PER_PAGER : 0))
				.orderDesc(ChatMsgDao.Properties.Sequence).limit(ITEM_PER_PAGER)
				.build().list();
	}

	/**
	 * 获取Msg的分页
	 * 
	 * @param page
	 * @param todoJid
	 */

	public List<ChatMsg> getLocalChatMsgByPage(long page, String todoJid) {

		List<ChatMsg> tempChatMsg = null;
		if (TextUtils.isEmpty(todoJid)) {
			return null;
		} else {

			pager.setPage(page);

			QueryBuilder<ChatMsg> qb = chatMsgDao.queryBuilder();

			// A row qualifies through its sequence in (startRow, endRow] or through its
			// SendFailedId in (startRow, endRow + 1]. Both branches require non-null content, and
			// the pager is left on the given page.
			tempChatMsg = qb
					.where(qb.or(

					qb.and(
							ChatMsgDao.Properties.ConversationId.eq(todoJid),
							ChatMsgDao.Properties.Sequence.gt(pager
									.getStartRow()),
							ChatMsgDao.Properties.Sequence.le(pager.getEndRow()),
							ChatMsgDao.Properties.Content.isNotNull()),
							qb.and(
									ChatMsgDao.Properties.ConversationId
											.eq(todoJid),
									ChatMsgDao.Properties.SendFailedId.gt(pager
											.getStartRow()),
									ChatMsgDao.Properties.SendFailedId.le(pager
											.getEndRow()+1),
									ChatMsgDao.Properties.Content.isNotNull())))
					.orderAsc(ChatMsgDao.Properties.Date).build().list();

		}
		return tempChatMsg;
	}

	/**
	 * 获取Msg的分页
	 * 
	 * @param page
	 * @param todoJid
	 */

	public List<ChatMsg> getAllLocalChatMsgByPage(long page, String todoJid) {

		List<ChatMsg> tempChatMsg = null;
		if (TextUtils.isEmpty(todoJid)) {
			return null;
		} else {

			pager.setPage(page);

			QueryBuilder<ChatMsg> qb = chatMsgDao.queryBuilder();

			// Only lower bounds are applied, so this returns every row from the page's start
			// onward, by sequence or by SendFailedId. The outer isNotNull makes the SendFailedId
			// branch require non-null content too.
			tempChatMsg = qb
					.where(qb.or(
					qb.and(
							ChatMsgDao.Properties.ConversationId.eq(todoJid),
							ChatMsgDao.Properties.Sequence.gt(pager
									.getStartRow()),
							ChatMsgDao.Properties.Content.isNotNull()),
							qb.and(
									ChatMsgDao.Properties.ConversationId
											.eq(todoJid),
									ChatMsgDao.Properties.SendFailedId.gt(pager
											.getStartRow()))),ChatMsgDao.Properties.Content.isNotNull())
					.orderAsc(ChatMsgDao.Properties.Date).build().list();

		}
		return tempChatMsg;
	}

	/**
	 * 获取分页总数
	 */
	public long getChatMsgPage(String conversationId) {
		long page = 0;

		QueryBuilder<ChatMsg> qb = chatMsgDao.queryBuilder();
		// The highest sequence is used as the item count, so pages are computed as if sequences
		// ran 1..n. For example, 31 gives 3 pages; a conversation with no rows sets 0 items and
		// returns 0.
		List<ChatMsg> chatMsgs = qb
				.where(ChatMsgDao.Properties.ConversationId
						.eq(conversationId))
				.orderDesc(ChatMsgDao.Properties.Sequence).limit(1).build()
				.list();
		if (chatMsgs != null && chatMsgs.size() != 0) {
			ChatMsg chatMsg = chatMsgs.get(0);
			long totalNum = chatMsg.getSequence();
			pager.setItems(totalNum);

			page = (totalNum + ITEM_PER_PAGER - 1) / ITEM_PER_PAGER;

		} else {

			pager.setItems(0);
		}

		return page;

	}

	/**
	 * 获取分页总数
	 */
	public long getChatMsgPageWhitType(String conversationId, int type) {
		QueryBuilder<ChatMsg> qb = chatMsgDao.queryBuilder();
		// Uses the real row count of that type, not the highest sequence; for example, 16 rows
		// give 2 pages. It also sets the pager's item count.
		long totalNum = qb
				.where(ChatMsgDao.Properties.ConversationId.eq(conversationId),
						ChatMsgDao.Properties.Type.eq(type))
				.orderDesc(ChatMsgDao.Properties.Sequence).buildCount()
				.count();
		pager.setItems(totalNum);

		long page = (totalNum + ITEM_PER_PAGER - 1) / ITEM_PER_PAGER;
		return page;

	}

	public long getPageById(long id) {
		// Scans from the last page down for the page whose (startRow, endRow] holds id. It depends
		// on an earlier count call having set the pager's items and leaves the pager on the last
		// page tried. With no match it returns the total page count, which is 0 when there are no
		// items.
		pager.setPage(pager.getTotalPage());
		long numPage = pager.getTotalPage();

		while (numPage > 0) {
			pager.setPage(numPage);
			long startNum = pager.getStartRow();
			long endNum = pager.getEndRow();

			if ((id > startNum && id <= endNum)) {
				return numPage;
			}
			numPage--;
		}

		return pager.getTotalPage();
	}

	/**
	 * Synchronized on the instance. Matched rows are updated and added to updatedMsgs; new rows are
	 * inserted and added to insertedMsgs. Either list may be null, in which case it is skipped.
	 */
	public synchronized void updateWithPacketId(ChatMsg chatMsg,
			List<ChatMsg> insertedMsgs, List<ChatMsg> updatedMsgs) {
		// The packetId plus type match decides between updating and inserting; a null packetId is
		// matched as "".
		if (chatMsg != null) {
			Log.i("texttt", "updateWithPacketId 序列号="+chatMsg.getSequence());
			QueryBuilder<ChatMsg> queryBuilder = chatMsgDao.queryBuilder();
			String packetId = chatMsg.getPacketId();
			if (packetId == null) {
				packetId = "";
			}
			int type = chatMsg.getType();
			Long sequence = chatMsg.getSequence();

			List<ChatMsg> chatMsgs = queryBuilder.where(
					ChatMsgDao.Properties.PacketId.eq(packetId),
					ChatMsgDao.Properties.Type.eq(type)).build().list();

			if (chatMsgs == null || chatMsgs.size() == 0) {

				// With no packetId match, a helper-type row with the same sequence is looked for.
				// An incoming helper message is merged into that row, taking its packetId too; any
				// other incoming type is inserted as new. A null sequence is compared as "".
				List<ChatMsg> helperMsgs = chatMsgDao.queryBuilder().where(
						ChatMsgDao.Properties.Sequence.eq(sequence == null ? ""
								: sequence),
						ChatMsgDao.Properties.Type.eq(ChatMsg.MSG_TYPE_HELPER)).build().list();

				if (helperMsgs != null && helperMsgs.size() > 0) {
					ChatMsg ms1 = null;
					if (chatMsg.getType() == ChatMsg.MSG_TYPE_HELPER) {
						ms1 = helperMsgs.get(0);
						if (ms1 != null) {
							ms1.setSequence(chatMsg.getSequence());
							ms1.setMsgObject(chatMsg.getMsgObject());
							ms1.setContent(chatMsg.getContent());
							ms1.setSndRcvState(chatMsg.getSndRcvState());
							ms1.setDate(chatMsg.getDate());
							ms1.setPacketId(chatMsg.getPacketId());
							chatMsgDao.update(ms1);
							if (updatedMsgs != null) {
								updatedMsgs.add(ms1);
							}
						}

					} else {
						chatMsgDao.insert(chatMsg);
						if (insertedMsgs != null) {
							insertedMsgs.add(chatMsg);
						}
					}

				} else {
					chatMsgDao.insert(chatMsg);

					if (insertedMsgs != null) {

						insertedMsgs.add(chatMsg);
					}
				}
			} else {

				// On a packetId match, only sequence, msgObject, content, state and date are
				// copied onto the first stored row; its other fields are kept.
				ChatMsg ms = chatMsgs.get(0);
				if (ms != null) {
					ms.setSequence(chatMsg.getSequence());
					ms.setMsgObject(chatMsg.getMsgObject());
					ms.setContent(chatMsg.getContent());
					ms.setSndRcvState(chatMsg.getSndRcvState());
					ms.setDate(chatMsg.getDate());
					chatMsgDao.update(ms);
					Log.i("texttt",
							"1196序列号=" + ms.getSequence());
					if (updatedMsgs != null) {
						updatedMsgs.add(ms);
					}
				}
			}
		}
	}

	/**
	 * Exposes the shared pager, so changes made through it affect every later paging call on this
	 * instance.
	 */
	public Pager getPager() {
		return pager;
	}

	/**
	 * Searches content of every message type in one conversation, newest first. LIKE treats % and
	 * _ in the keyword as wildcards, and an empty keyword returns null.
	 */
	public List<ChatMsg> searchSpecialMsg(String conversationId, String keyword) {
		if (TextUtils.isEmpty(keyword)) {
			return null;
		} else {
			QueryBuilder<ChatMsg> qb = chatMsgDao.queryBuilder();

			return qb
					.where(ChatMsgDao.Properties.Content
							.like("%" + keyword + "%"),
							ChatMsgDao.Properties.ConversationId
									.eq(conversationId))
					.orderDesc(ChatMsgDao.Properties.Date).build().list();

		}
	}

	/**
	 * Counts matches of the same content pattern, limited to text-pic-at and SMS messages in one
	 * conversation; an empty keyword gives 0.
	 */
	private long searchMsgCount(String conversationId, String keyword) {
		if (TextUtils.isEmpty(keyword)) {
			return 0;
		} else {
			QueryBuilder<ChatMsg> qb = chatMsgDao.queryBuilder();

			return qb
					.where(ChatMsgDao.Properties.Content
							.like("%" + keyword + "%"),
							qb.or(ChatMsgDao.Properties.Type.eq(ChatMsg.MSG_TYPE_TEXT_PIC_AT),
									ChatMsgDao.Properties.Type.eq(ChatMsg.MSG_TYPE_SMS)),
							ChatMsgDao.Properties.ConversationId
									.eq(conversationId))
					.orderDesc(ChatMsgDao.Properties.Date).buildCount()
					.count();

		}
	}

	/**
	 * 搜索
	 *
	 * @param keyword
	 * @throws AccountException
	 * @throws UnloginException
	 */
	public List<SearchChatBean> searchWithLimit(Context context,
			String keyword, int limit) throws UnloginException, AccountException {
		// Finds messages of type 1 or 4 containing the keyword, one row per conversation, newest
		// conversations first, with a LIMIT only when limit is positive. Each hit triggers another
		// count query in covert2SearchChatBean.
		String sql = "WHERE (" + ChatMsgDao.Properties.Type.columnName
				+ " = ? OR " + ChatMsgDao.Properties.Type.columnName + " = ?" + ") AND "
				+ ChatMsgDao.Properties.Content.columnName + " LIKE ? GROUP BY "
				+ ChatMsgDao.Properties.ConversationId.columnName
				+ " ORDER BY " + ChatMsgDao.Properties.Date.columnName
				+ " DESC";
		if (limit > 0) {
			sql += " LIMIT " + limit;
		}
		
		String params[] = new String[3];
		params[0] = String.valueOf(1);
		params[1] = String.valueOf(4);
		params[2] = "%" + keyword + "%";

		List<ChatMsg> chatMsgs = chatMsgDao.queryRaw(sql, params);
		List<SearchChatBean> searchChatBeans = null;
		if (!chatMsgs.isEmpty()) {
			searchChatBeans = new ArrayList<SearchChatBean>();
			for (ChatMsg c : chatMsgs) {
				SearchChatBean searchChatBean = covert2SearchChatBean(context,
						c, keyword);
				if (searchChatBean != null) {
					searchChatBeans.add(searchChatBean);
				}
			}

		} else {
			return null;
		}

		return searchChatBeans;
	}

	/**
	 * 搜索
	 *
	 * @param keyword
	 * @throws AccountException
	 * @throws UnloginException
	 */
	public List<SearchChatBean> searchWithLimitById(Context context,
			String keyword, int limit, String conversationId)
			throws UnloginException, AccountException {
		List<SearchChatBean> searchChatBeans = null;
		// Returns null both for an empty conversation id and for no match; otherwise one bean per
		// matching message, all sharing the same per-conversation count.
		if (!TextUtils.isEmpty(conversationId)) {
			String sql = "WHERE " + ChatMsgDao.Properties.Content.columnName
					+ " LIKE ?" + " AND "
					+ ChatMsgDao.Properties.ConversationId.columnName + "=? "
					+ "AND (" + ChatMsgDao.Properties.Type.columnName
					+ " = ? OR " + ChatMsgDao.Properties.Type.columnName
					+ " = ?" + ") ORDER BY " + ChatMsgDao.Properties.Date.columnName
					+ " DESC";
			if (limit > 0) {
				sql += " LIMIT " + limit;
			}
			List<ChatMsg> chatMsgGroups = chatMsgDao.queryRaw(sql, "%"
					+ keyword + "%", "" + conversationId, String.valueOf(1),
					String.valueOf(4));
			if (!chatMsgGroups.isEmpty()) {
				searchChatBeans = new ArrayList<SearchChatBean>();
				for (ChatMsg c : chatMsgGroups) {
					SearchChatBean searchChatBean = covert2SearchChatBean(
							context, c, keyword);
					if (searchChatBean != null) {
						searchChatBeans.add(searchChatBean);
					}
				}

			} else {
				return null;
			}
		}

		return searchChatBeans;
	}

	private SearchChatBean covert2SearchChatBean(Context context,
			ChatMsg chatMsg, String keyword) throws UnloginException,
			AccountException {
		String conversationId = chatMsg.getConversationId();
		SearchChatBean searchChatBean = null;
		if (TextUtils.isEmpty(conversationId)) {
			return null;
		} else {
			searchChatBean = new SearchChatBean();
			searchChatBean.setChatMsg(chatMsg);
			// The count comes from searchMsgCount, which filters by the TEXT_PIC_AT and SMS
			// constants instead of the literal types bound in the search queries.
			searchChatBean.setCount((int) searchMsgCount(conversationId,
					keyword));
			searchChatBean.setConversationId(conversationId);

			String targetJid = conversationId.substring(
					conversationId.indexOf("/") + 1, conversationId.length());
			String chatType = chatMsg.getMsgType();

			// One-to-one conversations get type 0 and person info by full target jid, groups get
			// type 1 and group info; other message types get neither.
			if (TextUtils.equals(Message.Type.chat.toString(), chatType)) {
				PersonInfoDaoImp personInfoDaoImp = PersonInfoDaoImp
						.getInstance(context);
				PersonInfo personinfo = personInfoDaoImp
						.getPersonInfoByJid(targetJid);
				searchChatBean.setType(0);
				if (personinfo != null) {
					searchChatBean.setPersonInfo(personinfo);
				}
			} else if (TextUtils.equals(Message.Type.groupchat.toString(),
					chatType)) {
				GroupInfoDaoImp groupInfoDaoImp = GroupInfoDaoImp
						.getInstance(context);
				GroupInfo groupInfo = groupInfoDaoImp
						.getGroupInfoByJid(targetJid);
				searchChatBean.setType(1);
				if (groupInfo != null) {
					searchChatBean.setGroupInfo(groupInfo);
				}
			}

		}

		return searchChatBean;
	}

	/**
	 * Returns the highest sequence stored for the conversation, or 0 for an empty id or no rows.
	 */
	public long getMaxMessageId(String chatFriendId) {
		long maxSequence = 0;
		if (!TextUtils.isEmpty(chatFriendId)) {
			QueryBuilder<ChatMsg> qb = chatMsgDao.queryBuilder();
			List<ChatMsg> chatMsgs = qb
					.where(ChatMsgDao.Properties.ConversationId
							.eq(chatFriendId))
					.orderDesc(ChatMsgDao.Properties.Sequence).limit(1)
					.build().list();
			if (chatMsgs != null && chatMsgs.size() != 0) {
				maxSequence = chatMsgs.get(0).getSequence();
			}
		}
		return maxSequence;

	}

	/**
	 * Removes the entity from greenDAO's identity scope, so a later load builds a new object
	 * instead of returning this one; returns the DAO's result, or false for null.
	 */
	public boolean detachChatMsg(ChatMsg msg) {
		if (msg == null) {
			return false;
		} else {
			return chatMsgDao.detach(msg);
		}
	}

	/**
	 * 最近联系人：每个会话取最新的一条消息，按时间倒序
	 */
	public List<RecentContactBean> getRecentlyContact2(Context context)
			throws UnloginException, AccountException {
		// Keeps rows whose date equals the newest date of any conversation, among rows with
		// content. With no outer GROUP BY, a conversation can appear more than once when dates
		// coincide.
		String sql = "WHERE " + ChatMsgDao.Properties.Date.columnName
				+ " IN ( SELECT MAX(" + ChatMsgDao.Properties.Date.columnName
				+ ") FROM " + chatMsgDao.getTablename() + " WHERE "
				+ ChatMsgDao.Properties.Content.columnName + " IS NOT NULL GROUP BY "
				+ ChatMsgDao.Properties.ConversationId.columnName + ") ORDER BY "
				+ ChatMsgDao.Properties.Date.columnName + " DESC";
		List<ChatMsg> chatMsgs = chatMsgDao.queryRaw(sql);
		if (chatMsgs.isEmpty()) {
			return null;
		}
		List<RecentContactBean> recentContactBeans = new ArrayList<RecentContactBean>();
		for (ChatMsg c : chatMsgs) {
			RecentContactBean recentContactBean = covert2RecentContact(context, c);
			if (recentContactBean != null) {
				recentContactBeans.add(recentContactBean);
			}
		}
		return recentContactBeans;
	}

	/**
	 * 搜索最近联系人：名字包含关键字的联系人或群组，limit小于等于0时不限制个数
	 */
	public List<RecentContactBean> searchRecentContact(Context context, String keyword, int limit) {
		List<RecentContactBean> recentContacts;
		// Account errors are turned into a null result instead of being thrown.
		try {
			recentContacts = getRecentlyContact2(context);
		} catch (UnloginException e) {
			return null;
		} catch (AccountException e) {
			return null;
		}
		// A null contact list is returned as is, and an empty keyword returns every recent contact
		// unfiltered.
		if (recentContacts == null || TextUtils.isEmpty(keyword)) {
			return recentContacts;
		}
		List<RecentContactBean> result = new ArrayList<RecentContactBean>();
		for (RecentContactBean bean : recentContacts) {
			String name = null;
			// Person name is tried before group name; the match is case-sensitive, and a positive
			// limit stops the scan early, for example after 2 hits when limit is 2.
			if (bean.getPersonInfo() != null) {
				name = bean.getPersonInfo().getName();
			} else if (bean.getGroupInfo() != null) {
				name = bean.getGroupInfo().getName();
			}
			if (name != null && name.contains(keyword)) {
				result.add(bean);
				if (limit > 0 && result.size() >= limit) {
					break;
				}
			}
		}
		return result;
	}

	/**
	 * 自己发出、仍在发送中的消息
	 */
	public List<ChatMsg> getSendIngMsg() {
		// Oldest first, so messages still being sent come back in the order they were created.
		return chatMsgDao.queryBuilder()
				.where(ChatMsgDao.Properties.SrcType.eq(ChatMsg.SRC_TYPE_SELF),
						ChatMsgDao.Properties.SndRcvState.eq(ChatMsg.SND_RCV_ING))
				.orderAsc(ChatMsgDao.Properties.Date).build().list();
	}

	/**
	 * 根据packetId删除ChatMsg
	 */
	public void deleteChatMsgByPacketId(String packetId) {
		// Removes every row with that packetId whatever its type; loaded entities stay attached in
		// the identity scope.
		if (!TextUtils.isEmpty(packetId)) {
			chatMsgDao.queryBuilder().where(ChatMsgDao.Properties.PacketId.eq(packetId))
					.buildDelete().executeDeleteWithoutDetachingEntities();
		}
	}

	/**
	 * 删除所有视频会议消息
	 */
	public void deleteAllMeetingChatMsg() {
		// Deletes meeting messages of all conversations at once.
		chatMsgDao.queryBuilder().where(ChatMsgDao.Properties.Type.eq(ChatMsg.MSG_TYPE_VEDIO_MEET))
				.buildDelete().executeDeleteWithoutDetachingEntities();
	}

	/**
	 * 消息撤回：packetId对应的消息变为一条提示消息，说明是谁撤回的。找不到消息时返回null
	 */
	public ChatMsg updateChatMsgRecallMsg(Context context, String packetId, String operator)
			throws UnloginException, AccountException {
		ChatMsg chatMsg = getChatMsgByPacketId(packetId);
		if (chatMsg == null) {
			return null;
		}
		String name = operator;
		// The current user is shown as "你" ("you"); anyone else by PersonInfo name, falling back
		// to the raw operator jid when no name is stored.
		if (TextUtils.equals(operator, GeneralManager.getUserJid())) {
			name = "你";
		} else {
			PersonInfo personInfo = PersonInfoDaoImp.getInstance(context).getPersonInfoByJid(operator);
			if (personInfo != null && !TextUtils.isEmpty(personInfo.getName())) {
				name = personInfo.getName();
			}
		}
		// The recalled message becomes a prompt whose content reads "<name> recalled a message",
		// and its parsed object is cleared. Only the first row with that packetId is rewritten.
		chatMsg.setType(ChatMsg.MSG_TYPE_PROMPT);
		chatMsg.setContent(name + "撤回了一条消息");
		chatMsg.setMsgObject(null);
		chatMsgDao.update(chatMsg);
		return chatMsg;
	}
}
