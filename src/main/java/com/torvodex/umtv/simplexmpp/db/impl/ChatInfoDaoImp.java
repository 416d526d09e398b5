/*
 * Wraps the ChatInfoDao of the current account database session in a lazily built, process-wide
 * instance that init() discards. Conversations are matched by conversationId. The updateWith
 * methods insert a conversation the table does not yet hold. For one it already holds, they change
 * a few fields of the stored row. They add each inserted or updated object to caller-supplied
 * lists, which are skipped when null, so the caller learns what changed.
 */
package com.torvodex.umtv.simplexmpp.db.impl;

import android.content.Context;
import android.text.TextUtils;

import com.torvodex.umtv.simplexmpp.db.AccountDBManager;
import com.torvodex.umtv.simplexmpp.db.account.ChatInfo;
import com.torvodex.umtv.simplexmpp.db.gen.account.ChatInfoDao;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;

import org.greenrobot.greendao.query.QueryBuilder;

import java.util.List;

public class ChatInfoDaoImp {

    private ChatInfoDao chatInfoDao;
    private static ChatInfoDaoImp instance;

    private ChatInfoDaoImp(Context context) throws UnloginException, AccountException {
        // Exceptions from obtaining the session pass out of getInstance, leaving instance null.
        chatInfoDao = AccountDBManager.newInstance(context).getAccountDaoSession(context).getChatInfoDao();
    }

    public synchronized static ChatInfoDaoImp getInstance(Context context) throws UnloginException, AccountException {
        // The first context wins; later calls return the cached instance.
        if (instance == null) {
            instance = new ChatInfoDaoImp(context);
        }
        return instance;
    }

    public static synchronized void init() {
        instance = null;
    }

    public long addChatInfo(ChatInfo info) {
        // -1 marks a null argument; otherwise the new row id.
        long id = -1;
        if (info != null) {
            id = chatInfoDao.insert(info);
        }
        return id;
    }

    public void addChatInfos(List<ChatInfo> chatInfo) {
        // insertInTx writes the whole list in one transaction; a null or empty list writes
        // nothing.
        if (chatInfo != null && chatInfo.size() != 0)
            chatInfoDao.insertInTx(chatInfo);
        else
            return;
    }

    public void deleteChatInfo(ChatInfo chatInfo) {
        if (chatInfo != null) {
            chatInfoDao.delete(chatInfo);
        }
    }

    public void deleteChatInfoByConversationId(String conversationId) {
        if (conversationId != null) {
            // Only a null id is skipped; an empty string still runs the DELETE, which leaves
            // loaded objects in the identity scope.
            chatInfoDao.queryBuilder().where(ChatInfoDao.Properties.ConversationId.eq(conversationId)).buildDelete().executeDeleteWithoutDetachingEntities();
        }
    }

    public void deleteAll() {
        chatInfoDao.deleteAll();
    }

    public void modifyChatInfo(ChatInfo chatInfo) {
        if (chatInfo != null) {
            // update finds the row by the entity's key, not by conversationId.
            chatInfoDao.update(chatInfo);
        }
    }

    public ChatInfo getChatInfoById(String conversationId) {
        ChatInfo chatInfo = null;
        // TextUtils.isEmpty treats null and "" alike, so both return null without querying.
        if (!TextUtils.isEmpty(conversationId)) {
            List<ChatInfo> list = chatInfoDao.queryBuilder().where(ChatInfoDao.Properties.ConversationId.eq(conversationId)).build().list();
            // With several rows sharing the id, only the first returned is given back.
            if (list != null && list.size() != 0)
                chatInfo = list.get(0);
        }
        return chatInfo;
    }

    public List<ChatInfo> getAll() {
        return chatInfoDao.loadAll();
    }

    /**
     * 插入会话，找到插入ChatInfo1列；更新ChatInfo2列
     *
     * @param chatInfo
     * @param insertValues
     * @param updateValues
     */
    public void updateWithId(ChatInfo chatInfo, List<ChatInfo> insertValues, List<ChatInfo> updateValues) {
        if (chatInfo != null) {
            QueryBuilder<ChatInfo> builder = chatInfoDao.queryBuilder();
            String conversationId = chatInfo.getConversationId();
            // A null conversationId is searched as the empty string.
            List<ChatInfo> chatInfoArray = builder.where(ChatInfoDao.Properties.ConversationId.eq(conversationId != null ? conversationId : "")).build().list();
            ChatInfo chatInfo1 = null;
            if (null == chatInfoArray || chatInfoArray.size() == 0) {
                // The argument itself is inserted, so it receives the new key and is the object
                // added to insertValues.
                chatInfoDao.insert(chatInfo);
                if (null != insertValues)
                    insertValues.add(chatInfo);
                return;
            }
            chatInfo1 = chatInfoArray.get(0);
            if (chatInfo1 != null) {
                // Only the unread count and the display flag are copied onto the stored row; its
                // other fields stay. For example, stored count 5 and argument count 2 leave the
                // row at 2, replaced rather than added.
                int newUnreadCount = chatInfo.getUnreadCount();
                chatInfo1.setUnreadCount(newUnreadCount);
                chatInfo1.setIsDisplay(true);
                chatInfoDao.update(chatInfo1);
                if (null != updateValues)
                    updateValues.add(chatInfo1);
            }
        }
    }

    /**
     * Same lookup and insert path as updateWithId, except that a row already stored keeps its
     * unread count.
     */
    public void updateWithId_UnreadCount(ChatInfo chatInfo, List<ChatInfo> insertValues, List<ChatInfo> updateValues) {
        if (chatInfo != null) {
            QueryBuilder<ChatInfo> builder = chatInfoDao.queryBuilder();
            String conversationId = chatInfo.getConversationId();
            List<ChatInfo> chatInfoArray = builder.where(ChatInfoDao.Properties.ConversationId.eq(conversationId != null ? conversationId : "")).build().list();
            ChatInfo chatInfo1 = null;
            if (null == chatInfoArray || chatInfoArray.size() == 0) {
                chatInfoDao.insert(chatInfo);
                if (null != insertValues)
                    insertValues.add(chatInfo);
                return;
            }
            chatInfo1 = chatInfoArray.get(0);
            if (chatInfo1 != null) {
                // The argument's fields are not used here; the stored row is only marked for
                // display.
                chatInfo1.setIsDisplay(true);
                chatInfoDao.update(chatInfo1);
                if (null != updateValues)
                    updateValues.add(chatInfo1);
            }
        }
    }

    /**
     * Applies the updateWithId logic to each element in order, with one query per element.
     */
    public void updateWithConversationIds(List<ChatInfo> chatInfo, List<ChatInfo> insertValues, List<ChatInfo> updateValues) {
        if ((chatInfo == null) || (chatInfo.size() == 0))
            return;
        ChatInfo chatInfo1 = null;
        for (ChatInfo chatMsg : chatInfo) {
            List<ChatInfo> chatInfoArray;
            if (chatMsg != null) {
                String conversationId = chatMsg.getConversationId();
                chatInfoArray = chatInfoDao.queryBuilder().where(ChatInfoDao.Properties.ConversationId.eq(conversationId != null ? conversationId : "")).build().list();
                if (chatInfoArray == null || chatInfoArray.size() == 0) {
                    // Inserted elements receive their new keys; continue skips the update step
                    // below.
                    chatInfoDao.insert(chatMsg);
                    if (null != insertValues) {
                        insertValues.add(chatMsg);
                    }
                    continue;
                }
            } else {
                // A null element ends the method: in [a, null, b], a is written and b is never
                // processed.
                return;
            }
            // an existing conversation is updated in place
            chatInfo1 = chatInfoArray.get(0);
            if (chatInfo1 != null) {
                // As in updateWithId, the count replaces the stored one, and display is set to
                // true.
                int newUnreadCount = chatMsg.getUnreadCount();
                chatInfo1.setUnreadCount(newUnreadCount);
                chatInfo1.setIsDisplay(true);
                chatInfoDao.update(chatInfo1);
                if (null != updateValues)
                    updateValues.add(chatInfo1);
            }
        }

    }
}
