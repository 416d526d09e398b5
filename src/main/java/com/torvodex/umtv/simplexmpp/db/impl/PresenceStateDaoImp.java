/*
 * Wraps the account session's PresenceStateDao in a lazily built class-wide singleton that init
 * discards. Lookups by jid or by profile id return the first match or null, turning a null
 * argument into an empty string. The two upserts find an existing row, by profile id for a list or
 * by jid for a single state. They copy its primary key onto the incoming object and update,
 * otherwise they insert.
 */
package com.torvodex.umtv.simplexmpp.db.impl;

import android.content.Context;

import com.torvodex.umtv.simplexmpp.db.AccountDBManager;
import com.torvodex.umtv.simplexmpp.db.account.PresenceState;
import com.torvodex.umtv.simplexmpp.db.gen.account.PresenceStateDao;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;

import org.greenrobot.greendao.query.Query;

import java.util.List;

/**
 * 用户用来操作PresenceState表的dao
 */
public class PresenceStateDaoImp {
    private PresenceStateDao presenceStateDao;
    private static PresenceStateDaoImp instance;

    private PresenceStateDaoImp(Context context) throws UnloginException, AccountException {
        // If AccountDBManager.newInstance(context).getAccountDaoSession(context) throws, instance stays null and the next getInstance call
        // retries.
        this.presenceStateDao = AccountDBManager.newInstance(context).getAccountDaoSession(context).getPresenceStateDao();
    }

    /**
     * Clears only the cached reference; the next getInstance call fetches the DAO again.
     */
    public static synchronized void init() {
        instance = null;
    }

    /**
     * 获得所有的用户在呈现状态
     * @return
     */
    public List<PresenceState> getAllPresenceState() {
        return presenceStateDao.loadAll();
    }

    /**
     * 根据jid获得一个用户在呈现状态
     * @param jid
     * @return
     */
    public PresenceState getPresenceStateByJid(String jid) {
        // A null jid is bound as the empty string, so the query matches rows with an empty jid
        // instead of receiving null.
        List<PresenceState> list = presenceStateDao.queryBuilder().where(PresenceStateDao.Properties.Jid.eq((jid == null ? "" : jid))).build().list();
        return (list != null && list.size() > 0) ? list.get(0) : null;
    }
    //根据profileId获得一个用户在呈现状态
    public PresenceState getPresenceStateByProfileid(String profileid) {
        List<PresenceState> list = presenceStateDao.queryBuilder().where(PresenceStateDao.Properties.ProfileId.eq((profileid == null ? "" : profileid))).build().list();
        return (list != null && list.size() > 0) ? list.get(0) : null;
    }
    /**
     * 更新批量的用户的在线状态
     * @param presenceStates
     */
    public void updatePresenceStates(List<PresenceState> presenceStates) {
        if (presenceStates != null && presenceStates.size() != 0) {
            // Updates by primary key in one transaction, so each element must carry its stored id.
            presenceStateDao.updateInTx(presenceStates);
        }
    }
    /**
     * 通过profileid批量更新用户在线状态
     * presenceStates 表示需要更新的数据
     * @param presenceStates
     * @param presenceStateList_insert 表示内部需要插入的数据
     * @param presenceStateList_update  表示内部需要更新的数据
     */
    public void updateWithProfileIds(List<PresenceState> presenceStates, List<PresenceState> presenceStateList_insert, List<PresenceState> presenceStateList_update) {
        if(presenceStates!=null && presenceStates.size()!= 0){
            for(PresenceState gp:presenceStates){
                PresenceState new_gp = null;
                // One query and one write per element, with no surrounding transaction. A profile
                // id repeated in the input is inserted once, then updated, and appears in both
                // output lists.
                Query<PresenceState>query  = presenceStateDao.queryBuilder().where(PresenceStateDao.Properties.ProfileId.eq(gp.getProfileId())).build();
                List<PresenceState> list = query.list();
                if(list != null && list.size()>0){
                    new_gp = list.get(0);
                }

                if(new_gp!=null){//更新
                    // Copying the stored id makes update overwrite that row rather than add one.
                    gp.setId(new_gp.getId());
                    presenceStateDao.update(gp);
                    if(presenceStateList_update!=null){
                        presenceStateList_update.add(gp);
                    }
                }else{//插入
                    presenceStateDao.insert(gp);
                    if(presenceStateList_insert!=null){
                        presenceStateList_insert.add(gp);
                    }
                }
            }
        }
    }

    /**
     * 根据jid更新单个用户的在线状态
     * @param presenceState
     */
    public void updateWithJid(PresenceState presenceState){
        if(presenceState != null) {
            PresenceState oc = null;
            // Keyed by jid here, not profile id, and nothing is reported back to the caller.
            Query<PresenceState> query = presenceStateDao.queryBuilder().where(PresenceStateDao.Properties.Jid.eq(presenceState.getJid())).build();
            List<PresenceState> list = query.list();
            if (list != null && list.size() > 0) {
                oc = list.get(0);
            }
            if (oc != null) {//更新当前用户的在线状态
                presenceState.setId(oc.getId());
                presenceStateDao.update(presenceState);
            } else {//插入用户在线状态
                presenceStateDao.insert(presenceState);
            }
        }
    }

    /**
     * Returns the cached instance; the context only matters when one has to be built.
     */
    public static synchronized PresenceStateDaoImp getInstance(Context context) throws UnloginException, AccountException {
        if (instance == null) {
            instance = new PresenceStateDaoImp(context);
        }
        return instance;
    }

    /** Empties the table (used when the account's data is cleared). */
    public void deleteAll() {
        presenceStateDao.deleteAll();
    }
}
