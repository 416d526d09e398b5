package com.torvodex.umtv.simplexmpp.db.impl;

import android.content.Context;
import android.text.TextUtils;

import com.torvodex.umtv.simplexmpp.db.AccountDBManager;
import com.alverio.torvodex.R;
import com.torvodex.umtv.simplexmpp.protocol.bean.SearchNoticeBean;
import com.torvodex.umtv.simplexmpp.db.Pager;
import com.torvodex.umtv.simplexmpp.db.account.ChatInfo;
import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;
import com.torvodex.umtv.simplexmpp.db.account.ReliableNotice;
import com.torvodex.umtv.simplexmpp.db.gen.account.ReliableNoticeDao;
import com.torvodex.umtv.simplexmpp.protocol.entity.ChatEntity;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;
import com.alverio.torvodex.protocol.origin.imp.GeneralManager;
import com.alverio.torvodex.util.ThreadPools;

import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Notice DAO kept as one shared instance per process, with a separate Pager for each SrcType: 0
 * for received notices, 1 for sent, and any other value for both.
 */
public class ReliableNoticeDaoImp {
    private static ReliableNoticeDaoImp instance;
    private ReliableNoticeDao reliableNoticeDao;
    public static int ORDER_TYPE_ASC = 1;// 升序
    public static int ORDER_TYPE_DESC = 0;// 降序
    private Pager allPager;
    private Pager recPager;
    private Pager sendPager;
    /**
     * Page size shared by all three pagers and by the page count in getReliableNoticePage.
     */
    public static final int ITEM_PER_PAGER = 15;

    /**
     * The DAO is fetched once here, and this instance keeps using it until init() clears it.
     */
    private ReliableNoticeDaoImp(Context context)
            throws UnloginException, AccountException {
        this.reliableNoticeDao = AccountDBManager.newInstance(context).getAccountDaoSession(context)
                .getReliableNoticeDao();
        recPager = new Pager(ITEM_PER_PAGER);
        sendPager = new Pager(ITEM_PER_PAGER);
        allPager = new Pager(ITEM_PER_PAGER);
    }

    public static synchronized ReliableNoticeDaoImp getInstance(Context context)
            throws UnloginException, AccountException {
        if (instance == null)
            instance = new ReliableNoticeDaoImp(context);
        return instance;
    }

    /**
     * The next getInstance builds a new instance with a newly fetched DAO and new pagers, so all
     * paging state is lost.
     */
    public static synchronized void init() {
        instance = null;
    }

    /**
     * Returns the new row id, or -1 when the notice is null.
     */
    public long addReliableNotice(ReliableNotice reliableNotice) {
        if (reliableNotice != null) {
            long rowId = reliableNoticeDao.insert(reliableNotice);
            return rowId;
        }
        return -1;
    }

    public void addReliableNotices(List<ReliableNotice> list) {
        if (list != null && list.size() != 0) {
            reliableNoticeDao.insertInTx(list);
        }
    }

    public void deleteReliableNotice(ReliableNotice reliableNotice) {
        if (reliableNotice != null) {
            reliableNoticeDao.delete(reliableNotice);
        }
    }

    /**
     * SrcType 0 or 1 limits the delete to that direction; any other value deletes every row with
     * this NoticeId. Entities already loaded in the session stay cached after the delete.
     */
    public void deleteNoticeById(long id, int SrcType) {
        QueryBuilder<ReliableNotice> queryBuilder = reliableNoticeDao.queryBuilder();
        if (SrcType != 1 && SrcType != 0) {
            queryBuilder.where(ReliableNoticeDao.Properties.NoticeId.eq(id)).buildDelete().executeDeleteWithoutDetachingEntities();
        } else {
            queryBuilder.where(ReliableNoticeDao.Properties.NoticeId.eq(id), ReliableNoticeDao.Properties.SrcType.eq(SrcType)).buildDelete().executeDeleteWithoutDetachingEntities();
        }
    }

    public void deleteAll() {
        reliableNoticeDao.deleteAll();
    }

    public void updatereliableNotice(ReliableNotice reliableNotice) {
        if (reliableNotice != null) {
            reliableNoticeDao.update(reliableNotice);
        }
    }

    /**
     * Same SrcType rule as deleteNoticeById, keyed on Orgid.
     */
    public void deleteReliableByOrgId(String orgId, int SrcType) {
        QueryBuilder<ReliableNotice> queryBuilder = reliableNoticeDao.queryBuilder();
        if (SrcType != 1 && SrcType != 0) {
            queryBuilder.where(ReliableNoticeDao.Properties.Orgid.eq(orgId)).buildDelete().executeDeleteWithoutDetachingEntities();
        } else {
            queryBuilder.where(ReliableNoticeDao.Properties.Orgid.eq(orgId), ReliableNoticeDao.Properties.SrcType.eq(SrcType)).buildDelete().executeDeleteWithoutDetachingEntities();
        }
    }

    public void updatereliableNotices(List<ReliableNotice> list) {
        if (list != null && list.size() != 0) {
            reliableNoticeDao.updateInTx(list);
        }
    }

    /**
     * 按创建时间Date降序查询所有，并按orgid排列
     *
     * @throws AccountException
     * @throws UnloginException
     */
    public List<ChatEntity> getSortNotice(Context context, int SrcType) throws UnloginException, AccountException {
        // SrcType 1 keeps sent rows whose Date equals some org's newest Date. SrcType 0 keeps all
        // received rows, newest first. Any other value gives the newest row per org. Only the
        // first row is converted, so the list holds at most one entity and is null when nothing
        // matches.
        List<ChatEntity> list = null;
        String specialReliable = "WHERE " + ReliableNoticeDao.Properties.SrcType.columnName + "=" + SrcType + " AND "
                + ReliableNoticeDao.Properties.Date.columnName + " IN ( SELECT MAX("
                + ReliableNoticeDao.Properties.Date.columnName
                + ") FROM " + reliableNoticeDao.getTablename() + " GROUP BY " + ReliableNoticeDao.Properties.Orgid.columnName + ") GROUP BY "
                + ReliableNoticeDao.Properties.Orgid.columnName + " ORDER BY DATE DESC";

        String sendReliable = "WHERE " + ReliableNoticeDao.Properties.SrcType.columnName + "=" + SrcType + " ORDER BY DATE DESC";

        String reliable = "WHERE " + ReliableNoticeDao.Properties.Date.columnName + " IN ( SELECT MAX("
                + ReliableNoticeDao.Properties.Date.columnName
                + ") FROM " + reliableNoticeDao.getTablename() + " GROUP BY " + ReliableNoticeDao.Properties.Orgid.columnName + ") GROUP BY "
                + ReliableNoticeDao.Properties.Orgid.columnName + " ORDER BY DATE DESC";
        String where;
        if (SrcType == 1) {
            where = specialReliable;
        } else if (SrcType == 0) {
            where = sendReliable;
        } else {
            where = reliable;
        }
        List<ReliableNotice> listData = reliableNoticeDao.queryRaw(where);
        if (!listData.isEmpty() && listData.size() > 0) {
            list = new ArrayList<ChatEntity>();
            if (listData != null && listData.get(0) != null) {
                ChatEntity chatEntity = covert2ChatEntity(context, listData.get(0));
                if (chatEntity != null) {
                    list.add(chatEntity);
                }
            }
        }
        return list;
    }

    /**
     * 按SrcType查询
     *
     * @throws AccountException
     * @throws UnloginException
     */
    public ChatEntity getSpecialMsgById(Context context, int SrcType) throws UnloginException, AccountException {
        QueryBuilder<ReliableNotice> builder = reliableNoticeDao.queryBuilder();
        // Newest notice of the given direction, or of either direction for any other value; null
        // when the table has none.
        if (SrcType != 1 && SrcType != 0) {
            // 接收或发送的通知都取
            builder.whereOr(ReliableNoticeDao.Properties.SrcType.eq(0), ReliableNoticeDao.Properties.SrcType.eq(1)).orderDesc(ReliableNoticeDao.Properties.Date);
        } else {
            builder.where(ReliableNoticeDao.Properties.SrcType.eq(SrcType)).orderDesc(ReliableNoticeDao.Properties.Date);
        }
        List<ReliableNotice> list = builder.build().list();
        if (list == null || list.size() == 0) {
            return null;
        }
        return covert2ChatEntity(context, list.get(0));
    }


    /**
     * Builds the conversation row for a notice. The id has the form userJid/noticeCenter/orgid,
     * for example u/n/7, and must match the ChatInfo key used below to read the unread count.
     */
    public ChatEntity covert2ChatEntity(final Context context,
                                           ReliableNotice reliableNotice)
            throws UnloginException, AccountException {
        if (reliableNotice == null) {
            return null;
        }

        ChatEntity chatInfo = new ChatEntity();
        String conversationId = GeneralManager.getUserJid() + "/"
                + GeneralManager.getServiceNoticeCenter() + "/"
                + reliableNotice.getOrgid();
        chatInfo.setConversationId(conversationId);
        chatInfo.setJid(reliableNotice.getFromUser());
        chatInfo.setConversationType("notice");

        // A null Date leaves the last time unset.
        if (reliableNotice.getDate() != null)
            chatInfo.setLastTime(ThreadPools.DATE_FORMAT.get().format(reliableNotice.getDate()));

        PersonInfo fromUser = PersonInfoDaoImp.getInstance(context)
                .getPersonInfoByJid(reliableNotice.getFromUser());
        // Stays empty when the sender is not in the local person table.
        String lastMsgName = "";
        if (fromUser != null)
            lastMsgName = fromUser.getName();

        chatInfo.setLastMsgName(lastMsgName);
        chatInfo.setLastMsg(reliableNotice.getSubject());
        OrgInfoDaoImp.getInstance(context).getOrgInfoById(reliableNotice.getOrgid());
        String name = context.getString(R.string.notice_center);
        chatInfo.setName(name  );
        chatInfo.setOrgId(reliableNotice.getOrgid());

        // With no ChatInfo row, the unread count keeps the ChatEntity default.
        ChatInfo info = ChatInfoDaoImp.getInstance(context).getChatInfoById(conversationId);
        if (info != null) {
            chatInfo.setUnReadCount(info.getUnreadCount());
        }

        return chatInfo;
    }

    /**
     * 根据orgId和SrcType清空未读数
     */
    public void clearUnReadById(String orgId, int SrcType) {
        // A null or empty orgId does nothing. Only rows with a nonzero unread count are loaded, so
        // the batch update touches just those, in one transaction.
        if (!TextUtils.isEmpty(orgId)) {
            QueryBuilder<ReliableNotice> builder = reliableNoticeDao
                    .queryBuilder();
            if (SrcType != 1 && SrcType != 0) {
                builder.where(ReliableNoticeDao.Properties.Orgid.eq(orgId), ReliableNoticeDao.Properties.UnReadCount.notEq(0));
            } else {
                builder.where(ReliableNoticeDao.Properties.Orgid.eq(orgId), ReliableNoticeDao.Properties.SrcType.eq(SrcType), ReliableNoticeDao.Properties.UnReadCount.notEq(0));
            }
            List<ReliableNotice> list = builder.build().list();
            if (list != null) {
                for (ReliableNotice notice : list) {
                    notice.setUnReadCount(0);
                }
                reliableNoticeDao.updateInTx(list);
            }
        }
    }

    /**
     * Pages by Sequence range (startRow < Sequence <= endRow), not by OFFSET. setPage changes the
     * shared pager for that SrcType, so callers of getRecPager and similar see the new page.
     * ORDER_TYPE_ASC sorts by Date ascending; any other value sorts descending.
     */
    public List<ReliableNotice> getNoticeByPage(long page, String orgId, int SrcType, int orderType) {
        ReliableNoticeDao noticeDao = reliableNoticeDao;
        QueryBuilder<ReliableNotice> queryBuilder = noticeDao.queryBuilder();
        Pager pager;
        if (SrcType == 0) {//0表示接受消息
            pager = this.recPager;
            pager.setPage(page);
            queryBuilder.where(ReliableNoticeDao.Properties.Sequence.gt(pager.getStartRow()), ReliableNoticeDao.Properties.Sequence.le(pager.getEndRow()), ReliableNoticeDao.Properties.SrcType.eq(SrcType));
        } else if (SrcType == 1) {//1表示发送消息
            pager = this.sendPager;
            pager.setPage(page);
            queryBuilder.where(ReliableNoticeDao.Properties.Sequence.gt(pager.getStartRow()), ReliableNoticeDao.Properties.Sequence.le(pager.getEndRow()), ReliableNoticeDao.Properties.SrcType.eq(SrcType));
        } else {
            pager = this.allPager;
            pager.setPage(page);
            queryBuilder.where(ReliableNoticeDao.Properties.Sequence.gt(pager.getStartRow()), ReliableNoticeDao.Properties.Sequence.le(pager.getEndRow()));
        }
        if (!TextUtils.isEmpty(orgId)) {
            queryBuilder.where(ReliableNoticeDao.Properties.Orgid.eq(orgId));
        }
        if (orderType == ORDER_TYPE_ASC) {
            queryBuilder.orderAsc(ReliableNoticeDao.Properties.Date);
        } else {
            queryBuilder.orderDesc(ReliableNoticeDao.Properties.Date);
        }
        List<ReliableNotice> list = queryBuilder.build().list();
        return list;
    }


    /**
     * Same paging as getNoticeByPage, but skips rows whose Content is null.
     */
    public List<ReliableNotice> getLocalNoticeByPage(long page, String orgId, int SrcType, int orderType) {
        ReliableNoticeDao noticeDao = reliableNoticeDao;
        QueryBuilder<ReliableNotice> queryBuilder = noticeDao.queryBuilder();
        Pager pager;
        if (SrcType == 1) {
            //1表示发送消息
            pager = this.sendPager;
            pager.setPage(page);
            queryBuilder.where(ReliableNoticeDao.Properties.Sequence.gt(pager.getStartRow()),
                    ReliableNoticeDao.Properties.Sequence.le(pager.getEndRow()), ReliableNoticeDao.Properties.SrcType.eq(SrcType)
                    , ReliableNoticeDao.Properties.Content.isNotNull());
        } else if (SrcType == 0) {
            //0表示接受消息
            pager = this.recPager;
            pager.setPage(page);
            queryBuilder.where(ReliableNoticeDao.Properties.Sequence.gt(pager.getStartRow()),
                    ReliableNoticeDao.Properties.Sequence.le(pager.getEndRow()), ReliableNoticeDao.Properties.SrcType.eq(SrcType)
                    , ReliableNoticeDao.Properties.Content.isNotNull());
        } else {
            pager = this.allPager;
            pager.setPage(page);
            queryBuilder.where(ReliableNoticeDao.Properties.Sequence.gt(pager.getStartRow()),
                    ReliableNoticeDao.Properties.Sequence.le(pager.getEndRow()), ReliableNoticeDao.Properties.Content.isNotNull());
        }

        if (!TextUtils.isEmpty(orgId)) {
            queryBuilder.where(ReliableNoticeDao.Properties.Orgid.eq(orgId));
        }
        if (orderType == ORDER_TYPE_ASC) {
            queryBuilder.orderAsc(ReliableNoticeDao.Properties.Date);
        } else {
            queryBuilder.orderDesc(ReliableNoticeDao.Properties.Date);
        }
        List<ReliableNotice> list = queryBuilder.build().list();
        return list;
    }

    /**
     * 获取所有本地通知
     */
    public List<ReliableNotice> getAllLocalNoticeByPage(long page, String orgId, int SrcType) {
        Pager pager;
        if (SrcType == 0) {
            pager = this.recPager;
        } else if (SrcType == 1) {
            pager = this.sendPager;
        } else {
            pager = this.allPager;
        }


        pager.setPage(page);
        ReliableNoticeDao noticeDao = reliableNoticeDao;
        QueryBuilder<ReliableNotice> queryBuilder = noticeDao.queryBuilder();
        QueryBuilder<ReliableNotice> builder = queryBuilder;
        if (SrcType == 1) {
            //1表示发送消息
            builder.where(ReliableNoticeDao.Properties.Sequence.gt(pager.getStartRow()),
                    ReliableNoticeDao.Properties.Orgid.eq(orgId), ReliableNoticeDao.Properties.SrcType.eq(SrcType))
                    .orderDesc(ReliableNoticeDao.Properties.Date);
        } else if (SrcType == 0) {
            //0表示接受消息
            builder.where(ReliableNoticeDao.Properties.Sequence.gt(pager.getStartRow()),
                    ReliableNoticeDao.Properties.Orgid.eq(orgId), ReliableNoticeDao.Properties.SrcType.eq(SrcType))
                    .orderAsc(ReliableNoticeDao.Properties.Date);
        } else {
            builder.where(ReliableNoticeDao.Properties.Sequence.gt(pager.getStartRow()),
                    ReliableNoticeDao.Properties.Orgid.eq(orgId))
                    .orderAsc(ReliableNoticeDao.Properties.Date);
        }
        List<ReliableNotice> list = builder.build().list();
        return list;
    }

    /**
     * 根据用户指定内容和是发送，还是接受分页查询通知，并按时间降序
     *
     * @param name
     */
    public List<ReliableNotice> searchNoticeEntityByPage(String name, int SrcType, int curPage,
                                                         int pageSize) {
        List<ReliableNotice> list = null;
        // Null when name is empty. curPage counts from 0: page 2 with pageSize 15 skips 30 rows. A
        // % or _ inside name acts as a LIKE wildcard.
        if (!TextUtils.isEmpty(name))
            list = reliableNoticeDao.queryBuilder()
                    .where(ReliableNoticeDao.Properties.Subject.like("%" + name + "%")
                            , ReliableNoticeDao.Properties.SrcType.eq(SrcType))
                    .limit(pageSize).offset(curPage * pageSize)
                    .orderDesc(ReliableNoticeDao.Properties.Date).build().list();
        return list;
    }

    /**
     * 根据用户指定内容和是发送，还是接受通知，降序
     *
     * @param name
     */
    public List<ReliableNotice> searchNoticeEntity(String name, int SrcType) {
        List<ReliableNotice> list = null;
        if (!TextUtils.isEmpty(name))
            list = reliableNoticeDao.queryBuilder()
                    .where(ReliableNoticeDao.Properties.Subject.like("%" + name + "%")
                            , ReliableNoticeDao.Properties.SrcType.eq(SrcType))
                    .orderDesc(ReliableNoticeDao.Properties.Date).build().list();
        return list;
    }

    /**
     * 根据最大序号计算发送或接受通知的总页数
     *
     * @param orgId
     * @param SrcType
     */
    public long getReliableNoticePage(String orgId, int SrcType) {
        long count = 0;
        Pager pager;
        QueryBuilder<ReliableNotice> queryBuilder = reliableNoticeDao.queryBuilder();
        if (SrcType == 0) {
            pager = this.recPager;
            queryBuilder.where(ReliableNoticeDao.Properties.SrcType.eq(SrcType));
        } else if (SrcType == 1) {
            pager = this.sendPager;
            queryBuilder.where(ReliableNoticeDao.Properties.SrcType.eq(SrcType));
        } else {
            pager = this.allPager;
        }

        if (!TextUtils.isEmpty(orgId)) {
            queryBuilder.where(ReliableNoticeDao.Properties.Orgid.eq(orgId));
        }
        Query<ReliableNotice> build = queryBuilder.orderDesc(ReliableNoticeDao.Properties.Sequence)
                .limit(1).build();
        List<ReliableNotice> list = build.list();
        if (null == list || 0 == list.size()) {
            pager.setItems(0);
            return count;
        }
        long itemCounts = list.get(0).getSequence();
        pager.setItems(itemCounts);
        // 向上取整得到页数
        count = (itemCounts + ITEM_PER_PAGER - 1) / ITEM_PER_PAGER;
        return count;
    }

    /**
     * 根据消息序号返回其所在的页
     */
    public long getPageBySequence(long sequence, String orgId, int SrcType) {
        Pager pager;
        if (SrcType == 0) {
            pager = this.recPager;
        } else if (SrcType == 1) {
            pager = this.sendPager;
        } else {
            pager = this.allPager;
        }
        pager.setPage(pager.getTotalPage());
        long totalPage = pager.getTotalPage();

        for (long i = totalPage; i >= 1; i--) {
            pager.setPage(i);
            long startRow = pager.getStartRow();
            long endRow = pager.getEndRow();
            if ((sequence > startRow) && (sequence <= endRow)) {
                return i;
            }
        }
        return pager.getTotalPage();
    }

    /**
     * 通过packetId（NoticeId）更新通知
     */
    public synchronized void updateWithPacketId(ReliableNotice ReliableNotice,
                                                List<ReliableNotice> addedReliableNoticeInfos,
                                                List<ReliableNotice> updatedReliableNoticeInfos) {
        if (ReliableNotice == null) {
            return;
        }
        QueryBuilder<ReliableNotice> queryBuilder = reliableNoticeDao.queryBuilder();
        String noticeId = ReliableNotice.getNoticeId();
        List<ReliableNotice> info = queryBuilder.where(ReliableNoticeDao.Properties.NoticeId.eq(noticeId == null ? "" : noticeId),
                ReliableNoticeDao.Properties.NotificationType.eq(ReliableNotice.getNotificationType())).build().list();
        if (info == null || info.size() == 0) {
            reliableNoticeDao.insert(ReliableNotice);
            if (addedReliableNoticeInfos != null)
                addedReliableNoticeInfos.add(ReliableNotice);
        } else {
            ReliableNotice oldReliableNotice = info.get(0);
            if (oldReliableNotice != null) {
                oldReliableNotice.setContent(ReliableNotice.getContent());
                oldReliableNotice.setDate(ReliableNotice.getDate());
                reliableNoticeDao.update(oldReliableNotice);
                if (updatedReliableNoticeInfos != null)
                    updatedReliableNoticeInfos.add(oldReliableNotice);
            }
        }
    }

    public Pager getRecPager() {
        return recPager;
    }

    public Pager getsendPager() {
        return sendPager;
    }

    public Pager getAllPager() {
        return allPager;
    }

    /**
     * 传入指定的用户jid，搜索其发来的通知内容
     *
     * @param searchWorld
     * @param userjid
     * @param limit
     * @throws AccountException
     * @throws UnloginException
     */
    public List<SearchNoticeBean> searchSpecialNotice(Context context, String searchWorld, String userjid, int limit)
            throws UnloginException, AccountException {

        // Only received notices (SrcType 0) from userjid whose Content contains the word. Null
        // when the word is empty or nothing matches.
        List<SearchNoticeBean> list = null;
        if (!TextUtils.isEmpty(searchWorld)) {
            List<ReliableNotice> builderList = reliableNoticeDao
                    .queryBuilder()
                    .where(ReliableNoticeDao.Properties.Content.like("%" + searchWorld + "%"),
                            ReliableNoticeDao.Properties.FromUser.eq(userjid), ReliableNoticeDao.Properties.SrcType.eq(0))
                    .limit(limit)
                    .orderDesc(ReliableNoticeDao.Properties.Date)
                    .build().list();
            if (!builderList.isEmpty()) {
                list = new ArrayList<SearchNoticeBean>();
                for (ReliableNotice ReliableNotice : builderList) {
                    SearchNoticeBean searchNoticeBean = covert2SearchChatBean(context, ReliableNotice, searchWorld);
                    if (searchNoticeBean != null) {
                        list.add(searchNoticeBean);
                    }
                }
            }
        }

        return list;
    }

    /**
     * 获取通知消息总数
     *
     * @param searchWorld 查询关键字
     */
    private long searchNoticeCount(String searchWorld) {
        long count = 0;
        if (!TextUtils.isEmpty(searchWorld))
            count = reliableNoticeDao
                    .queryBuilder()
                    .where(ReliableNoticeDao.Properties.Content.like("%" + searchWorld + "%"), ReliableNoticeDao.Properties.SrcType.eq(0))

                    .orderDesc(ReliableNoticeDao.Properties.Date)
                    .buildCount().count();

        return count;

    }

    /**
     * 查询通知消息（最多polcy条），取第一条放入list返回
     *
     * @throws UnloginException
     * @throws AccountException
     */
    public List<SearchNoticeBean> searchWithLimit(
            Context context, String searchWorld, int polcy) throws UnloginException, AccountException {
        // The pattern is bound as a parameter rather than concatenated. A polcy of 0 or less adds
        // no LIMIT. Only the first row is converted, so the result holds at most one bean and is
        // empty, never null, when nothing matches.
        StringBuilder sqlForReliableNotice = new StringBuilder();
        sqlForReliableNotice.append("WHERE ").append(ReliableNoticeDao.Properties.SrcType.columnName).append("=").append(0)
                .append(" AND ");
        sqlForReliableNotice.append(ReliableNoticeDao.Properties.Content.columnName)
                .append(" LIKE ?");

        sqlForReliableNotice.append(" ORDER BY ").append(
                ReliableNoticeDao.Properties.Date.columnName).append(" DESC");

        String selection = sqlForReliableNotice.toString();
        if (polcy > 0)
            selection += " LIMIT " + polcy;
        String[] selectionArgs = new String[]{"%" + searchWorld + "%"};

        List<ReliableNotice> ReliableNoticeList = reliableNoticeDao.queryRaw(
                selection, selectionArgs);

        List<SearchNoticeBean> searchNoticeBeans = new ArrayList<SearchNoticeBean>();
        if (ReliableNoticeList != null && ReliableNoticeList.size() > 0) {
            if (ReliableNoticeList != null && ReliableNoticeList.get(0) != null) {
                SearchNoticeBean searchNoticeBean = covert2SearchChatBean(context, ReliableNoticeList.get(0), searchWorld);
                if (searchNoticeBean != null) {
                    searchNoticeBeans.add(searchNoticeBean);
                }
            }
        }

        return searchNoticeBeans;

    }

    /**
     * 通过ReliableNotice对象，和searchWord关键字，得到SearchNoticeBean
     *
     * @throws UnloginException
     * @throws AccountException
     */
    private SearchNoticeBean covert2SearchChatBean(final Context context,
                                                      ReliableNotice reliableNotice, String searchWord)
            throws UnloginException, AccountException {
        if (reliableNotice == null) {
            return null;
        }

        SearchNoticeBean bean = new SearchNoticeBean();
        bean.setNotice(reliableNotice);
        int count = (int) searchNoticeCount(searchWord);
        bean.setCount(count);
        String conversationId = GeneralManager.getUserFullJid() + "/"
                + GeneralManager.getServiceNoticeCenter();
        bean.setConversationId(conversationId);

        PersonInfo personInfo = PersonInfoDaoImp.getInstance(context)
                .getPersonInfoByJid(reliableNotice.getFromUser());
        if (personInfo != null) {
            bean.setPersonInfo(personInfo);
        }
        return bean;
    }
}
