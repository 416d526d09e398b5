/*
 * Keeps one shared wrapper around the greenDAO ServiceConfigDao taken from the account database
 * session, and offers inserts, an insert-or-update keyed on service ID, deletes, an update-flag
 * setter and lookups of service config rows. getInstance builds the wrapper on first use and
 * reuses it afterwards. init clears it, so the next getInstance binds to a fresh account session.
 * Each lookup by service ID acts only on the first matching row and turns a null ID into the empty
 * string.
 */
package com.torvodex.umtv.simplexmpp.db.impl;

import android.content.Context;

import com.torvodex.umtv.simplexmpp.db.AccountDBManager;
import com.torvodex.umtv.simplexmpp.db.account.ServiceConfig;
import com.torvodex.umtv.simplexmpp.db.gen.account.ServiceConfigDao;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;

import org.greenrobot.greendao.query.QueryBuilder;

import java.util.List;

public class ServiceConfigDaoImp {

    /**
     * Shared by all callers until init clears it; guarded by the class lock in both static
     * methods.
     */
    private static ServiceConfigDaoImp instance;
    private ServiceConfigDao serviceConfigDao;

    private ServiceConfigDaoImp(Context context)
            throws UnloginException, AccountException {
        // If the account manager throws here, nothing is cached, so the next getInstance call
        // tries again.
        this.serviceConfigDao = AccountDBManager.newInstance(context).getAccountDaoSession(context)
                .getServiceConfigDao();
    }

    public static synchronized ServiceConfigDaoImp getInstance(Context context)
            throws UnloginException, AccountException {
        // The context is used only when the instance is built; later calls ignore it.
        if (instance == null)
            instance = new ServiceConfigDaoImp(context);
        return instance;
    }

    public static synchronized void init() {
        // Drops the cached DAO, so the next getInstance call rebuilds it from the account session
        // current at that time.
        instance = null;
    }


    /**
     * 向数据库中添加serviceConfigList里的服务配置
     *
     * @param serviceConfigList
     */
    public void addServiceItems(List<ServiceConfig> serviceConfigList) {
        // A null or empty list writes nothing; otherwise every item is inserted in one
        // transaction.
        if (serviceConfigList != null && serviceConfigList.size() != 0) {
            serviceConfigDao.insertInTx(serviceConfigList);
        }
    }

    /**
     * 通过serviceID插入或更新服务配置
     *
     * @param config
     * @param addedSrcCredit
     * @param updatedSrcCredit
     */
    public void updateWithServiceID(ServiceConfig config, List<ServiceConfig> addedSrcCredit,
                                    List<ServiceConfig> updatedSrcCredit) {
        if (config == null) {
            return;
        }
        QueryBuilder<ServiceConfig> queryBuilder = serviceConfigDao.queryBuilder();
        String serviceID = config.getServiceID();
        // A null service ID is searched as "", so it matches rows stored with an empty ID.
        List<ServiceConfig> scredit = queryBuilder.where(ServiceConfigDao.Properties.ServiceID.eq(serviceID == null ? "" : serviceID)).build().list();

        // With no match, config is inserted and reported in addedSrcCredit. Otherwise it takes the
        // first match's primary key and overwrites that row, e.g. an existing row with id 5 for
        // "a" is replaced by config with id 5, and config is reported in updatedSrcCredit.
        if (scredit == null || scredit.size() == 0) {
            serviceConfigDao.insert(config);
            if (addedSrcCredit != null)
                addedSrcCredit.add(config);
        } else {
            ServiceConfig oldSrc = scredit.get(0);
            if (oldSrc != null) {
                config.setId(oldSrc.getId());
                serviceConfigDao.update(config);
                if (updatedSrcCredit != null)
                    updatedSrcCredit.add(config);
            }
        }
    }

    /**
     * 根据serviceID删除数据
     *
     * @param serviceid
     */
    public void deleteServiceConfigByserviceID(String serviceid) {
        QueryBuilder<ServiceConfig> queryBuilders = serviceConfigDao
                .queryBuilder();
        // Deletes in SQL without detaching, so entities already loaded for these rows can stay in
        // greenDAO's identity cache.
        queryBuilders.where(ServiceConfigDao.Properties.ServiceID.eq(serviceid))
                .buildDelete()
                .executeDeleteWithoutDetachingEntities();
    }

    /**
     * 删除所有
     */
    public void deleteAll() {
        serviceConfigDao.deleteAll();
    }

    /**
     * 根据serviceID设置更新标记
     *
     * @param serviceid
     */
    public void UpdateServiceConfigByserviceID(String serviceid, boolean isupdata) {
        QueryBuilder<ServiceConfig> queryBuilders = serviceConfigDao
                .queryBuilder();

        List<ServiceConfig> scredit = queryBuilders.where(ServiceConfigDao.Properties.ServiceID.eq(serviceid == null ? "" : serviceid)).build().list();
        if (scredit != null && scredit.size() > 0) {
            // Only the first matching row gets the new flag; other rows with the same ID keep
            // theirs.
            ServiceConfig serviceConfig = scredit.get(0);
            if (serviceConfig != null) {
                serviceConfig.setUpdate(isupdata);
                serviceConfigDao.update(serviceConfig);
            }
        }
    }

    /**
     * 得到当前整个表
     */
    public List<ServiceConfig> getAllServiceConfig() {
        return serviceConfigDao.loadAll();
    }

    /**
     * 根据serviceid得到serviceconfig
     *
     * @param serviceid
     */
    public ServiceConfig getServiceConfigById(String serviceid) {
        QueryBuilder<ServiceConfig> builder = serviceConfigDao.queryBuilder();

        List<ServiceConfig> scredit = builder.where(ServiceConfigDao.Properties.ServiceID.eq(serviceid == null ? "" : serviceid)).build().list();
        if (scredit != null && scredit.size() > 0) {
            // Returns null when no row matches.
            return scredit.get(0);
        }
        return null;
    }

}
