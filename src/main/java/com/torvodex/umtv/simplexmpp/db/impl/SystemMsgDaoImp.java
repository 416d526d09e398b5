/*
 * Reads and writes the account's system messages through a greenDAO SystemMsgDao held by a lazily
 * built singleton. Rows are matched by message id for upserts and grouped by org id for the
 * conversation list, where covert2ChatEntity joins each row with PersonInfoDaoImp and
 * ChatInfoDaoImp. Paged reads filter on the Sequence column using one shared Pager. Each paged
 * call sets that pager's page before reading its row bounds, and getSystemMsgPage feeds the pager
 * its item count from the highest stored sequence.
 */
package com.torvodex.umtv.simplexmpp.db.impl;

import android.content.Context;
import android.text.TextUtils;

import com.torvodex.umtv.simplexmpp.db.AccountDBManager;
import com.alverio.torvodex.R;
import com.torvodex.umtv.simplexmpp.db.Pager;
import com.torvodex.umtv.simplexmpp.db.account.ChatInfo;
import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;
import com.torvodex.umtv.simplexmpp.db.account.SystemMsg;
import com.torvodex.umtv.simplexmpp.db.gen.account.SystemMsgDao;
import com.torvodex.umtv.simplexmpp.protocol.entity.ChatEntity;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;
import com.alverio.torvodex.protocol.origin.imp.GeneralManager;
import com.alverio.torvodex.util.ThreadPools;

import org.greenrobot.greendao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

public class SystemMsgDaoImp {
    /**
     * Built on first getInstance and kept until init() clears it, so the DAO stays bound to the
     * session that was open at construction time.
     */
    private static SystemMsgDaoImp instance;
    /**
     * Shared by every paging method on the singleton, so each read uses the page set by the most
     * recent setPage call.
     */
    private Pager pager;
    private SystemMsgDao systemMsgDao;

    public static final int ITEM_PER_PAGER = 15;

    private SystemMsgDaoImp(Context context) throws UnloginException, AccountException {
        // Any UnloginException or AccountException thrown while opening the account session
        // reaches the caller, and no instance is stored.
        systemMsgDao = AccountDBManager.newInstance(context).getAccountDaoSession(context).getSystemMsgDao();
        pager = new Pager(ITEM_PER_PAGER);

    }

    public static synchronized SystemMsgDaoImp getInstance(Context context) throws UnloginException, AccountException {
        if (instance == null) {
            instance = new SystemMsgDaoImp(context);
        }
        return instance;

    }

    /**
     * Drops the instance so the next getInstance fetches the DAO again. Synchronized like
     * getInstance.
     */
    public static synchronized void init() {
        instance = null;
    }

    /**
     * 当消息id存在就执行更新操作，不存在就执行插入操作
     * @param systemMsg
     * @param insertList
     * @param updateList
     */
    public void updateWithPacketId(SystemMsg systemMsg, List<SystemMsg> insertList, List<SystemMsg> updateList) {
        // A null message does nothing and adds to neither list.
        if (systemMsg != null) {
            QueryBuilder<SystemMsg> queryBuilder = systemMsgDao.queryBuilder();
            String msgId = systemMsg.getMsgId();
            // A missing id is queried as the empty string, so it matches stored rows whose id is
            // empty.
            if (msgId == null) {
                msgId = "";
            }
            queryBuilder = queryBuilder.where(SystemMsgDao.Properties.MsgId.eq(msgId));
            List<SystemMsg> entities = queryBuilder.build().list();
            if (entities == null || entities.size() == 0) {
                systemMsgDao.insert(systemMsg);
                if (insertList != null) {
                    insertList.add(systemMsg);
                }
            } else {
                // Only the first match is changed, and only its content and date, so the stored
                // row keeps its own key and other fields.
                SystemMsg msg = entities.get(0);
                if (msg != null) {
                    msg.setContent(systemMsg.getContent());
                    msg.setDate(systemMsg.getDate());
                    systemMsgDao.update(msg);
                    if (updateList != null) {
                        updateList.add(msg);
                    }
                }
            }
        }
    }

    /**
     * Returns -1 for null, otherwise the row id that greenDAO assigns.
     */
    public long addSystemMsg(SystemMsg systemMsg) {
        if (systemMsg == null) {
            return -1;
        }
        return systemMsgDao.insert(systemMsg);
    }

    public void addSystemMsgs(List<SystemMsg> systemMsgs) {
        if (systemMsgs == null || systemMsgs.size() == 0) {
            return;
        }
        // The whole list is inserted in one transaction; a null or empty list is ignored.
        systemMsgDao.insertInTx(systemMsgs);
    }

    public void deleteSystemMsg(SystemMsg systemMsg) {
        if (systemMsg != null) {
            systemMsgDao.delete(systemMsg);
        }
    }

    public void deleteSysMsgById(long id) {
        systemMsgDao.deleteByKey(id);
    }

    public void deleteAll() {
        systemMsgDao.deleteAll();
    }

    public void updateSystemMsg(SystemMsg systemMsg) {
        if (systemMsg != null) {
            systemMsgDao.update(systemMsg);
        }
    }

    public void updateSystemMsgs(List<SystemMsg> systemMsgs) {
        if (systemMsgs == null || systemMsgs.size() == 0) {
            return;
        }
        systemMsgDao.updateInTx(systemMsgs);

    }

    public List<ChatEntity> getSortSysMsg(Context context) throws UnloginException, AccountException {
        // Keeps rows whose date equals the latest date of some org group, then groups them again
        // by org so that one row per org is left, newest first; the result feeds the conversation
        // list.
        String sortSql = "WHERE " + SystemMsgDao.Properties.Date.columnName + " IN ( SELECT MAX(" + SystemMsgDao.Properties.Date.columnName + ") FROM " + systemMsgDao.getTablename() + " GROUP BY " + SystemMsgDao.Properties.Orgid.columnName + ") GROUP BY "
                + SystemMsgDao.Properties.Orgid.columnName + " ORDER BY DATE DESC";
        List<SystemMsg> list = systemMsgDao.queryRaw(sortSql);
        // Stays null when no row qualifies, so callers get null instead of an empty list.
        List<ChatEntity> res = null;
        if (!list.isEmpty()) {
            res = new ArrayList<ChatEntity>();
            for (SystemMsg msg : list) {
                ChatEntity chatEntity = covert2ChatEntity(context, msg);
                if (chatEntity != null) {
                    res.add(chatEntity);
                }
            }
        }
        return res;

    }

    public ChatEntity getSpecialSysMsgById(Context context, String orgId) throws UnloginException, AccountException {
        ChatEntity chatEntity = null;
        if (!TextUtils.isEmpty(orgId)) {
            // Newest first, so element 0 is the latest message for the org; a blank orgId returns
            // null without a query.
            List<SystemMsg> list = systemMsgDao.queryBuilder().where(SystemMsgDao.Properties.Orgid.eq(orgId))
                    .orderDesc(SystemMsgDao.Properties.Date)
                    .build().list();
            if (list != null && list.size() != 0) {
                chatEntity = covert2ChatEntity(context, list.get(0));
            }
        }
        return chatEntity;
    }

    public ChatEntity covert2ChatEntity(Context context, SystemMsg systemMsg) throws UnloginException, AccountException {
        ChatEntity chatEntity = null;
        if (systemMsg == null) {
            return null;
        } else {
            chatEntity = new ChatEntity();
            // For example, user jid "u", system service "s" and org "7" give "u/s/7". ChatInfo is
            // looked up by this same id below, so both must be built the same way.
            chatEntity.setConversationId(GeneralManager.getUserJid() + "/" + GeneralManager.getServiceSystem() + "/" + systemMsg.getOrgid());
            chatEntity.setConversationType("system");
            if (systemMsg.getDate() != null) {
                chatEntity.setLastTime(ThreadPools.DATE_FORMAT.get().format(systemMsg.getDate()));
            }
            chatEntity.setLastMsg(systemMsg.getContent());
            PersonInfo friendEntity = PersonInfoDaoImp.getInstance(context).getPersonInfoByJid(systemMsg.getFromUser());
            // With no matching person, the entity has no name, icon, sex or phone, but the jid,
            // org and unread count are still set.
            if (friendEntity != null) {
                chatEntity.setSex(friendEntity.getSex());
                chatEntity.setName(friendEntity.getName() + context.getString(R.string.system_msg));
                chatEntity.setIconUrl(friendEntity.getHeadIconUrl());
                chatEntity.setPhone(friendEntity.getMobile());
            }
            chatEntity.setJid(systemMsg.getFromUser());
            chatEntity.setOrgId(systemMsg.getOrgid());
            ChatInfo info = ChatInfoDaoImp.getInstance(context).getChatInfoById(chatEntity.getConversationId());
            if (info != null) {
                chatEntity.setUnReadCount(info.getUnreadCount());
            }
        }
        return chatEntity;
    }

    public void clearUnReadById(String orgId) {
        if (!TextUtils.isEmpty(orgId)) {
            // Matches the FromUser column against the argument and loads only rows that still have
            // unread messages, so a second call finds nothing to change.
            List<SystemMsg> list = systemMsgDao.queryBuilder().where(
                            SystemMsgDao.Properties.FromUser.eq(orgId),
                            SystemMsgDao.Properties.UnReadCount.notEq(0))
                    .build().list();
            if (list == null) {
                return;
            }
            for (SystemMsg msg : list) {
                msg.setUnReadCount(0);
            }
            // All cleared rows are written back in one transaction.
            systemMsgDao.updateInTx(list);
        }

    }

    public List<SystemMsg> getSysMsgByPage(long page, String orgId) {
        pager.setPage(page);
        // Sequence must lie in the pager's half-open range (start, end] for the page just set, and
        // the rows come back oldest first.
        List<SystemMsg> list = systemMsgDao.queryBuilder()
                .where(SystemMsgDao.Properties.Sequence.gt(pager.getStartRow()),
                        SystemMsgDao.Properties.Sequence.le(pager.getEndRow()),
                        SystemMsgDao.Properties.Orgid.eq(orgId))
                .orderAsc(SystemMsgDao.Properties.Date)
                .build().list();
        return list;

    }

    public List<SystemMsg> getLocalSysMsgByPage(long page, String orgId) {
        pager.setPage(page);
        List<SystemMsg> list = systemMsgDao.queryBuilder()
                .where(SystemMsgDao.Properties.Sequence.gt(pager.getStartRow()),
                        SystemMsgDao.Properties.Sequence.le(pager.getEndRow()),
                        SystemMsgDao.Properties.Orgid.eq(orgId),
                        SystemMsgDao.Properties.Content.isNotNull())
                .orderAsc(SystemMsgDao.Properties.Date)
                .build().list();
        return list;

    }

    public List<SystemMsg> getAllLocalNoticeByPage(long page) {
        pager.setPage(page);
        List<SystemMsg> list = systemMsgDao.queryBuilder()
                .where(SystemMsgDao.Properties.Sequence.gt(pager.getStartRow()))
                .orderAsc(SystemMsgDao.Properties.Date)
                .build().list();
        return list;

    }

    public long getSystemMsgPage() {
        List<SystemMsg> list = systemMsgDao.queryBuilder()
                .orderDesc(SystemMsgDao.Properties.Sequence)
                .limit(1)
                .build().list();
        long page = 0;
        if (list != null && list.size() != 0) {
            long sequence = list.get(0).getSequence();
            pager.setItems(sequence);
            // Ceiling division: a top sequence of 31 gives (31 + 14) / 15 = 3 pages, and 30 gives
            // 2. With no rows the page is 0.
            page = (sequence + ITEM_PER_PAGER - 1) / ITEM_PER_PAGER;
        } else {
            pager.setItems(0);
        }
        return page;

    }

    public long getPageBySequence(long sequence) {
        pager.setPage(pager.getTotalPage());
        // Scans from the last page down to page 1 for the window (start, end] that holds the
        // sequence. If none holds it, the pager is left on the last page tried and the total is
        // returned.
        for (long i = pager.getTotalPage(); i > 0; i--) {
            pager.setPage(i);
            long startRow = pager.getStartRow();
            long endRow = pager.getEndRow();
            if (sequence > startRow && sequence <= endRow) {
                return i;
            }
        }
        long totalPage = pager.getTotalPage();
        return totalPage;
    }

    public Pager getPager() {
        return pager;
    }
}
