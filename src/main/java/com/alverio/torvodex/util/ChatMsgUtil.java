/*
 * Stores, sends, resends and receives chat messages and reliable notices through static helpers
 * that share lazily created DAO singletons, a pending-send list and a last-confirmed message. To
 * send, sendChatMsg or addAndSendMsg first stores and broadcasts the message. If the message has a
 * voice, file, rich-text or image attachment, that is uploaded and its server URL is written back
 * into the XML content before sendByMessageType routes the packet by XMPP type to the P2P, group
 * or helper chat manager. The send callbacks set the stored send state unless handleOutgoingMsg
 * has already confirmed the same packet id through sendingMsg. handleOutgoingMsg and receiveMsgs
 * update unread counts, fetch voice files on a thread pool, queue contact lookups and signal UI
 * handlers; resendPendingMsgs replays the pending list. sendReliableNotice registers a reply
 * listener matched by stanza id before sending and gives up five seconds after a successful send.
 */
package com.alverio.torvodex.util;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.protocol.File.FileManager;
import com.alverio.torvodex.protocol.File.response.FileResult;
import com.alverio.torvodex.protocol.File.response.FileUploadResult;
import com.alverio.torvodex.protocol.File.transfer.FileTaskInfo;
import com.alverio.torvodex.protocol.File.transfer.FileTransferListener;
import com.alverio.torvodex.protocol.imp.InteractService;
import com.alverio.torvodex.protocol.origin.imp.GeneralManager;
import com.alverio.torvodex.protocol.origin.imp.GroupChatsManager;
import com.alverio.torvodex.protocol.origin.imp.HelperChatManager;
import com.alverio.torvodex.protocol.origin.imp.P2PChatManager;
import com.alverio.torvodex.view.activity.ChatActivity;
import com.alverio.torvodex.view.fragment.MsgFragment;
import com.torvodex.umtv.simplexmpp.db.account.ChatInfo;
import com.torvodex.umtv.simplexmpp.db.account.ChatMsg;
import com.torvodex.umtv.simplexmpp.db.account.LocalFile;
import com.torvodex.umtv.simplexmpp.db.account.ReliableNotice;
import com.torvodex.umtv.simplexmpp.db.account.ReliableNoticeInfo;
import com.torvodex.umtv.simplexmpp.db.account.UserInfo;
import com.torvodex.umtv.simplexmpp.db.impl.ChatInfoDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.ChatMsgDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.LocalFileDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.RelNoticeInfoDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.ReliableNoticeDaoImp;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;
import com.torvodex.umtv.simplexmpp.protocol.bean.msgBean.FileMsg;
import com.torvodex.umtv.simplexmpp.protocol.bean.msgBean.MsgBeanMapList;
import com.torvodex.umtv.simplexmpp.protocol.bean.msgBean.RichTextMsg;
import com.torvodex.umtv.simplexmpp.protocol.bean.msgBean.TextPicAtMsg;
import com.torvodex.umtv.simplexmpp.protocol.bean.msgBean.VoiceMsg;
import com.torvodex.umtv.simplexmpp.protocol.msg.packet.DestUser;
import com.torvodex.umtv.simplexmpp.protocol.msg.packet.MessageFactory;
import com.torvodex.umtv.simplexmpp.utils.XmlBeanUtil;

import java.io.File;
import java.io.Serializable;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.filter.StanzaIdFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;

/**
 * 聊天消息Util
 *
 */
public class ChatMsgUtil {

    /**
     * Used by the moos-notice branches to log the id taken from the conversation id.
     */
    public static Logger log = Logger.getLogger(ChatMsgUtil.class);
    /**
     * The DAO fields start null and are filled from their getInstance factories by whichever
     * method first needs them, then shared by every method here. getInstance can throw
     * UnloginException or AccountException; most callers then print the trace and return without
     * doing their work.
     */
    private static ChatMsgDaoImp chatMsgDao;
    private static ReliableNoticeDaoImp reliableNoticeDao;
    private static RelNoticeInfoDaoImp relNoticeInfoDao;

    /**
     * Nulls every cached DAO and empties pendingMsgs, so the next call here fetches the DAOs again
     * through getInstance. sendingMsg is not touched.
     */
    public static void resetDaos() {
        chatMsgDao = null;
        reliableNoticeDao = null;
        relNoticeInfoDao = null;
        chatInfoDao = null;
        pendingMsgs.clear();
    }

    private static ChatInfoDaoImp chatInfoDao;
    /**
     * Messages still waiting for confirmation, kept unique by packet id through addSendingMsg.
     * removeSendingMsg drops a message once handleOutgoingMsg sees it, and resendPendingMsgs sends
     * every entry again.
     */
    public static ArrayList<ChatMsg> pendingMsgs = new ArrayList<ChatMsg>();
    /**
     * Last message marked sent by handleOutgoingMsg; each send callback compares its packet id
     * with its own message before setting any state.
     */
    public static ChatMsg sendingMsg = null;


    /**
     * 发送消息，或将发送失败的消息再一次发送出去
     */
    public static void sendChatMsg(final Context context, final ChatMsg failedMsg,
                                   final boolean hasLocalCached) {
        // Entry point for both a brand-new message (hasLocalCached false) and a stored one being
        // retried (true); the parameter name does not limit it to failed messages. A null message
        // is ignored.
        if (failedMsg == null) {
            return;
        }
        // Both DAOs are needed below. If either factory throws, the method returns before anything
        // is stored, broadcast or sent.
        if (chatMsgDao == null || chatInfoDao == null) {
            try {
                chatMsgDao = ChatMsgDaoImp.getInstance(context);
                chatInfoDao = ChatInfoDaoImp.getInstance(context);
            } catch (UnloginException e) {
                e.printStackTrace();
                return;
            } catch (AccountException e) {
                e.printStackTrace();
                return;
            }
        }
        boolean isTextPlusPic = false;
        File file = null;
        // 失败消息重发
        if (hasLocalCached) {
            // Retry shortcuts. A text-pic-at message whose upload is not in progress goes straight
            // out. So does a file message whose status is neither uploading nor upload-failed.
            // Either packet is built from the content as stored, without the CDATA wrapping
            // applied further down; every other retried message falls through and is processed
            // like a new one, uploads included.
            if (failedMsg.getDownloadStatus() != ChatMsg.UPLOADING && failedMsg.getType() == ChatMsg.MSG_TYPE_TEXT_PIC_AT) {
                sendByMessageType(failedMsg, MessageFactory.chatMsgToMessage(failedMsg), context);
                return;
            }
            if (failedMsg.getDownloadStatus() != ChatMsg.UPLOADING
                    && failedMsg.getDownloadStatus() != ChatMsg.FAIL_UPLOAD
                    && failedMsg.getType() == ChatMsg.MSG_TYPE_FILE) {
                sendByMessageType(failedMsg, MessageFactory.chatMsgToMessage(failedMsg), context);
                return;
            }
            // 新消息发送
        } else {
            // New message: the conversation is marked displayed with unread count 0, and the
            // message is stored, detached and broadcast in the first list argument. The UI
            // therefore shows it before any upload or network send starts.
            if (failedMsg != null) {
                ChatInfo info = new ChatInfo();
                info.setConversationId(failedMsg.getConversationId());
                info.setUnreadCount(0);
                info.setIsDisplay(true);
                chatInfoDao.updateWithId(info, null, null);
                chatMsgDao.addChatMsg(failedMsg);
                chatMsgDao.detachChatMsg(failedMsg);
                List<ChatMsg> list = new ArrayList<ChatMsg>();
                list.add(failedMsg);
                BroadcastSender.sendChatMsgChange(list, null, null, false, context);
            }
        }
        // The CDATA wrapping lasts only while the packet is built and is undone right after, so
        // the stored message keeps the bare text. For example, content "hi" is sent as
        // "<![CDATA[hi]]>" but getContent still returns "hi".
        String content = failedMsg.getContent();
        failedMsg.setContent("<![CDATA[" + content + "]]>");
        Message message = MessageFactory.chatMsgToMessage(failedMsg);
        failedMsg.setContent(content);
        int type = failedMsg.getType();
        // The parsed content bean may not match the declared type, so every use below first checks
        // it with instanceof and falls back to an empty fileUrl.
        Object msgObject = CommonUtils.parseChatMsgContent(failedMsg);
        String fileUrl = "";
        // Only the first image section counts. Its content becomes the upload source, and the
        // message switches from the direct path to the upload path.
        if (type == ChatMsg.MSG_TYPE_TEXT_PIC_AT && msgObject instanceof TextPicAtMsg) {
            TextPicAtMsg m = (TextPicAtMsg) msgObject;
            for (TextPicAtMsg.Section s : m.getSections()) {
                if (s.getType() == ChatMsg.MSG_TYPE_IMAGETEXT_IMG) {
                    fileUrl = s.getContent();
                    isTextPlusPic = true;
                    break;
                }
            }

        }
        // Text-pic-at without an image, SMS and feedback messages are sent at once with the
        // wrapped packet. Voice, file, text-pic-at with an image, and rich text go through an
        // upload first. Any other type is stored (when new) but neither uploaded nor sent here.
        if ((type == ChatMsg.MSG_TYPE_TEXT_PIC_AT && !isTextPlusPic) || type == ChatMsg.MSG_TYPE_SMS || type == ChatMsg.MSG_TYPE_FEEDBACK) {
            sendByMessageType(failedMsg, message, context);
        } else if (type == ChatMsg.MSG_TYPE_VOICE || type == ChatMsg.MSG_TYPE_FILE || (isTextPlusPic && type == ChatMsg.MSG_TYPE_TEXT_PIC_AT) || type == ChatMsg.MSG_TYPE_RICH_TEXT) {
            // packetPid is only filled and used for file messages, and filename only when a stored
            // local file matches.
            String packetPid = "";
            String filename = "";
            switch (type) {
                case ChatMsg.MSG_TYPE_VOICE:
                    if (msgObject instanceof VoiceMsg) {
                        VoiceMsg m = (VoiceMsg) msgObject;
                        fileUrl = m.getVoiceFileUrl();
                    } else {
                        fileUrl = "";
                    }
                    break;
                case ChatMsg.MSG_TYPE_FILE:
                    if (msgObject instanceof FileMsg) {
                        FileMsg fileMsg = (FileMsg) msgObject;
                        // The file URL is unwrapped from CDATA and compared exactly with each
                        // stored LocalFile path. On a match, that path becomes the upload source
                        // and its stored name the upload name. With no match, or when the
                        // LocalFile DAO cannot be obtained, file stays null and filename empty,
                        // and the upload below still starts.
                        fileUrl = CommonUtils.unwrapCData(fileMsg.getFileUrl());
                        try {
                            LocalFileDaoImp localFileDaoImp = LocalFileDaoImp.getInstance(context);
                            List<LocalFile> localFiles = localFileDaoImp.getAllFilesList();
                            for (LocalFile lo : localFiles) {
                                if (lo.getLoaclPath().equals(fileUrl)) {
                                    file = new File(lo.getLoaclPath());
                                    filename = lo.getFileName();
                                    break;
                                }
                            }
                        } catch (UnloginException e) {
                            e.printStackTrace();
                        } catch (AccountException e) {
                            e.printStackTrace();
                        }

                        // Task id for the upload, joined with no separator. With a task type
                        // toString of "im", conversation "c1", packet "p9", file "a.txt" and size
                        // 12, it reads "imc1p9a.txt12".
                        packetPid = FileManager.TaskType.im.toString() +
                                failedMsg.getConversationId() + failedMsg.getPacketId() +
                                fileMsg.getFileName() + fileMsg.getFileSize();
                    } else {
                        fileUrl = "";
                    }
                    break;
                case ChatMsg.MSG_TYPE_RICH_TEXT:
                    if (msgObject instanceof RichTextMsg) {
                        RichTextMsg m2 = (RichTextMsg) msgObject;
                        fileUrl = m2.getIconUrl();
                    } else {
                        fileUrl = "";
                    }
                    break;
                default:
                    break;
            }

            // Only file messages use FileManager.uploadPublic with its start, progress, success
            // and failure callbacks. Rich text and the remaining types use FileUploader.uploadFile
            // further down.
            if (type == ChatMsg.MSG_TYPE_FILE) {
                new FileManager().uploadPublic("" + MainApplication.currentPerson.getProfileId(),
                        packetPid, FileManager.DirType.im, GeneralManager.getFileServer(), file,
                        filename, new FileTransferListener() {

                            @Override
                            public void onStart(FileTaskInfo fileTaskInfo) {
                                LogUtil.log("Blue SendFile", "onStart()");
                            }

                            @Override
                            public void onFinish(FileTaskInfo fileTaskInfo) {
                                LogUtil.log("Blue SendFile", "onFinish()");
                            }

                            @Override
                            public void onSuccess(int statusCode,
                                                  FileTaskInfo fileTaskInfo, FileResult fileResult) {
                                LogUtil.log("Blue SendFile", "onSuccess()");
                                // The message content is parsed again, the file URL is replaced by
                                // the uploaded URL wrapped in CDATA, and the result is serialised
                                // back to XML and marked ALREADY_UPLOAD. Only then is the packet
                                // rebuilt and sent, so the peer receives the server URL and not
                                // the local path.
                                FileUploadResult rs = (FileUploadResult) fileResult;

                                Object msgObject = CommonUtils.parseChatMsgContent(failedMsg);
                                if (msgObject instanceof FileMsg) {
                                    FileMsg m = (FileMsg) msgObject;
                                    m.setFileUrl("<![CDATA[" + rs.getUrl() + "]]>");
                                    failedMsg.setMsgObject(m);
                                    String xml = XmlBeanUtil.bean2Xml(MsgBeanMapList
                                            .getMsgBeanClass(ChatMsg.MSG_TYPE_FILE), m);
                                    failedMsg.setContent(xml);
                                    failedMsg.setDownloadStatus(ChatMsg.ALREADY_UPLOAD);
                                    Message noticeMessage = MessageFactory
                                            .chatMsgToMessage(failedMsg);
                                    sendByMessageType(failedMsg, noticeMessage, context);
                                }

                                // Final progress signal with what 24, progress 100 and status 8,
                                // the same values notifySendStatus posts for a completed send. It
                                // is posted only while a chat screen handler exists.
                                if (ChatActivity.handler != null) {
                                    int percent = 100;
                                    android.os.Message message = new android.os.Message();
                                    message.what = 24;
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("progress", percent);
                                    bundle.putInt("status", 8);
                                    bundle.putString("packetId", failedMsg.getPacketId());
                                    message.setData(bundle);

                                    ChatActivity.handler.sendMessage(message);
                                }
                            }

                            @Override
                            public void onProgress(FileTaskInfo fileTaskInfo,
                                                   int bytesDone, int bytesTotal) {
                                if (ChatActivity.handler != null) {
                                    // Sizes are converted to MiB and rounded through roundDouble
                                    // before the ratio is taken, and 1 is added. With 524288 of
                                    // 1048576 bytes done, the sizes are 0.5 and 1.0, the ratio
                                    // times 100 is 50, and progress is 51.
                                    int percent = (int) (CommonUtils
                                            .roundDouble(bytesDone / 1024.0 / 1024.0, 3) / CommonUtils
                                            .roundDouble(bytesTotal / 1024.0 / 1024.0, 3) * 100.0) + 1;
                                    android.os.Message message = new android.os.Message();
                                    message.what = 24;
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("progress", percent);
                                    bundle.putInt("status", 7);
                                    bundle.putString("packetId", failedMsg.getPacketId());
                                    message.setData(bundle);

                                    ChatActivity.handler.sendMessage(message);
                                }

                            }

                            @Override
                            public void onFailure(int statusCode, String error,
                                                  FileTaskInfo fileTaskInfo, File tempFile) {

                                // The failed upload is marked FAIL_UPLOAD and SND_RCV_FAILED and
                                // saved before the handler check, so the stored state changes even
                                // with no chat screen open. A later retry re-uploads, because the
                                // retry shortcut skips FAIL_UPLOAD.
                                failedMsg.setDownloadStatus(ChatMsg.FAIL_UPLOAD);
                                failedMsg.setSndRcvState(ChatMsg.SND_RCV_FAILED);
                                chatMsgDao.updateChatMsg(failedMsg);
                                if (ChatActivity.handler != null) {
                                    android.os.Message message = new android.os.Message();
                                    message.what = 24;
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("progress", 0);
                                    bundle.putInt("status", 11);
                                    // The broadcast and the handler message happen only while
                                    // ChatActivity.handler is set.

                                    bundle.putString("packetId", failedMsg.getPacketId());
                                    message.setData(bundle);
                                    //广播设置文本状态
                                    List<ChatMsg> list = new ArrayList<ChatMsg>();
                                    list.add(failedMsg);
                                    BroadcastSender.sendChatMsgChange(null, null, list,
                                            false, context);
                                    ChatActivity.handler.sendMessage(message);
                                }
                            }

                        });
            } else if (type == ChatMsg.MSG_TYPE_RICH_TEXT) {
                // Rich text re-uploads its icon only while the status is UPLOADING. Otherwise the
                // packet prepared above, with wrapped content, is sent unchanged.
                if (failedMsg.getDownloadStatus() == ChatMsg.UPLOADING) {
                    FileUploader.uploadFile(GeneralManager.getFileServer(), fileUrl,
                            FileManager.DirType.im, "" + MainApplication.currentPerson.getProfileId(),
                            failedMsg.getType(), new FileUploader.UploadCallback() {

                                @Override
                                public void onResult(boolean success, String msg, int msgType) {
                                    if (success) {
                                        try {
                                            // The upload result is URL-decoded before it is
                                            // stored, so "a%2Fb" becomes "a/b". If decoding
                                            // throws, the raw string is kept.
                                            msg = URLDecoder.decode(msg, "UTF-8");
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        Object msgObject = CommonUtils.parseChatMsgContent(failedMsg);
                                        if (msgObject instanceof RichTextMsg) {
                                            RichTextMsg m = (RichTextMsg) msgObject;
                                            m.setIconUrl("<![CDATA[" + msg + "]]>");
                                            failedMsg.setMsgObject(m);
                                            String xml = XmlBeanUtil
                                                    .bean2Xml(
                                                            MsgBeanMapList
                                                                    .getMsgBeanClass(msgType),
                                                            m);
                                            failedMsg.setContent(xml);
                                            failedMsg.setDownloadStatus(ChatMsg.ALREADY_UPLOAD);
                                        }
                                        // In this branch the parsed object is a RichTextMsg or
                                        // something else, never a VoiceMsg, so the broadcast
                                        // always runs on success.
                                        if (failedMsg != null && !(msgObject instanceof VoiceMsg)) {
                                            List<ChatMsg> list = new ArrayList<ChatMsg>();
                                            list.add(failedMsg);
                                            Log.i("testtt", "网络路径广播");
                                            BroadcastSender.sendChatMsgChange(null, null, list,
                                                    false, context);
                                        }

                                        Message noticeMessage = MessageFactory
                                                .chatMsgToMessage(failedMsg);
                                        sendByMessageType(failedMsg, noticeMessage, context);
                                    } else {
                                        failedMsg.setSndRcvState(ChatMsg.SND_RCV_FAILED);
                                        // On upload failure, sendFailedId becomes the
                                        // conversation's highest message id plus 0.11: a maximum
                                        // of 40 gives 40.11. The message is saved and broadcast,
                                        // and no packet is sent.
                                        failedMsg.setSendFailedId(chatMsgDao.getMaxMessageId(failedMsg.getConversationId())
                                                + Double.valueOf("0.11"));
                                        chatMsgDao.updateChatMsg(failedMsg);
                                        if (failedMsg != null) {
                                            List<ChatMsg> list = new ArrayList<ChatMsg>();
                                            list.add(failedMsg);
                                            BroadcastSender.sendChatMsgChange(null, null, list,
                                                    false, context);
                                        }
                                    }
                                }
                            });
                } else {
                    sendByMessageType(failedMsg, message, context);
                }
            } else {
                // Voice messages and text-pic-at messages with an image reach this upload. The
                // returned URL replaces the matching part of the content before the packet is
                // rebuilt and sent.
                FileUploader.uploadFile(GeneralManager.getFileServer(), fileUrl,
                        FileManager.DirType.im, "" + MainApplication.currentPerson.getProfileId(),
                        failedMsg.getType(), new FileUploader.UploadCallback() {

                            @Override
                            public void onResult(boolean success, String msg, int msgType) {
                                if (success) {
                                    try {
                                        msg = URLDecoder.decode(msg, "UTF-8");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    Object msgObject = CommonUtils.parseChatMsgContent(failedMsg);
                                    // Only the first image section is rewritten and marked
                                    // ALREADY_UPLOAD. The file and voice branches below rewrite
                                    // the URL but leave the download status unchanged.
                                    if (msgObject instanceof TextPicAtMsg) {
                                        TextPicAtMsg m = (TextPicAtMsg) msgObject;
                                        for (TextPicAtMsg.Section s : m.getSections()) {
                                            if (s.getType() == ChatMsg.MSG_TYPE_IMAGETEXT_IMG) {
                                                s.setContent("<![CDATA[" + msg + "]]>");
                                                failedMsg.setMsgObject(m);
                                                String xml = XmlBeanUtil
                                                        .bean2Xml(
                                                                MsgBeanMapList
                                                                        .getMsgBeanClass(msgType),
                                                                m);
                                                failedMsg.setContent(xml);
                                                failedMsg.setDownloadStatus(ChatMsg.ALREADY_UPLOAD);
                                                break;
                                            }
                                        }
                                    } else if (msgObject instanceof FileMsg) {
                                        FileMsg m = (FileMsg) msgObject;
                                        m.setFileUrl("<![CDATA[" + msg + "]]>");
                                        failedMsg.setMsgObject(m);
                                        String xml = XmlBeanUtil.bean2Xml(
                                                MsgBeanMapList
                                                        .getMsgBeanClass(msgType), m);
                                        failedMsg.setContent(xml);
                                    } else if (msgObject instanceof VoiceMsg) {
                                        VoiceMsg m = (VoiceMsg) msgObject;
                                        m.setVoiceFileUrl("<![CDATA[" + msg + "]]>");
                                        failedMsg.setMsgObject(m);
                                        String xml = XmlBeanUtil.bean2Xml(
                                                MsgBeanMapList
                                                        .getMsgBeanClass(msgType), m);
                                        failedMsg.setContent(xml);
                                    }
                                    // Voice messages skip this broadcast. Their state reaches the
                                    // UI through the send callback once the packet goes out.
                                    if (failedMsg != null && !(msgObject instanceof VoiceMsg)) {
                                        List<ChatMsg> list = new ArrayList<ChatMsg>();
                                        list.add(failedMsg);
                                        Log.i("testtt", "网络路径广播");
                                        BroadcastSender.sendChatMsgChange(null, null, list,
                                                false, context);
                                    }

                                    Message noticeMessage = MessageFactory
                                            .chatMsgToMessage(failedMsg);
                                    sendByMessageType(failedMsg, noticeMessage, context);
                                } else {
                                    // Besides the send-failed state and the +0.11 id, this failure
                                    // path also sets showSndRcvState to -1, which the rich-text
                                    // failure path does not.
                                    failedMsg.setSndRcvState(ChatMsg.SND_RCV_FAILED);
                                    failedMsg.setShowSndRcvState(-1);
                                    failedMsg.setSendFailedId(chatMsgDao.getMaxMessageId(failedMsg.getConversationId())
                                            + Double.valueOf("0.11"));
                                    chatMsgDao.updateChatMsg(failedMsg);
                                    if (failedMsg != null) {
                                        List<ChatMsg> list = new ArrayList<ChatMsg>();
                                        list.add(failedMsg);
                                        BroadcastSender.sendChatMsgChange(null, null, list,
                                                false, context);
                                    }
                                }
                            }
                        });
            }
        }
    }


    /**
     * Stores, broadcasts and sends a message in one step. It uploads no attachment, touches no
     * chat info and does not wrap the content in CDATA, unlike sendChatMsg. A null message is
     * ignored.
     */
    public static void addAndSendMsg(final Context context, final ChatMsg msg) {
        if (msg == null) {
            return;
        }
        // Only the message DAO is needed here. If it cannot be obtained, the message is neither
        // stored nor sent.
        if (chatMsgDao == null) {
            try {
                chatMsgDao = ChatMsgDaoImp.getInstance(context);
            } catch (UnloginException e) {
                e.printStackTrace();
                return;
            } catch (AccountException e) {
                e.printStackTrace();
                return;
            }
        }
        if (msg != null) {
            chatMsgDao.addChatMsg(msg);
            chatMsgDao.detachChatMsg(msg);
            List<ChatMsg> list = new ArrayList<ChatMsg>();
            list.add(msg);
            BroadcastSender.sendChatMsgChange(list, null, null, false, context);
        }
        // 新消息发送
        Message message = MessageFactory.chatMsgToMessage(msg);
        // The packet is built from the stored message, and the send callback later updates the
        // same object.
        sendByMessageType(msg, message, context);
    }

    /**
     * Posts what 24 to the chat screen with progress 100 and status 8 when internal is true,
     * otherwise progress 0 and status 11, plus the packet id and current send state. Nothing
     * happens when no chat screen handler exists.
     */
    private static void notifySendStatus(final ChatMsg msg, boolean internal) {
        if (ChatActivity.handler != null) {
            int percent = 0;
            if (internal == true) {
                percent = 100;
            }
            android.os.Message message = new android.os.Message();
            message.what = 24;
            Bundle bundle = new Bundle();
            bundle.putInt("progress", percent);
            bundle.putInt("status",
                    internal == true ? 8 : 11);
            bundle.putString("packetId", msg.getPacketId());
            bundle.putInt("sndrcvstate", msg.getSndRcvState());
            message.setData(bundle);
            ChatActivity.handler.sendMessage(message);
        }
    }

    /**
     * Routes a built packet to the chat manager for its XMPP type and updates the stored message
     * from the callback.
     */
    private static void sendByMessageType(final ChatMsg msg, Message message, final Context context) {
        // sendingMsg is one static slot shared by every send. It is cleared here, and
        // handleOutgoingMsg sets it when the server echo arrives. If the echo of msg arrives
        // before a callback below runs, the callback only reports it as done and returns without
        // updating msg.
        sendingMsg = null;
        // Only chat, groupchat and headline packets are sent. A packet of any other type is
        // dropped silently, no callback runs, and the stored state stays unchanged.
        if (Message.Type.chat.equals(message.getType())) {
            P2PChatManager chatManager = P2PChatManager.getInstance(GeneralManager.getInstance()
                    .getConnection(), context);
            chatManager.sendMsg(message.getFrom(), message.getTo(), message,
                    new P2PChatManager.P2PChatListener() {

                        @Override
                        public void onResult(boolean success, String result) {
                            if (sendingMsg != null && TextUtils.equals(sendingMsg.getPacketId(), msg.getPacketId())) {
                                notifySendStatus(sendingMsg, true);
                                return;
                            }
                            if (!success) {
                                // A failed send gets sendFailedId equal to the conversation's
                                // highest message id plus 0.21: a maximum of 40 gives 40.21.
                                msg.setSendFailedId(chatMsgDao.getMaxMessageId(msg.getConversationId())
                                        + Double.valueOf("0.21"));
                            }
                            // The state is 0 on success and -1 on failure. The broadcast happens
                            // only when this differs from the current state, but the message is
                            // saved either way, so this chat branch saves twice when the state
                            // changes.
                            int sndrcvState = success ? 0 : -1;
                            if (!success) {
                                notifySendStatus(msg, false);
                            }
                            if (msg.getSndRcvState() != sndrcvState) {
                                msg.setSndRcvState(sndrcvState);

                                if (msg != null) {
                                    List<ChatMsg> list = new ArrayList<ChatMsg>();
                                    list.add(msg);
                                    BroadcastSender.sendChatMsgChange(null, null, list, false, context);
                                    chatMsgDao.updateChatMsg(msg);
                                }
                            }
                            chatMsgDao.updateChatMsg(msg);
                        }
                    });
        } else if (Message.Type.groupchat.equals(message.getType())) {
            GroupChatsManager chatManager = GroupChatsManager.getInstance(GeneralManager
                    .getInstance().getConnection(), context, GeneralManager.getUserJid());
            chatManager.sendGroupMsg(message.getTo(), message, new GroupChatsManager.GroupOperateListener() {

                @Override
                public void onGroupOperateResult(boolean success, String result) {
                    if (sendingMsg != null && TextUtils.equals(sendingMsg.getPacketId(), msg.getPacketId())) {
                        notifySendStatus(sendingMsg, true);
                        return;
                    }
                    if (!success) {
                        msg.setSendFailedId(chatMsgDao.getMaxMessageId(msg.getConversationId())
                                + Double.valueOf("0.21"));
                    }
                    int sndrcvState = success ? 0 : -1;
                    if (!success) {
                        notifySendStatus(msg, false);
                    }
                    // The group and headline branches run mergeVoiceUrl before comparing states;
                    // the chat branch does not.
                    CommonUtils.mergeVoiceUrl(msg, chatMsgDao);
                    if (msg.getSndRcvState() != sndrcvState) {
                        msg.setSndRcvState(sndrcvState);

                        if (msg != null) {
                            List<ChatMsg> list = new ArrayList<ChatMsg>();
                            list.add(msg);
                            BroadcastSender.sendChatMsgChange(null, null, list, false, context);
                        }
                    }
                    chatMsgDao.updateChatMsg(msg);
                }
            });
        } else if (Message.Type.headline.equals(message.getType())) {
            HelperChatManager chatManager = HelperChatManager.getInstance(GeneralManager
                    .getInstance().getConnection(), context);
            chatManager.sendMsg(message.getFrom(), message.getTo(), message,
                    new HelperChatManager.HelperChatListener() {

                        @Override
                        public void onResult(boolean success, String result) {
                            if (sendingMsg != null && TextUtils.equals(sendingMsg.getPacketId(), msg.getPacketId())) {
                                notifySendStatus(sendingMsg, true);
                                return;
                            }
                            if (!success) {
                                msg.setSendFailedId(chatMsgDao.getMaxMessageId(msg.getConversationId())
                                        + Double.valueOf("0.21"));
                            }
                            int sndrcvState = success ? 0 : -1;
                            if (!success) {
                                notifySendStatus(msg, false);
                            }
                            CommonUtils.mergeVoiceUrl(msg, chatMsgDao);
                            if (msg.getSndRcvState() != sndrcvState) {
                                msg.setSndRcvState(sndrcvState);

                                if (msg != null) {
                                    List<ChatMsg> list = new ArrayList<ChatMsg>();
                                    list.add(msg);
                                    BroadcastSender.sendChatMsgChange(null, null, list, false, context);
                                    chatMsgDao.updateChatMsg(msg);
                                }
                            }
                            chatMsgDao.updateChatMsg(msg);
                        }
                    });
        }
    }


    /**
     * Marks a message as sent and updates the conversation around it. It is synchronized on the
     * class, like receiveMsgs, downloadVoiceAndUpdate and saveReliableNotice, so these never run
     * at the same time.
     */
    public static synchronized void handleOutgoingMsg(final ChatMsg msg, final Context context) {
        if (msg == null) {
            return;
        }
        // A message without a conversation id is ignored entirely and stays in pendingMsgs.
        if (msg.getConversationId() == null) {
            return;
        }
        // When the message was pending, removal also zeroes its unread count, and that zero feeds
        // the unread count written below.
        removeSendingMsg(msg);
        try {
            if (chatMsgDao == null) {
                chatMsgDao = ChatMsgDaoImp.getInstance(context);
            }
            if (chatInfoDao == null) {
                chatInfoDao = ChatInfoDaoImp.getInstance(context);
            }
            ChatInfo info = new ChatInfo();
            info.setConversationId(msg.getConversationId());
            info.setIsDisplay(true);
            // contains is true when any stored message in the conversation has a higher sequence.
            // With stored sequences 5 and 7, a message with sequence 6 leaves the chat info
            // untouched, while sequence 8 updates it.
            List<ChatMsg> chatMsgList = chatMsgDao.getChatMsgsById(msg.getConversationId());
            if (chatMsgList != null && chatMsgList.size() > 0) {
                boolean contains = false;
                for (ChatMsg m : chatMsgList) {
                    if (m.getSequence() > msg.getSequence()) {
                        contains = true;
                        break;
                    }
                }
                if (!contains) {
                    info.setUnreadCount(msg.getUnReadCount());
                    // notify 0 writes through updateWithId_UnreadCount and notify 1 through
                    // updateWithId. Any other notify value skips the chat info update.
                    if (msg.getNotify() == 0) {
                        chatInfoDao.updateWithId_UnreadCount(info, null, null);
                    } else if (msg.getNotify() == 1) {
                        chatInfoDao.updateWithId(info, null, null);
                    }
                }
            } else {
                // In a conversation with no stored messages, the unread count is 0 for notify 0,
                // the message's count for notify 1, and the ChatInfo default otherwise.
                // updateWithId always runs here, and a chat-type message also starts a relation
                // query whose result is ignored.
                if (msg.getNotify() == 0) {
                    info.setUnreadCount(0);
                } else if (msg.getNotify() == 1) {
                    info.setUnreadCount(msg.getUnReadCount());
                }

                chatInfoDao.updateWithId(info, null, null);
                if (TextUtils.equals(msg.getMsgType(), Message.Type.chat.toString())) {
                    CommonUtils.queryChatRelation(msg.getConversationId(), context,
                            new InteractService.QueryRelationListener() {

                                @Override
                                public void onResult(int result) {
                                }
                            });
                }
            }

            // Voice messages get a new local .amr path named after the current time in
            // milliseconds, inside the voice_files directory created just after.
            if (msg.getType() == ChatMsg.MSG_TYPE_VOICE) {
                File file = new File(CommonUtils.getStarDir("/voice_files/")
                        + Calendar.getInstance().getTimeInMillis() + ".amr");
                new File(CommonUtils.getStarDir("/voice_files/")).mkdirs();
                final String path = file.getAbsolutePath();
                Object msgObject = CommonUtils.parseChatMsgContent(msg);
                String fileurl = "";
                final Object voiceObj = msgObject;
                if (voiceObj instanceof VoiceMsg) {
                    VoiceMsg voiceMsgObject = (VoiceMsg) voiceObj;
                    fileurl = voiceMsgObject.getVoiceFileUrl();
                }
                final String url = CommonUtils.unwrapCData(fileurl);
                ThreadPools.executor.execute(new Runnable() {

                    @Override
                    public void run() {
                        // The download runs on ThreadPools.executor, so its database update and
                        // broadcast can land after the ones below in this method.
                        FileUploader.downloadFile(url, path, msg.getType(), new FileUploader.DownloadCallback() {

                            @Override
                            public void onResult(boolean success, String msg_path,
                                                 int msgType) {

                                ArrayList<ChatMsg> list = new ArrayList<ChatMsg>();
                                ArrayList<ChatMsg> list1 = new ArrayList<ChatMsg>();
                                if (success) {

                                    // On success, the local path replaces the remote URL in the
                                    // bean. A zero duration is measured from the file and kept
                                    // only if positive, and the content is serialised again. The
                                    // message ends up succeeded or failed, not listened to, and
                                    // not playing.
                                    if (voiceObj instanceof VoiceMsg) {
                                        VoiceMsg voiceMsgObject = (VoiceMsg) voiceObj;
                                        voiceMsgObject.setVoiceFileUrl(msg_path);
                                        if (voiceMsgObject.getDuration() == 0) {

                                            int duration = CommonUtils
                                                    .getAudioDuration(msg_path);
                                            if (duration > 0) {
                                                voiceMsgObject.setDuration(duration);
                                            }
                                        }
                                        String voiceStr = XmlBeanUtil.bean2Xml(
                                                MsgBeanMapList.getMsgBeanClass(msg
                                                        .getType()),
                                                voiceMsgObject);
                                        msg.setContent(voiceStr);
                                        msg.setMsgObject(voiceMsgObject);
                                        msg.setMsgObject(voiceMsgObject);
                                    }
                                    msg.setSndRcvState(ChatMsg.SND_RCV_SUCCESS);
                                    msg.setIsListen(false);
                                    msg.setPlaying(false);

                                } else {
                                    msg.setSndRcvState(ChatMsg.SND_RCV_FAILED);
                                    msg.setIsListen(false);
                                    msg.setPlaying(false);
                                }
                                // The DAO is fetched again when it has been reset since the
                                // download started; if that fails, the result is dropped.
                                if (chatMsgDao == null) {
                                    try {
                                        chatMsgDao = ChatMsgDaoImp.getInstance(context);
                                    } catch (UnloginException e) {
                                        e.printStackTrace();
                                        return;
                                    } catch (AccountException e) {
                                        e.printStackTrace();
                                        return;
                                    }
                                }
                                chatMsgDao.updateWithPacketId(msg, list, list1);
                                BroadcastSender.sendChatMsgChange(list, null, list1, false, context);

                            }
                        });
                    }
                });

            }
            // The message is marked succeeded and published as sendingMsg before it is saved. The
            // two lists handed to updateWithPacketId are then broadcast as the first and third
            // arguments.
            msg.setSndRcvState(ChatMsg.SND_RCV_SUCCESS);
            ArrayList<ChatMsg> list = new ArrayList<ChatMsg>();
            ArrayList<ChatMsg> list1 = new ArrayList<ChatMsg>();
            sendingMsg = msg;
            LogUtil.log("texttt", "序列号=" + msg.getSequence());
            Log.i("texttt", "序列号=" + msg.getSequence());
            chatMsgDao.updateWithPacketId(msg, list, list1);

            // A message with empty content is still saved but not broadcast.
            if (!TextUtils.isEmpty(msg.getContent())) {
                BroadcastSender.sendChatMsgChange(list, null, list1, false, context);

            }

            //引入消息用户联动处理
            dispatchNoticeToContacts(msg, context);

            // The presence probe runs here for every message type, while receiveMsgs probes only
            // chat-type messages.
            CommonUtils.probeChatPresence(context, msg.getConversationId());

        } catch (UnloginException e) {
            e.printStackTrace();
        } catch (AccountException e) {
            e.printStackTrace();
        }

    }

    /**
     * Handles a batch of messages in one synchronized pass; a null or empty list is ignored. The
     * chat info, voice download, sent state and contact collection are done per message. The list
     * screen, the open chat and user and relation lookups are then told once for the batch.
     */
    public static synchronized void receiveMsgs(final List<ChatMsg> msgs, final Context context) {
        if (msgs == null || msgs.size() == 0) {
            return;
        }
        List<UserInfo> users = null;
        try {
            if (chatMsgDao == null) {
                chatMsgDao = ChatMsgDaoImp.getInstance(context);
            }
            if (chatInfoDao == null) {
                chatInfoDao = ChatInfoDaoImp.getInstance(context);
            }
            List<ChatInfo> chatinfoList = new ArrayList<ChatInfo>();
            users = new ArrayList<UserInfo>();
            for (final ChatMsg msg : msgs) {
                ChatInfo info = new ChatInfo();
                info.setConversationId(msg.getConversationId());
                info.setUnreadCount(msg.getUnReadCount());
                info.setIsDisplay(true);

                // indexOf relies on ChatInfo.equals to find an earlier entry for the same
                // conversation. That entry keeps the larger unread count, so 2 then 5 yields 5,
                // and 5 then 2 stays 5.
                if (chatinfoList.indexOf(info) == -1) {
                    chatinfoList.add(info);
                } else {
                    ChatInfo tmpInfo = chatinfoList.get(chatinfoList.indexOf(info));
                    if (tmpInfo.getUnreadCount() <= info.getUnreadCount()) {
                        tmpInfo.setUnreadCount(info.getUnreadCount());
                    }
                }
                // Same later-sequence test as handleOutgoingMsg. The chat info is written only
                // when no stored message in the conversation has a higher sequence, or when the
                // conversation has none.
                List<ChatMsg> chatMsgList = chatMsgDao.getChatMsgsById(msg.getConversationId());
                if (chatMsgList != null && chatMsgList.size() > 0) {
                    boolean contains = false;
                    for (ChatMsg m : chatMsgList) {
                        if (m.getSequence() > msg.getSequence()) {
                            contains = true;
                            break;
                        }
                    }
                    if (!contains) {
                        // With notify 0, one is taken off a positive unread count before saving,
                        // so 3 is stored as 2 and 0 stays 0.
                        if (msg.getNotify() == 0 && msg.getUnReadCount() > 0) {
                            info.setUnreadCount(msg.getUnReadCount() - 1);
                        }

                        chatInfoDao.updateWithId(info, null, null);
                    }
                } else {
                    chatInfoDao.updateWithId(info, null, null);
                }
                // Users are gathered across the batch and looked up together after the loop.
                users.addAll(collectUsers(msg, context));

                if (msg.getType() == ChatMsg.MSG_TYPE_VOICE) {
                    // The nanoTime part keeps file names apart when several voice messages in one
                    // batch are handled within the same millisecond.
                    File file = new File(CommonUtils.getStarDir("/voice_files/")
                            + Calendar.getInstance().getTimeInMillis() + "_" + System.nanoTime() + ".amr");
                    new File(CommonUtils.getStarDir("/voice_files/")).mkdirs();
                    final String path = file.getAbsolutePath();
                    Object msgObject = CommonUtils.parseChatMsgContent(msg);
                    String fileurl = "";
                    final Object voiceObj = msgObject;
                    if (voiceObj instanceof VoiceMsg) {
                        VoiceMsg voiceMsgObject = (VoiceMsg) voiceObj;
                        fileurl = voiceMsgObject.getVoiceFileUrl();
                    }
                    final String url = CommonUtils.unwrapCData(fileurl);
                    ThreadPools.executor.execute(new Runnable() {

                        @Override
                        public void run() {
                            FileUploader.downloadFile(url, path, msg.getType(), new FileUploader.DownloadCallback() {

                                @Override
                                public void onResult(boolean success, String msg_path,
                                                     int msgType) {
                                    ArrayList<ChatMsg> list = new ArrayList<ChatMsg>();
                                    ArrayList<ChatMsg> list1 = new ArrayList<ChatMsg>();
                                    if (success) {

                                        if (voiceObj instanceof VoiceMsg) {
                                            VoiceMsg voiceMsgObject = (VoiceMsg) voiceObj;
                                            voiceMsgObject.setVoiceFileUrl(msg_path);
                                            if (voiceMsgObject.getDuration() == 0) {
                                                int duration = CommonUtils
                                                        .getAudioDuration(msg_path);
                                                if (duration > 0) {
                                                    voiceMsgObject.setDuration(duration);
                                                }
                                            }
                                            String voiceStr = XmlBeanUtil.bean2Xml(
                                                    MsgBeanMapList.getMsgBeanClass(msg
                                                            .getType()),
                                                    voiceMsgObject);
                                            msg.setContent(voiceStr);
                                            msg.setMsgObject(voiceMsgObject);
                                            msg.setMsgObject(voiceMsgObject);
                                        }
                                        msg.setSndRcvState(ChatMsg.SND_RCV_SUCCESS);
                                        msg.setIsListen(false);
                                        msg.setPlaying(false);

                                    } else {
                                        msg.setSndRcvState(ChatMsg.SND_RCV_FAILED);
                                        msg.setIsListen(false);
                                        msg.setPlaying(false);
                                    }
                                    if (chatMsgDao == null) {
                                        try {
                                            chatMsgDao = ChatMsgDaoImp.getInstance(context);
                                        } catch (UnloginException e) {
                                            e.printStackTrace();
                                            return;
                                        } catch (AccountException e) {
                                            e.printStackTrace();
                                            return;
                                        }
                                    }
                                    chatMsgDao.updateWithPacketId(msg, list, list1);
                                    BroadcastSender.sendChatMsgChange(list, null, list1, false, context);

                                }
                            });
                        }
                    });

                }
                // Every message in the batch is saved as succeeded with showSndRcvState 1. Null
                // lists are passed, so this save produces nothing to broadcast.
                msg.setSndRcvState(ChatMsg.SND_RCV_SUCCESS);
                msg.setShowSndRcvState(1);

                if (TextUtils.equals(msg.getMsgType(), Message.Type.chat.toString())) {
                    CommonUtils.probeChatPresence(context, msg.getConversationId());
                }
                chatMsgDao.updateWithPacketId(msg, null, null);
            }

            // The list screen gets one sync message for the whole batch, only while its handler
            // exists and the index activity is open. The per-user first_addmsg preference is set
            // to true the first time this happens.
            if (MsgFragment.handler != null && MainApplication.isIndexActivityOpen()) {
                boolean first_addMsg = PrefsUtil.getBoolean(context,
                        "jkey_first_addmsg" + GeneralManager.getUserJid(),
                        false, "star_prefsname");
                if (!first_addMsg) {
                    PrefsUtil.putBoolean(context, "jkey_first_addmsg" +
                                    GeneralManager.getUserJid(), true,
                            "star_prefsname");
                }
                android.os.Message mess = new android.os.Message();
                mess.what = MsgFragment.HANDLER_CHAT_SYNC;
                mess.arg1 = 1;
                mess.obj = msgs;
                MsgFragment.handler.sendMessage(mess);
            }


            // Only the first message that belongs to the open conversation is broadcast. Further
            // messages for that conversation in the same batch are not broadcast individually
            // here.
            if (ChatActivity.handler != null) {
                if (MainApplication.hasChatActivity()) {
                    for (ChatMsg msg : msgs) {
                        if (ChatActivity.chatEntity != null
                                && TextUtils.equals(msg.getConversationId(),
                                ChatActivity.chatEntity.getConversationId())) {
                            List<ChatMsg> list = new ArrayList<ChatMsg>();
                            list.add(msg);
                            LogUtil.log("haodada", "广播到 ChatActivity");
                            BroadcastSender.sendChatMsgChange(list, null, null, false, context);
                            break;
                        }
                    }

                }
            }
            //最后根据人员源对用户信息进行刷新操作
            InteractService.getUserInfo(GeneralManager.getUserJid(), GeneralManager.getServiceGroup(), users,
                    context, new InteractService.OnInteractListener() {

                        // The user lookup's result is ignored. users may list the same peer more
                        // than once, once per message.
                        @Override
                        public void onResult(boolean success, Object object) {

                        }
                    });

            // Relation queries for chat-type messages run on the thread pool, one per message,
            // even when several messages share a conversation.
            ThreadPools.executor.execute(new Runnable() {

                @Override
                public void run() {
                    for (ChatMsg msg : msgs) {
                        if (TextUtils.equals(msg.getMsgType(), Message.Type.chat.toString())) {
                            CommonUtils.queryChatRelation(msg.getConversationId(), context,
                                    new InteractService.QueryRelationListener() {

                                        @Override
                                        public void onResult(int result) {
                                        }
                                    });
                        }

                    }
                }
            });

        } catch (UnloginException e) {
            e.printStackTrace();
        } catch (AccountException e) {
            e.printStackTrace();
        }

    }

    /**
     * Starts contact lookups for the people a stored message involves, chosen by its XMPP type.
     * Types other than chat, groupchat and headline cause no lookup.
     */
    private static void dispatchNoticeToContacts(ChatMsg msg, Context context) {
        if (msg == null) {
            return;
        }
        if (TextUtils.equals(Message.Type.chat.toString(), msg.getMsgType())) {//一对一聊天的消息类型，更新好友关系
            String userId = "";
            // For a self-sent chat message the peer is the recipient; otherwise it is the sender.
            if (msg.getSrcType() == ChatMsg.SRC_TYPE_SELF) {
                userId = msg.getToUser();
            } else {
                userId = msg.getFromUser();
            }
            PersonInfoLoader.findPersonInfoByJid(context, userId, null);
        } else if (TextUtils.equals(Message.Type.groupchat.toString(), msg.getMsgType())) {//群组聊天消息，更新联系人关系
            String userJid = msg.getFromUser();
            PersonInfoLoader.findPersonInfoByJid(context, userJid, null);
            Object msgObject = CommonUtils.parseChatMsgContent(msg);
            if (msgObject instanceof TextPicAtMsg) {
                TextPicAtMsg textPicAtObj = (TextPicAtMsg) msgObject;
                String atContent = "";
                // Only the first remind section is read, split on commas, and each entry is looked
                // up. "11,22" gives two lookups, and a blank section ends the method after the
                // sender lookup.
                for (TextPicAtMsg.Section section : textPicAtObj.getSections()) {
                    if (section.getType() == ChatMsg.MSG_TYPE_IMAGETEXT_REMIND) {
                        atContent = section.getContent();
                        break;
                    }
                }
                if (CommonUtils.isBlank(atContent)) {
                    return;
                }
                String[] atArr = atContent.split(",");
                if (atArr != null && atArr.length > 0) {
                    for (int i = 0; i < atArr.length; i++) {
                        Log.i("testtt", "jid==" + atArr[i]);
                        PersonInfoLoader.findPersonInfoByJid(context, atArr[i], null);
                    }
                }
            }
        } else if (TextUtils.equals(Message.Type.headline.toString(), msg.getMsgType())) {//服务通知、安全通知
            // Both user fields are dereferenced here without a null check, unlike the same test in
            // collectUsers.
            if (msg.getFromUser().endsWith("schnotice.y") ||
                    msg.getToUser().endsWith("schnotice.y")) {//如是moos通知类，更新公共信息号关系
                // The id is the part of the conversation id after the first "/", cut at the first
                // "@". "a/b@c" yields "b", and with no "/" the index is -1, so the whole id is
                // used.
                String moosId = msg.getConversationId().substring(msg.getConversationId().indexOf("/") + 1, msg.getConversationId().length());
                if (moosId.contains("@")) {
                    moosId = moosId.split("@")[0];
                }
                log.info("moosnotice  消息中存在 慕校moosId == " + moosId);
                PersonInfoLoader
                        .loadMoosSchool(context, moosId, null);
            } else if (msg.getFromUser().endsWith("sec.y") ||
                    msg.getToUser().endsWith("sec.y")) {//安全通知更新好友关系
                PersonInfoLoader.findServiceSecInfo(context, null);
            }
        }
    }


    /**
     * Fetches a voice message's file and saves the result through the DAO the caller passes in,
     * marking the message as listened to, unlike the other voice download paths. The contact
     * lookup at the end runs for every message type.
     */
    public static synchronized void downloadVoiceAndUpdate(final ChatMsg msg, final Context context, final ChatMsgDaoImp chatDao) {
        if (msg == null) {
            return;
        }
        if (msg.getType() == ChatMsg.MSG_TYPE_VOICE) {
            File file = new File(CommonUtils.getStarDir("/voice_files/")
                    + Calendar.getInstance().getTimeInMillis() + "_" + System.nanoTime() + ".amr");
            new File(CommonUtils.getStarDir("/voice_files/")).mkdirs();
            final String path = file.getAbsolutePath();
            Object msgObject = CommonUtils.parseChatMsgContent(msg);
            String fileurl = "";
            final Object voiceObj = msgObject;
            if (voiceObj instanceof VoiceMsg) {
                VoiceMsg voiceMsgObject = (VoiceMsg) voiceObj;
                fileurl = voiceMsgObject.getVoiceFileUrl();
            }
            final String url = CommonUtils.unwrapCData(fileurl);
            ThreadPools.executor.execute(new Runnable() {

                @Override
                public void run() {
                    FileUploader.downloadFile(url, path, msg.getType(), new FileUploader.DownloadCallback() {

                        @Override
                        public void onResult(boolean success, String msg_path,
                                             int msgType) {
                            ArrayList<ChatMsg> list = new ArrayList<ChatMsg>();
                            ArrayList<ChatMsg> list1 = new ArrayList<ChatMsg>();
                            if (success) {

                                if (voiceObj instanceof VoiceMsg) {
                                    VoiceMsg voiceMsgObject = (VoiceMsg) voiceObj;
                                    voiceMsgObject.setVoiceFileUrl(msg_path);
                                    if (voiceMsgObject.getDuration() == 0) {
                                        int duration = CommonUtils
                                                .getAudioDuration(msg_path);
                                        if (duration > 0) {
                                            voiceMsgObject.setDuration(duration);
                                        }
                                    }
                                    msg.setMsgObject(voiceMsgObject);
                                    String voiceStr = XmlBeanUtil.bean2Xml(
                                            MsgBeanMapList.getMsgBeanClass(msg
                                                    .getType()),
                                            voiceMsgObject);
                                    msg.setContent(voiceStr);
                                }
                                msg.setSndRcvState(ChatMsg.SND_RCV_SUCCESS);
                                msg.setIsListen(true);
                                msg.setPlaying(false);

                            } else {
                                msg.setSndRcvState(ChatMsg.SND_RCV_FAILED);
                                msg.setIsListen(true);
                                msg.setPlaying(false);
                            }
                            chatDao.updateWithPacketId(msg, list, list1);
                            BroadcastSender.sendChatMsgChange(list, null, list1, false, context);

                        }
                    });
                }
            });

        }
        // 判断消息类型是消息通知，还是人员关系通知
        dispatchNoticeToContacts(msg, context);

    }


    /**
     * 统一处理需要同步的用户请求
     */
    private static List<UserInfo> collectUsers(ChatMsg msg, Context context) {
        // Builds the list of users whose details receiveMsgs requests after a batch. It returns
        // null for a null message, and an empty list for headline messages, whose lookups are
        // started directly instead.
        List<UserInfo> listUser = new ArrayList<UserInfo>();
        if (msg == null) {
            return null;
        }
        if (TextUtils.equals(Message.Type.chat.toString(), msg.getMsgType())) {//一对一聊天的消息类型，更新好友关系
            String userId = "";
            if (msg.getSrcType() == ChatMsg.SRC_TYPE_SELF) {
                userId = msg.getToUser();
            } else {
                userId = msg.getFromUser();
            }
            UserInfo userinfo = new UserInfo();
            String usercomp = CommonUtils.getJidUsername(userId);
            userinfo.setJid(userId);

            // The profile id is set only when the user part of the jid is all digits. "123@host"
            // gets profile id 123; a non-numeric user part leaves it unset.
            if (CommonUtils.isDigits(CommonUtils.getJidUsername(userId))) {
                userinfo.setProfileId(Long.parseLong(CommonUtils.getJidUsername(userId)));
            }
            listUser.add(userinfo);
        } else if (TextUtils.equals(Message.Type.groupchat.toString(), msg.getMsgType())) {//群组聊天消息，更新联系人关系
            UserInfo userinfo = new UserInfo();
            String userJid = msg.getFromUser();
            String usercomp = CommonUtils.getJidUsername(userJid);
            userinfo.setJid(userJid);

            if (CommonUtils.isDigits(CommonUtils.getJidUsername(userJid))) {
                userinfo.setProfileId(Long.parseLong(CommonUtils.getJidUsername(userJid)));
            }

            listUser.add(userinfo);
            Object msgObject = CommonUtils.parseChatMsgContent(msg);
            if (msgObject instanceof TextPicAtMsg) {
                TextPicAtMsg textPicAtObj = (TextPicAtMsg) msgObject;
                String atContent = "";
                for (TextPicAtMsg.Section section : textPicAtObj.getSections()) {
                    if (section.getType() == ChatMsg.MSG_TYPE_IMAGETEXT_REMIND) {
                        atContent = section.getContent();
                        break;
                    }
                }
                if (CommonUtils.isBlank(atContent)) {
                    return listUser;
                }
                String[] atArr = atContent.split(",");
                if (atArr != null && atArr.length > 0) {
                    for (int i = 0; i < atArr.length; i++) {
                        Log.i("testtt", "jid==" + atArr[i]);

                        UserInfo userinfo1 = new UserInfo();
                        String usercomp1 = CommonUtils.getJidUsername(atArr[i]);
                        userinfo1.setJid(atArr[i]);
                        // Here the digit test is applied to the whole @ entry, not its user part,
                        // so only entries made of digits alone are added.
                        if (CommonUtils.isDigits(atArr[i])) {
                            userinfo1.setProfileId(Long.parseLong(CommonUtils.getJidUsername(atArr[i])));
                            listUser.add(userinfo1);
                        }


                    }
                }
            }
        } else if (TextUtils.equals(Message.Type.headline.toString(), msg.getMsgType())) {//服务通知、安全通知
            // Headline messages add no users; the moos school or security-service lookup is
            // started right away instead.
            if ((msg.getFromUser() != null && msg.getFromUser().endsWith("schnotice.y")) ||
                    (msg.getToUser() != null && msg.getToUser().endsWith("schnotice.y"))) {//如是moos通知类，更新公共信息号关系
                String moosId = msg.getConversationId().substring(msg.getConversationId().indexOf("/") + 1, msg.getConversationId().length());
                if (moosId.contains("@")) {
                    moosId = moosId.split("@")[0];
                }
                log.info("moosnotice  消息中的  moosId== " + moosId);
                PersonInfoLoader
                        .loadMoosSchool(context, moosId, null);
            } else if (msg.getFromUser().endsWith("sec.y") ||
                    msg.getToUser().endsWith("sec.y")) {//安全通知更新好友关系
                PersonInfoLoader.findServiceSecInfo(context, null);
            }
        }
        return listUser;
    }

    /**
     * Sends a reliable notice and reports through the listener. On rejected input, the message is
     * null. On a failed send or timeout, it is the sent packet; on success, it is the server's
     * reply. Input is rejected when the notice is null or both destUser and users are null.
     */
    public static void sendReliableNotice(final Context context, final ReliableNotice reliableNotice, final DestUser destUser, Set<String> users, final SendRelNoticeListener listener) {
        if (reliableNotice == null || (destUser == null && users == null)) {
            if (listener != null) {
                listener.onSendRelNoticeResult(false, null, "reliableNotice or destUser can't be null");
            }
            return;
        }
        // The notice object keeps its CDATA-wrapped content after this call.
        reliableNotice.setContent("<![CDATA[" + reliableNotice.getContent() + "]]>");
        final Message message = MessageFactory.NoticeToMessage(reliableNotice, destUser, users);
        // 发包后启动超时任务
        final Timer timer = new Timer();
        // One-element holder so the timeout task and the send callback, both created before the
        // listener, can still reach it to unregister it.
        final StanzaListener[] stanzaListeners = new StanzaListener[1];
        // Runs once if no reply arrives in time: it stops the timer, unregisters the reply
        // listener and reports failure.
        final TimerTask timeoutTask = new TimerTask() {

            @Override
            public void run() {
                timer.cancel();
                if (stanzaListeners[0] != null) {
                    GeneralManager.getInstance().getConnection().removeAsyncStanzaListener(stanzaListeners[0]);
                }
                if (listener != null) {
                    listener.onSendRelNoticeResult(false, message, "get response from server overtime ,after send packet");
                }
            }
        };
        // 添加回调监听
        StanzaIdFilter packetIdFilter = new StanzaIdFilter(message);
        StanzaListener moosIq = new StanzaListener() {
            @Override
            public void processPacket(final Stanza packet) throws SmackException.NotConnectedException {
                // Only Message packets are handled. The filter matches on the sent stanza's id, so
                // only the reply to this notice reaches here.
                if (packet == null || !(packet instanceof Message) || reliableNotice == null) {
                    return;
                }
                // The listener removes itself and cancels the timer on the first reply, so the
                // timeout cannot also fire for this notice.
                GeneralManager.getInstance().getConnection().removeAsyncStanzaListener(this);
                // 取消超时
                if (timer != null && timeoutTask != null) {
                    timer.cancel();
                    timer.purge();
                }
                // the server's reply (type result) carries the notice's id, sequence and date
                final List<ReliableNotice> reliableNotices = MessageFactory.assembleReliableNotice((Message) packet)
                        .getReliableNotices();
                // An empty reply returns here after the timer has been cancelled, and the listener
                // is not called.
                if (reliableNotices == null || reliableNotices.size() <= 0) {
                    return;
                }
                try {
                    if (reliableNoticeDao == null) {
                        reliableNoticeDao = ReliableNoticeDaoImp.getInstance(context);
                    }
                    if (relNoticeInfoDao == null) {
                        relNoticeInfoDao = RelNoticeInfoDaoImp.getInstance(context);
                    }
                    ArrayList<ReliableNotice> list = new ArrayList<ReliableNotice>();
                    ArrayList<ReliableNotice> list1 = new ArrayList<ReliableNotice>();

                    ReliableNotice sendNotice = reliableNotices.get(0);
                    PersonInfoLoader.findPersonInfoByJid(context, reliableNotices.get(0).getFromUser(), null);
                    // Only a notice with source type 1 is saved by packet id. The broadcast runs
                    // regardless, with the lists left empty when nothing was saved.
                    if (sendNotice.getSrcType() == 1) {
                        reliableNoticeDao.updateWithPacketId(sendNotice, list, list1);
                    }
                    BroadcastSender.sendReliableNoticeChange(list, null, list1, false, context);
                    // Each destination user gets a status record for this notice id, with jid
                    // "id@" plus the service name and status false.
                    if (destUser != null && sendNotice != null) {
                        List<ReliableNoticeInfo> noticeInfoList = new ArrayList<ReliableNoticeInfo>();
                        for (String id : destUser.getUserIds()) {
                            ReliableNoticeInfo relNoticeInfo = new ReliableNoticeInfo();
                            relNoticeInfo.setJid(id + "@" + GeneralManager.getServiceName());
                            relNoticeInfo.setNoticeId(sendNotice.getNoticeId());
                            relNoticeInfo.setStatus(false);
                            noticeInfoList.add(relNoticeInfo);
                        }
                        relNoticeInfoDao.updateWithId(noticeInfoList, null, null);
                    }
                } catch (UnloginException e) {
                    e.printStackTrace();
                    return;
                } catch (AccountException e) {
                    e.printStackTrace();
                    return;
                } finally {
                    // Success is reported even when a DAO cannot be obtained, because the finally
                    // block runs after those early returns.
                    if (listener != null) {
                        listener.onSendRelNoticeResult(true, (Message) packet, "get response from server success");
                    }
                }
            }
        };
        stanzaListeners[0] = moosIq;
        // The reply listener is registered before the packet is sent.
        GeneralManager.getInstance().getConnection().addAsyncStanzaListener(moosIq, packetIdFilter);

        // 发送
        GeneralManager.getInstance().sendPacket(message, new GeneralManager.SendPacketListener() {

            private static final long serialVersionUID = 1L;

            @Override
            public void onSendResult(boolean success, String msg) {
                if (success) {// 发送成功开始超时机制
                    if (timer != null) {
                        // The five-second timeout starts only after the packet is reported sent. A
                        // failed send instead cancels the timer, unregisters the listener and
                        // passes on the sender's error text.
                        timer.schedule(timeoutTask, 1000 * 5);
                    }
                } else {
                    timer.cancel();
                    GeneralManager.getInstance().getConnection().removeAsyncStanzaListener(stanzaListeners[0]);
                    if (listener != null) {
                        listener.onSendRelNoticeResult(success, message, msg);
                    }
                }
            }
        });
    }

    /**
     * Saves a received reliable notice. It marks its conversation displayed with the notice's
     * unread count and adds one unread-status record per user in the notice.
     */
    public static synchronized void saveReliableNotice(Context context, ReliableNotice reliableNotice) {
        ArrayList<ReliableNotice> list = new ArrayList<ReliableNotice>();
        ArrayList<ReliableNotice> list1 = new ArrayList<ReliableNotice>();
        try {
            // All three DAOs are fetched on every call. If a factory throws, the fields keep their
            // earlier values, which may be null.
            reliableNoticeDao = ReliableNoticeDaoImp.getInstance(context);
            relNoticeInfoDao = RelNoticeInfoDaoImp.getInstance(context);
            chatInfoDao = ChatInfoDaoImp.getInstance(context);
        } catch (UnloginException e) {
            e.printStackTrace();
        } catch (AccountException e) {
            e.printStackTrace();
        }
        PersonInfoLoader.findPersonInfoByJid(context, reliableNotice.getFromUser(), null);
        ChatInfo info = new ChatInfo();
        info.setConversationId(reliableNotice.getConversationId());
        info.setUnreadCount(reliableNotice.getUnReadCount());
        info.setIsDisplay(true);
        chatInfoDao.updateWithId(info, null, null);
        reliableNoticeDao.updateWithPacketId(reliableNotice, list, list1);
        // Each record's jid is the user id plus "@" and the service name, saved one at a time with
        // status false.
        for (String id : reliableNotice.getUsers()) {
            ReliableNoticeInfo relNoticeInfo = new ReliableNoticeInfo();
            relNoticeInfo.setJid(id + "@" + GeneralManager.getServiceName());
            relNoticeInfo.setNoticeId(reliableNotice.getNoticeId());
            relNoticeInfo.setStatus(false);
            relNoticeInfoDao.updateWithId(relNoticeInfo, null, null);
        }
    }

    /**
     * Outcome callback for sendReliableNotice. The message argument is null only when the inputs
     * were rejected.
     */
    public interface SendRelNoticeListener extends Serializable {
        void onSendRelNoticeResult(boolean success, Message message, String msg);
    }

    /**
     * Adds a message to pendingMsgs unless one with the same packet id is already there; the
     * comparison is by packet id, not by object.
     */
    public static void addSendingMsg(ChatMsg msg) {
        boolean contains = false;
        for (int i = 0; i < pendingMsgs.size(); i++) {
            if (TextUtils.equals(pendingMsgs.get(i).getPacketId(), msg.getPacketId())) {
                contains = true;
                break;
            }
        }
        if (!contains) {
            pendingMsgs.add(msg);
        }
    }

    /**
     * Removes the first pending entry with the same packet id and sets the given message's unread
     * count to 0. Neither happens when no entry matches.
     */
    public static void removeSendingMsg(ChatMsg msg) {
        boolean contains = false;
        int index = 0;
        for (int i = 0; i < pendingMsgs.size(); i++) {
            if (TextUtils.equals(pendingMsgs.get(i).getPacketId(), msg.getPacketId())) {
                contains = true;
                index = i;
                msg.setUnReadCount(0);
                break;
            }
        }
        if (contains) {
            pendingMsgs.remove(index);
        }
    }

    /**
     * Tells the open chat screen first, then resends every pending message as a retry.
     */
    public static void resendPendingMsgs(Context context) {
        if (MainApplication.hasChatActivity() && ChatActivity.handler != null) {
            ChatActivity.handler.sendEmptyMessage(100004);
        }
        // The list is refilled from the database only when empty. Messages still marked as sending
        // that are older than 80 seconds are marked failed with show state -1 and saved; the rest
        // become pending again. A message dated 81000 ms ago is failed, one dated 79000 ms ago is
        // retried, and one with no date counts as 0 ms.
        if (pendingMsgs == null || pendingMsgs.size() <= 0) {
            List<ChatMsg> statusList = new ArrayList<ChatMsg>();
            List<ChatMsg> unRecoverableMsgs = new ArrayList<ChatMsg>();
            try {
                if (chatMsgDao == null) {
                    chatMsgDao = ChatMsgDaoImp.getInstance(context);
                }
                if (chatInfoDao == null) {
                    chatInfoDao = ChatInfoDaoImp.getInstance(context);
                }
                ArrayList<ChatMsg> pendingMsg = (ArrayList<ChatMsg>) chatMsgDao.getSendIngMsg();
                for (ChatMsg msg : pendingMsg) {
                    long durationSinceSendDate = 0;
                    if (msg.getDate() != null) {
                        durationSinceSendDate = System.currentTimeMillis() - msg.getDate().getTime();
                    }
                    if (durationSinceSendDate > 80 * 1000) {
                        msg.setShowSndRcvState(-1);
                        msg.setSndRcvState(ChatMsg.SND_RCV_FAILED);
                        unRecoverableMsgs.add(msg);
                    } else {
                        statusList.add(msg);
                    }
                }
                // pendingMsgs is replaced only when the database returned at least one sending
                // message.
                if (pendingMsg != null && pendingMsg.size() > 0) {
                    pendingMsgs.clear();
                    pendingMsgs.addAll(statusList);
                }
                chatMsgDao.updateChatMsgs(unRecoverableMsgs);


            } catch (UnloginException e) {
                e.printStackTrace();
            } catch (AccountException e) {
                e.printStackTrace();
            }
        }
        // Each resend uses the application context rather than the one passed in, and goes through
        // sendChatMsg with hasLocalCached set to true.
        for (int i = 0; i < pendingMsgs.size(); i++) {
            sendChatMsg(MainApplication.appContext, pendingMsgs.get(i), true);
        }
    }
}
