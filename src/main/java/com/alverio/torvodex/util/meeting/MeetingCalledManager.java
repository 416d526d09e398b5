/*
 * Keeps one shared manager that connects the app's chat login to the meeting library's session
 * module, and keeps the stored meeting chat messages in step with server-side meetings.
 * getInstance builds the manager. The session is set up at once if the chat connection is already
 * connected and authenticated. Otherwise a login-status listener waits for onConnected, then for
 * an SDK login, and then calls initMeetingSession. That setup clears the stored meeting messages,
 * rebuilds them from the open meetings and checks for a meeting still running on a mobile device.
 * After that, MeetingCallListener turns session events into chat-message updates and broadcasts.
 * The Handler shows call and abnormal-exit dialogs over the static currentActivity.
 */
package com.alverio.torvodex.util.meeting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;

import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.protocol.origin.imp.GeneralManager;
import com.alverio.torvodex.util.BroadcastSender;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.DialogUtil;
import com.alverio.torvodex.util.DialogUtil.ButtonCallback;
import com.alverio.torvodex.util.ToastUtil;
import com.alverio.torvodex.view.activity.meeting.MeetingVideoModeActivity;
import com.alverio.torvodex.view.fragment.MsgFragment;
import com.torvodex.meetinglib.MeetingManager;
import com.torvodex.meetinglib.MeetingManager.MeetingModules;
import com.torvodex.meetinglib.MeetingSets;
import com.torvodex.meetinglib.MeetingSets.ExitReason;
import com.torvodex.meetinglib.MeetingSets.MLoginStatus;
import com.torvodex.meetinglib.MeetingSets.MResource;
import com.torvodex.meetinglib.MeetingSets.RejectType;
import com.torvodex.meetinglib.ResultCallback;
import com.torvodex.meetinglib.SessionCommand;
import com.torvodex.meetinglib.session.LoginListener;
import com.torvodex.meetinglib.session.MeetingInfo;
import com.torvodex.meetinglib.session.MeetingInfoCallback;
import com.torvodex.meetinglib.session.MeetingMember;
import com.torvodex.meetinglib.session.MeetingSessionListener;
import com.torvodex.meetinglib.session.OperationCallback;
import com.torvodex.meetinglib.session.SdkLoginNotifier;
import com.torvodex.meetinglib.session.SessionModuleDefault;
import com.torvodex.meetinglib.utils.MeetingUtils;
import com.torvodex.umtv.simplexmpp.db.account.ChatMsg;
import com.torvodex.umtv.simplexmpp.db.account.UserInfo;
import com.torvodex.umtv.simplexmpp.db.impl.ChatMsgDaoImp;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;
import com.torvodex.umtv.simplexmpp.protocol.LoginManager;
import com.torvodex.umtv.simplexmpp.protocol.LoginManager.LoginError;
import com.torvodex.umtv.simplexmpp.protocol.LoginManager.LoginStatusListener;
import com.torvodex.umtv.simplexmpp.protocol.bean.msgBean.VedioMeetMsg;
import com.torvodex.umtv.simplexmpp.utils.XmlBeanUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.apache.log4j.Logger;

public class MeetingCalledManager {
	private static Logger logger = Logger.getLogger(MeetingCalledManager.class);

	/**
	 * Set to null by release(), so both the SDK-login callback and the next getInstance call see
	 * that no manager exists and a new one must be built.
	 */
	public static MeetingCalledManager instance;
	private Context context;
	/**
	 * Static so it outlives any one instance; onConnected swaps it and onDisconnect unregisters
	 * it.
	 */
	private static LoginListener sdkLoginListener;
	/**
	 * Shared by every instance. The post methods set it before queuing a message, and the Handler
	 * drops a message when it is null.
	 */
	public static Activity currentActivity;
	/**
	 * Stays null until initMeetingSession runs; the session listener and the dialog buttons call
	 * into sessionModule.
	 */
	public MeetingManager meetingManager;
	public SessionModuleDefault sessionModule;
	private MeetingCallListener callListener;
	/**
	 * Rebuilt by each constructor and registered by getInstance right after construction, so the
	 * listener in use always belongs to the newest instance.
	 */
	private static LoginStatusListener loginStatusListener;
	/**
	 * Only the first call after construction or release() does any work; later calls return the
	 * existing instance whatever context or activity is passed. The session is set up here only
	 * when the connection is both connected and authenticated; otherwise setup waits for the
	 * login-status listener.
	 */
	public synchronized static MeetingCalledManager getInstance(Context context, Activity activity){
		MeetingCalledManager.logger.info("meetinglog MeetingCalledManager 应对禅道7486 bug  getInstance instance == " + instance);

		if (instance == null) {
			instance = new MeetingCalledManager(context);

			if(GeneralManager.getInstance().getConnection().isConnected() && GeneralManager.getInstance().getConnection().isAuthenticated()){
				instance.initMeetingSession();
			}else{
				LoginManager.getInstance().addLoginStatusListeners(loginStatusListener);
			}
		}
		return instance;
	}

	/**
	 * Unlike the two-argument variant, this never sets up the session directly, even when already
	 * connected; setup always waits for the listener's onConnected and a later SDK login.
	 */
	public synchronized static MeetingCalledManager getInstance(Context context){
		MeetingCalledManager.logger.info("meetinglog MeetingCalledManager getInstance instance == "+instance);
		if (instance == null) {
			instance = new MeetingCalledManager(context);
			LoginManager.getInstance().addLoginStatusListeners(loginStatusListener);

		}
		return instance;
	}

	/**
	 * Builds the listener objects but registers none of them; the getInstance caller decides
	 * whether to register loginStatusListener or to set up the session straight away.
	 */
	private MeetingCalledManager(Context context) {
		this.context = context;
		callListener = new MeetingCallListener();
		loginStatusListener = new LoginStatusListener() {

			@Override
			public void onLoginSuccess(int flag) {
				MeetingCalledManager.logger.info("meetinglog onLoginSuccess  meetingSDKLoginSuccess  loginLisenner == " + sdkLoginListener);
			}

			@Override
			public void onLoginFailed(LoginError error, String errorMessage) {
				MeetingCalledManager.logger.info("meetinglog onLoginFailed  meetingSDKLoginSuccess  loginLisenner == " + sdkLoginListener);
			}

			@Override
			public void onDisconnect(int flag) {
				MeetingCalledManager.logger.info("meetinglog onDisconnect  meetingSDKLoginSuccess  loginLisenner == " + sdkLoginListener);
				// Once removed, no SDK login re-runs initMeetingSession until the next onConnected
				// registers a fresh listener.
				SdkLoginNotifier.getInstance().removeLoginListener(sdkLoginListener);
			}

			@Override
			public void onConnected() {
				// Drops the listener left by an earlier connect; otherwise each reconnect would
				// add one more, and a single SDK login could run initMeetingSession several times.
				if (sdkLoginListener != null) SdkLoginNotifier.getInstance().removeLoginListener(sdkLoginListener);
				// once the meeting SDK has logged in, the session module can be set up
				sdkLoginListener = new LoginListener() {
					@Override
					public void onLoginSuccess() {
						logger.info("meetinglog  meetingSDKLoginSuccess  sdk login成功");
						// after release() (a logout) there is no instance here: this runs on an I/O thread, where its
						// Handler cannot be made; IndexActivity makes it again on the main thread and, connected, sets up the session
						if (instance != null) instance.initMeetingSession();
					}
				};
				logger.info("meetinglog onConnected meetingSDKLoginSuccess  sMeetingCalledManager初始化完成  loginLisenner ==  " + sdkLoginListener.hashCode());
				SdkLoginNotifier.getInstance().addLoginListener(sdkLoginListener);
			}

			@Override
			public void onLogout(String reason) {

			}
		};
	}

	/**
	 * Removes the session listener first, so no more meeting events reach this instance while its
	 * stored meeting messages are deleted. DAO exceptions are only printed, so instance is still
	 * cleared and the next getInstance builds a new manager.
	 */
	public void release() {
		removeMeetingListener();
		try {
			ChatMsgDaoImp.getInstance(MainApplication.getAppContext()).deleteAllMeetingChatMsg();
		} catch (UnloginException e) {
			e.printStackTrace();
		} catch (AccountException e) {
			e.printStackTrace();
		}

		instance = null;
		logger.info("meetinglog MeetingCalledManager 处理 init instance == " + instance);
	}
	public static void setCurrentActivity(Activity currentActivity){
		MeetingCalledManager.currentActivity = currentActivity;
	}
	/**
	 * Registers callListener, wipes the stored meeting chat messages and then asks for all open
	 * meetings, so the list is rebuilt from the server's view rather than added on top of stale
	 * entries. The running-meeting check is started right after the listing request.
	 */
	private void initMeetingSession() {
		meetingManager = MeetingManager.getInstance();
		sessionModule = (SessionModuleDefault) meetingManager.getMeetingModule(MeetingModules.SESSION);
		sessionModule.addListener(callListener);
		logger.info("MeetingCalledManager  addCalledListener()完成 ");
        try {
            ChatMsgDaoImp.getInstance(MainApplication.getAppContext()).deleteAllMeetingChatMsg();
        } catch (UnloginException e) {
            e.printStackTrace();
        } catch (AccountException e) {
            e.printStackTrace();
        }

        sessionModule.getAllOpeningMeeting("",new ResultCallback() {
			public void onSuccess(Object obj) {
				// wait until the index activity and the local messages are ready
				boolean waiting = true;
				// Blocks the callback's thread, polling once a second, until the index activity
				// exists and MsgFragment.loadLocalData is true, then sleeps one more second. For
				// example, if both are ready on the third check, the wait is about three seconds.
				while(waiting){
					if(MainApplication.hasIndexActivity() && MsgFragment.loadLocalData == true){
						logger.info("meetinglog  getAllOpeningMeeting() indexactivity 初始完成");
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

						waiting =false;
					}else{
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					// Logged on every pass, including the last one after readiness.
					logger.info("meetinglog  getAllOpeningMeeting() indexactivity 还没有初始化好");
				}
				// Relies on the result being a Pair whose second element holds the open meetings;
				// the first element is not used.
				Pair<Set<String>, Set<MeetingInfo>>  pair = (Pair<Set<String>, Set<MeetingInfo>>) obj;
				final Set<MeetingInfo> meetingInfos = pair.second;


				logger.info("meetinglog  getAllOpeningMeeting()  onSuccess 完成 meetingInfos == " + meetingInfos + "meetingInfos.size(0 == " + meetingInfos.size());
				for (MeetingInfo meetingInfo: meetingInfos) {
					// Meetings with a member count other than two get a message with an empty
					// account. Two-member meetings fetch their members so the other party's
					// account can be named.
					if (meetingInfo.getMemberCount()!=2) {
						MeetingHelper2.createMeetingChatMsg(meetingInfo,"");
					}else{
						Set<String> meetingIds = new HashSet<String>();
						meetingIds.add(meetingInfo.getIdMeeting());
						sessionModule.getAllMeetingMembers(meetingIds,0,-1,
								new ResultCallback() {
									@Override
									public void onSuccess(Object obj) {
										@SuppressWarnings("unchecked")
										Map<String, Set<MeetingMember>> result =
												(Map<String, Set<MeetingMember>>) obj;
										handleMembers(result);
									}

									public void handleMembers(Map<String, Set<MeetingMember>> result){
										// The set holds only this meeting's id. For two members,
										// one message is made for each member whose account
										// differs from the user's JID. Normally that is one, none
										// if both match and two if neither does.
										for (String meetingId:meetingIds) {
											Set<MeetingMember> members = result.get(meetingId  );
											if (members != null && members.size()  == 2){
												for (MeetingMember mem : members) {
													if(!MeetingHelper2.isSameJid(mem.getAccount(), GeneralManager.getUserJid()) ){
														MeetingHelper2.createMeetingChatMsg(meetingInfo, mem.getAccount());
													}
												}
											}else{
												// A missing member entry or a count other than two
												// falls back to the empty-account message.
												MeetingHelper2.createMeetingChatMsg(meetingInfo,"");
											}
										}

									}

									@Override
									public void onError(String code, String desp) {
										// A failed member lookup still creates the empty-account
										// message, so the meeting is not left without one.
										MeetingHelper2.createMeetingChatMsg(meetingInfo,"");
									}
								});
					}
				}
			}
			public void onError(String code, String desp) {
				logger.info("meetinglog  getAllOpeningMeeting() onError code == "+code+")(desp ==  "+desp);
			}
		});

		logger.info("meetinglog  开始  sessionModule.sessionDection()  ");
		// Reports a meeting that is still running for this account. A null result means there is
		// none, and only an ANDROID or IOS resource leads to a broadcast.
		sessionModule.sessionDection(new MeetingInfoCallback() {
			public void onSuccess(final MeetingInfo mInfo) {
				logger.info("meetinglog  sessionDection()  onSuccess 完成 mInfo == "+mInfo+")(mInfo.resource== "+(mInfo != null ? mInfo.resource : null)+"Thread == " + Thread.currentThread().getId());

				if(mInfo == null){
					return;
				}
				String resource;
				if(mInfo.getResource() != null){
					resource = mInfo.getResource();
					if(MResource.ANDROID.equals(MeetingSets.MResource.getMResource(resource))||MResource.IOS.equals(MeetingSets.MResource.getMResource(resource))){
						// wait until the index activity is ready before announcing the running meeting
						boolean waiting = true;
						// Polls every second until the index activity exists. The broadcast is
						// then posted to run two seconds later on the Handler's thread, and the
						// loop ends after that pass.
						while(waiting){
							if(MainApplication.hasIndexActivity()){
								waiting = false;
								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										BroadcastSender.sendMeetingExistNotice(mInfo,context);
										logger.info("meetinglog  sessionDection() indexactivity 初始化好  广播已发出去");
									}
								}, 2000);
							}else{
								try {
									Thread.sleep(1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
							logger.info("meetinglog  sessionDection() indexactivity 还没有初始化好");
						}

					}
				}
			}
			public void onError(String code, String desp) {
				logger.info("meetinglog  sessionDection()  onError 完成 code == "+code+")(desp == "+desp);

			}
		});
	}

	/**
	 * Does nothing when the session was never set up, since sessionModule is still null.
	 */
	private void removeMeetingListener() {
		if (callListener!=null&& sessionModule !=null) {
			sessionModule.removeListener(callListener);
		}
		else {
			return;
		}
	}

	/**
	 * Only onMeetingOpened, onMeetingsListed, onCallTimeout, onMembersAdded and onHostChanged have
	 * bodies; the other callbacks are empty.
	 */
	class MeetingCallListener implements MeetingSessionListener{
		@Override
		public void onMeetingOpened(final String operatorJid, final String meetingId, final String subject) {
			logger.info("meetinglog  MeetingCalledManager onMeetingCall  meetingId == " + "meetingId" + meetingId+")(operatorJid == "+operatorJid);
			if(sessionModule.isAtMeeting() || MainApplication.hasMeetingVideoActivity()){
				BroadcastSender.sendMeetingCallNotice(meetingId,subject,operatorJid,sessionModule.isHost(),MainApplication.getTopActivity(),context);
			}else{
				handler.post(new Runnable() {
					@Override
					public void run() {
						MeetingHelper2.launchMeetingCalled(operatorJid, meetingId, subject, false);
					}
				});
			}


			Set<String> meetingIds = new HashSet<String>();
			meetingIds.add(meetingId);
			sessionModule.getAllMeetingMembers(meetingIds, 0, -1, new ResultCallback() {
				@Override
				public void onSuccess(Object obj) {
					@SuppressWarnings("unchecked")
					Map<String, Set<MeetingMember>> result = (Map<String, Set<MeetingMember>>) obj;
					handleMembers(result);
				}

				public void handleMembers(Map<String, Set<MeetingMember>> result){
					logger.info("meetinglog  MeetingCalledManager  getAllMeetingMembers == " + "meetingId" + meetingId+")(result.size == "+result.size());
					Set<MeetingMember> members = result.get(meetingId);
					// With no member set for this meeting, the same fixed count of 5 is passed as
					// in onError.
					MeetingHelper2.saveMeetingChatMsg(operatorJid, meetingId, subject, members != null ? members.size() : 5);
				}

				@Override
				public void onError(String code, String desp) {
					MeetingHelper2.saveMeetingChatMsg(operatorJid, meetingId, subject, 5);
				}
			});
		}

		@Override
		public void onMeetingsListed(Set<MeetingInfo> meets) {
			logger.info("meetinglogchatmsg   meetinglog onMeetingListChange  meets ="+meets.size());

			for (final MeetingInfo meetingInfo: meets) {
				if (meetingInfo.getMemberCount()!=2) {
					MeetingHelper2.handleMeetingChange(meetingInfo,"");
				}else{
					Set<String> meetingIds = new HashSet<String>();
					meetingIds.add(meetingInfo.getIdMeeting());
					sessionModule.getAllMeetingMembers(meetingIds, 0, -1,
							new ResultCallback() {
								@Override
								public void onSuccess(Object obj) {
									Map<String, Set<MeetingMember>> result =
											(Map<String, Set<MeetingMember>>) obj;
									handleMembers(result);
								}

								public void handleMembers(Map<String, Set<MeetingMember>> result){
									for (String meetingId:meetingIds) {
										Set<MeetingMember> members = result.get(meetingId  );
										if (members != null && members.size()  == 2){
											for (MeetingMember mem : members) {
												if(!MeetingHelper2.isSameJid(mem.getAccount(), GeneralManager.getUserJid()) ){
													MeetingHelper2.handleMeetingChange(meetingInfo,mem.getAccount());
												}
											}
										}else{
											MeetingHelper2.handleMeetingChange(meetingInfo,"");
										}
									}

								}

								@Override
								public void onError(String code, String desp) {
									MeetingHelper2.handleMeetingChange(meetingInfo, "");
								}
							});
				}

			}

		}


		@Override
		public void onCallTimeout(String packetid, String subject) {
			try {
				ChatMsgDaoImp chatMsgDaoImp = ChatMsgDaoImp.getInstance(MainApplication.appContext);
				ChatMsg chatMsg = chatMsgDaoImp.getChatMsgByPacketId(packetid);
				// 14: video meeting message
				if(chatMsg != null && chatMsg.getType() == 14){
					Object bean = CommonUtils.parseChatMsgContent(chatMsg);
					if(bean instanceof VedioMeetMsg){
						VedioMeetMsg msg = (VedioMeetMsg)bean;
						if (!CommonUtils.isBlank(msg.getAvatar())) {
							// Unwraps the avatar before wrapping it again, so an existing CDATA
							// wrapper is not doubled.
							msg.setAvatar("<![CDATA[" + CommonUtils.unwrapCData(msg.getAvatar()) + "]]>");
						}
						if (!CommonUtils.isBlank(msg.getSubjcet())) {
							msg.setSubjcet("<![CDATA[" + CommonUtils.unwrapCData(msg.getSubjcet()) + "]]>");
						}
						// Replaces the subject that was wrapped just above with the raw subject
						// from the timeout event.
						msg.setSubjcet(subject);
						String content = "<![CDATA[" + XmlBeanUtil.bean2Xml(VedioMeetMsg.class, msg) + "]]>";
						chatMsg.setContent(content);
						chatMsg.setMsgObject(msg);
						ArrayList<ChatMsg> insertChs  = new ArrayList<>();
						// The list is passed in empty; it is broadcast only if the update call
						// left entries in it.
						chatMsgDaoImp.updateWithPacketId(chatMsg, null, insertChs);
						if(insertChs!=null && insertChs.size() > 0){
							BroadcastSender.sendChatMsgChange(null, null, insertChs, false, MainApplication.appContext);
						}

						ChatMsg chatMsg1 = chatMsgDaoImp.getChatMsgByPacketId(packetid);
						VedioMeetMsg msg2 = (VedioMeetMsg)CommonUtils.parseChatMsgContent(chatMsg1);
					}
				}
			} catch (UnloginException e) {
				e.printStackTrace();
			} catch (AccountException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onMembersAdded(final String meetingId, final Vector<MeetingMember> members) {
			logger.info("meetinglog onMemberUpdate  idMeeting()   == "+meetingId+")(members.size == "+ members.size());
			Set<String> meetingIds = new HashSet<String>();
			meetingIds.add(meetingId);
			sessionModule.getAllMeetingMembers(meetingIds, 0, -1, new ResultCallback() {
				@Override
				public void onSuccess(Object obj) {
					@SuppressWarnings("unchecked")
					Map<String, Set<MeetingMember>> result = (Map<String, Set<MeetingMember>>) obj;
					handleMembers(result);
				}

				public void handleMembers(Map<String, Set<MeetingMember>> result){
					Set<MeetingMember> meetingMembers = result.get(meetingId  );
					// Stops with no change when the meeting has no members or no stored message.
					if(meetingMembers == null || meetingMembers.size() == 0){
						return;
					}


					try {
						ChatMsg chatMsg = ChatMsgDaoImp.getInstance(MainApplication.getAppContext()).getChatMsgByPacketId(meetingId);
						if (chatMsg == null) {
							return;
						}
                        // Cast without a type check, so the stored message for this meeting id
                        // must parse to a VedioMeetMsg.
                        VedioMeetMsg msg = (VedioMeetMsg) CommonUtils.parseChatMsgContent(chatMsg);
                        msg.setSum(meetingMembers.size());
						// With exactly two members, the avatar and other name come from the other
						// member's user info; if several infos come back, the last one wins. With
						// any other count, the avatar is cleared.
						if(meetingMembers.size() == 2){
							for (MeetingMember mem : meetingMembers) {
								if(!MeetingHelper2.isSameJid(mem.getAccount(), GeneralManager.getUserJid()) ){
									Set<String> accountSet = new HashSet<>();
									accountSet.add(mem.getAccount());
									Set<UserInfo> userInfos = MeetingUtils.getInstance().getUserInfos2(accountSet);
									if(userInfos != null && userInfos.size() > 0) {
										for (UserInfo userInfo : userInfos) {
											msg.setAvatar("<![CDATA[" + userInfo.getAvatar() + "]]>");
											msg.setOtherName(userInfo.getName());
										}
									}
								}
							}
						}else{
							msg.setAvatar("");
						}
						String content = "<![CDATA[" + XmlBeanUtil.bean2Xml(VedioMeetMsg.class, msg) + "]]>";
						chatMsg.setContent(content);
						chatMsg.setMsgObject(msg);
						logger.info("meetinglog onMemberUpdate modifyMsgs  chatMsg().getContent   == " + chatMsg.getContent());
						List<ChatMsg> modifyMsgs = new ArrayList<>();
						ChatMsgDaoImp.getInstance(MainApplication.getAppContext()).updateWithPacketId(chatMsg, null,modifyMsgs);
						if(modifyMsgs!=null && modifyMsgs.size() > 0){
							BroadcastSender.sendChatMsgChange(null, null, modifyMsgs, false, MainApplication.appContext);
						}
					} catch (UnloginException e) {
						e.printStackTrace();
					} catch (AccountException e) {
						e.printStackTrace();
					}

				}

				@Override
				public void onError(String code, String desp) {

				}
			});
		}

		@Override
		public void onHostChanged(final MeetingMember oldMember, final MeetingMember newMember) {
			logger.info("meetinglog 切换 oldMember"+MeetingHelper2.getDisplayName(oldMember.getAccount())+oldMember.getResource()+")(newMember == "+MeetingHelper2.getDisplayName(newMember.getAccount())+newMember.getResource());

		}
		@Override
		public void onSessionReset() {

		}
		@Override
		public void onMemberCountChanged(int count) {}

		@Override
		public void onResourceChanged(MResource resource) {}

		@Override
		public void onCommandReceived(SessionCommand command) {
		}

		@Override
		public void onMemberLeft(MeetingMember member) {}

		@Override
		public void onMemberJoined(String account) {}

		@Override
		public void onMemberStatusChanged(String account, int status) {}

		@Override
		public void onMemberExited(String account, ExitReason reason) {

		}

		@Override
		public void onLoginStatusChanged(String account, MLoginStatus status) {}

		@Override
		public void onMemberUpdated(String account, MeetingMember member) {}


		@Override
		public void onCallAccepted(String meetingId, String operatorJid) {}

		@Override
		public void onCallCancelled(String meetingId, String operatorJid) {}

		@Override
		public void onSubjectChanged(String meetingId, String newSubject) {
		}


		@Override
		public void onMemberInvited(String meetingId, String invitee, MeetingMember member) {
		}

		@Override
		public void onCallRejected(String meetingId, String operatorJid, RejectType type) {}


		@Override
		public void onModeChanged(final int newMode) {
		}

		@Override
		public void onMeetingClosed(String meetingId) {

		}

		@Override
		public void onHostAssigned(String meetingId, String newHostJid) {

		}

	}

	// 1500: incoming meeting call, 1510: abnormal exit from a meeting
	private Handler handler = new Handler(){
		// Runs on the thread the Handler was made on, so dialogs and activity launches from SDK
		// threads are posted here.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1500:
					logger.info("MeetingCalledManager  handler 处理 MEETING_CALL_MESSAGE");
					// Drops the call message when there is no bundle or no activity to show the
					// dialog over.
					if (msg.obj == null || currentActivity == null) {
						return;
					}
					Bundle bundle = (Bundle) msg.obj;
					final String operatorJid = bundle.getString("operatorJid");
					final String subject = bundle.getString("subject");
					final boolean isHost = bundle.getBoolean("isHost");
					final String meetingId = bundle.getString("meetingId");
					// Reads the caller's name from the "namne" key, which postMeetingCallMessage's
					// bundle must use.
					String message = bundle.getString("namne") + "邀请您参加视频会议“" + subject + "”。点击忽略后拒绝此次邀请";
					DialogUtil.showStandardDialogReplacing("提示", message,"接听","忽略", currentActivity,R.color.theme_green, new ButtonCallback() {
						@Override
						public void sure() {
							MeetingHelper2.sendConversationUpdate(meetingId);
							BroadcastSender.sendMeetingClose(context);
							ToastUtil.getInstance(context).showToast(context.getResources().getString(R.string.meeting_enter_new_meeting));

							// The current meeting is left by closing it if the user hosts it, or
							// quitting it otherwise. The new meeting is launched after either
							// success or error, so a failed exit does not block joining.
							if(isHost){
								sessionModule.closeMeeting(new OperationCallback() {
									@Override
									public void onSuccess() {
										MeetingCalledManager.logger.info("meetinglog 会议广播 closeMeeting  成功 准备进入新的会议");
										// Posted back to the Handler because this callback comes
										// from the meeting library, not from the Handler's thread.
										handler.post(new Runnable() {
											@Override
											public void run() {
												MeetingHelper2.launchMeetingCalled(operatorJid, meetingId, subject, true);
											}
										});

									}

									@Override
									public void onError(String code, String desp) {
										MeetingCalledManager.logger.info("meetinglog 会议广播 closeMeeting  onError  准备进入新的会议失败desp == "+desp);
										handler.post(new Runnable() {
											@Override
											public void run() {
												MeetingHelper2.launchMeetingCalled(operatorJid, meetingId, subject, true);
											}
										});
									}
								});
							}else {
								sessionModule.quitMeeting(new OperationCallback() {
									@Override
									public void onSuccess() {
										MeetingCalledManager.logger.info("meetinglog 会议广播 quitMeeting  成功 准备进入新的会议");
										handler.post(new Runnable() {
											@Override
											public void run() {
												MeetingHelper2.launchMeetingCalled(operatorJid, meetingId, subject, true);
											}
										});

									}

									@Override
									public void onError(String code, String desp) {
										MeetingCalledManager.logger.info("meetinglog 会议广播 quitMeeting  onError  准备进入新的会议失败desp == "+desp);
										handler.post(new Runnable() {
											@Override
											public void run() {
												MeetingHelper2.launchMeetingCalled(operatorJid, meetingId, subject, true);
											}
										});
									}
								});
							}
						}


						@Override
						public void cancel() {
							MeetingHelper2.sendConversationUpdate(meetingId);
							// Ignoring the invitation rejects the call with the IGNORE type after
							// sending the conversation update.
							sessionModule.rejectMeetingCall(meetingId, operatorJid, MeetingSets.RejectType.IGNORE);
						}
					},true);
					break;
				case 1510:
					// Needs a MeetingInfo payload and an activity to show the dialog over;
					// otherwise the message is dropped.
					if (msg.obj == null || !(msg.obj instanceof MeetingInfo) || currentActivity == null) {
						return;
					}
					final MeetingInfo meetingInfo = (MeetingInfo) msg.obj;
					DialogUtil.showStandardDialog2Replacing("异常退出会议"+meetingInfo.getSubject()+" 是否重新进入会议？","确定",currentActivity, new ButtonCallback() {
						@Override
						public void sure() {
							// Reopens the video activity for the interrupted meeting, passing its
							// id, subject, role and an enterStatus of 3.
							Intent meetingIntent = new Intent();
							meetingIntent.setClass(context, MeetingVideoModeActivity.class);
							meetingIntent.putExtra("meetingId",	meetingInfo.getIdMeeting());
							meetingIntent.putExtra("subject", meetingInfo.getSubject());
							meetingIntent.putExtra("role", meetingInfo.getRole());
							meetingIntent.putExtra("enterStatus", 3);
							currentActivity.startActivity(meetingIntent);
							CommonUtils.overrideSlideLeft(currentActivity);
						}

						@Override
						public void cancel() {
							// Declining the rejoin prompt clears the meeting's server status
							// instead.
							MeetingHelper2.clearServerStatus(meetingInfo.getIdMeeting());
						}
					});
					break;
			}

			
		}
	};

	/**
	 * Sets currentActivity before queuing, so the dialog attaches to this activity. The bundle
	 * needs the keys operatorJid, subject, isHost, meetingId and namne.
	 */
	public void postMeetingCallMessage(Activity activity,Bundle bundle){
		setCurrentActivity(activity);
		Message msg = new Message();

		msg.obj = bundle;
		msg.what = 1500;
		handler.sendMessage(msg);
	}

	/**
	 * Sets currentActivity first, then queues the MeetingInfo, which the Handler checks before
	 * showing the rejoin prompt.
	 */
	public void postAbnormalExitMessage(Activity activity,MeetingInfo meetingInfo){
		setCurrentActivity(activity);
		Message msg = new Message();

		msg.obj = meetingInfo;
		msg.what = 1510;
		handler.sendMessage(msg);
	}


}
