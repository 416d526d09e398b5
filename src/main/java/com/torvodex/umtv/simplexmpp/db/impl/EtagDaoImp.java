/*
 * Keeps ETag strings by key in the account database through greenDAO EtagDao, one row per key. A
 * single shared instance is created lazily by getInstance and cleared by init. Writers first look
 * up the stored row with getEtag and copy its Id onto the given object, so update, delete and
 * replace act on that row. Readers return the first matching row's value, or an empty string when
 * there is none.
 */
package com.torvodex.umtv.simplexmpp.db.impl;

import android.content.Context;
import android.text.TextUtils;

import com.torvodex.umtv.simplexmpp.db.AccountDBManager;
import com.torvodex.umtv.simplexmpp.db.account.Etag;
import com.torvodex.umtv.simplexmpp.db.gen.account.EtagDao;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;
import com.torvodex.umtv.simplexmpp.utils.Utils;

import java.util.List;

import org.greenrobot.greendao.query.WhereCondition;

/**
 * 存储本地拿取接口的Etag
 */
public class EtagDaoImp {
    /**
     * Cached instance; init sets it back to null.
     */
    private static EtagDaoImp instance = null;
    //保存Etag字段
    public String GET_PERSONINFO = "GET_PERSONINFO";             //获取个人信息
    /**
     * Key names are public non-final instance fields read through the shared instance; their text
     * is what goes in the Key column, so changing one leaves rows stored under the old text
     * unread.
     */
    public String GET_DEPTINFO_ROOT = "GET-DEPT-ROOT";                  //拿取到最顶级部门
    public String GET_DEPT_ALL_ORGMEMBINFO = "GET-ALL-MEMBER-SUMMARY-DEPT";
    public String QUERYMUCS = "QUERYMUCS";      //多人聊天
    public String QUERYMUCS_GROUPMEMBERS = "QUERYMUCS_GROUPMEMBERS";
    public String GETADSPACEDETAIL = "getadspacedetail";
    public String GETRELNOTICE = "GETRELNOTICE";//获取通知
    public String GETALLSERVICECONFIG = "GETALLSERVICECONFIG";
    public String GETSERVICECONFIGBYID = "GETSERVICECONFIGBYID";
    public String GETCLOUDFILEUPLIST = "GETCLOUDFILEUPLIST";

    /**
     * Key names used for message list queries.
     */
    public String GET_QUERYMSG_LIST = "QUERYMSG";
    public String GET_WLDETAIL = "GETWLDETAIL";
    public String GET_QUERYRECMSG_LIST = "QUERYRECMSG";
    public String GET_QUERYMMSG_LIST = "QUERYMMSG";
    public String GET_QUERYOMSG_LIST = "QUERYOMSG";
    public String GET_SYS_AVATAR = "get_sys_avatar";

    public String GET_MOOS_SCHOOL = "GET_MOOS_SCHOOL";
    public String GET_MOOS_CLASS = "GET_MOOS_CLASS";
    public String GET_MOOS_MEMBER = "GET_MOOS_MEMBER";
    /**
     * Set once in the constructor from the account DaoSession.
     */
    private EtagDao etagDao;

    /**
     * Synchronized so concurrent first calls build one instance; ctx is used only on that first
     * build.
     */
    public static synchronized EtagDaoImp getInstance(Context ctx) throws UnloginException, AccountException {
        if (instance == null) {
            instance = new EtagDaoImp(ctx);
        }
        return instance;
    }

    public static synchronized void init() {
        instance = null;
    }

    /**
     * 构造方法
     *
     * @param ctx
     * @throws AccountException
     * @throws UnloginException
     */
    private EtagDaoImp(Context ctx) throws UnloginException, AccountException {
        AccountDBManager manager = AccountDBManager.newInstance(ctx);
        etagDao = manager.getAccountDaoSession(ctx).getEtagDao();
    }

    /**
     * 清除所有数据
     */
    public void deleteAll() {
        etagDao.deleteAll();
    }

    public void addEtagAll(List<Etag> etags) {
        if (etags == null
                || etags.size() == 0) {
            return;
        }

        // An entry whose key is already stored takes that row's Id and replaces it, so there is
        // still one row per key.
        for (Etag etag : etags) {
            Etag etag1 = getEtag(etag.getKey());
            if (etag1 != null) {
                etag.setId(etag1.getId());
            }
        }
        // Entries with an Id replace that row; entries without one are inserted; all in one
        // transaction.
        etagDao.insertOrReplaceInTx(etags);
    }

    /**
     * 删除etag
     *
     * @param etag
     */
    public void deleteEtag(Etag etag) {
        if (etag == null || Utils.isNull(etag.getKey())) {
            return;
        }

        // Failures are printed and swallowed, so the caller is not told whether the delete
        // happened.
        try {
            Etag etag1 = getEtag(etag.getKey());
            if (etag1 != null) {
                // delete works by key Id, so the stored row's Id overrides whatever Id the passed
                // object held.
                etag.setId(etag1.getId());
                etagDao.delete(etag);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除指定的所有etag
     */
    public void deleteEtagAll(List<Etag> etags) {
        if (etags == null
                || etags.size() == 0) {
            return;
        }

        // Rows are removed by each entity's key Id, with no lookup by key.
        etagDao.deleteInTx(etags);
    }

    /**
     * 根据KEY更新Etag值
     *
     * @param key
     * @param tag
     */
    public void updateEtag(String key, String tag) {
        if (Utils.isNull(key) || Utils.isNull(tag)) {
            return;
        }

        // A new Etag is built from key and tag, then inserted or, when the key is stored, updated
        // in place.
        Etag etag = new Etag();
        etag.setKey(key);
        etag.setValue(tag);
        try {
            Etag etag1 = getEtag(etag.getKey());
            if (etag1 == null) {
                etagDao.insert(etag);
            } else {
                etag.setId(etag1.getId());
                etagDao.update(etag);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新指定的Etag值
     *
     * @param etag
     */
    public void updateEtag(Etag etag) {
        // Skipped when the etag, its key or its value is missing, so a stored value is never
        // overwritten with nothing.
        if (etag == null || Utils.isNull(etag.getKey()) || Utils.isNull(etag.getValue())) {
            return;
        }

        try {
            Etag etag1 = getEtag(etag.getKey());
            if (etag1 == null) {
                etagDao.insert(etag);
            } else {
                etag.setId(etag1.getId());
                etagDao.update(etag);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 通过etagKey来进行数据删除
     *
     * @param etag
     */
    public void deleteByEtagKey(Etag etag) {
        // Returns quietly when the key is not stored.
        if (etag == null || Utils.isNull(etag.getKey())) {
            return;
        }

        try {
            Etag etag1 = getEtag(etag.getKey());

            if (etag1 == null) {
                return;
            }
            etag.setId(etag1.getId());

            etagDao.delete(etag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 进行更新所有的Etag
     *
     * @param etags
     */
    public void updateEtagAll(List<Etag> etags) {
        if (etags == null
                || etags.size() == 0) {
            return;
        }

        // Unlike addEtagAll, Ids are not resolved from keys here, so each entity must already
        // carry its row Id.
        etagDao.updateInTx(etags);
    }


    /**
     * 拿到某一个tag信息
     * @param key
     * @return
     */
    public Etag getEtag(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }

        // If several rows share the key, the first one returned is used.
        List<Etag> etags = etagDao.queryBuilder().where(EtagDao.Properties.Key.eq(key)).build().list();
        if (etags == null || etags.size() == 0) {
            return null;
        }

        return etags.get(0);
    }

    /**
     * 通过key获取etag值
     *
     * @param key
     * @return
     */
    public String getEtagValue(String key) {
        // Returns an empty string, not null, for an empty key or a key that is not stored.
        if (TextUtils.isEmpty(key)) {
            return "";
        }
        List<Etag> etags = etagDao.queryBuilder().where(EtagDao.Properties.Key.eq(key)).build().list();
        if (etags == null || etags.size() == 0) {
            return "";
        }

        return etags.get(0).getValue();
    }
    
    /**
     * Looks up the key formed as prefix followed by key, e.g. "GET_MOOS_CLASS" and "42" give
     * "GET_MOOS_CLASS42"; only key is checked for emptiness.
     */
    public String getEtagValue(String prefix,String key) {
    	if (TextUtils.isEmpty(key)) {
    		return "";
    	}
    	List<Etag> etags = etagDao.queryBuilder().where(EtagDao.Properties.Key.eq((prefix + key))).build().list();
    	if (etags == null || etags.size() == 0) {
    		return "";
    	}
    	
    	return etags.get(0).getValue();
    }
}
