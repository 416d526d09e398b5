/*
 * Serializable chat message model carrying a message's routing (sender, receiver, conversation,
 * packet id), its kind and content, its send/receive and download state, and a few in-memory
 * fields such as playback flag, progress and displayed state. Groups of int and String constants
 * give the codes for source, message type, send/receive, upload and download states. The nested
 * ChatMsgType enum turns a type code into a highlighted HTML label. Identity rests only on
 * conversationId plus packetId, so equals and hashCode make collections treat two copies of the
 * same message as one whatever their other fields hold.
 */
package com.torvodex.umtv.simplexmpp.db.account;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Date;

public class ChatMsg implements Serializable{
    private static final long serialVersionUID = -1371199881011605753L;
    
    public static enum Type{
        @SuppressWarnings("unused")
        TextPicAt
    };
    /* 消息失败ID */
    public static final String IM_NET_FAILED_ID = "21";
    public static final String SMS_LIMIT_FAILED_ID = "01";
    public static final String SMS_FAILED_ID = "02";
    public static final String UPLOAD_FILE_FAILED_ID = "11";

    public static final String FAILED_ID = "98";
    public static final String SYSTEM_MSG_ID = "99";

    /* 消息来源类型 */
    public static final int SRC_TYPE_SELF = 0;
    public static final int SRC_TYPE_OTHER = 1;
    public static final int SRC_TYPE_SYSTEM = 2;

    /* 消息类型 */
    public static final int MSG_TYPE_UNKNOW = -1;// 未知类型
    public static final int MSG_TYPE_TEXT_PIC_AT = 1;// 文本、图片与@相关的业务
    public static final int MSG_TYPE_VOICE = 2;// 语音
    public static final int MSG_TYPE_FILE = 3;// 文件
    public static final int MSG_TYPE_SMS = 4;// 短信
    public static final int MSG_TYPE_RICH_TEXT = 5;// 富文本
    public static final int MSG_TYPE_PROMPT = 6;// 作为提醒消息
    /**
     * These image-text values restart at 0, so they overlap the MSG_TYPE codes above (1 is also
     * MSG_TYPE_TEXT_PIC_AT) and cannot be told apart from them if stored in the same field.
     */
    public static final int MSG_TYPE_IMAGETEXT_TEXT = 0;
    public static final int MSG_TYPE_IMAGETEXT_IMG = 1;
    public static final int MSG_TYPE_IMAGETEXT_REMIND = 2;
    public static final int MSG_TYPE_WORLINE = 11;// 工作流
    public static final int MSG_TYPE_EMAIL = 12;
    public static final int MSG_TYPE_CALL_RECORD = 13;// 呼叫记录
    public static final int MSG_TYPE_VEDIO_MEET = 14;// 视频会议
    public static final int MSG_TYPE_HELPER = 15;
    public static final int MSG_TYPE_FEEDBACK = 16;// 反馈消息
    public static final int MSG_TYPE_REPLY_FEEDBACK = 17;// 反馈回复

    /* 发送接收状态 */
    public static final int SND_RCV_ING = 0;// 0.发送中 或者接收中
    public static final int SND_RCV_SUCCESS = 1;// 1.发送成功 或者接收成功
    public static final int SND_RCV_FAILED = -1;// -01.发送失败

    /**
     * The upload codes 5 to 9 and 11 do not collide with the download codes 0 to 4 and 10 below,
     * so a single int can hold either set and still be read unambiguously.
     */
    public static final int NOT_UPLOAD = 5;// 未上传
    public static final int PAUSE_UPLOAD = 6;// 暂停上传
    public static final int UPLOADING = 7;// 上传中
    public static final int ALREADY_UPLOAD = 8;// 上传完成
    public static final int WAIT_UPLOAD = 9;// 等待上传
    public static final int FAIL_UPLOAD = 11;// 上传失败

    /* 下载状态 */
    public static final int NOT_DOWNLOAD = 0;// 0.尚未下载
    public static final int PAUSE_DOWNLOAD = 1;// 1.暂停下载
    public static final int DOWNLOADING = 2;// 2.下载中
    public static final int ALREADY_DOWNLOAD = 3;// 3.已下载
    public static final int WAIT_DOWNLOAD = 4;// 4.等待下载
    public static final int FAIL_DOWNLOAD = 10;// 10.下载失败

    public static final int NO_NOTIFY = 0;//不是需要提示的消息
    public static final int NOTIFY = 1;//是需要提示的消息
    
    public static final int MAX_VOICE_LENGTH = 60;//语音消息60s

    /* 消息类型的高亮显示文字 */
    public static enum ChatMsgType{
        /**
         * TEXT has an empty highlight pattern, so a lookup for type 1 formats an empty string.
         * FILE and SMS wrap their bracketed label in an HTML font tag of their own colour.
         */
        TEXT(1,"",""),
        FILE(MSG_TYPE_FILE, "[文件]" , "<font color='#8F8F94'>%1$s</font>"),
        SMS(MSG_TYPE_SMS, "[短信]" , "<font color='#22D0B4'>%1$s</font>");
        private int type;
        private String typeValue;
        private String highlight;
        
        ChatMsgType(int type, String typeValue, String highlight){
            this.type = type;
            this.typeValue = typeValue;
            this.highlight = highlight;
        }

        public int getType() {
            return type;
        }
        
        /**
         * Scans the constants in declaration order and substitutes the first match's label into
         * its pattern at %1$s. For example, type 3 yields the [文件] label inside the grey font tag.
         */
        public static String getTypeValue(int type){
            for(ChatMsgType chatType: ChatMsgType.values()){
                if(chatType.type == type){
                    return String.format(chatType.highlight, chatType.typeValue);
                }
            }
            
            // Any code without a constant, such as MSG_TYPE_VOICE (2) or MSG_TYPE_UNKNOW (-1),
            // falls through to an empty string, never null.
            return "";
        }
    };
    
    /**
     * The playback flag is not a constructor argument, so every message built through either
     * constructor starts with false until setPlaying is called.
     */
    public boolean isPlaying() {
        return isPlaying;
    }

    public void setPlaying(boolean isPlaying) {
        this.isPlaying = isPlaying;
    }

    // 记录是否播放的值
    private boolean isPlaying = false;
    private Long id;
    private String packetId;
    private String fromUser;
    private String toUser;
    private String conversationId;
    private int srcType;
    private String msgType;
    private long sequence;
    private double localMsgId;
    private int type;
    private String content;
    private boolean isHasAt;
    private int sndRcvState;
    private boolean isListen;
    private int downloadStatus;
    private double sendFailedId;
    private int failedCode;
    private int unReadCount;
    private Date date;
    private String disposePath;
    private int notify;
    private int progress;
    private int showSndRcvState;
    /**
     * Untyped attachment, reachable both directly and through its getter and setter, and not part
     * of the full constructor. Because the class is Serializable, serializing a ChatMsg throws
     * NotSerializableException when this object's class is not serializable.
     */
    public Object msgObject;

    public ChatMsg() {
    }

    public ChatMsg(Long id) {
        this.id = id;
    }

    /**
     * Covers the persisted fields only: isPlaying, progress, showSndRcvState and msgObject keep
     * their defaults of false, 0, 0 and null.
     */
    public ChatMsg(Long id, String packetId, String fromUser, String toUser, String conversationId, int srcType,
            String msgType, long sequence, double localMsgId, int type, String content, boolean isHasAt,
            int sndRcvState, boolean isListen, int downloadStatus, double sendFailedId, int failedCode, int unReadCount,
            Date date, String disposePath, int notify) {
        this.id = id;
        this.packetId = packetId;
        this.fromUser = fromUser;
        this.toUser = toUser;
        this.conversationId = conversationId;
        this.srcType = srcType;
        this.msgType = msgType;
        this.sequence = sequence;
        this.localMsgId = localMsgId;
        this.type = type;
        this.content = content;
        this.isHasAt = isHasAt;
        this.sndRcvState = sndRcvState;
        this.isListen = isListen;
        this.downloadStatus = downloadStatus;
        this.sendFailedId = sendFailedId;
        this.failedCode = failedCode;
        this.unReadCount = unReadCount;
        this.date = date;
        this.disposePath = disposePath;
        this.notify = notify;
    }
    
    /** The send/receive state shown in the chat list; not stored. */
    public int getShowSndRcvState() {
        return showSndRcvState;
    }

    public void setShowSndRcvState(int showSndRcvState) {
        this.showSndRcvState = showSndRcvState;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPacketId() {
        return packetId;
    }

    public void setPacketId(String packetId) {
        this.packetId = packetId;
    }

    public String getFromUser() {
        return fromUser;
    }

    public void setFromUser(String fromUser) {
        this.fromUser = fromUser;
    }

    public String getToUser() {
        return toUser;
    }

    public void setToUser(String toUser) {
        this.toUser = toUser;
    }

    public String getConversationId() {
        return conversationId;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public int getSrcType() {
        return srcType;
    }

    public void setSrcType(int srcType) {
        this.srcType = srcType;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public long getSequence() {
        return sequence;
    }

    public void setSequence(long sequence) {
        this.sequence = sequence;
    }

    public double getLocalMsgId() {
        return localMsgId;
    }

    public void setLocalMsgId(double localMsgId) {
        this.localMsgId = localMsgId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean getIsHasAt() {
        return isHasAt;
    }

    public void setIsHasAt(boolean isHasAt) {
        this.isHasAt = isHasAt;
    }

    public int getSndRcvState() {
        return sndRcvState;
    }

    public void setSndRcvState(int sndRcvState) {
        this.sndRcvState = sndRcvState;
    }

    public boolean getIsListen() {
        return isListen;
    }

    public void setIsListen(boolean isListen) {
        this.isListen = isListen;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public double getSendFailedId() {
        return sendFailedId;
    }

    public void setSendFailedId(double sendFailedId) {
        this.sendFailedId = sendFailedId;
    }

    public int getFailedCode() {
        return failedCode;
    }

    public void setFailedCode(int failedCode) {
        this.failedCode = failedCode;
    }

    public int getUnReadCount() {
        return unReadCount;
    }

    public void setUnReadCount(int unReadCount) {
        this.unReadCount = unReadCount;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getDisposePath() {
        return disposePath;
    }

    public void setDisposePath(String disposePath) {
        this.disposePath = disposePath;
    }

    public int getNotify() {
        return notify;
    }

    public void setNotify(int notify) {
        this.notify = notify;
    }

    public Object getMsgObject() {
        return msgObject;
    }

    public void setMsgObject(Object msgObject) {
        this.msgObject = msgObject;
    }

    @Override
    public boolean equals(Object o) {
        // Two messages are equal when conversationId and packetId both match; TextUtils.equals
        // counts two nulls as equal, and id, content and state are ignored. A null argument gives
        // false, while an argument of another class throws ClassCastException at the cast.
        boolean isSame = false;
        if(o != null){
            ChatMsg entry = (ChatMsg)o;
            if(TextUtils.equals(entry.getConversationId(), this.getConversationId()) && TextUtils.equals(entry.getPacketId(), this.getPacketId())){
                isSame = true;
            }
        }
        return isSame;
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals so that equal messages hash alike. For example, both
        // fields null give 31 * 0 + 0 = 0, and a null packetId adds nothing to the conversation's
        // hash times 31.
        int result = conversationId != null ? conversationId.hashCode() : 0;
        return 31 * result + (packetId != null ? packetId.hashCode() : 0);
    }
}
