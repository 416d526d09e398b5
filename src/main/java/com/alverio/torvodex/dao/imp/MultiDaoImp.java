/*
 * Gathers the chat, notice, system-message, contact and search queries of many single-table DAOs
 * behind one lazily created singleton, and fills result entities with the sender profiles they
 * need. Paged history reads first check that the local page is complete; if it is not, they fetch
 * the gap from the server through InteractService, store the fetched rows, then read the page
 * again locally. Results always go to a listener. That listener is called directly on the caller's
 * thread for local-only paths, from the server callback for remote paths, and from a ThreadPools
 * worker for the search methods. init() drops the singleton so the next getInstance call obtains
 * every DAO again.
 */
package com.alverio.torvodex.dao.imp;

import android.content.Context;
import android.text.TextUtils;

import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.entity.MsgEntity;
import com.alverio.torvodex.entity.NoticeEntity;
import com.alverio.torvodex.entity.SystemMsgEntity;
import com.alverio.torvodex.protocol.imp.InteractService;
import com.alverio.torvodex.protocol.imp.InteractService.OnInteractListener;
import com.alverio.torvodex.protocol.origin.imp.GeneralManager;
import com.alverio.torvodex.util.ChatMsgUtil;
import com.alverio.torvodex.util.PersonInfoLoader;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.ThreadPools;
import com.alverio.torvodex.view.fragment.ContactFragment;
import com.torvodex.umtv.simplexmpp.db.Pager;
import com.torvodex.umtv.simplexmpp.db.account.ChatMsg;
import com.torvodex.umtv.simplexmpp.db.account.DepartmentInfo;
import com.torvodex.umtv.simplexmpp.db.account.FriendBean;
import com.torvodex.umtv.simplexmpp.db.account.GroupInfo;
import com.torvodex.umtv.simplexmpp.db.account.MoosMemberInfo;
import com.torvodex.umtv.simplexmpp.db.account.OrgMember;
import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;
import com.torvodex.umtv.simplexmpp.db.account.PhoneContact;
import com.torvodex.umtv.simplexmpp.db.account.PhoneContactRelation;
import com.torvodex.umtv.simplexmpp.db.account.ReliableNotice;
import com.torvodex.umtv.simplexmpp.db.account.ReliableNoticeInfo;
import com.torvodex.umtv.simplexmpp.db.account.SystemMsg;
import com.torvodex.umtv.simplexmpp.db.account.UserInfo;
import com.torvodex.umtv.simplexmpp.db.impl.ChatMsgDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.DepartmentInfoDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.FriendBeanDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.GroupInfoDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.GroupMemberDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.MoosMembInfoDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.OrgMembDeptDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.OrgMemberDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.PersonInfoDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.PhoneContactDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.PhoneContactRelationDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.RelNoticeInfoDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.ReliableNoticeDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.SystemMsgDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.UserInfoDaoImp;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;
import com.torvodex.umtv.simplexmpp.protocol.bean.GetHistoryNoticeReqBean;
import com.torvodex.umtv.simplexmpp.protocol.bean.GetHistoryReqBean;
import com.torvodex.umtv.simplexmpp.protocol.bean.GetHistorySysMsgReqBean;
import com.torvodex.umtv.simplexmpp.protocol.bean.SearchChatBean;
import com.torvodex.umtv.simplexmpp.protocol.bean.SearchNoticeBean;
import com.torvodex.umtv.simplexmpp.protocol.bean.msgBean.TextPicAtMsg;
import com.torvodex.umtv.simplexmpp.protocol.bean.msgBean.TextPicAtMsg.Section;
import com.torvodex.umtv.simplexmpp.protocol.chat.packet.QueryHistoryMsgPacket;
import com.torvodex.umtv.simplexmpp.protocol.chat.packet.QueryHistoryMsgPacket.Role;
import com.torvodex.umtv.simplexmpp.protocol.chat.response.HistoryMsgResponse;
import com.torvodex.umtv.simplexmpp.protocol.chat.response.HistoryNoticeResponse;
import com.torvodex.umtv.simplexmpp.protocol.chat.response.HistorySysResponse;
import com.torvodex.umtv.simplexmpp.protocol.entity.ChatEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Message.Type;

/**
 * Facade over the account DAOs; every field is set once in the constructor and then only read.
 */
public class MultiDaoImp {
	/**
	 * Shared instance, created on the first getInstance call and cleared by init().
	 */
	private static MultiDaoImp instance = null;

	private GroupMemberDaoImp groupMemberDaoImp;
	private GroupInfoDaoImp groupInfoDaoImp;
	/**
	 * Obtained from the same PersonInfoDaoImp.getInstance call as personInfoDaoImp; this reference
	 * serves profile lookups by jid and the name searches.
	 */
	private PersonInfoDaoImp orgMembSumInfoDaoImp;
	private OrgMembDeptDaoImp orgMembDeptDaoImp;
	private OrgMemberDaoImp orgMemberDaoImp;
	private PersonInfoDaoImp personInfoDaoImp;
	private DepartmentInfoDaoImp departmentInfoDaoImp;
	private FriendBeanDaoImp friendBeanDaoImp;
	private ChatMsgDaoImp chatMsgDaoImp;
	private ReliableNoticeDaoImp noticeDaoImp;
	private RelNoticeInfoDaoImp relNoticeInfoDaoImp;
	private SystemMsgDaoImp systemMsgDaoImp;
	private UserInfoDaoImp userInfoDaoImp;
	private PhoneContactDaoImp phoneContactDaoImp;
	private PhoneContactRelationDaoImp phoneContactRelationDaoImp;
	private MoosMembInfoDaoImp moosMembInfoDaoImp;

	/**
	 * Synchronized so concurrent first calls build only one instance; construction fails with the
	 * DAO exceptions when the account is not available, and instance then stays null so a later
	 * call retries.
	 */
	public static synchronized MultiDaoImp getInstance(Context context) throws UnloginException, AccountException {
		if (instance == null) {
			instance = new MultiDaoImp(context);
		}
		return instance;
	}

	/**
	 * Only clears the reference; the next getInstance builds a new facade with freshly fetched DAO
	 * instances.
	 */
	public static synchronized void init() {
		instance = null;
	}

	/**
	 * Each DAO comes from its own getInstance(context); an exception from any of them aborts
	 * construction of the whole facade.
	 */
	private MultiDaoImp(Context context) throws UnloginException, AccountException {
		groupMemberDaoImp = GroupMemberDaoImp.getInstance(context);
		groupInfoDaoImp = GroupInfoDaoImp.getInstance(context);
		orgMembSumInfoDaoImp = PersonInfoDaoImp.getInstance(context);
		orgMembDeptDaoImp = OrgMembDeptDaoImp.getInstance(context);
		orgMemberDaoImp = OrgMemberDaoImp.getInstance(context);
		personInfoDaoImp = PersonInfoDaoImp.getInstance(context);
		departmentInfoDaoImp = DepartmentInfoDaoImp.getInstance(context);
		friendBeanDaoImp = FriendBeanDaoImp.getInstance(context);
		chatMsgDaoImp = ChatMsgDaoImp.getInstance(context);
		noticeDaoImp = ReliableNoticeDaoImp.getInstance(context);
		relNoticeInfoDaoImp = RelNoticeInfoDaoImp.getInstance(context);
		systemMsgDaoImp = SystemMsgDaoImp.getInstance(context);
		userInfoDaoImp = UserInfoDaoImp.getInstance(context);
		phoneContactDaoImp = PhoneContactDaoImp.getInstance(context);
		phoneContactRelationDaoImp = PhoneContactRelationDaoImp.getInstance(context);

		moosMembInfoDaoImp = MoosMembInfoDaoImp.getInstance(context);
	}

	/**
	 * Returns one chat page, going to the server only when the stored rows for that page look
	 * incomplete; the listener is called exactly once on every path after the null check.
	 */
	public void getMsgEntityByPage(final long page, final ChatEntity chatEntity, final Context context,
			final GetMsgEntityListener listener) {
		// Without an entity or listener nothing is loaded and no callback fires.
		if (chatEntity == null || listener == null) {
			return;
		}
		final MsgEntity msgEntity = new MsgEntity();
		List<ChatMsg> chatMsgs = chatMsgDaoImp.getChatMsgByPage(page, chatEntity.getConversationId());
		// Only rows whose send/receive state is SND_RCV_SUCCESS count toward the continuity check,
		// so pending or failed local sends cannot make a page look complete.
		List<ChatMsg> mlists = new ArrayList<ChatMsg>();
		for (int i = 0; i < chatMsgs.size(); i++) {
			if (chatMsgs.get(i).getSndRcvState() == ChatMsg.SND_RCV_SUCCESS) {
				mlists.add(chatMsgs.get(i));
			}
		}
		GetHistoryReqBean historyReqBean = checkChatMsg(mlists, chatMsgDaoImp);
		if (historyReqBean.isContinuous()) {
			// The page is read again with getLocalChatMsgByPage, and that list is the one returned
			// rather than the filtered list that was checked.
			chatMsgs = chatMsgDaoImp.getLocalChatMsgByPage(page, chatEntity.getConversationId());
			msgEntity.getChatMsgs().addAll(chatMsgs);
			handlerMsgs(chatEntity, msgEntity, msgEntity);
			listener.onGetMsgEntity(msgEntity);
		} else {
			// When the pager reports no pages at all the server is asked from id 0; otherwise it
			// is asked from the pager's end row that checkChatMsg placed in the request bean.
			long messageId = chatMsgDaoImp.getPager().getTotalPage() == 0L ? 0 : historyReqBean.getMessageId();
			InteractService.getHistoryMsg(GeneralManager.getUserJid(), chatEntity.getJid(), messageId,
					historyReqBean.getMsgCount(), context, new OnInteractListener() {

						@Override
						public void onResult(boolean success, Object response) {
							// Starts from the requested page; it changes only when history arrives
							// for a conversation that had no stored pages.
							long page_ = page;
							if (success) {
								HistoryMsgResponse historyMsgResponse = (HistoryMsgResponse) response;
								List<ChatMsg> chatMsgs = historyMsgResponse.getChatMsgs();
								List<ChatMsg> successfulChatMsgs = new ArrayList<ChatMsg>();
								List<ChatMsg> unsuccessfulChatMsgs = new ArrayList<ChatMsg>();
								for (ChatMsg chatMsg : chatMsgs) {
									// Server history is stored as successfully received, shown
									// state 1, already listened and not playing, so fetched voice
									// items do not look unplayed.
									chatMsg.setSndRcvState(ChatMsg.SND_RCV_SUCCESS);
									chatMsg.setShowSndRcvState(1);
									chatMsg.setIsListen(true);//默认为true
									chatMsg.setPlaying(false);
									// Rows are written or updated by packet id, so messages
									// already stored are not duplicated; the two lists collect the
									// outcome and are not read afterwards.
									chatMsgDaoImp.updateWithPacketId(chatMsg, successfulChatMsgs, unsuccessfulChatMsgs);
									ChatMsgUtil.downloadVoiceAndUpdate(chatMsg, context, chatMsgDaoImp);
								}
								Pager pager = chatMsgDaoImp.getPager();
								// With zero pages before the fetch, the requested page number is
								// meaningless, so the page is recomputed from the conversation of
								// the first fetched message and stored in the pager.
								if (pager.getTotalPage() == 0L && chatMsgs != null && chatMsgs.size() > 0) {
									ChatMsg chatMsg = chatMsgs.get(0);
									page_ = chatMsgDaoImp.getChatMsgPage(chatMsg.getConversationId());
									pager.setPage(page_);
								}
							}
							// Runs whether the request succeeded or not, so a failed fetch still
							// returns whatever is stored locally for the page.
							List<ChatMsg> chatMsgs = chatMsgDaoImp.getLocalChatMsgByPage(page_,
									chatEntity.getConversationId());
							msgEntity.getChatMsgs().addAll(chatMsgs);
							handlerMsgs(chatEntity, msgEntity, msgEntity);
							listener.onGetMsgEntity(msgEntity);
						}
					});
		}
	}

	/**
	 * 通过字段，内容，类型分页查询消息
	 * 
	 * @param page
	 * @param chatEntity
	 * @param listener
	 */
	public void getMsgEntityWhitTypeByPage(final int key, final int value, final int page, final ChatEntity chatEntity,
			final Context context, final GetMsgEntityListener listener) {
		if (chatEntity == null || listener == null) {
			return;
		}
			final MsgEntity msgEntity = new MsgEntity();
			List<ChatMsg> chatMsgs = chatMsgDaoImp.getChatMsgWhitTypeByPage(key,value, page, chatEntity.getConversationId());
			msgEntity.getChatMsgs().addAll(chatMsgs);
		handlerMsgs(chatEntity, msgEntity, msgEntity);
		listener.onGetMsgEntity(msgEntity);
	}

	/**
	 * Keyword search inside one conversation; results reach the listener only in the chat-bean
	 * slot, and that slot is null rather than empty when nothing matched.
	 */
	public void searchChatBean(final String time, final int startIndex, final int endIndex,
			final int page, final ChatEntity chatEntity, final Context context,
			final SearchListener listener) throws AccountException, UnloginException {
		if (chatEntity == null || listener == null) {
			return;
		}
		String conversationId = chatEntity.getConversationId();
	
		// The final null argument is passed straight to the DAO.
		List<ChatMsg> chatMsgs = chatMsgDaoImp.getChatMsgByKeyword(time, startIndex,endIndex,
				page, conversationId,null);
		List<SearchChatBean> searchChatBeans = null;
		if(chatMsgs != null && !chatMsgs.isEmpty()){

			searchChatBeans = new ArrayList<SearchChatBean>();
			for(ChatMsg msg : chatMsgs){
				SearchChatBean searchChatBean = covert2SearchChatBean(context,msg);
				// Messages that covert2SearchChatBean rejects are dropped, so the list can be
				// shorter than the query result or even empty but non-null.
				if(searchChatBean!=null){
					searchChatBeans.add(searchChatBean);
				}
			}
		
		}
		listener.onGetSearchReslut(null,null,searchChatBeans,null, null, null);
	}


	/**
	 * Returns null when a message should not appear in search results: a text/picture message
	 * containing an image section, a missing conversation id, or a sender whose profile cannot be
	 * found.
	 */
	private SearchChatBean covert2SearchChatBean(Context context,ChatMsg chatMsg) throws UnloginException, AccountException {
		Object msgContent = CommonUtils.parseChatMsgContent(chatMsg);
		if (msgContent instanceof TextPicAtMsg) {//过滤含有类型为1的内容段的消息
			List<Section> sections = ((TextPicAtMsg) msgContent).getSections();
			for (Section section : sections) {
				if (section.getType() == ChatMsg.MSG_TYPE_IMAGETEXT_IMG) {
					return null;
				}
			}
		}
		String conversationId = chatMsg.getConversationId();
		if (TextUtils.isEmpty(conversationId)) {
			return null;
		}
		SearchChatBean searchChatBean = new SearchChatBean();
		searchChatBean.setChatMsg(chatMsg);
		searchChatBean.setConversationId(conversationId);


		String senderJid = chatMsg.getFromUser();
		// Type 0 marks one-to-one chat and 1 marks group chat; other message types leave the type
		// unset and get no group.
		if (TextUtils.equals(Message.Type.chat.toString(), chatMsg.getMsgType())) {
			searchChatBean.setType(0);
		} else if (TextUtils.equals(Message.Type.groupchat.toString(), chatMsg.getMsgType())) {
			searchChatBean.setType(1);
			// The group jid is the part of the conversation id after the first slash, e.g.
			// "me@host/team@conf" gives "team@conf"; with no slash, indexOf gives -1 and the whole
			// id is used.
			String groupJid = conversationId.substring(conversationId.indexOf("/") + 1, conversationId.length());
			GroupInfo groupInfo = groupInfoDaoImp.getGroupInfoByJid(groupJid);
			if (groupInfo != null) {
				searchChatBean.setGroupInfo(groupInfo);
			}
		}
		// The stored profile is tried first; CommonUtils.loadPersonInfo is only the fallback, and
		// if both give null the whole result is discarded.
		PersonInfo personInfo = PersonInfoDaoImp.getInstance(context).getPersonInfoByJid(senderJid);
		if (personInfo != null) {
			searchChatBean.setPersonInfo(personInfo);
		} else {
			personInfo = CommonUtils.loadPersonInfo(senderJid);
			if (personInfo == null) {
				return null;
			} else {
				searchChatBean.setPersonInfo(personInfo);
			}
		}
		return searchChatBean;
	}

	/**
	 * 从未读数开始向前面加载数据
	 * 
	 * @param lastMessageId
	 *            最新一条消息的messageId
	 * @param unReadCount
	 *            未读数
	 */
	public void getUnreadMsgEntityByPage(
		final long lastMessageId, final ChatEntity chatEntity, final Context context, final GetMsgEntityListener listener, long unReadCount) {
		if (chatEntity == null || listener == null) {
			return;
		}
		// An unread count of zero means the caller did not supply one, so the entity's second
		// unread counter is used instead.
		if (unReadCount == 0L) {// 未读数为0
			unReadCount = chatEntity.getUnReadCount2();
		}
		final long unRead = unReadCount;
		// The page is chosen from the oldest unread id, e.g. lastMessageId 100 with 3 unread looks
		// up the page of id 97.
		final long page_ = chatMsgDaoImp.getPageById(lastMessageId - unRead);
		getAllMsgEntityByPage(page_, chatEntity, context, new GetMsgEntityListener() {

			@Override
			public void onGetMsgEntity(final MsgEntity msgEntity) {
				// The long count is narrowed to int for the range check; the range is
				// (lastMessageId - unRead, lastMessageId].
				GetHistoryReqBean historyReqBean = checkUnreadChatMsg(lastMessageId, (int) unRead,
						msgEntity.getChatMsgs());
				if (historyReqBean.isContinuous()) {
					listener.onGetMsgEntity(msgEntity);
				} else {
					// This overload asks for the explicit list of missing sequence ids rather than
					// a start id and count.
					InteractService.getHistoryMsg(
							GeneralManager.getUserJid(),
							chatEntity.getJid(),
							historyReqBean.getAbsentIds(),
							context, new OnInteractListener() {

								@Override
								public void onResult(boolean success, Object response) {
									// Starts from the page computed before the request and is
									// replaced only when the pager had no pages and history
									// arrived.
									long page__ = page_;
									if (success) {
										HistoryMsgResponse historyMsgResponse = (HistoryMsgResponse) response;
										List<ChatMsg> chatMsgs = historyMsgResponse.getChatMsgs();
										List<ChatMsg> successfulChatMsgs = new ArrayList<ChatMsg>();
										List<ChatMsg> unsuccessfulChatMsgs = new ArrayList<ChatMsg>();
										for (ChatMsg chatMsg : chatMsgs) {
											chatMsg.setSndRcvState(ChatMsg.SND_RCV_SUCCESS);
											chatMsg.setIsListen(true);//默认为true
											chatMsg.setPlaying(false);
											chatMsgDaoImp.updateWithPacketId(chatMsg, successfulChatMsgs, unsuccessfulChatMsgs);
											ChatMsgUtil.downloadVoiceAndUpdate(chatMsg, context, chatMsgDaoImp);
										}
										Pager pager = chatMsgDaoImp.getPager();
										if (pager.getTotalPage() == 0L && chatMsgs != null && chatMsgs.size() > 0) {
											ChatMsg chatMsg = chatMsgs.get(0);
											page__ = chatMsgDaoImp.getChatMsgPage(chatMsg.getConversationId());
											pager.setPage(page__);
										}
									}
									// The page is reloaded through getAllMsgEntityByPage whether
									// or not the request succeeded, and that result is forwarded
									// to the caller's listener.
									getAllMsgEntityByPage(page__, chatEntity, context, new GetMsgEntityListener() {

										@Override
										public void onGetMsgEntity(MsgEntity msgEntity) {
											listener.onGetMsgEntity(msgEntity);
										}
									});
								}
							});
				}
			}
		});
	}

	/**
	 * Notice counterpart of getMsgEntityByPage: sederRecvType 0 selects received notices, 1
	 * selects sent notices, and any other value selects all, each with its own pager and server
	 * role.
	 */
	public void getNoticeEntityByPage(Context context, final long page, String jid, final int sederRecvType, final int orderType,
			final GetNoticeEntityListener listener) {
		if (listener == null) {
			return;
		}
		final NoticeEntity noticeEntity = new NoticeEntity();
		List<ReliableNotice> notices = noticeDaoImp.getNoticeByPage(page, jid, sederRecvType, orderType);
		// The same type and order are passed so checkNotice inspects the right end of the list and
		// the matching pager.
		GetHistoryNoticeReqBean historyNoticeReqBean = checkNotice(notices, sederRecvType, orderType, noticeDaoImp);
		if (historyNoticeReqBean.isContinuous()) {
			notices = noticeDaoImp.getLocalNoticeByPage(page, jid, sederRecvType, orderType);
			noticeEntity.getNotices().addAll(notices);
			handlerNotices(noticeEntity);
			listener.onGetNoticeEntity(noticeEntity);
		} else {
			Role role = null;
			// Final because the server callback reads this pager to decide whether the page number
			// must be recomputed.
			final Pager pager;
			if (sederRecvType == 0) {
				role = Role.receiver;
				pager = noticeDaoImp.getRecPager();
			} else if (sederRecvType == 1) {
				role = Role.sender;
				pager = noticeDaoImp.getsendPager();
			} else {
				role = Role.all;
				pager = noticeDaoImp.getAllPager();
			}
			long sequence = pager.getTotalPage() == 0L ? 0 : historyNoticeReqBean.getSequence();
			InteractService.getHistoryNotice(context, jid, sequence, historyNoticeReqBean.getNoticeCount(), role,
					new OnInteractListener() {

						@Override
						public void onResult(boolean success, Object response) {
							long page_ = page;
							// A null response is treated like a failure, so the code falls through
							// to the local reload.
							if (success && response != null) {
								HistoryNoticeResponse historyNoticeResponse = (HistoryNoticeResponse) response;
								List<ReliableNotice> reliableNotices = historyNoticeResponse.getReliableNotices();
								List<ReliableNotice> successfulReliableNotices = new ArrayList<ReliableNotice>();
								List<ReliableNotice> unsuccessfulReliableNotices = new ArrayList<ReliableNotice>();
								for (ReliableNotice reliableNotice : reliableNotices) {
									noticeDaoImp.updateWithPacketId(reliableNotice, successfulReliableNotices,
											unsuccessfulReliableNotices);
									// For sent notices, each recipient gets a ReliableNoticeInfo
									// row with status false and a profile lookup, so recipients
									// can be shown with names.
									if (sederRecvType == 1) {
										List<String> users = reliableNotice.getUsers();
										for (String user : users) {
											ReliableNoticeInfo reliableNoticeInfo = new ReliableNoticeInfo();
											// Recipients arrive as bare user names; the service
											// name is appended to form the full jid.
											reliableNoticeInfo.setJid(user + "@" + GeneralManager.getServiceName());
											reliableNoticeInfo.setNoticeId(reliableNotice.getNoticeId());
											reliableNoticeInfo.setStatus(false);
											relNoticeInfoDaoImp.updateWithId(reliableNoticeInfo, null, null);
											PersonInfoLoader.findPersonInfoByJid(
													context, reliableNoticeInfo.getJid(), null);
										}
									}
								}
								if (pager.getTotalPage() == 0L && reliableNotices != null && reliableNotices.size() > 0) {
									page_ = noticeDaoImp.getReliableNoticePage(jid, sederRecvType);
									pager.setPage(page_);
								}
							}
							// Runs on both outcomes, so a failed request still delivers the
							// locally stored notices for the page.
							List<ReliableNotice> notices = noticeDaoImp.getLocalNoticeByPage(page_, jid, sederRecvType, orderType);
							noticeEntity.getNotices().addAll(notices);
							handlerNotices(noticeEntity);
							listener.onGetNoticeEntity(noticeEntity);
						}
					});
		}
	}

	/**
	 * System-message counterpart of getMsgEntityByPage, using a single pager and no sender profile
	 * filling.
	 */
	public void getSystemMsgEntityByPage(final String jid, final long page, Context context, final GetSystemMsgEntityListener listener) {
		if (listener == null) {
			return;
		}
		final SystemMsgEntity systemMsgEntity = new SystemMsgEntity();
		List<SystemMsg> systemMsgs = systemMsgDaoImp.getSysMsgByPage(page, jid);
		GetHistorySysMsgReqBean historySysMsgReqBean = checkSysMsg(systemMsgs, systemMsgDaoImp);
		if (historySysMsgReqBean.isContinuous()) {
			systemMsgs = systemMsgDaoImp.getLocalSysMsgByPage(page, jid);
			// The entity's list may start out null, so it is created before anything is added.
			if (systemMsgEntity.getSystemMsgs() == null) {
				systemMsgEntity.setSystemMsgs(new ArrayList<SystemMsg>());
			}
			systemMsgEntity.getSystemMsgs().addAll(systemMsgs);
			listener.GetSystemMsgEntity(systemMsgEntity);
		} else {
			// Zero when the pager has no pages, otherwise the end-row sequence set by checkSysMsg.
			long sequence = systemMsgDaoImp.getPager().getTotalPage() == 0L ? 0 : historySysMsgReqBean.getSequence();
			InteractService.getHistorySystem(context, jid, sequence,
					historySysMsgReqBean.getSysMsgCount(), new OnInteractListener() {

						@Override
						public void onResult(boolean success, Object response) {
							long page_ = page;
							// A null response counts as a failure and leads straight to the local
							// reload.
							if (success && response != null) {
								HistorySysResponse historySysResponse = (HistorySysResponse) response;
								List<SystemMsg> systemMsgs = historySysResponse.getSystemMsgs();
								List<SystemMsg> successfulSystemMsgs = new ArrayList<SystemMsg>();
								List<SystemMsg> unsuccessfulSystemMsgs = new ArrayList<SystemMsg>();
								for (SystemMsg systemMsg : systemMsgs) {
									systemMsgDaoImp.updateWithPacketId(systemMsg, successfulSystemMsgs, unsuccessfulSystemMsgs);
								}
								Pager pager = systemMsgDaoImp.getPager();
								if (pager.getTotalPage() == 0L && systemMsgs != null && systemMsgs.size() > 0) {
									page_ = systemMsgDaoImp.getSystemMsgPage();
									pager.setPage(page_);
								}
							}
							// Executed after both success and failure, so the listener always
							// receives the local page.
							List<SystemMsg> systemMsgs = systemMsgDaoImp.getLocalSysMsgByPage(page_, jid);
							if (systemMsgEntity.getSystemMsgs() == null) {
								systemMsgEntity.setSystemMsgs(new ArrayList<SystemMsg>());
							}
							systemMsgEntity.getSystemMsgs().addAll(systemMsgs);
							listener.GetSystemMsgEntity(systemMsgEntity);
						}
					});

		}
	}

	/**
	 * Local-only notice page across the given direction type; synchronous, no continuity check, no
	 * server request.
	 */
	public void getAllNoticeEntityByPage(final long page, String jid, Context context, int sederRecvType,
			final GetNoticeEntityListener listener) {
		if (listener == null) {
			return;
		}
		NoticeEntity noticeEntity = new NoticeEntity();
		List<ReliableNotice> notices = noticeDaoImp.getAllLocalNoticeByPage(page, jid, sederRecvType);
		noticeEntity.getNotices().addAll(notices);
		handlerNotices(noticeEntity);
		listener.onGetNoticeEntity(noticeEntity);
	}

	/**
	 * Local notice search with paging direction; the listener always fires, with an empty entity
	 * when nothing matches.
	 */
	public void searchNoticeEntityByPage(String content, int key, int type, int direction,
										 final SearchNoticeListener listener) {
		if (listener == null) {
			return;
		}
		NoticeEntity noticeEntity = new NoticeEntity();

		List<ReliableNotice> search_notices = noticeDaoImp.searchNoticeEntityByPage(content, key, type, direction);

		if (null != search_notices && search_notices.size() > 0) {
			noticeEntity.getNotices().addAll(search_notices);
			handlerNotices(noticeEntity);
		}
		listener.onResult(noticeEntity);

	}

	/**
	 * Same as searchNoticeEntityByPage but without type or direction paging.
	 */
	public void searchNoticeEntity(String content, int key, final SearchNoticeListener listener) {
		if (listener == null) {
			return;
		}
		NoticeEntity noticeEntity = new NoticeEntity();

		List<ReliableNotice> search_notices = noticeDaoImp.searchNoticeEntity(content, key);

		if (null != search_notices && search_notices.size() > 0) {
			noticeEntity.getNotices().addAll(search_notices);
			handlerNotices(noticeEntity); //解析实体
		}
		listener.onResult(noticeEntity); //回调
	}

	/**
	 * Reads every locally stored message on the page, with no send-state filtering or server
	 * request, and calls the listener synchronously.
	 */
	public void getAllMsgEntityByPage(final long page, final ChatEntity chatEntity, final Context context,
			final GetMsgEntityListener listener) {
		if (chatEntity == null || listener == null) {
			return;
		}
		final MsgEntity msgEntity = new MsgEntity();
		List<ChatMsg> chatMsgs = chatMsgDaoImp.getAllLocalChatMsgByPage(page, chatEntity.getConversationId());
		msgEntity.getChatMsgs().addAll(chatMsgs);
		handlerMsgs(chatEntity, msgEntity, msgEntity);
		listener.onGetMsgEntity(msgEntity);
	}

	/**
	 * Adds sender profiles to the entity's member map so the UI can show names; callers pass the
	 * same entity as both arguments, so the two map checks look at one map.
	 */
	private void handlerMsgs(ChatEntity chatEntity, MsgEntity msgEntity_, MsgEntity msgEntity) {
		Type type = Type.chat;
		// Service, moos and meeting conversations are treated like one-to-one chat; other type
		// strings are parsed as Smack message types.
		if (TextUtils.equals("service", chatEntity.getConversationType())
				|| TextUtils.equals("moos", chatEntity.getConversationType())
				|| TextUtils.equals("meeting", chatEntity.getConversationType())) {
			type = Type.chat;
		} else {
			type = Type.fromString(chatEntity.getConversationType());
		}
		String conversationId = chatEntity.getConversationId();
		// Without a conversation id no profiles are added and the entity is returned with an empty
		// map.
		if (TextUtils.isEmpty(conversationId)) {
			return;
		}
		// The conversation id is expected as "localJid/otherJid"; the part before the first slash
		// and the part after it are the two parties of a one-to-one chat.
		String singleJid = conversationId.substring(0, conversationId.indexOf("/"));
		String otherJid = conversationId.substring(conversationId.indexOf("/") + 1, conversationId.length());
		if (Type.groupchat.equals(type)) {
			List<ChatMsg> chatMsgs = msgEntity_.getChatMsgs();
			if (chatMsgs != null && chatMsgs.size() > 0) {
				for (ChatMsg chatMsg : chatMsgs) {
					// Each distinct sender is looked up only once per entity, because the map
					// gains an entry after the first successful lookup.
					if (msgEntity.getMembSumMap().get(chatMsg.getFromUser()) == null
							&& msgEntity_.getMembSumMap().get(chatMsg.getFromUser()) == null) {
						PersonInfo personInfo = orgMembSumInfoDaoImp.getPersonInfoByJid(chatMsg.getFromUser());
						if (personInfo == null) {
							personInfo = CommonUtils.loadPersonInfo(chatMsg.getFromUser());
						}
						if (personInfo != null) {
							// Keyed by the profile's own jid, which later checks in this loop
							// compare against the message's from-user.
							msgEntity_.getMembSumMap().put(personInfo.getJid(), personInfo);
						}

					}
				}
			}
		} else if (Type.chat.equals(type) || Type.headline.equals(type)) {
			// One-to-one chats need only the two parties' profiles, whatever the messages contain;
			// both are keyed by the jid taken from the conversation id.
			if (msgEntity.getMembSumMap().get(singleJid) == null) {
				PersonInfo personInfo = orgMembSumInfoDaoImp.getPersonInfoByJid(singleJid);
				if (personInfo == null) {
					personInfo = CommonUtils.loadPersonInfo(singleJid);
				}
				if (personInfo != null) {
					msgEntity_.getMembSumMap().put(singleJid, personInfo);
				}
			}
			if (msgEntity.getMembSumMap().get(otherJid) == null) {
				PersonInfo personInfo = orgMembSumInfoDaoImp.getPersonInfoByJid(otherJid);
				if (personInfo == null) {
					personInfo = CommonUtils.loadPersonInfo(otherJid);
				}
				if (personInfo != null) {
					msgEntity_.getMembSumMap().put(otherJid, personInfo);
				}
			}
		}
	}

	/**
	 * Fills the notice entity's member map with sender profiles: stored person first, then a
	 * stored user converted to a person; for any other sender a lookup is started through
	 * PersonInfoLoader and nothing is added to the map in this call.
	 */
	private void handlerNotices(NoticeEntity noticeEntity) {
		List<ReliableNotice> notices = noticeEntity.getNotices();
		// Empty or missing notice lists leave the map untouched.
		if (notices == null || notices.size() <= 0) {
			return;
		} else {
			for (ReliableNotice reliableNotice : notices) {
				if (noticeEntity.getMembSumMap().get(reliableNotice.getFromUser()) == null) {
					PersonInfo personInfo = orgMembSumInfoDaoImp.getPersonInfoByJid(reliableNotice.getFromUser());
					if (personInfo != null) {
						noticeEntity.getMembSumMap().put(personInfo.getJid(), personInfo);
					} else {
						UserInfo userInfo = userInfoDaoImp.getUserInfoByJid(reliableNotice.getFromUser());
						if (userInfo != null) {
							personInfo = PersonInfoLoader.toPersonInfo(userInfo);
							noticeEntity.getMembSumMap().put(personInfo.getJid(), personInfo);
						} else {
							PersonInfoLoader.findPersonInfoByJid(MainApplication.getAppContext(),reliableNotice.getFromUser(),null);
						}
					}
				}
			}
		}
	}

	/**
	 * Receives a chat page built by the getters above; it is called once per request once the
	 * listener is non-null.
	 */
	public interface GetMsgEntityListener {
		void onGetMsgEntity(MsgEntity msgEntity);
	}

	/**
	 * Receives notices with their sender profile map.
	 */
	public interface GetNoticeEntityListener {
		void onGetNoticeEntity(NoticeEntity noticeEntity);
	}

	/**
	 * Receives the page of system messages; the list inside is never null when delivered by this
	 * class.
	 */
	public interface GetSystemMsgEntityListener {
		void GetSystemMsgEntity(SystemMsgEntity systemMsgEntity);
	}

	/**
	 * Receives search results for notices, possibly empty but never null.
	 */
	public interface SearchNoticeListener {
		void onResult(NoticeEntity noticeEntity);
	}

	/**
	 * A page counts as complete when it is non-empty and either holds 15 or more rows or holds
	 * fewer whose count equals the last row's sequence; e.g. 10 rows ending at sequence 10 is
	 * complete, while 10 rows ending at 25 is not and triggers a request for 15 from the pager's
	 * end row.
	 */
	public static GetHistoryReqBean checkChatMsg(List<ChatMsg> chatMsgs, ChatMsgDaoImp chatMsgDaoImp) {
		GetHistoryReqBean historyReqBean = new GetHistoryReqBean();
		historyReqBean.setContinuous(true);
		if (chatMsgs == null || chatMsgDaoImp == null || chatMsgs.size() == 0
				|| (chatMsgs.size() < 15
				&& chatMsgs.size() != chatMsgs.get(chatMsgs.size() - 1).getSequence())) {
			historyReqBean.setContinuous(false);
			// The pager read here belongs to the same DAO instance and reflects its latest page
			// query.
			Pager pager = chatMsgDaoImp.getPager();
			historyReqBean.setMessageId(pager.getEndRow());
			historyReqBean.setMsgCount(15);
		}
		return historyReqBean;
	}

	/**
	 * Lists every sequence in (lastMessageId - unReadCount, lastMessageId] that has no loaded
	 * message; e.g. id 100 with 3 unread checks 100, 99 and 98, and a missing 99 yields ["99"]
	 * with continuous false.
	 */
	private GetHistoryReqBean checkUnreadChatMsg(long lastMessageId, int unReadCount, List<ChatMsg> chatMsgs) {
		GetHistoryReqBean historyReqBean = new GetHistoryReqBean();
		List<String> absentIds = new ArrayList<String>();
		Map<String, ChatMsg> chatMsgMap = new HashMap<String, ChatMsg>();
		for (ChatMsg chatMsg : chatMsgs) {
			// Sequences are keyed as strings so lookups and the absent-id list use one form.
			chatMsgMap.put(chatMsg.getSequence() + "", chatMsg);
		}
		long start = lastMessageId;
		long end = start - unReadCount;
		for (long i = start; i > end; i--) {
			ChatMsg chatMsg = chatMsgMap.get(i + "");
			if (chatMsg == null) {
				absentIds.add(i + "");
			}
		}
		if (absentIds.size() > 0) {
			historyReqBean.setContinuous(false);
		} else {
			historyReqBean.setContinuous(true);
		}

		historyReqBean.setAbsentIds(absentIds);
		return historyReqBean;
	}

	/**
	 * Same completeness rule as checkChatMsg, except that descending order compares against the
	 * first row's sequence instead of the last, because the lowest sequence then sits at the end.
	 */
	public static GetHistoryNoticeReqBean checkNotice(List<ReliableNotice> notices, int sederRecvType, int orderType,
			ReliableNoticeDaoImp noticeDaoImp) {
		GetHistoryNoticeReqBean historyNoticeReqBean = new GetHistoryNoticeReqBean();
		historyNoticeReqBean.setContinuous(true);
		boolean isOk = orderType == ReliableNoticeDaoImp.ORDER_TYPE_ASC ? (notices == null || noticeDaoImp == null
				|| notices.size() == 0 || (notices.size() < 15 && notices
				.size() != notices.get(notices.size() - 1).getSequence()))
				: (notices == null || noticeDaoImp == null || notices.size() == 0 || (notices.size() < 15 && notices
				.size() != notices.get(0).getSequence()));
		if (isOk) {
			Pager pager = null;
			// Picks the pager in the same way as getNoticeEntityByPage, so the end row matches the
			// list being paged.
			if (sederRecvType == 0) {
				pager = noticeDaoImp.getRecPager();
			} else if (sederRecvType == 1) {
				pager = noticeDaoImp.getsendPager();
			} else {
				pager = noticeDaoImp.getAllPager();
			}
			historyNoticeReqBean.setContinuous(false);
			historyNoticeReqBean.setSequence(pager.getEndRow());
			historyNoticeReqBean.setNoticeCount(15);
		}
		return historyNoticeReqBean;
	}

	/**
	 * Same completeness rule as checkChatMsg applied to system messages, requesting 15 from the
	 * pager's end row when the page is incomplete.
	 */
	public static GetHistorySysMsgReqBean checkSysMsg(List<SystemMsg> systemMsgs, SystemMsgDaoImp systemMsgDaoImp) {
		GetHistorySysMsgReqBean historySysMsgReqBean = new GetHistorySysMsgReqBean();
		historySysMsgReqBean.setContinuous(true);
		if (systemMsgs == null || systemMsgDaoImp == null || systemMsgs.size() == 0
				|| (systemMsgs.size() < 15
				&& systemMsgs.size() != systemMsgs.get(systemMsgs.size() - 1).getSequence())) {
			historySysMsgReqBean.setContinuous(false);
			Pager pager = systemMsgDaoImp.getPager();
			historySysMsgReqBean.setSequence(pager.getEndRow());
			historySysMsgReqBean.setSysMsgCount(15);
		}
		return historySysMsgReqBean;
	}

	/**
	 * Global search run on ThreadPools.executor: up to 4 persons, groups, chat records and
	 * notices; the listener fires from the worker in the finally block, even after an exception.
	 */
	public void search(Context context, String key_word, final SearchListener listener, long extra) {
		final String key = key_word;
		Runnable runable = new Runnable() {

			@Override
			public void run() {
				List<PersonInfo> personInfos = null;
				List<GroupInfo> groupInfos = null;
				List<SearchChatBean> searchChatBeans = null;
				List<SearchNoticeBean> searchNoticeBeans = null;
				try {
					// Queries run in order, so an account exception leaves this and every later
					// list null while earlier results are still delivered.
					personInfos = orgMembSumInfoDaoImp.searchWithLimit(key, 4); //获取该字段中符合的信息
					groupInfos = groupInfoDaoImp.searchWithLimit(key, 4, extra + ""); //extra 为组织id
					searchChatBeans = chatMsgDaoImp.searchWithLimit(context, key, 4); //聊天记录消息
					searchNoticeBeans = noticeDaoImp.searchWithLimit(context, key, 4);
				} catch (UnloginException e) {
					e.printStackTrace();
				} catch (AccountException e) {
					e.printStackTrace();
				} finally {
					listener.onGetSearchReslut(personInfos, groupInfos, searchChatBeans, searchNoticeBeans, null, null);
				}
			}
		};
		ThreadPools.executor.execute(runable);

	}

	/**
	 * Synchronous group search: up to 4 from each of the two searchWithLimit categories, with the
	 * list named presetGroupInfos placed first.
	 */
	public void searchGroup(Context context, String key_word, final SearchAllListener listener) {
		final String key = key_word;
		List<GroupInfo> presetGroupInfos = groupInfoDaoImp.searchWithLimit(key, 1, 4);
		List<GroupInfo> ComGroupInfos = groupInfoDaoImp.searchWithLimit(key, 0, 4);
		List<GroupInfo> groupInfos = new ArrayList<GroupInfo>();
		groupInfos.addAll(presetGroupInfos);
		groupInfos.addAll(ComGroupInfos);
		listener.onResult(groupInfos);
	}

	/**
	 * Background person-only search; any exception is printed and the listener still gets a null
	 * list.
	 */
	public void searchOrgMembSumInfos(Context context, String key_word, final SearchListener listener) {
		final String key = key_word;
		Runnable runable = new Runnable() {

			@Override
			public void run() {
				List<PersonInfo> personInfos = null;
				try {
					personInfos = orgMembSumInfoDaoImp.searchWithLimit(key, 4);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					listener.onGetSearchReslut(personInfos, null, null, null, null, null);
				}
			}
		};
		ThreadPools.executor.execute(runable);
	}

	/**
	 * Background search for the selection screens: people in the given organization plus friends,
	 * cut to 3 after sorting, moos members found by the key, and phone contacts only when
	 * chatAllType is 9.
	 */
	public void searchPersonWithId(String limitStr, int limit, final SearchListener listener, String orgRootId, int chatAllType) {
		final String key = limitStr;
		final int param = limit;
		final String orgId = orgRootId;
		final int type = chatAllType;
		Runnable runable = new Runnable() {

			@Override
			public void run() {
				// An empty key produces an all-null result without touching any DAO.
				if (TextUtils.isEmpty(key)) {
					listener.onGetSearchReslut(null, null, null, null, null, null);
					return;
				}
				List<PersonInfo> personInfos = orgMembSumInfoDaoImp.searchWithLimit(key, param); // 根据key进行查询
				List<String> ids = new ArrayList<String>();
				if (personInfos != null) { //将查询的id记录ids中
					for (PersonInfo personInfo : personInfos) {
						ids.add(personInfo.getJid());
					}
				}
				// Narrows the keyword matches to members of orgId; if the DAO returns null the
				// keyword ids are kept unchanged for the next query.
				List<OrgMember> orgMembers = orgMemberDaoImp.searchWithLimit(param, orgId, ids);
				if (orgMembers != null) {
					ids.clear();
					for (OrgMember orgMember : orgMembers) {
						ids.add(orgMember.getJid());
					}
				}
				// Profiles are read again by the filtered ids, so the earlier keyword list is
				// replaced rather than merged.
				personInfos = orgMembSumInfoDaoImp.searchWithLimit(param, ids);
				if (personInfos == null) {
					personInfos = new ArrayList<PersonInfo>();
				}

				// Friends are turned into PersonInfo objects with only the fields copied here, so
				// they can be sorted and shown alongside members.
				List<FriendBean> friendBeans = friendBeanDaoImp.searchWithLimit(key, 0);
				if (friendBeans != null && friendBeans.size() > 0) {
					for (int i = 0; i < friendBeans.size(); i++) {
						FriendBean friendBean = friendBeans.get(i);
						PersonInfo personInfo = new PersonInfo();
						personInfo.setName(friendBean.getName());
						personInfo.setSex(friendBean.getSex());
						personInfo.setJid(friendBean.getJid());
						personInfo.setProfileId(friendBean.getProfileId());
						personInfo.setHeadIconUrl(friendBean.getHeadIconUrl());
						personInfo.setMobile(friendBean.getMobile());
						personInfo.setNameSortKey1(friendBean.getNameSortKey1());
						personInfo.setNameSortKey2(friendBean.getNameSortKey2());
						personInfos.add(personInfo);
					}
				}

				// A sorting failure is printed and the unsorted list is used instead of aborting
				// the search.
				try {
					CommonUtils.sortPersonInfos(personInfos);
				} catch (Exception e) {
					e.printStackTrace();
				}
				CommonUtils.removeSecretaryEntries(personInfos);
				// Keeps the first 3 entries after sorting and secretary removal; shorter lists are
				// kept whole.
				if (personInfos.size() >= 3) {
					List<PersonInfo> temps = new ArrayList<PersonInfo>();
					for (int i = 0; i < 3; i++) {
						temps.add(personInfos.get(i));
					}
					personInfos.clear();
					personInfos.addAll(temps);
				}

				List<PersonInfo> memberInfos = new ArrayList<PersonInfo>();
				// The key was checked as non-empty above, so this overload returns a list rather
				// than its empty-key null.
				List<MoosMemberInfo> moosMemberInfos = searchMoosMemberWithLimit(key, 4);
				for (MoosMemberInfo memberInfo : moosMemberInfos) {
					PersonInfo info = new PersonInfo();
					String profileId = memberInfo.getProfileId();
					// Moos profile ids are stored as text but PersonInfo holds a long, hence the
					// parse.
					info.setProfileId(Long.parseLong(profileId));
					info.setName(memberInfo.getName());
					info.setMoos(1);
					info.setActived(1);
					UserInfo userInfo = userInfoDaoImp.getUserInfoByProfileId(profileId);
					if (userInfo != null) {
						info.setSex(userInfo.getSex());
						info.setMobile(userInfo.getPhoneNum());
						info.setHeadIconUrl(userInfo.getAvatar());
					}
					// These entries get a jid built from the profile id with the "@y" suffix; moos
					// and actived are both set to 1.
					info.setJid(profileId + "@y");
					memberInfos.add(info);
				}

				List<PhoneContact> phoneContacts = null;
				if (type == 9) { //通讯录的查询
					phoneContacts = searchPhoneContactWithLimit(key, 3);
					// searchPhoneContactWithLimit merges two searches each limited to 3, so up to
					// 6 can come back; removing from the end keeps the first 3.
					if (phoneContacts.size() > 3) {
						for (int i = phoneContacts.size() - 1; i >= 3; i--) {
							phoneContacts.remove(i);
						}
					}
				}
				listener.onGetSearchReslut(personInfos, null, null, null, memberInfos, phoneContacts);
			}
		};
		ThreadPools.executor.execute(runable);
	}

	/**
	 * The DAO fills the supplied list, so an empty list is returned when nothing is found.
	 */
	public List<DepartmentInfo> getMembAllDept(Long orgJid) {
		List<DepartmentInfo> infos = new ArrayList<DepartmentInfo>();
		departmentInfoDaoImp.getAllDeptInfo(orgJid, infos);
		return infos;
	}

	/**
	 * Builds an organization's member list from stored profiles; members without a profile or with
	 * an empty sort key and name are left out.
	 */
	public List<PersonInfo> getAllOrgMembSumInfosByOrgId(Long orgId) throws Exception {
		List<OrgMember> orgMembs = orgMemberDaoImp.getAllOrgMemb(orgId);
		List<PersonInfo> all = new ArrayList<PersonInfo>();
		List<PersonInfo> enlish = new ArrayList<PersonInfo>();
		List<PersonInfo> extra = new ArrayList<PersonInfo>();
		List<PersonInfo> unknown = new ArrayList<PersonInfo>();
		for (OrgMember orgMember : orgMembs) {
			PersonInfo personInfo = orgMembSumInfoDaoImp.getPersonInfoByprofileId(String.valueOf(orgMember.getProfileId()));
			if (personInfo != null) {
				String searcheKey = personInfo.getNameSortKey1();
				// A blank sort key falls back to the name, which is also written back into both
				// sort-key fields of the profile object.
				if (CommonUtils.isBlank(searcheKey)) {
					searcheKey = personInfo.getName();
					personInfo.setNameSortKey1(searcheKey);
					personInfo.setNameSortKey2(searcheKey);
				}
				char[] firstChars = searcheKey.toCharArray();
				if (firstChars.length > 0) {
					String firstChar = String.valueOf(firstChars[0]);

					// Buckets by first character: digits, then other characters, then Latin
					// letters and common CJK ideographs.
					if (firstChar.matches("[0-9]")) {
						extra.add(personInfo);
					} else if (firstChar.matches("[a-z]") || firstChar.matches("[A-Z]") || firstChar.matches("[\\u4e00-\\u9fa5]")) {
						enlish.add(personInfo);
					} else {
						unknown.add(personInfo);
					}
				}
			}
		}
		all.addAll(extra);
		all.addAll(unknown);
		all.addAll(enlish);
		// The final sort uses the contact screen's comparator; because Collections.sort is stable,
		// the bucket order only decides between entries that comparator treats as equal.
		Collections.sort(all, new ContactFragment.ComparatorUser());
		return all;
	}

	/**
	 * Same first-character bucketing as getAllOrgMembSumInfosByOrgId but without a final sort, so
	 * friends come out as digits, others, then letters, each in DAO order.
	 */
	public List<FriendBean> getAllFriendBeans() throws Exception {
		List<FriendBean> all = friendBeanDaoImp.getAllFriendBean();
		List<FriendBean> enlish = new ArrayList<FriendBean>();
		List<FriendBean> extra = new ArrayList<FriendBean>();
		List<FriendBean> unknown = new ArrayList<FriendBean>();
		for (FriendBean friendBean : all) {
			if (friendBean != null) {
				String firstChar = null;
				String searcheKey = friendBean.getNameSortKey1();
				if (CommonUtils.isBlank(searcheKey)) {
					searcheKey = friendBean.getName();
					friendBean.setNameSortKey1(searcheKey);
					friendBean.setNameSortKey2(searcheKey);
				}
				char[] tempChars = searcheKey.toCharArray();
				if (tempChars.length > 0) {
					firstChar = String.valueOf(tempChars[0]);

					if (firstChar.matches("[0-9]")) {
						extra.add(friendBean);
					} else if (firstChar.matches("[a-z]") || firstChar.matches("[A-Z]") || firstChar.matches("[\\u4e00-\\u9fa5]")) {
						enlish.add(friendBean);
					} else {
						unknown.add(friendBean);
					}
				}
			}
		}
		// The DAO's own list is cleared and refilled, so the caller gets that list object back in
		// the new order.
		all.clear();
		all.addAll(extra);
		all.addAll(unknown);
		all.addAll(enlish);
		return all;
	}
	

	/**
	 * Returns null when either argument is empty or no contact has the id; when a relation for
	 * that mobile exists it replaces the contact's relations as a one-item list.
	 */
	public PhoneContact getPhoneContactByMobile(String mobile,String contactId){
		PhoneContact phoneContact = null;
		if(TextUtils.isEmpty(mobile)||TextUtils.isEmpty(contactId)){
			return null ;	
		}
		phoneContact = phoneContactDaoImp.getPhoneContactByContactId(contactId);
		if(phoneContact!=null){

			PhoneContactRelation phoneContactRelation = phoneContactRelationDaoImp.getPhoneContactRelationByContactId(contactId,mobile);
			if(phoneContactRelation!=null){
				List<PhoneContactRelation> lists = new ArrayList<PhoneContactRelation>();
				lists.add(phoneContactRelation);
				phoneContact.setPhoneContactRelations(lists);
			}
		}
		return phoneContact;	

	}
	
	/**
	 * Attaches to each given contact every stored relation with the same contact id, checking all
	 * relations per contact; contacts without a match get an empty list, and nothing changes when
	 * the relation query returns null.
	 */
	public void getPhoneContactBeanByList(List<PhoneContact> lists ){
		List<PhoneContactRelation> supReaList =  phoneContactRelationDaoImp.getAllPhoneContactRelation();
		if(supReaList!=null){
			List<PhoneContactRelation> reaLists = null;
			for (PhoneContact contact : lists) {
				reaLists = new ArrayList<PhoneContactRelation>();
				for (PhoneContactRelation relation : supReaList) {
					if(contact.getContactId().equals(relation.getContactId())){
						reaLists.add(relation);
					}
					
				}
				contact.setPhoneContactRelations(reaLists);
			}
			
		}
	}

	/**
	 * Finds the contact through the relation that carries the profile id; null when no relation
	 * exists.
	 */
	public PhoneContact getPhoneContactByProfileId(String profileId) {
		PhoneContactRelation phoneContactRelation = phoneContactRelationDaoImp.getPhoneContactRelationByProfileId(profileId);
		if (phoneContactRelation != null) {
			return phoneContactDaoImp.getPhoneContactByContactId(phoneContactRelation.getContactId());
		} else {
			return null;
		}
	}

	/**
	 * Combines contacts matched directly with contacts reached through matching relations;
	 * List.contains with PhoneContact's equals drops repeats, and the result can hold up to twice
	 * the limit.
	 */
	public List<PhoneContact> searchPhoneContactWithLimit(String phoneNo,
			int limit) {
		if(TextUtils.isEmpty(phoneNo)) {
			return null;
		}
		List<PhoneContact> phoneContacts = phoneContactDaoImp.searchWithLimit(phoneNo, limit);
		List<PhoneContactRelation> phoneContactRelations = phoneContactRelationDaoImp.searchWithLimit(phoneNo, limit);
		if(phoneContactRelations != null && phoneContactRelations.size() > 0) {
			if(phoneContacts == null) {
				phoneContacts = new ArrayList<PhoneContact>();
			}
			for(int i = 0; i < phoneContactRelations.size(); i++) {
				PhoneContact contact_ = phoneContactDaoImp.getPhoneContactByContactId(phoneContactRelations.get(i).getContactId());
				if(!phoneContacts.contains(contact_)) {
					phoneContacts.add(contact_);
				}
			}
		}
		return phoneContacts;
	}

	/**
	 * Collects distinct profile ids of stored persons and users whose mobile matches, then lets
	 * the moos DAO search by the mobile and those ids up to limit; an empty key returns null.
	 */
	public List<MoosMemberInfo> searchMoosMemberWithLimit(String mobile,
			int limit) {
		if(TextUtils.isEmpty(mobile)) {
			return null;
		}
		List<String> profileIds = new ArrayList<String>();
		List<PersonInfo> personInfos = personInfoDaoImp.searchByMobile(mobile);
		if(personInfos != null && personInfos.size() > 0) {
			for(PersonInfo personInfo : personInfos) {
				String profileId = personInfo.getProfileId() + "";
				// The list check keeps ids unique when both tables know the same profile.
				if(!profileIds.contains(profileId)) {
					profileIds.add(profileId);
				}
			}
		}
		List<UserInfo> userInfos = userInfoDaoImp.searchByMobile(mobile);
		if(userInfos != null && userInfos.size() > 0) {
			for(UserInfo userInfo : userInfos) {
				String profileId = userInfo.getProfileId() + "";
				if(!profileIds.contains(profileId)) {
					profileIds.add(profileId);
				}
			}
		}

		return moosMembInfoDaoImp.searchMember(mobile, profileIds, limit);
	}

	/**
	 * Paged variant of the search above, collecting profile ids the same way and passing page and
	 * limit to the DAO.
	 */
	public List<MoosMemberInfo> searchMoosMemberWithLimit(String mobile,
			int page, int limit) {
		if(TextUtils.isEmpty(mobile)) {
			return null;
		}
		List<String> profileIds = new ArrayList<String>();
		List<PersonInfo> personInfos = personInfoDaoImp.searchByMobile(mobile);
		if(personInfos != null && personInfos.size() > 0) {
			for(PersonInfo personInfo : personInfos) {
				String profileId = personInfo.getProfileId() + "";
				if(!profileIds.contains(profileId)) {
					profileIds.add(profileId);
				}
			}
		}
		List<UserInfo> userInfos = userInfoDaoImp.searchByMobile(mobile);
		if(userInfos != null && userInfos.size() > 0) {
			for(UserInfo userInfo : userInfos) {
				String profileId = userInfo.getProfileId() + "";
				if(!profileIds.contains(profileId)) {
					profileIds.add(profileId);
				}
			}
		}

		return moosMembInfoDaoImp.searchMember(mobile, profileIds, page, limit);
	}

	/**
	 * One callback shape for every search method; each method fills only its own slots and leaves
	 * the rest null.
	 */
	public interface SearchListener {
		void onGetSearchReslut(List<PersonInfo> personInfos, List<GroupInfo> groupInfos, List<SearchChatBean> searchChatBeans,
				List<SearchNoticeBean> searchNoticeBeans, List<PersonInfo> moosMemberInfos, List<PhoneContact> phoneContacts);
	}

	/**
	 * Receives the combined group list from searchGroup.
	 */
	public interface SearchAllListener {
		void onResult(List<GroupInfo> groupInfos);
	}
}
