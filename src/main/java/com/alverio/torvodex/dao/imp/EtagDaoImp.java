/*
 * Stores key/value string pairs in a greenDAO table and keeps one row per key by looking up the
 * stored row and reusing its Id before every write. The public key-name fields are instance
 * fields, so reading them requires an instance from getInstance, which is shared until init clears
 * it. The getEtagValue methods return an empty string when the key is missing, while getEtag
 * returns null.
 */
package com.alverio.torvodex.dao.imp;

import android.content.Context;
import android.text.TextUtils;

import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.dao.account.Etag;
import com.alverio.torvodex.dao.account.EtagDao;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;
import com.alverio.torvodex.util.CommonUtils;

import java.util.List;

public class EtagDaoImp {
    private static EtagDaoImp instance;

    /**
     * Key names; getEtagValue(key, start) appends start, so GET_DEPTINFO_ROOT with "42" reads the
     * row keyed "GET-DEPT-ROOT42".
     */
    public String GET_PERSONINFO = "GET_PERSONINFO";
    public String GET_DEPTINFO_ROOT = "GET-DEPT-ROOT";
    public String GET_DEPT_ALL_ORGMEMBINFO = "GET-ALL-MEMBER-SUMMARY-DEPT";
    /**
     * 获取群组信息
     */
    public String QUERYMUCS = "QUERYMUCS";
    /**
     * 获取群组成员信息
     */
    public String QUERYMUCS_GROUPMEMBERS = "QUERYMUCS_GROUPMEMBERS";
    /**
     * 获取广告
     */
    public String GETADSPACEDETAIL = "getadspacedetail";
    /**
     * 获取新闻消息
     */
    public String GETRELNOTICE = "GETRELNOTICE";

    /**
     * 获取所有的服务号信息
     */
    public String GETALLSERVICECONFIG = "GETALLSERVICECONFIG";

    /**
     * 根据服务号ID获取信息
     */
    public String GETSERVICECONFIGBYID = "GETSERVICECONFIGBYID";

    /**
     * 云盘文件详情
     */
    public String GETCLOUDFILEUPLIST = "GETCLOUDFILEUPLIST";

    /**
     * 系统分组接口
     */
    public String GET_QUERYMSG_LIST = "QUERYMSG";
    /**
     * 工作圈详情
     */
    public String GET_WLDETAIL = "GETWLDETAIL";
    /**
     * 接收的人或群消息
     */
    public String GET_QUERYRECMSG_LIST = "QUERYRECMSG";
    /**
     * 接收的人或群1244消息
     */
    public String GET_QUERYMMSG_LIST = "QUERYMMSG";
    /**
     * 接收的人或群通知消息
     */
    public String GET_QUERYOMSG_LIST = "QUERYOMSG";
    /**
     * 系统头像的缓存。
     */
    public String GET_SYS_AVATAR = "get_sys_avatar";

    /**
     * Bound once in the constructor from MainApplication.c(context).
     */
    private EtagDao etagDao;

    private EtagDaoImp(Context context) throws UnloginException, AccountException {
        etagDao = MainApplication.c(context).getEtagDao();
    }

    /**
     * Synchronized lazy creation; the context matters only on a call that finds instance null.
     */
    public synchronized static EtagDaoImp getInstance(Context context) throws UnloginException, AccountException {
        if (instance == null) {
            instance = new EtagDaoImp(context);
        }
        return instance;
    }

    public static synchronized void init() {
        instance = null;
    }

    /***
     * 批量添加Etag
     *
     * @param etags 添加的TAG列表
     */
    public void addEtagAll(List<Etag> etags) {
        if (etags == null || etags.size() == 0) return;
        // An entry whose key is already stored takes that row's Id and replaces it, so there is
        // still one row per key.
        for (Etag etag : etags) {
            Etag tag = getEtag(etag.getKey());
            if (tag != null) {
                etag.setId(tag.getId());
            }
        }
        // Entries carrying an Id replace that row and the others are inserted, all in one
        // transaction; two new entries with the same key in one list both insert, and getEtag then
        // returns only the first.
        etagDao.insertOrReplaceInTx(etags);
    }

    /***
     * 删除TAG
     *
     * @param etag 要删除的TAG
     */
    public void deleteEtag(Etag etag) {
        // A blank value also aborts the call, yet only the key decides which row is removed;
        // exceptions are printed and swallowed.
        if (etag == null || CommonUtils.isBlank(etag.getKey()) || CommonUtils.isBlank(etag.getValue())) return;
        try {
            Etag tag = getEtag(etag.getKey());
            if (tag != null) {
                etag.setId(tag.getId());
                etagDao.delete(etag);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /***
     * 删除TAG
     *
     * @param etags 批量删除
     */
    public void deleteEtagAll(List<Etag> etags) {
        if (etags == null || etags.size() == 0) return;
        // Deletes by each entity's primary key, so the entries must carry their stored Id.
        etagDao.deleteInTx(etags);
    }

    /***
     * 更新Etag
     *
     * @param key
     * @param value
     */
    public void updateEtag(String key, String value) {
        // A blank value is ignored, so this method cannot blank a stored value.
        if (CommonUtils.isBlank(key) || CommonUtils.isBlank(value)) return;

        Etag tag = new Etag();
        tag.setKey(key);
        tag.setValue(value);

        try {
            Etag tag1 = getEtag(tag.getKey());
            if (tag1 == null) {
                etagDao.insert(tag);
            } else {
                tag.setId(tag1.getId());
                etagDao.update(tag);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /***
     * 更新Etag
     *
     * @param tag TAG中的key值一定要注意不要重复
     */
    public void updateEtag(Etag tag) {
        // The caller's object is written; when the key exists, its Id is overwritten with the
        // stored one.
        if (tag == null || CommonUtils.isBlank(tag.getKey()) || CommonUtils.isBlank(tag.getValue())) return;
        try {
            Etag tag1 = getEtag(tag.getKey());
            if (tag1 == null) {
                etagDao.insert(tag);
            } else {
                tag.setId(tag1.getId());
                etagDao.update(tag);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /***
     * 批量更新Etag
     *
     * @param etags 已经生成好的TAG
     */
    public void updateEtagAll(List<Etag> etags) {
        if (etags == null || etags.size() == 0) return;
        // Performs no key lookup, so each entity must already hold its stored Id.
        etagDao.updateInTx(etags);
    }

    /***
     * 根据key获取etag
     *
     * @param key
     * @return Etag，无则为null
     */
    public Etag getEtag(String key) {
        // Returns the first row whose key matches exactly, or null.
        if (TextUtils.isEmpty(key)) return null;
        List<Etag> list = etagDao.queryBuilder().where(EtagDao.Properties.Key.eq(key)).build().list();
        if (list == null || list.size() == 0) return null;
        return list.get(0);
    }

    /***
     * 根据key获取etag的值
     *
     * @param key
     * @return etag的值，无则为空串
     */
    public String getEtagValue(String key) {
        // An empty key or a missing row gives ""; a row holding a null value returns null.
        if (TextUtils.isEmpty(key)) return "";
        List<Etag> list = etagDao.queryBuilder().where(EtagDao.Properties.Key.eq(key)).build().list();
        if (list == null || list.size() == 0) return "";
        return list.get(0).getValue();
    }

    /***
     * 根据key与start拼接后的键获取etag的值
     *
     * @param key
     * @param start
     * @return etag的值，无则为空串
     */
    public String getEtagValue(String key, String start) {
        // Only start is checked for emptiness; a null key concatenates as "null" followed by
        // start.
        if (TextUtils.isEmpty(start)) return "";
        List<Etag> list = etagDao.queryBuilder().where(EtagDao.Properties.Key.eq(key + start)).build().list();
        if (list == null || list.size() == 0) return "";
        return list.get(0).getValue();
    }

}
