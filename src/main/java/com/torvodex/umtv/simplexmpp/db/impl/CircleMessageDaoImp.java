/*
 * Wraps the CircleMessageDao of the current account database session in a lazily built,
 * process-wide instance that init() discards. Messages are matched by messageId for deletes and
 * updates. searchWithLimitByMsgTime reads them in pages of ITEM_PER_PAGER, newest messageId first.
 */
package com.torvodex.umtv.simplexmpp.db.impl;

import android.content.Context;

import com.torvodex.umtv.simplexmpp.db.AccountDBManager;
import com.torvodex.umtv.simplexmpp.db.account.CircleMessage;
import com.torvodex.umtv.simplexmpp.db.gen.account.CircleMessageDao;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;

import java.util.Iterator;
import java.util.List;

public class CircleMessageDaoImp {
    /**
     * Page size for searchWithLimitByMsgTime: page n covers rows n*20 through n*20+19.
     */
    public static final int ITEM_PER_PAGER = 20;
    private CircleMessageDao circleMessageDao;
    private static CircleMessageDaoImp instance;

    private CircleMessageDaoImp(Context context) throws UnloginException, AccountException {
        // Exceptions from obtaining the session pass out of getInstance, leaving instance null.
        circleMessageDao = AccountDBManager.newInstance(context).getAccountDaoSession(context).getCircleMessageDao();
    }

    public synchronized static CircleMessageDaoImp getInstance(Context context) throws UnloginException, AccountException {
        // The first context wins; later calls return the cached instance.
        if (instance == null) {
            instance = new CircleMessageDaoImp(context);
        }
        return instance;
    }

    public static synchronized void init() {
        instance = null;
    }

    public List<CircleMessage> getAllCircleMessage() {
        return circleMessageDao.loadAll();
    }

    public void deleteAll() {
        circleMessageDao.deleteAll();
    }

    /**
     * Deletes by messageId rather than by key, one element at a time; elements must be non-null.
     */
    public void deleteAll(List<CircleMessage> circleMsg) {
        if (circleMsg == null || circleMsg.size() == 0)
            return;
        Iterator<CircleMessage> iter = circleMsg.iterator();
        while (iter.hasNext()) {
            CircleMessage circleMsg_item = iter.next();
            // Each element runs its own DELETE, with no shared transaction, and loaded objects
            // stay in the identity scope.
            circleMessageDao.queryBuilder().where(CircleMessageDao.Properties.MessageId.eq(circleMsg_item.getMessageId())).buildDelete().executeDeleteWithoutDetachingEntities();
        }

    }

    public void updateWithCircleMsgId(List<CircleMessage> circleMsg) {
        if (circleMsg == null || circleMsg.size() == 0)
            return;
        Iterator<CircleMessage> iter = circleMsg.iterator();
        while (iter.hasNext()) {
            CircleMessage cirMsg_update = iter.next();
            // Looks up the stored message by messageId; only the first match is used.
            List<CircleMessage> chatMsgOld = circleMessageDao.queryBuilder().where(CircleMessageDao.Properties.MessageId.eq(cirMsg_update.getMessageId())).build().list();
            CircleMessage oldCircleMsg = null;
            if (null == chatMsgOld || chatMsgOld.size() == 0) {
                oldCircleMsg = null;
            } else {
                oldCircleMsg = chatMsgOld.get(0);
            }
            if (null != oldCircleMsg) {
                // Only flag and circleDetail are copied onto the stored row; its other fields are
                // kept.
                oldCircleMsg.setFlag(cirMsg_update.getFlag());
                oldCircleMsg.setCircleDetail(cirMsg_update.getCircleDetail());
                circleMessageDao.update(oldCircleMsg);
            } else {
                // An unknown messageId inserts the whole argument object.
                circleMessageDao.insert(cirMsg_update);
            }
        }
    }

    public List<CircleMessage> searchWithLimitByMsgTime(int currentPage) {
        // The offset is the page times 20: page 0 starts at row 0 and page 2 at row 40, giving the
        // 41st to 60th rows in descending messageId order.
        List<CircleMessage> circle_message_item = circleMessageDao.queryBuilder().limit(ITEM_PER_PAGER).offset(currentPage * ITEM_PER_PAGER).orderDesc(CircleMessageDao.Properties.MessageId).build().list();
        return circle_message_item;
    }
}
