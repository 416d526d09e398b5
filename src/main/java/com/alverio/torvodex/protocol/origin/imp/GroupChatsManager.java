/*
 * Keeps the app's group chats in step with a conference service reached over an XMPP connection,
 * and runs group operations such as create, invite, remove, ownership change, rename and send. A
 * singleton attaches static listeners to the connection and caches MultiUserChat objects by room
 * jid in a shared map; init detaches them so the next getInstance wires a fresh connection. Most
 * public operations build a custom IQ, register a one-shot reply listener matched to that request,
 * send it from ThreadPools.executor, and report back through an android Handler created on the
 * caller's thread. Server pushes and replies feed getJoinedRooms and getGroupMembers, which sync
 * the local group, member, chat and etag tables and broadcast what changed.
 */
package com.alverio.torvodex.protocol.origin.imp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.protocol.imp.InteractService;
import com.alverio.torvodex.util.ChatMsgUtil;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.BroadcastSender;
import com.alverio.torvodex.util.ThreadPools;
import com.torvodex.umtv.simplexmpp.connection.UXMPPTCPConnection;
import com.torvodex.umtv.simplexmpp.db.account.Etag;
import com.torvodex.umtv.simplexmpp.db.account.GroupInfo;
import com.torvodex.umtv.simplexmpp.db.account.GroupMember;
import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;
import com.torvodex.umtv.simplexmpp.db.impl.ChatInfoDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.ChatMsgDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.EtagDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.GroupInfoDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.GroupMemberDaoImp;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;
import com.torvodex.umtv.simplexmpp.protocol.conference.GroupConfigEntity;
import com.torvodex.umtv.simplexmpp.protocol.conference.MembGroupConfigEntity;
import com.torvodex.umtv.simplexmpp.protocol.conference.packet.ConferenceConfigPacket;
import com.torvodex.umtv.simplexmpp.protocol.conference.packet.ConferenceIQ;
import com.torvodex.umtv.simplexmpp.protocol.conference.packet.CreateConferencePacket;
import com.torvodex.umtv.simplexmpp.protocol.conference.packet.CreateMultiGroupPacket;
import com.torvodex.umtv.simplexmpp.protocol.conference.packet.DeleteConferencePacket;
import com.torvodex.umtv.simplexmpp.protocol.conference.packet.GetConferenceMembsPacket;
import com.torvodex.umtv.simplexmpp.protocol.conference.packet.GetSelfConferencesPacket;
import com.torvodex.umtv.simplexmpp.protocol.conference.packet.Item;
import com.torvodex.umtv.simplexmpp.protocol.conference.packet.ManageMemberPacket;
import com.torvodex.umtv.simplexmpp.protocol.conference.packet.MembConferenceConfigPacket;
import com.torvodex.umtv.simplexmpp.protocol.conference.packet.SetManagerPacket;
import com.torvodex.umtv.simplexmpp.protocol.conference.packet.TransferownerPacket;
import com.torvodex.umtv.simplexmpp.protocol.conference.response.GroupInfoResponse;
import com.torvodex.umtv.simplexmpp.protocol.conference.response.GroupMembReponse;
import com.torvodex.umtv.simplexmpp.protocol.msg.packet.MessageFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.IQReplyFilter;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import com.alverio.torvodex.protocol.exception.packet.ErrorPacket;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smackx.muc.InvitationListener;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.jivesoftware.smackx.muc.packet.MUCUser;
import org.jivesoftware.smackx.pubsub.Affiliation;

public class GroupChatsManager {

    /**
     * Single instance built by getInstance. init sets it back to null, so the next getInstance
     * builds a new one and registers the listeners on the connection it is given.
     */
    private static GroupChatsManager INSTANCE;
    /**
     * Static context taken from the constructor; the static listeners, the create flows and
     * CommonRunnable read it for DAO access, so it stays null until getInstance has run once.
     */
    private static Context context;
    /**
     * Set in initData from the connection. addMultiChat and the private createMultiUserChat read
     * it, so no room can be cached before the singleton exists. init removes its invitation
     * listener but keeps the reference.
     */
    private static MultiUserChatManager multiUserChatManager;
    /**
     * Room jid to MultiUserChat cache shared by every method and listener. As a synchronized map,
     * each single get, put or remove locks the map itself, which is the same lock addMultiChat
     * holds around its check-then-put.
     */
    private static Map<String, MultiUserChat> roomMaps = Collections.synchronizedMap(new HashMap<String, MultiUserChat>());
    /**
     * Handler message codes used by every Handler in this class; callers compare msg.what against
     * exactly these two values.
     */
    private final static int RESULT_OK = 0;
    private final static int RESULT_FAILED = 1;
    /**
     * Static instances so init can remove the same listener objects that initData added, since
     * removal matches the registered object.
     */
    private static ConferenceListener conferenceListener = new ConferenceListener();
    private static MessagePacketListener messagePacketListener = new MessagePacketListener();
    /**
     * Separate code for a confirmed owner grant; only CommonRunnable's switch handles it, where it
     * starts the exit step. Its value only has to differ from RESULT_OK and RESULT_FAILED.
     */
    private static final int GRANTOWNER_RESULT_OK = 2323;

    private Logger logger = Logger.getLogger(GroupChatsManager.class);

    /**
     * On any invitation the room is cached for the current user and the joined-room list is
     * fetched again, so the local tables pick up the new group. The inviter, reason, password and
     * message are not read, and the refresh result is dropped by the empty callback.
     */
    private static InvitationListener invitationListener = new InvitationListener() {
        @Override
        public void invitationReceived(XMPPConnection conn, MultiUserChat room, String inviter, String reason, String password, Message message) {
            addMultiChat(conn, room.getRoom(), GeneralManager.getUserJid());
            getJoinedRooms(GeneralManager.getInstance().getConnection(), GeneralManager.getServiceGroupName(), GeneralManager.getUserJid(), MainApplication.getAppContext(), new InteractService.OnInteractListener() {
                @Override
                public void onResult(boolean bln, Object o) {
                }
            });
        }
    };


    /**
     * Private so that only getInstance builds it. It overwrites the static context before the
     * listeners are registered, so pushes that arrive later see this context.
     */
    private GroupChatsManager(XMPPConnection xmppc, String loginServerGroup, Context cont) {
        context = cont;
        initData(xmppc);
    }

    /**
     * Synchronized lazy singleton. Once built, later calls return the same object and ignore their
     * arguments, so a different connection takes effect only after init has cleared INSTANCE.
     */
    public synchronized static GroupChatsManager getInstance(XMPPConnection xmppc, Context context, String loginServerGroup) {
        if (INSTANCE == null) {
            INSTANCE = new GroupChatsManager(xmppc, loginServerGroup, context);
        }
        return INSTANCE;
    }

    /**
     * Undoes initData for the given connection and drops both the cached rooms and the singleton.
     * Pass the connection the listeners were added to; with a null connection the two stanza
     * listeners stay attached.
     */
    public static void init(XMPPConnection xmppc) {
        if (multiUserChatManager != null) {
            multiUserChatManager.removeInvitationListener(invitationListener);
        }
        if (xmppc != null) {
            xmppc.removeAsyncStanzaListener(conferenceListener);
            xmppc.removeAsyncStanzaListener(messagePacketListener);
        }
        INSTANCE = null;
        if (roomMaps != null) {
            roomMaps.clear();
        }
    }

    /**
     * Registers the invitation listener and two async stanza listeners. The StanzaTypeFilter on
     * each means ConferenceListener sees only ConferenceIQ stanzas and MessagePacketListener sees
     * only Message stanzas.
     */
    private void initData(XMPPConnection xmppc) {
        multiUserChatManager = MultiUserChatManager.getInstanceFor(xmppc);
        multiUserChatManager.addInvitationListener(invitationListener);
        xmppc.addAsyncStanzaListener(conferenceListener, new StanzaTypeFilter(ConferenceIQ.class));
        xmppc.addAsyncStanzaListener(messagePacketListener, new StanzaTypeFilter(Message.class));
    }

    /**
     * Caches a MultiUserChat for roomJid unless one is already stored. The lookup and put run
     * under the map's own lock, so two threads adding the same room end up sharing one object.
     * Only the room object is obtained here; nothing joins the room.
     */
    public static void addMultiChat(XMPPConnection xmppc, String roomJid, String myJid) {
        synchronized (roomMaps) {
            MultiUserChat room = roomMaps.get(roomJid);
            if (room == null) {
                //监听群聊
                room = multiUserChatManager.getMultiUserChat(roomJid);
                roomMaps.put(roomJid, room);
            }
        }

    }

    /**
     * Drops the cached room; a later send for it goes through the database fallback in
     * sendGroupMsg.
     */
    public static void removeMultiChat(String roomJid) {
        roomMaps.remove(roomJid);
    }

    /**
     * Returns null both for an empty jid and for a room that is not cached.
     */
    public MultiUserChat getMultiUserChat(String roomJid) {
        if (TextUtils.isEmpty(roomJid)) {
            return null;
        } else {
            return roomMaps.get(roomJid);
        }
    }

    /**
     * Creates a conference with every given person as a member and reports to listener on the
     * calling thread. Success needs three server steps in order: the create reply, a
     * getJoinedRooms refresh that stores the new group, and a getGroupMembers fetch. Only then is
     * RESULT_OK posted, carrying the room name read from the refreshed table. Example: two
     * PersonInfo entries give two Items, each with affiliation member.
     */
    public void createMultiUserChat(final String orgId, final XMPPConnection connection, final List<PersonInfo> orgMembSumInfos, final GroupChatsManager.CreateGroupOrInviteListener listener) {
        // An empty or null list fails synchronously on the caller's thread, before any task is
        // queued.
        if (orgMembSumInfos == null || orgMembSumInfos.size() == 0) {
            listener.onCreateGroupResult(false, "", "", "");
            return;
        }
        // Handler built on the calling thread's Looper, so listener callbacks run on that thread
        // and the caller needs a Looper, as the main thread has. RESULT_OK unpacks roomName and
        // roomJid from the data Bundle; RESULT_FAILED passes msg.obj as the error text, or empty
        // text when obj is null.
        final Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(android.os.Message msg) {
                if (msg != null && listener != null) {
                    if (msg.what == RESULT_OK) {
                        Bundle dataBundle = msg.getData();
                        String roomName;
                        String roomJid;
                        if (dataBundle != null) {
                            roomName = dataBundle.getString("roomName");
                            roomJid = dataBundle.getString("roomJid");
                            listener.onCreateGroupResult(true, roomName, roomJid, "");
                        } else {
                            listener.onCreateGroupResult(true, "", "", "");
                        }
                    } else if (msg.what == RESULT_FAILED) {
                        listener.onCreateGroupResult(false, "", "", msg.obj == null ? "" : (String) msg.obj);
                    }
                }
                return true;
            }
        });
        // Runs on ThreadPools.executor so the blocking network send stays off the calling thread.
        final Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    List<Item> itemList = new ArrayList<>();
                    for (PersonInfo personInfo : orgMembSumInfos) {
                        Item item = new Item();
                        // Every listed person is sent with the member affiliation.
                        item.setAffiliation(Affiliation.Type.member.toString());
                        item.setMemberJid(personInfo.getJid());
                        itemList.add(item);
                    }
                    final CreateConferencePacket createConferencePacket = new CreateConferencePacket(orgId, GeneralManager.getServiceGroupName(), itemList);
                    // Registered before sendStanza so a fast reply cannot arrive before anything
                    // listens. IQReplyFilter passes only the reply to this request, and the
                    // listener removes itself first so it handles exactly one reply.
                    connection.addSyncStanzaListener(new StanzaListener() {
                        @Override
                        public void processPacket(Stanza stanza) throws SmackException.NotConnectedException {
                            connection.removeSyncStanzaListener(this);
                            IQ iq = (IQ) stanza;
                            // Only an error whose payload is an ErrorPacket reaches the handler,
                            // with its description as the error text.
                            if (iq.getType().equals(IQ.Type.error)) {
                                if (iq.getError() instanceof ErrorPacket) {
                                    String errorDesp = ((ErrorPacket) iq.getError()).getDesp();
                                    android.os.Message msg = new android.os.Message();
                                    msg.what = RESULT_FAILED;
                                    msg.obj = errorDesp;
                                    handler.sendMessage(msg);
                                }

                                return;
                            }
                            // One Message object is filled by whichever branch finishes and is
                            // sent once on that path.
                            final android.os.Message msg = new android.os.Message();
                            if (iq instanceof CreateConferencePacket) {
                                final CreateConferencePacket resultPacket = (CreateConferencePacket) iq;
                                // Refreshes the joined-room list so the new group is stored
                                // locally before its name is read below.
                                getJoinedRooms(GeneralManager.getInstance().getConnection(), GeneralManager.getServiceGroupName(), GeneralManager.getUserJid(), context, new InteractService.OnInteractListener() {
                                    @Override
                                    public void onResult(boolean bln, Object o) {
                                        if (bln) {
                                            final String roomJid = resultPacket.getRoomJid();
                                            String tempRoomName = "";
                                            try {
                                                // The name comes from the freshly stored row; a
                                                // missing row or an account exception leaves
                                                // roomName empty.
                                                GroupInfo groupInfo = GroupInfoDaoImp.getInstance(context).getGroupInfoByJid(roomJid);
                                                if (groupInfo != null) {
                                                    tempRoomName = groupInfo.getName();
                                                }
                                            } catch (UnloginException e) {
                                                e.printStackTrace();
                                            } catch (AccountException e) {
                                                e.printStackTrace();
                                            }
                                            final String roomName = tempRoomName;
                                            // Member fetch with isUpdate true. Its result alone
                                            // decides the outcome, so a failed fetch reports
                                            // failure even though the group was created and
                                            // stored.
                                            getGroupMembers(GeneralManager.getInstance().getConnection(), roomJid, context, true, new InteractService.OnInteractListener() {
                                                @Override
                                                public void onResult(boolean result, Object o) {
                                                    if (result) {
                                                        msg.what = RESULT_OK;
                                                        Bundle data = new Bundle();
                                                        // Null name or jid are replaced with empty text so
                                                        // the listener gets no null from the Bundle.
                                                        data.putString("roomName", roomName == null ? "" : roomName);
                                                        data.putString("roomJid", roomJid == null ? "" : roomJid);
                                                        msg.setData(data);
                                                    } else {
                                                        msg.what = RESULT_FAILED;
                                                    }
                                                    handler.sendMessage(msg);
                                                }
                                            });
                                        } else {
                                            // A failed room-list refresh ends the flow without a
                                            // member fetch.
                                            msg.what = RESULT_FAILED;
                                            handler.sendMessage(msg);
                                        }
                                    }
                                });
                            } else {
                                // A successful reply that does not parse as CreateConferencePacket
                                // also counts as failure.
                                msg.what = RESULT_FAILED;
                                handler.sendMessage(msg);
                            }
                        }
                    }, new IQReplyFilter(createConferencePacket, connection));
                    connection.sendStanza(createConferencePacket);
                } catch (SmackException.NotConnectedException e) {
                    e.printStackTrace();
                    // A failed send reports RESULT_FAILED without error text.
                    android.os.Message msg = new android.os.Message();
                    msg.what = RESULT_FAILED;
                    handler.sendMessage(msg);
                }
            }
        };

        // Returns at once; every outcome reaches the caller through the handler.
        ThreadPools.executor.execute(task);
    }

    /**
     * @param needAgree       是否需要审核
     */
    public void createMultiGroupChat(final String orgId, final XMPPConnection connection, final List<PersonInfo> orgMembSumInfos, final String groupName, final boolean needAgree, final GroupChatsManager.CreateGroupOrInviteListener listener) {
        // Same flow as createMultiUserChat, but the request is a CreateMultiGroupPacket that also
        // carries groupName and needAgree. An empty or null list fails synchronously; otherwise
        // the create reply, a room-list refresh and a member fetch must all succeed before
        // RESULT_OK is posted with the stored name and room jid.
        if (orgMembSumInfos == null || orgMembSumInfos.size() == 0) {
            listener.onCreateGroupResult(false, "", "", "");
            return;
        }
        // Same Handler as in createMultiUserChat: callbacks run on the calling thread, RESULT_OK
        // reads the Bundle and RESULT_FAILED passes msg.obj or empty text.
        final Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(android.os.Message msg) {
                if (msg != null && listener != null) {
                    if (msg.what == RESULT_OK) {
                        Bundle dataBundle = msg.getData();
                        String roomName;
                        String roomJid;
                        if (dataBundle != null) {
                            roomName = dataBundle.getString("roomName");
                            roomJid = dataBundle.getString("roomJid");
                            listener.onCreateGroupResult(true, roomName, roomJid, "");
                        } else {
                            listener.onCreateGroupResult(true, "", "", "");
                        }
                    } else if (msg.what == RESULT_FAILED) {
                        listener.onCreateGroupResult(false, "", "", msg.obj == null ? "" : (String) msg.obj);
                    }
                }
                return true;
            }
        });
        final Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    List<Item> itemList = new ArrayList<>();
                    for (PersonInfo personInfo : orgMembSumInfos) {
                        Item item = new Item();
                        item.setAffiliation(Affiliation.Type.member.toString());
                        item.setMemberJid(personInfo.getJid());
                        itemList.add(item);
                    }
                    // Besides the member list, the request carries the chosen name and the
                    // needAgree flag.
                    final CreateMultiGroupPacket createConferencePacket = new CreateMultiGroupPacket(orgId, GeneralManager.getServiceGroupName(), itemList, groupName, needAgree);
                    // One-shot reply listener, registered before the send and removed on its first
                    // call, with IQReplyFilter limiting it to this request.
                    connection.addSyncStanzaListener(new StanzaListener() {
                        @Override
                        public void processPacket(Stanza stanza) throws SmackException.NotConnectedException {
                            connection.removeSyncStanzaListener(this);
                            IQ iq = (IQ) stanza;
                            if (iq.getType().equals(IQ.Type.error)) {
                                // Only errors carrying an ErrorPacket are forwarded, with their
                                // description as the error text.
                                if (iq.getError() instanceof ErrorPacket) {
                                    String errorDesp = ((ErrorPacket) iq.getError()).getDesp();
                                    android.os.Message msg = new android.os.Message();
                                    msg.what = RESULT_FAILED;
                                    msg.obj = errorDesp;
                                    handler.sendMessage(msg);
                                }

                                return;
                            }
                            final android.os.Message msg = new android.os.Message();
                            // The reply is accepted only if it parses as CreateConferencePacket;
                            // any other successful reply posts RESULT_FAILED.
                            if (iq instanceof CreateConferencePacket) {
                                final CreateConferencePacket resultPacket = (CreateConferencePacket) iq;
                                // The room list must be refreshed before the name is read from the
                                // table and the members are fetched.
                                getJoinedRooms(GeneralManager.getInstance().getConnection(), GeneralManager.getServiceGroupName(), GeneralManager.getUserJid(), context, new InteractService.OnInteractListener() {
                                    @Override
                                    public void onResult(boolean bln, Object o) {
                                        if (bln) {
                                            final String roomJid = resultPacket.getRoomJid();
                                            String tempRoomName = "";
                                            try {
                                                GroupInfo groupInfo = GroupInfoDaoImp.getInstance(context).getGroupInfoByJid(roomJid);
                                                if (groupInfo != null) {
                                                    tempRoomName = groupInfo.getName();
                                                }
                                            } catch (UnloginException e) {
                                                e.printStackTrace();
                                            } catch (AccountException e) {
                                                e.printStackTrace();
                                            }
                                            final String roomName = tempRoomName;
                                            // The member fetch decides the final result, as in
                                            // createMultiUserChat.
                                            getGroupMembers(GeneralManager.getInstance().getConnection(), roomJid, context, true, new InteractService.OnInteractListener() {
                                                @Override
                                                public void onResult(boolean result, Object o) {
                                                    if (result) {
                                                        msg.what = RESULT_OK;
                                                        Bundle data = new Bundle();
                                                        data.putString("roomName", roomName == null ? "" : roomName);
                                                        data.putString("roomJid", roomJid == null ? "" : roomJid);
                                                        msg.setData(data);
                                                    } else {
                                                        msg.what = RESULT_FAILED;
                                                    }
                                                    handler.sendMessage(msg);
                                                }
                                            });
                                        } else {
                                            msg.what = RESULT_FAILED;
                                            handler.sendMessage(msg);
                                        }
                                    }
                                });
                            } else {
                                msg.what = RESULT_FAILED;
                                handler.sendMessage(msg);
                            }
                        }
                    }, new IQReplyFilter(createConferencePacket, connection));
                    connection.sendStanza(createConferencePacket);
                } catch (SmackException.NotConnectedException e) {
                    e.printStackTrace();
                    // A failed send reports RESULT_FAILED without error text.
                    android.os.Message msg = new android.os.Message();
                    msg.what = RESULT_FAILED;
                    handler.sendMessage(msg);
                }
            }
        };

        ThreadPools.executor.execute(task);
    }

    /**
     * Creates or joins a room whose jid is built from the account, the room id and the group
     * service name, then caches it when createOrJoin returns true. Example: account u1, roomId r9
     * and service svc give u1_r9@svc. Empty input returns false, and any Smack failure is printed
     * and also yields false.
     */
    private boolean createMultiUserChat(XMPPConnection xmppc, String roomId, String myJid, String password) {
        if (TextUtils.isEmpty(roomId) || TextUtils.isEmpty(myJid)) {
            return false;
        }
        String roomJid = GeneralManager.getAccount() + "_" + roomId + "@" + GeneralManager.getServiceGroupName();
        MultiUserChat multiUserChat = multiUserChatManager.getMultiUserChat(roomJid);
        boolean result = false;
        try {
            result = multiUserChat.createOrJoin(password);
            if (result) {
                addMultiChat(xmppc, roomJid, myJid);
            }
        } catch (SmackException.NoResponseException e) {
            e.printStackTrace();
        } catch (XMPPException.XMPPErrorException e) {
            e.printStackTrace();
        } catch (SmackException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Removes memberJid from the room by setting its affiliation to none. It returns true once the
     * request is sent. A confirmed reply posts RESULT_OK with obj true, which makes CommonRunnable
     * drop the local group data. Error replies post RESULT_FAILED. Replies without an operator or
     * room jid post nothing.
     */
    private boolean exitMultiUserChat(XMPPConnection xmppc, String roomJid, final String memberJid, final Handler handler) {
        // Without a room jid no request is built, and the caller reports the failure itself.
        if (TextUtils.isEmpty(roomJid)) {
            return false;
        }
        // A single item with affiliation none asks the server to drop memberJid from the room.
        List<Item> itemList = new ArrayList<>();
        Item item = new Item();
        item.setAffiliation(Affiliation.Type.none.toString());
        item.setMemberJid(memberJid);
        itemList.add(item);
        ManageMemberPacket addMemberPacket = new ManageMemberPacket(GeneralManager.getServiceGroupName(), roomJid, null, itemList);
        xmppc.addSyncStanzaListener(new StanzaListener() {
            @Override
            public void processPacket(Stanza packet) throws SmackException.NotConnectedException {
                // Removed first so this one-shot listener never handles a second stanza.
                xmppc.removeSyncStanzaListener(this);
                IQ iq = (IQ) packet;
                // Any reply other than a result, errors included, counts as failure.
                if (!iq.getType().equals(IQ.Type.result)) {
                    handler.sendEmptyMessage(RESULT_FAILED);
                    return;
                }
                if (iq instanceof ManageMemberPacket) {
                    ManageMemberPacket resultPacket = (ManageMemberPacket) iq;
                    String operator = resultPacket.getOperator();
                    String roomJid = resultPacket.getRoomJid();
                    if (CommonUtils.isBlank(operator) || CommonUtils.isBlank(roomJid)) {
                        return;
                    }
                    android.os.Message notifyMsg = new android.os.Message();
                    notifyMsg.what = RESULT_OK;
                    notifyMsg.obj = true;
                    handler.sendMessage(notifyMsg);
                }
            }
        }, new IQReplyFilter(addMemberPacket, xmppc));
        try {
            xmppc.sendStanza(addMemberPacket);
            return true;
        } catch (SmackException.NotConnectedException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Leaves or dissolves roomJid for the current user, choosing the request from owner and
     * isCurUserIsOwner. If owner is empty and the user is owner, the room is deleted. If the user
     * is owner and owner names someone else, ownership goes to that jid and CommonRunnable then
     * sends the user's exit. If the user is owner and owner is the user's own jid, the room is
     * deleted. Otherwise the user just exits. Example: owner m7@host, user u1@host,
     * isCurUserIsOwner true means grant to m7, then exit.
     */
    public void exitMultiUserChat(String roomJid, String owner, boolean isCurUserIsOwner, GroupChatsManager.GroupOperateListener listener) {
        // An empty room jid fails synchronously on the caller's thread.
        if (TextUtils.isEmpty(roomJid)) {
            listener.onGroupOperateResult(false, "");
            return;
        }
        // This CommonRunnable keeps owner and roomJid so its handler can run the follow-up exit
        // and the local cleanup for this room.
        Runnable runnable = new CommonRunnable(listener, owner, roomJid) {
            @Override
            public void runMethod() {
                // The nested conditional is the decision table described above. The boolean each
                // branch returns says whether its request was sent; the real outcome of delete,
                // transfer or exit arrives later as a message on the runnable's handler.
                setFlag(TextUtils.isEmpty(owner) && isCurUserIsOwner ? deleteRoom(GeneralManager.getInstance().getConnection(), roomJid, handler) : isCurUserIsOwner ? !TextUtils.equals(GeneralManager.getUserJid(), owner) ? grantOwner(GeneralManager.getInstance().getConnection(), roomJid, owner, handler) : deleteRoom(GeneralManager.getInstance().getConnection(), roomJid, handler) : exitMultiUserChat(GeneralManager.getInstance().getConnection(), roomJid, GeneralManager.getUserJid(), handler));
            }

            @Override
            public void run() {
                runMethod();
                if (!isFlag()) {
                    android.os.Message msg = new android.os.Message();
                    msg.what = RESULT_FAILED;
                    handler.sendMessage(msg);
                }
            }
        };

        ThreadPools.executor.execute(runnable);

    }

    /**
     * Fetches the user's conference list and applies it to local storage. The stored etag goes
     * with the request and is replaced by the reply's tag when that tag is non-blank and
     * different. Each item's flag picks the action: no flag stores and caches the group as new;
     * add and modify update the row by jid and cache the room; delete uncaches it and wipes its
     * messages, chat info, members, member etag and row. Other flags are ignored. listener is
     * called from the stanza listener, not through a Handler.
     */
    public static void getJoinedRooms(final XMPPConnection xmppc, String serviceGroupName, final String myJid, final Context context, final InteractService.OnInteractListener listener) {
        try {
            final GroupInfoDaoImp groupInfoDaoImp = GroupInfoDaoImp.getInstance(context);
            final EtagDaoImp etagDaoImp = EtagDaoImp.getInstance(context);
            // The etag key is QUERYMUCS followed by the user jid, so each account keeps its own
            // tag.
            final String etag = etagDaoImp.getEtagValue(etagDaoImp.QUERYMUCS + myJid);
            final GetSelfConferencesPacket getSelfConferencesPacket = new GetSelfConferencesPacket("", serviceGroupName, etag);
            // Sync listener matched by IQReplyFilter; it removes itself first so only this reply
            // is handled.
            xmppc.addSyncStanzaListener(new StanzaListener() {
                @Override
                public void processPacket(Stanza packet) throws SmackException.NotConnectedException {
                    xmppc.removeSyncStanzaListener(this);
                    IQ iq = (IQ) packet;
                    // Any non-result reply, errors included, goes to listener as a failure
                    // carrying the IQ itself.
                    if (!iq.getType().equals(IQ.Type.result)) {
                        listener.onResult(false, iq);
                        return;
                    }
                    if (iq instanceof GetSelfConferencesPacket) {
                        GetSelfConferencesPacket resultPacket = (GetSelfConferencesPacket) iq;
                        String rsTag = resultPacket.getEtag();
                        // A blank reply tag leaves the stored tag unchanged.
                        if (!CommonUtils.isBlank(rsTag)) {
                            if (!rsTag.equals(etag)) {
                                etagDaoImp.updateEtag(etagDaoImp.QUERYMUCS + myJid, resultPacket.getEtag());
                            }
                        }
                        GroupInfoResponse resp = new GroupInfoResponse();
                        List<GroupInfo> newGroups = new ArrayList<>();
                        List<GroupInfo> delGroups = new ArrayList<>();
                        ArrayList<GroupInfo> updGroups = new ArrayList<>();
                        // Becomes true only when at least one item has no flag; it is passed along
                        // in the broadcast.
                        boolean isUpdate = false;

                        for (GetSelfConferencesPacket.Item item : resultPacket.getItems()) {
                            final GroupInfo groupInfo = new GroupInfo();
                            groupInfo.setJid(item.getJid());
                            // The type is stored as text, and notice value 1 means notifications
                            // on while any other value means off.
                            groupInfo.setType("" + item.getType());
                            groupInfo.setName(item.getSubject());
                            groupInfo.setMemberCount(item.getNumbers());
                            groupInfo.setIsMsgNotice(item.getNotice() == 1);
                            groupInfo.setIconUrl(item.getAvatar());
                            groupInfo.setOrgId(item.getOrgId());
                            // An item without a flag is stored as a new row, cached and listed in
                            // newGroups.
                            if (TextUtils.isEmpty(item.getFlag())) {
                                newGroups.add(groupInfo);
                                groupInfoDaoImp.addGroupInfo(groupInfo);
                                addMultiChat(xmppc, groupInfo.getJid(), myJid);
                                isUpdate = true;
                            } else if (TextUtils.equals(item.getFlag(), "add")) {
                                resp.getNewGroupInfos().add(groupInfo);
                                addMultiChat(GeneralManager.getInstance().getConnection(), groupInfo.getJid(), GeneralManager.getUserJid());
                                groupInfoDaoImp.updateGroupWithJid(groupInfo, newGroups, updGroups);
                                addMultiChat(xmppc, groupInfo.getJid(), myJid);
                            } else if (TextUtils.equals(item.getFlag(), "modify")) {
                                resp.getModifyGroupInfos().add(groupInfo);
                                groupInfoDaoImp.updateGroupWithJid(groupInfo, newGroups, updGroups);
                                addMultiChat(xmppc, groupInfo.getJid(), myJid);
                            } else if (TextUtils.equals(item.getFlag(), "delete")) {
                                // For delete, the room leaves the cache and its local data is
                                // removed. Chat keys join the user jid, a slash and the room jid:
                                // u1@host and g@svc give u1@host/g@svc.
                                resp.getDeleteGroupInfos().add(groupInfo);
                                removeMultiChat(groupInfo.getJid());
                                final String jid = groupInfo.getJid();

                                //同时删除本地群组对应得信息
                                try {
                                    ChatMsgDaoImp.getInstance(context)
                                            .deleteChatMsgById(GeneralManager.getUserJid() + "/" + jid);
                                    final ChatInfoDaoImp chatInfoDaoImp = ChatInfoDaoImp
                                            .getInstance(context);
                                    chatInfoDaoImp.deleteChatInfo(chatInfoDaoImp
                                            .getChatInfoById(GeneralManager.getUserJid() + "/" + jid));
                                    GroupMemberDaoImp.getInstance(context).deleteByGroupJid(jid);
                                    Etag tag = new Etag();
                                    // The member etag for this room is identified by
                                    // QUERYMUCS_GROUPMEMBERS followed by the room jid.
                                    tag.setKey(etagDaoImp.QUERYMUCS_GROUPMEMBERS + jid);
                                    tag.setValue("");
                                    etagDaoImp.deleteEtag(tag);
                                } catch (UnloginException e) {
                                    e.printStackTrace();
                                } catch (AccountException e) {
                                    e.printStackTrace();
                                }


                                groupInfoDaoImp.deleteGroupInfoByJid(jid);

                                delGroups.add(groupInfo);
                            }
                        }
                        // A single broadcast covers every item after the loop; listener then gets
                        // resp with its add, modify and delete lists.
                        resp.setRespState(true);
                        BroadcastSender.sendGroupInfoChange(newGroups, delGroups, updGroups, isUpdate, context);
                        listener.onResult(true, resp);
                    } else {
                        listener.onResult(false, iq);
                    }
                }
            }, new IQReplyFilter(getSelfConferencesPacket, xmppc));
            xmppc.sendStanza(getSelfConferencesPacket);
        } catch (UnloginException e) {
            e.printStackTrace();
            listener.onResult(false, null);
        } catch (AccountException e) {
            e.printStackTrace();
            listener.onResult(false, null);
        } catch (SmackException.NotConnectedException e) {
            e.printStackTrace();
            listener.onResult(false, null);
        }
    }

    /**
     * 获取群成员
     */
    public static void getGroupMembers(final XMPPConnection xmppc, final String roomJid, final Context context, final boolean isUpdate, final InteractService.OnInteractListener listener) {
        // Fetches the member list of roomJid with its stored member etag and applies it to the
        // member table. No flag or add makes a new member, written in one batch after the loop;
        // modify updates the row; delete removes it, and when the removed member is the current
        // user the whole group is dropped locally and its deletion broadcast. A member-change
        // broadcast follows, then listener gets resp. Unlike the other requests here, the reply
        // listener is async.
        try {
            final GroupMemberDaoImp groupMemberDaoImp = GroupMemberDaoImp.getInstance(context);
            final ChatMsgDaoImp chatMsgDaoImp = ChatMsgDaoImp.getInstance(context);
            final ChatInfoDaoImp chatInfoDaoImp = ChatInfoDaoImp.getInstance(context);
            final GroupInfoDaoImp groupInfoDaoImp = GroupInfoDaoImp.getInstance(context);
            final EtagDaoImp etagDaoImp = EtagDaoImp.getInstance(context);
            // The etag key is QUERYMUCS_GROUPMEMBERS followed by the room jid, so each room keeps
            // its own tag.
            final String etag = etagDaoImp.getEtagValue(etagDaoImp.QUERYMUCS_GROUPMEMBERS + roomJid);
            final GetConferenceMembsPacket getConferenceMembsPacket = new GetConferenceMembsPacket(GeneralManager.getServiceGroupName(), roomJid, "", etag);
            // Async listener matched by IQReplyFilter; it removes itself first so only one reply
            // is handled.
            xmppc.addAsyncStanzaListener(new StanzaListener() {
                @Override
                public void processPacket(Stanza packet) throws SmackException.NotConnectedException {
                    xmppc.removeAsyncStanzaListener(this);
                    IQ iq = (IQ) packet;
                    // Any non-result reply goes to listener as a failure carrying the IQ.
                    if (!iq.getType().equals(IQ.Type.result)) {
                        listener.onResult(false, iq);
                        return;
                    }
                    if (iq instanceof GetConferenceMembsPacket) {
                        GetConferenceMembsPacket resultPacket = (GetConferenceMembsPacket) iq;
                        String rsTag = resultPacket.getEtag();
                        if (!CommonUtils.isBlank(rsTag)) {
                            // Concatenating with empty text makes a null stored etag compare as
                            // text instead of throwing.
                            if (!("" + etag).equals(resultPacket.getEtag())) {
                                etagDaoImp.updateEtag(etagDaoImp.QUERYMUCS_GROUPMEMBERS + roomJid, resultPacket.getEtag());
                            }
                        }
                        GroupMembReponse resp = new GroupMembReponse();
                        List<GroupMember> newGroupMembers = new ArrayList<>();
                        List<GroupMember> delGroupMembers = new ArrayList<>();
                        ArrayList<GroupMember> updGroupMembers = new ArrayList<>();
                        // This local flag shadows the isUpdate parameter and is the value the
                        // broadcast carries; it turns true when any item has no flag.
                        boolean isUpdate = false;
                        for (Item item : resultPacket.getItems()) {
                            final GroupMember groupMember = new GroupMember();
                            groupMember.setAffiliation(item.getAffiliation());
                            groupMember.setGroupJid(roomJid);
                            String memberJid = item.getMemberJid();
                            groupMember.setMemberJid(memberJid);
                            // The nickname is the part of the member jid before the first @, and
                            // groupMembJid joins the room jid and that nickname with a slash.
                            // Example: member m7@host in room g@svc gives nickname m7 and
                            // g@svc/m7.
                            groupMember.setGroupMembJid(roomJid + "/" + memberJid.split("@")[0]);
                            groupMember.setNickName(memberJid.split("@")[0]);
                            if (TextUtils.isEmpty(item.getFlag())) {
                                newGroupMembers.add(groupMember);
                                isUpdate = true;
                            } else if (TextUtils.equals(item.getFlag(), "add")) {
                                newGroupMembers.add(groupMember);
                            } else if (TextUtils.equals(item.getFlag(), "modify")) {
                                resp.getModifyGroupMembers().add(groupMember);
                                groupMemberDaoImp.updateGroupWithJid(groupMember, newGroupMembers, updGroupMembers);
                            } else if (TextUtils.equals(item.getFlag(), "delete")) {
                                resp.getDeleteGroupMembers().add(groupMember);
                                delGroupMembers.add(groupMember);
                                //如果删除得成员是本用户，则删除群会话等数据。
                                if (TextUtils.equals(groupMember.getMemberJid(),
                                        GeneralManager.getUserJid())) {
                                    List<GroupInfo> delGroups = new ArrayList<>();
                                    final GroupInfo info = groupInfoDaoImp.getGroupInfoByJid(roomJid);
                                    if (info != null) {
                                        groupInfoDaoImp.deleteGroupInfo(info);
                                        delGroups.add(info);
                                        chatMsgDaoImp.deleteChatMsgById(GeneralManager.getUserJid() + "/" + roomJid);
                                        chatInfoDaoImp.deleteChatInfo(chatInfoDaoImp
                                                .getChatInfoById(GeneralManager.getUserJid() + "/" + roomJid));
                                        groupMemberDaoImp.deleteByGroupJid(roomJid);
                                        Etag tag = new Etag();
                                        tag.setKey(etagDaoImp.QUERYMUCS_GROUPMEMBERS + info.getJid());
                                        tag.setValue("");
                                        etagDaoImp.deleteEtag(tag);
                                        BroadcastSender.sendGroupInfoChange(null, delGroups, null, false, context);
                                    }
                                }
                            }
                        }
                        // New members are written in one call; an empty list skips the write.
                        if (newGroupMembers.size() > 0) {
                            groupMemberDaoImp.addGroupMembers(newGroupMembers);
                        }
                        if (delGroupMembers != null && delGroupMembers.size() > 0) {
                            // The DAO returns the list that replaces delGroupMembers in the
                            // response and the broadcast.
                            delGroupMembers = groupMemberDaoImp.deleteRealGroupMembers(delGroupMembers);
                        }
                        groupInfoDaoImp.getGroupInfoByJid(roomJid);
                        resp.setNewGroupMembers(newGroupMembers);
                        // resp's modify list is replaced by updGroupMembers, the list that
                        // updateGroupWithJid fills, rather than by the list built in the loop.
                        resp.setModifyGroupMembers(updGroupMembers);
                        resp.setDeleteGroupMembers(delGroupMembers);
                        resp.setRespState(true);
                        BroadcastSender.sendGroupMemberChange(newGroupMembers, delGroupMembers, updGroupMembers, isUpdate, context);
                        listener.onResult(true, resp);
                    } else {
                        listener.onResult(false, iq);
                    }
                }
            }, new IQReplyFilter(getConferenceMembsPacket, xmppc));
            xmppc.sendStanza(getConferenceMembsPacket);
        } catch (UnloginException e) {
            // Account errors and a failed send each report false with a null payload.
            e.printStackTrace();
            listener.onResult(false, null);
        } catch (AccountException e) {
            e.printStackTrace();
            listener.onResult(false, null);
        } catch (SmackException.NotConnectedException e) {
            e.printStackTrace();
            listener.onResult(false, null);
        }
    }


    /**
     * Asks the server to destroy the room. It returns true once the request is sent. A result reply posts RESULT_OK
     * with obj true when it parses as DeleteConferencePacket, and RESULT_FAILED otherwise. Error
     * replies post RESULT_FAILED.
     */
    public boolean deleteRoom(XMPPConnection xmppc, String roomJid, Handler handler) {
        if (TextUtils.isEmpty(roomJid)) {
            return false;
        }
        // The request names the room and the group service; the reply listener below reports
        // through the given handler.
        DeleteConferencePacket addMemberPacket = new DeleteConferencePacket(roomJid, "", GeneralManager.getServiceGroupName());
        xmppc.addSyncStanzaListener(new StanzaListener() {
            @Override
            public void processPacket(Stanza packet) throws SmackException.NotConnectedException {
                // Removed first so this one-shot listener handles only the matching reply.
                xmppc.removeSyncStanzaListener(this);
                IQ iq = (IQ) packet;
                if (!iq.getType().equals(IQ.Type.result)) {
                    handler.sendEmptyMessage(RESULT_FAILED);
                    return;
                }
                if (iq instanceof DeleteConferencePacket) {
                    DeleteConferencePacket resultPacket = (DeleteConferencePacket) iq;
                    android.os.Message notifyMsg = new android.os.Message();
                    notifyMsg.what = RESULT_OK;
                    notifyMsg.obj = true;
                    handler.sendMessage(notifyMsg);
                } else {
                    android.os.Message notifyMsg = new android.os.Message();
                    notifyMsg.what = RESULT_FAILED;
                    notifyMsg.obj = false;
                    handler.sendMessage(notifyMsg);
                }
            }
        }, new IQReplyFilter(addMemberPacket, xmppc));
        try {
            xmppc.sendStanza(addMemberPacket);
            return true;
        } catch (SmackException.NotConnectedException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Removes deleteMemJid from groupJid by sending affiliation none for that jid, and reports to
     * listener on the calling thread. Empty jids fail synchronously. Any result reply counts as
     * success; any other reply or a failed send counts as failure.
     */
    public void deleteMember(final GroupChatsManager.GroupOperateListener listener, final String deleteMemJid, final String groupJid, final UXMPPTCPConnection connection) {
        if (TextUtils.isEmpty(deleteMemJid) || TextUtils.isEmpty(groupJid)) {
            listener.onGroupOperateResult(false, "");
            return;
        }
        // Handler on the caller's Looper. It ignores msg.obj, so the listener's error text is
        // always empty here.
        final Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(android.os.Message msg) {
                if (msg != null && listener != null) {
                    if (msg.what == RESULT_OK) {
                        listener.onGroupOperateResult(true, "");
                    } else if (msg.what == RESULT_FAILED) {
                        listener.onGroupOperateResult(false, "");
                    }
                }
                return true;
            }
        });
        final Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    List<Item> itemList = new ArrayList<>();
                    Item item = new Item();
                    item.setAffiliation(Affiliation.Type.none.toString());
                    item.setMemberJid(deleteMemJid);
                    itemList.add(item);
                    // The request carries one item: the removed member with affiliation none.
                    ManageMemberPacket addMemberPacket = new ManageMemberPacket(GeneralManager.getServiceGroupName(), groupJid, "", itemList);
                    connection.addSyncStanzaListener(new StanzaListener() {
                        @Override
                        public void processPacket(Stanza packet) throws SmackException.NotConnectedException {
                            // Removed first so the listener fires once, for the reply matched by
                            // IQReplyFilter.
                            connection.removeSyncStanzaListener(this);
                            IQ iq = (IQ) packet;
                            if (iq.getType().equals(IQ.Type.result)) {
                                android.os.Message msg = new android.os.Message();
                                msg.what = RESULT_OK;
                                handler.sendMessage(msg);
                            } else {
                                android.os.Message msg = new android.os.Message();
                                msg.what = RESULT_FAILED;
                                handler.sendMessage(msg);
                            }
                        }
                    }, new IQReplyFilter(addMemberPacket, connection));
                    connection.sendStanza(addMemberPacket);
                } catch (SmackException.NotConnectedException e) {
                    e.printStackTrace();
                    android.os.Message msg = new android.os.Message();
                    msg.what = RESULT_FAILED;
                    handler.sendMessage(msg);
                }
            }
        };
        ThreadPools.executor.execute(task);
    }

    /**
     * Sends a standard MUC invitation to myJid for a cached room, with a fixed reason text. It
     * returns true once the invitation is sent, and false for empty jids, an uncached room or a
     * lost connection.
     */
    private boolean inviteMember(XMPPConnection xmppc, String roomJid, String myJid) {
        if (TextUtils.isEmpty(roomJid) || TextUtils.isEmpty(myJid)) {
            return false;
        }
        boolean result = false;
        MultiUserChat room = roomMaps.get(roomJid);
        if (room != null) {
            try {
                room.invite(myJid, "我邀请你！");
                result = true;
            } catch (SmackException.NotConnectedException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Adds every listed person to roomJid as a member through ManageMemberPacket and reports on
     * the calling thread. An empty or null list fails synchronously. A non-error reply is success;
     * an error carrying an ErrorPacket reports that packet's code, not its description, as the
     * error text; a failed send reports a fixed fallback text.
     */
    public void inviteMembers(final XMPPConnection connection, final List<PersonInfo> orgMembSumInfos, final String roomJid, final GroupOperateListener listener) {
        if (orgMembSumInfos == null || orgMembSumInfos.size() == 0) {
            listener.onGroupOperateResult(false, "");
            return;
        }
        final Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(android.os.Message msg) {
                if (msg != null && listener != null) {
                    if (msg.what == RESULT_OK) {
                        listener.onGroupOperateResult(true, "");
                    } else if (msg.what == RESULT_FAILED) {
                        // When msg.obj is null the listener gets the fixed fallback failure text
                        // instead.
                        listener.onGroupOperateResult(false, msg.obj == null ? "加入失败" : (String) msg.obj);
                    }
                }
                return true;
            }
        });
        final Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    List<Item> itemList = new ArrayList<>();
                    for (PersonInfo personInfo : orgMembSumInfos) {
                        Item item = new Item();
                        item.setAffiliation(Affiliation.Type.member.toString());
                        item.setMemberJid(personInfo.getJid());
                        itemList.add(item);
                    }
                    ManageMemberPacket addMemberPacket = new ManageMemberPacket(GeneralManager.getServiceGroupName(), roomJid, "", itemList);
                    connection.addSyncStanzaListener(new StanzaListener() {
                        @Override
                        public void processPacket(Stanza stanza) throws SmackException.NotConnectedException {
                            // One-shot listener, removed before the reply is examined.
                            connection.removeSyncStanzaListener(this);
                            IQ iq = (IQ) stanza;
                            android.os.Message msg = new android.os.Message();
                            // Only error replies fail; every other reply type counts as success.
                            if (iq.getType().equals(IQ.Type.error)) {
                                if (iq.getError() instanceof ErrorPacket) {
                                    String errorDesp = ((ErrorPacket) iq.getError()).getCode();
                                    msg.what = RESULT_FAILED;
                                    msg.obj = errorDesp;
                                    handler.sendMessage(msg);
                                }
                                return;
                            }
                            msg.what = RESULT_OK;
                            handler.sendMessage(msg);
                        }
                    }, new IQReplyFilter(addMemberPacket, connection));
                    connection.sendStanza(addMemberPacket);
                } catch (SmackException.NotConnectedException e) {
                    e.printStackTrace();
                    android.os.Message msg = new android.os.Message();
                    // A failed send carries the same fixed fallback text as the handler's default.
                    msg.obj = "加入失败";
                    msg.what = RESULT_FAILED;
                    handler.sendMessage(msg);
                }
            }
        };

        ThreadPools.executor.execute(task);
    }

    /**
     * 通过二维码加群
     */
    public void inviteMembersByQRcode(final XMPPConnection connection, final List<PersonInfo> orgMembSumInfos, final String roomJid, final GroupOperateListener listener) {
        // Same as inviteMembers, except the packet also carries OPERBYQRCODE; replies, error codes
        // and the fallback text map to results the same way.
        if (orgMembSumInfos == null || orgMembSumInfos.size() == 0) {
            listener.onGroupOperateResult(false, "");
            return;
        }
        // Handler on the caller's Looper; a null msg.obj on failure becomes the fixed fallback
        // text.
        final Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(android.os.Message msg) {
                if (msg != null && listener != null) {
                    if (msg.what == RESULT_OK) {
                        listener.onGroupOperateResult(true, "");
                    } else if (msg.what == RESULT_FAILED) {
                        listener.onGroupOperateResult(false, msg.obj == null ? "加入失败" : (String) msg.obj);
                    }
                }
                return true;
            }
        });
        final Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    List<Item> itemList = new ArrayList<>();
                    for (PersonInfo personInfo : orgMembSumInfos) {
                        Item item = new Item();
                        item.setAffiliation(Affiliation.Type.member.toString());
                        item.setMemberJid(personInfo.getJid());
                        itemList.add(item);
                    }
                    // The extra OPERBYQRCODE argument is the only difference from the request in
                    // inviteMembers.
                    ManageMemberPacket addMemberPacket = new ManageMemberPacket(GeneralManager.getServiceGroupName(),
                            roomJid, "", itemList, ManageMemberPacket.OPERBYQRCODE);
                    connection.addSyncStanzaListener(new StanzaListener() {
                        @Override
                        public void processPacket(Stanza stanza) throws SmackException.NotConnectedException {
                            connection.removeSyncStanzaListener(this);
                            IQ iq = (IQ) stanza;
                            android.os.Message msg = new android.os.Message();
                            // Error replies fail with the ErrorPacket's code; all other replies
                            // succeed.
                            if (iq.getType().equals(IQ.Type.error)) {
                                if (iq.getError() instanceof ErrorPacket) {
                                    String errorDesp = ((ErrorPacket) iq.getError()).getCode();
                                    msg.what = RESULT_FAILED;
                                    msg.obj = errorDesp;
                                    handler.sendMessage(msg);
                                }
                                return;
                            }
                            msg.what = RESULT_OK;
                            handler.sendMessage(msg);
                        }
                    }, new IQReplyFilter(addMemberPacket, connection));
                    connection.sendStanza(addMemberPacket);
                } catch (SmackException.NotConnectedException e) {
                    e.printStackTrace();
                    android.os.Message msg = new android.os.Message();
                    msg.obj = "加入失败";
                    msg.what = RESULT_FAILED;
                    handler.sendMessage(msg);
                }
            }
        };

        ThreadPools.executor.execute(task);
    }

    /**
     * Sets the subject on a cached room through MultiUserChat.changeSubject. It returns false for
     * empty input, an uncached room or any Smack failure.
     */
    private boolean changeGroupName(XMPPConnection xmppc, String roomJid, String subject) {
        if (TextUtils.isEmpty(roomJid) || TextUtils.isEmpty(subject)) {
            return false;
        }
        boolean result = false;
        MultiUserChat room = roomMaps.get(roomJid);
        if (room != null) {
            try {
                room.changeSubject(subject);
                result = true;
            } catch (SmackException.NoResponseException e) {
                e.printStackTrace();
            } catch (XMPPException.XMPPErrorException e) {
                e.printStackTrace();
            } catch (SmackException.NotConnectedException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Renames through InteractService.setGroupConfig with a config that holds only the subject;
     * listener gets that call's boolean and empty error text. Only roomJid is checked here, so
     * subject is passed on as given.
     */
    public void changeGroupName(final GroupChatsManager.GroupOperateListener listener, String subject, final String roomJid) {
        if (TextUtils.isEmpty(roomJid)) {
            listener.onGroupOperateResult(false, "");
            return;
        }
        GroupConfigEntity groupConfigEntity = new GroupConfigEntity();
        groupConfigEntity.setSubject(subject);
        InteractService.setGroupConfig(roomJid, groupConfigEntity,
                new InteractService.OnInteractListener() {
                    @Override
                    public void onResult(boolean bln, Object o) {
                            listener.onGroupOperateResult(bln, "");
                    }
                });
    }

    /**
     * Asks the server to make ownerJid an owner of the room. It returns true once the request is
     * sent, and false otherwise. Success shows up only as GRANTOWNER_RESULT_OK with the room jid
     * in obj. A non-result reply posts RESULT_FAILED. One missing the operator or room jid posts nothing.
     */
    private boolean grantOwner(XMPPConnection xmppc, String roomJid, final String ownerJid, final Handler handler) {
        // Both jids are required; false here means no request was sent.
        if (TextUtils.isEmpty(roomJid) || TextUtils.isEmpty(ownerJid)) {
            return false;
        }
        List<Item> itemList = new ArrayList<>();
        Item item = new Item();
        // A single item grants the owner affiliation to ownerJid.
        item.setAffiliation(Affiliation.Type.owner.toString());
        item.setMemberJid(ownerJid);
        itemList.add(item);
        ManageMemberPacket addMemberPacket = new ManageMemberPacket(GeneralManager.getServiceGroupName(), roomJid, "", itemList);
        xmppc.addSyncStanzaListener(new StanzaListener() {
            @Override
            public void processPacket(Stanza packet) throws SmackException.NotConnectedException {
                // Removed first so only the matching reply is handled.
                xmppc.removeSyncStanzaListener(this);
                final IQ iq = (IQ) packet;
                if (!iq.getType().equals(IQ.Type.result)) {
                    handler.sendEmptyMessage(RESULT_FAILED);
                    return;
                }
                if (iq instanceof ManageMemberPacket) {
                    ManageMemberPacket resultPacket = (ManageMemberPacket) iq;
                    String operator = resultPacket.getOperator();
                    final String roomJid = resultPacket.getRoomJid();
                    if (CommonUtils.isBlank(operator) || CommonUtils.isBlank(roomJid)) {
                        return;
                    }
                    android.os.Message notifyMsg = new android.os.Message();
                    notifyMsg.what = GRANTOWNER_RESULT_OK;
                    // obj holds the room jid from the reply, while CommonRunnable runs the
                    // follow-up exit with its own roomJid.
                    notifyMsg.obj = roomJid;
                    handler.sendMessage(notifyMsg);
                }
            }
        }, new IQReplyFilter(addMemberPacket, xmppc));
        try {
            xmppc.sendStanza(addMemberPacket);
            return true;
        } catch (SmackException.NotConnectedException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Uses revokeOwnership on the cached room and returns false when the room is not cached or the
     * call fails.
     */
    private boolean revokeOwner(XMPPConnection xmppc, String roomJid, String ownerJid) {
        // Empty input returns false without touching the cache.
        if (TextUtils.isEmpty(roomJid) || TextUtils.isEmpty(ownerJid)) {
            return false;
        }
        boolean result = false;
        MultiUserChat room = roomMaps.get(roomJid);
        if (room != null) {
            try {
                room.revokeOwnership(ownerJid);
                result = true;
            } catch (SmackException.NotConnectedException e) {
                e.printStackTrace();
            } catch (XMPPException.XMPPErrorException e) {
                e.printStackTrace();
            } catch (SmackException.NoResponseException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * The listener is told the boolean result of revokeOwner.
     */
    public void revokeOwner(final GroupOperateListener listener, final String ownerJid, final String roomJid) {
        if (TextUtils.isEmpty(roomJid) || TextUtils.isEmpty(ownerJid)) {
            listener.onGroupOperateResult(false, "");
            return;
        }
        // The one-argument CommonRunnable is used, so its default run posts RESULT_OK or
        // RESULT_FAILED from the flag that runMethod sets.
        Runnable runnable = new CommonRunnable(listener) {
            @Override
            public void runMethod() {
                setFlag(revokeOwner(GeneralManager.getInstance().getConnection(), roomJid, ownerJid));
            }
        };

        ThreadPools.executor.execute(runnable);
    }

    /**
     * Sends message through the cached room. If the room is not cached but a stored group row
     * exists, the room is cached first and then used. The result is true only when
     * room.sendMessage returns without throwing; a missing row, a lost connection, a
     * NullPointerException or an account error all give false.
     */
    private boolean sendGroupMsg(String roomJid, Message message) {
        if (TextUtils.isEmpty(roomJid)) {
            return false;
        }
        boolean result = false;
        MultiUserChat room = roomMaps.get(roomJid);
        if (room != null) {
            try {
                room.sendMessage(message);
                result = true;
            } catch (SmackException.NotConnectedException e) {
                e.printStackTrace();
            } catch (NullPointerException e){
                e.printStackTrace();
            }
        } else {
            // For an uncached room, the stored group row decides whether the room may be cached on
            // demand.
            try {
                GroupInfo groupInfo = GroupInfoDaoImp.getInstance(MainApplication.appContext).getGroupInfoByJid(roomJid);
                if (groupInfo == null) {
                    return result;
                } else {
                    // Caches the room for the current user and reads it back from the map before
                    // sending.
                    addMultiChat(GeneralManager.getInstance().getConnection(), roomJid, GeneralManager.getUserJid());
                    room = roomMaps.get(roomJid);
                    if (room == null) {
                        return result;
                    } else {
                        try {
                            room.sendMessage(message);
                            result = true;
                        } catch (SmackException.NotConnectedException e) {
                            e.printStackTrace();
                        }catch (NullPointerException e){
                            e.printStackTrace();
                        }
                    }
                }
            } catch (UnloginException e) {
                e.printStackTrace();
            } catch (AccountException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Checks input on the calling thread, then sends on the executor; listener gets the send
     * result through CommonRunnable's handler.
     */
    public void sendGroupMsg(final String roomJid, final Message message, GroupOperateListener listener) {
        // An empty room jid or a null message fails synchronously with empty error text.
        if (TextUtils.isEmpty(roomJid) || message == null) {
            listener.onGroupOperateResult(false, "");
            return;
        }
        Runnable runnable = new CommonRunnable(listener) {
            @Override
            public void runMethod() {
                setFlag(sendGroupMsg(roomJid, message));
            }
        };

        ThreadPools.executor.execute(runnable);
    }

    /**
     * Returns the muc#user x extension of a stanza, or null for a null stanza or one without it;
     * the cast expects that extension to have been parsed as MUCUser.
     */
    private MUCUser getMUCUserExtension(Stanza packet) {
        if (packet != null) {
            // The extension can exist in an message
            return (MUCUser) packet.getExtension("x", "http://jabber.org/protocol/muc#user");
        }
        return null;
    }

    /**
     * Receives every Message stanza on the connection. Only groupchat messages with a non-empty
     * stanza id are converted and handed to ChatMsgUtil.handleOutgoingMsg with the static context;
     * all other messages are ignored.
     */
    private static class MessagePacketListener implements StanzaListener {
        @Override
        public void processPacket(Stanza packet) throws SmackException.NotConnectedException {
            Log.i("textt", "GroupChatsManager1634");
            if (packet != null && packet instanceof Message) {
                Message message = (Message) packet;
                if (message != null && !TextUtils.isEmpty(message.getStanzaId())) {
                    if (Message.Type.groupchat.equals(message.getType())) {
                        ChatMsgUtil.handleOutgoingMsg(MessageFactory.messageToChatMsg(message), context);
                    }

                }
            }
        }
    }

    /**
     * Handles server-pushed conference IQs, choosing a branch by packet class. Each branch
     * refreshes or edits local data, and most of them accept only set-type packets. It runs as an
     * async listener, so a branch can run at the same time as replies to this class's own
     * requests.
     */
    private static class ConferenceListener implements StanzaListener {
        @Override
        public void processPacket(Stanza packet) throws SmackException.NotConnectedException {
            if (packet == null) {
                return;
            }
            // A room created by someone else and not yet cached leads to a room-list refresh and
            // then a member fetch; both results are ignored.
            if (packet instanceof CreateConferencePacket) {
                final CreateConferencePacket resultPacket = (CreateConferencePacket) packet;
                if (resultPacket.getType() != IQ.Type.set) {
                    return;
                }
                // ignore rooms created by the current user
                if (TextUtils.equals(resultPacket.getOperator(), GeneralManager.getUserFullJid())) {
                    return;
                }
                final String roomJid = resultPacket.getRoomJid();
                // A cached room is already known, so nothing is fetched.
                if (roomMaps == null || roomMaps.get(roomJid) != null) {
                    return;
                }
                getJoinedRooms(GeneralManager.getInstance().getConnection(), GeneralManager.getServiceGroupName(), GeneralManager.getUserJid(), MainApplication.getAppContext(), new InteractService.OnInteractListener() {
                    @Override
                    public void onResult(boolean bln, Object o) {
                        // The member fetch runs whatever the room-list refresh returned.
                        getGroupMembers(GeneralManager.getInstance().getConnection(), resultPacket.getRoomJid(), context, true, new InteractService.OnInteractListener() {
                            @Override
                            public void onResult(boolean result, Object o) {
                            }
                        });
                    }
                });
            } else if (packet instanceof ConferenceConfigPacket) {
                ConferenceConfigPacket resultPacket = (ConferenceConfigPacket) packet;
                if (resultPacket.getType() != IQ.Type.set) {
                    return;
                }
                // Group config push. Example: with stored icon a1 and pushed avatar a2, the icon
                // is updated and broadcast and the subject is ignored. With a blank pushed avatar
                // and subject New, the avatar is copied from the row and the name becomes New.
                GroupConfigEntity groupConfigEntity = resultPacket.getGroupConfigEntity();
                if (groupConfigEntity == null) {
                    return;
                }
                try {
                    GroupInfoDaoImp groupInfoDao = GroupInfoDaoImp.getInstance(MainApplication.getAppContext());
                    // A push for a group with no local row is dropped.
                    GroupInfo groupInfo = groupInfoDao.getGroupInfoByJid(groupConfigEntity.getGroupJId());
                    if (groupInfo == null) {
                        return;
                    }
                    //群组头像变化了
                    if (!TextUtils.equals(groupInfo.getIconUrl(), groupConfigEntity.getAvatar()) && (!CommonUtils.isBlank(groupConfigEntity.getAvatar()))) {
                        groupInfo.setIconUrl(groupConfigEntity.getAvatar());
                        List<GroupInfo> newGroups = new ArrayList<>();
                        ArrayList<GroupInfo> updGroups = new ArrayList<>();
                        groupInfoDao.updateGroupWithJid(groupInfo, newGroups, updGroups);
                        BroadcastSender.sendGroupInfoChange(newGroups, null, updGroups, false, MainApplication.getAppContext());
                    }
                    boolean update = true;
                    // without an avatar the packet only carries the subject
                    if (CommonUtils.isBlank(groupConfigEntity.getAvatar())) {
                        groupConfigEntity.setAvatar(groupInfo.getIconUrl());
                    } else {
                        update = false;
                    }
                    if (update) {

                        // A blank subject keeps the stored name, but the row is still rewritten
                        // and broadcast.
                        if (!CommonUtils.isBlank(groupConfigEntity.getSubject())) {
                            groupInfo.setName(groupConfigEntity.getSubject());
                        }
                        List<GroupInfo> newGroups = new ArrayList<>();
                        ArrayList<GroupInfo> updGroups = new ArrayList<>();
                        groupInfoDao.updateGroupWithJid(groupInfo, newGroups, updGroups);
                        BroadcastSender.sendGroupInfoChange(newGroups, null, updGroups, false, MainApplication.getAppContext());
                    }
                } catch (UnloginException e) {
                    e.printStackTrace();
                } catch (AccountException e) {
                    e.printStackTrace();
                }
            } else if (packet instanceof ManageMemberPacket) {
                // Member change in a room: the room list is refreshed, and if that succeeds,
                // members are fetched with isUpdate false when the room was not cached at push
                // time and true otherwise.
                final ManageMemberPacket resultPacket = (ManageMemberPacket) packet;
                if (!IQ.Type.set.equals(resultPacket.getType())) {
                    return;
                }
                final String roomJid = resultPacket.getRoomJid();
                if (TextUtils.isEmpty(roomJid)) {
                    return;
                }
                // Read before getJoinedRooms can cache the room, so it records whether the room
                // was known when the push arrived.
                final MultiUserChat room = roomMaps.get(roomJid);

                getJoinedRooms(GeneralManager.getInstance().getConnection(), GeneralManager.getServiceGroupName(), GeneralManager.getUserJid(), MainApplication.getAppContext(), new InteractService.OnInteractListener() {
                    @Override
                    public void onResult(boolean bln, Object o) {
                        if (bln) {
                            if (room == null) {
                                getGroupMembers(GeneralManager.getInstance().getConnection(), roomJid, context, false, new InteractService.OnInteractListener() {
                                    @Override
                                    public void onResult(boolean result, Object o) {
                                    }
                                });
                            } else {
                                getGroupMembers(GeneralManager.getInstance().getConnection(), roomJid, context, true, new InteractService.OnInteractListener() {
                                    @Override
                                    public void onResult(boolean result, Object o) {


                                    }
                                });
                            }
                        }
                    }
                });
            }else if(packet instanceof SetManagerPacket){
                Log.i("devlog","---监听到了------群管理员配置信息发生变化了-----");
                // A manager change only triggers a member fetch for the room, and this branch does
                // not look at the packet type.
                final SetManagerPacket resultPacket = (SetManagerPacket) packet;
                final String roomJid = resultPacket.getRoomJid();
                getGroupMembers(GeneralManager.getInstance().getConnection(), roomJid, context, true, new InteractService.OnInteractListener() {
                    @Override
                    public void onResult(boolean result, Object o) {

                    }
                });
            }else if(packet instanceof TransferownerPacket){
                Log.i("devlog","---监听到了转让群主信息发生变化-----");

                // An ownership transfer also only triggers a member fetch for the room, with no
                // packet-type check.
                final TransferownerPacket resultPacket = (TransferownerPacket) packet;
                final String roomJid = resultPacket.getRoomJid();
                getGroupMembers(GeneralManager.getInstance().getConnection(), roomJid, context, true, new InteractService.OnInteractListener() {
                    @Override
                    public void onResult(boolean result, Object o) {

                    }
                });
            }else if (packet instanceof MembConferenceConfigPacket) {
                // Member notice setting: -1 leaves it unchanged, 0 turns notifications off and any
                // other value turns them on; the row is then rewritten and broadcast.
                MembConferenceConfigPacket resultPacket = (MembConferenceConfigPacket) packet;
                if (resultPacket.getType() != IQ.Type.set) {
                    return;
                }
                MembGroupConfigEntity groupConfigEntity = resultPacket.getMembGroupConfigEntity();
                if (groupConfigEntity == null) {
                    return;
                }
                try {
                    GroupInfoDaoImp groupInfoDao = GroupInfoDaoImp.getInstance(MainApplication.getAppContext());
                    GroupInfo groupInfo = groupInfoDao.getGroupInfoByJid(groupConfigEntity.getGroupJId());
                    if (groupInfo == null) {
                        return;
                    }
                    //群组Notice变化了
                    if (groupConfigEntity.getNotice() != -1) {
                        groupInfo.setIsMsgNotice(groupConfigEntity.getNotice() == 0 ? false : true);
                        List<GroupInfo> newGroups = new ArrayList<>();
                        ArrayList<GroupInfo> updGroups = new ArrayList<>();
                        groupInfoDao.updateGroupWithJid(groupInfo, newGroups, updGroups);
                        BroadcastSender.sendGroupInfoChange(newGroups, null, updGroups, false, MainApplication.getAppContext());
                    }

                } catch (UnloginException e) {
                    e.printStackTrace();
                } catch (AccountException e) {
                    e.printStackTrace();
                }
            } else if (packet instanceof DeleteConferencePacket) {
                // Room destroyed: only set packets with action destroy are accepted, and the type
                // is compared by its text. A room without a local row is skipped; otherwise the
                // row is deleted and broadcast before its messages and members are removed.
                DeleteConferencePacket resultPacket = (DeleteConferencePacket) packet;
                if (!TextUtils.equals(IQ.Type.set.toString(), resultPacket.getType().toString())) {
                    return;
                }
                if (!TextUtils.equals(resultPacket.getAction(), "destroy")) {
                    return;
                }
                final String jid = resultPacket.getRoomJid();
                try {
                    final GroupInfoDaoImp groupInfoDaoImp = GroupInfoDaoImp.getInstance(MainApplication.getAppContext());
                    final ChatMsgDaoImp chatMsgDaoImp = ChatMsgDaoImp.getInstance(MainApplication.getAppContext());
                    final GroupMemberDaoImp groupMemberDaoImp = GroupMemberDaoImp.getInstance(MainApplication.getAppContext());
                    final GroupInfo info = groupInfoDaoImp.getGroupInfoByJid(jid);
                    if (info == null) {
                        return;
                    }
                    List<GroupInfo> delGroups = new ArrayList<>();
                    groupInfoDaoImp.deleteGroupInfo(info);
                    delGroups.add(info);
                    BroadcastSender.sendGroupInfoChange(null, delGroups, null, false, MainApplication.getAppContext());
                    chatMsgDaoImp.deleteChatMsgById(GeneralManager.getUserJid() + "/" + jid);
                    groupMemberDaoImp.deleteGroupMembByJid(GeneralManager.getUserJid(), jid);
                } catch (UnloginException e) {
                    e.printStackTrace();
                } catch (AccountException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Result callback for group operations; error is empty text unless the operation passes an
     * error code or description.
     */
    public interface GroupOperateListener {
        void onGroupOperateResult(boolean result, String error);
    }

    /**
     * Creation callback; roomName and roomJid are empty text on failure or when no data Bundle
     * arrived.
     */
    public interface CreateGroupOrInviteListener {
        void onCreateGroupResult(boolean result, String roomName, String roomJid, String error);
    }

    /**
     * Base for background operations: the subclass's runMethod sets flag, and the default run
     * posts RESULT_OK or RESULT_FAILED to handler. As an inner class it is built through the
     * manager instance. Its handler is created with it, on the constructing thread's Looper, which
     * is where listener callbacks and local cleanup run.
     */
    public abstract class CommonRunnable implements Runnable {
        private GroupOperateListener listener;
        private String ownerJid;
        private String roomJid;
        private boolean grantOwnerFlag = false;

        public boolean isFlag() {
            return flag;
        }

        public boolean isGrantOwnerFlag() {
            return grantOwnerFlag;
        }

        public void setFlag(boolean flag) {
            this.flag = flag;
        }

        /**
         * Set by runMethod; for RESULT_OK with a Boolean obj, the handler overwrites it before
         * deciding on cleanup.
         */
        private boolean flag = false;
        final Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(android.os.Message message) {
                switch (message.what) {

                    // RESULT_OK: a Boolean obj replaces flag, and the listener hears success. When
                    // flag is true, the group row for roomJid, its messages and members are
                    // deleted and a deletion is broadcast. Example: exitMultiUserChat posts obj
                    // true, so the room the user left is wiped locally.
                    case RESULT_OK: {
                        if (message.obj != null) {
                            flag = (Boolean) message.obj;
                        }
                        if (listener != null) {
                            listener.onGroupOperateResult(true, "");
                            if (flag) {
                                try {
                                    GroupInfoDaoImp groupInfoDaoImp = GroupInfoDaoImp.getInstance(context);
                                    final GroupMemberDaoImp groupMemberDaoImp = GroupMemberDaoImp.getInstance(context);
                                    final ChatMsgDaoImp chatMsgDaoImp = ChatMsgDaoImp.getInstance(context);
                                    GroupInfo info = groupInfoDaoImp.getGroupInfoByJid(roomJid);
                                    if (info != null) {
                                        List<GroupInfo> delGroups = new ArrayList<>();
                                        delGroups.add(info);
                                        groupInfoDaoImp.deleteGroupInfo(info);
                                        BroadcastSender.sendGroupInfoChange(null, delGroups, null, false, context);
                                        chatMsgDaoImp.deleteChatMsgById(GeneralManager.getUserJid() + "/" + roomJid);
                                        groupMemberDaoImp.deleteGroupMembByJid(GeneralManager.getUserJid(), roomJid);
                                    }
                                } catch (UnloginException e) {
                                    e.printStackTrace();
                                } catch (AccountException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        break;
                    }
                    // RESULT_FAILED only reports failure; no local data changes.
                    case RESULT_FAILED: {
                        if (listener != null) {
                            listener.onGroupOperateResult(false, "");
                        }
                        break;
                    }
                    // After an owner grant, the current user's exit request is sent from the
                    // handler's thread and reuses this handler, so its reply arrives here as
                    // RESULT_OK or RESULT_FAILED.
                    case GRANTOWNER_RESULT_OK: {
                        exitMultiUserChat(GeneralManager.getInstance().getConnection(), roomJid, GeneralManager.getUserJid(), handler);
                        break;
                    }

                }
                return true;
            }
        });

        public CommonRunnable(GroupOperateListener listener) {
            this.listener = listener;
        }

        /**
         * Keeps the room and owner that the handler's follow-up steps need.
         */
        public CommonRunnable(GroupOperateListener listener, String ownerJid, String roomJid) {
            this.listener = listener;
            this.ownerJid = ownerJid;
            this.roomJid = roomJid;
        }

        @Override
        public void run() {
            runMethod();
            android.os.Message msg = new android.os.Message();
            if (flag) {
                msg.what = RESULT_OK;
            } else {
                msg.what = RESULT_FAILED;
            }
            handler.sendMessage(msg);
        }

        /**
         * Does the work off the calling thread and records success with setFlag.
         */
        public abstract void runMethod();
    }
}
