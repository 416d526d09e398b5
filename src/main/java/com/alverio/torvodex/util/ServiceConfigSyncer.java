/*
 * Downloads the service list from the server and mirrors it into the local service-config table.
 * The reply states whether it is incremental or full. An incremental reply carries separate added,
 * deleted and modified lists that are applied one by one, while a full reply replaces the whole
 * table. The DAO is fetched once in the constructor and reused by the callback. After each
 * non-empty incremental list, IndexActivity is sent a message through its static handler carrying
 * the dataChanged flag.
 */
package com.alverio.torvodex.util;

import android.os.Message;
import android.text.TextUtils;

import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.protocol.imp.InteractService;
import com.alverio.torvodex.view.activity.IndexActivity;
import com.torvodex.umtv.simplexmpp.db.account.ServiceConfig;
import com.torvodex.umtv.simplexmpp.db.impl.ServiceConfigDaoImp;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;
import com.torvodex.umtv.simplexmpp.protocol.config.packet.GetServiceInfoPacket;

import java.util.List;

public class ServiceConfigSyncer {

    /**
     * Fetched once in the constructor and shared by every callback of this instance.
     */
    private ServiceConfigDaoImp serviceConfigDao;
    /**
     * Starts false and is only ever set to true. Once any incremental list has been applied, every
     * later notification from this instance carries true.
     */
    private boolean dataChanged = false;

    public ServiceConfigSyncer() {
        try {
            serviceConfigDao = ServiceConfigDaoImp.getInstance(MainApplication.getAppContext());
        } catch (UnloginException e) {
            e.printStackTrace();
        } catch (AccountException e) {
            e.printStackTrace();
        }
    }

    public void syncServiceConfig() {
        try {
            // Nothing is written when success is false, and the local table keeps its previous
            // rows.
            InteractService.getServicesConfig("", new InteractService.OnInteractListener() {
                @Override
                public void onResult(boolean success, Object result) {
                    if (success) {
                        GetServiceInfoPacket packet = (GetServiceInfoPacket) result;
                        List<GetServiceInfoPacket.ServiceItem> items = packet.getItems();

                        List<GetServiceInfoPacket.ServiceItem> addoItems = packet.getAddServiceItems();
                        List<GetServiceInfoPacket.ServiceItem> delItems = packet.getDeleteServiceItems();
                        List<GetServiceInfoPacket.ServiceItem> modifyItems = packet.getModifyServiceItems();
                        Message message = new Message();
                        message.what = 2328;
                        // 增量
                        if (TextUtils.equals(packet.getSynType(), GetServiceInfoPacket.PARTSCALE)) {
                            // Within an incremental reply the lists run in the order add, delete,
                            // modify. Each non-empty list sends its own notification, so a reply
                            // with all three lists produces three messages. A sync type that
                            // matches neither constant changes nothing.
                            if (null != addoItems && addoItems.size() > 0) {
                                for (int i = 0; i < addoItems.size(); i++) {
                                    // Every field of the server item is copied into a new
                                    // ServiceConfig before the write. The same mapping is repeated
                                    // in the modify and full branches, so a new field must be
                                    // added in all three places.
                                    ServiceConfig serviceConfig = new ServiceConfig();
                                    serviceConfig.setForwardUrl(addoItems.get(i).getForwardUrl());
                                    serviceConfig.setIconUrl(addoItems.get(i).getIconUrl());
                                    serviceConfig.setRemark(addoItems.get(i).getRemark());
                                    serviceConfig.setServiceID(addoItems.get(i).getServiceID());
                                    serviceConfig.setServiceName(addoItems.get(i).getServiceName());
                                    serviceConfig.setSortIndex(addoItems.get(i).getSortIndex());
                                    serviceConfig.setUpdate(addoItems.get(i).isUpdate());
                                    serviceConfigDao.updateWithServiceID(serviceConfig, null, null);
                                }
                                dataChanged = true;

                                notifyIndexActivity();
                            }
                            if (null != delItems && delItems.size() > 0) {
                                for (int i = 0; i < delItems.size(); i++) {
                                    // Deletion goes by service id alone, one call per item in the
                                    // delete list.
                                    serviceConfigDao.deleteServiceConfigByserviceID(delItems.get(i).getServiceID());
                                }
                                dataChanged = true;

                                notifyIndexActivity();
                            }
                            if (null != modifyItems && modifyItems.size() > 0) {
                                for (int i = 0; i < modifyItems.size(); i++) {
                                    ServiceConfig serviceConfig = new ServiceConfig();
                                    serviceConfig.setForwardUrl(modifyItems.get(i).getForwardUrl());
                                    serviceConfig.setIconUrl(modifyItems.get(i).getIconUrl());
                                    serviceConfig.setRemark(modifyItems.get(i).getRemark());
                                    serviceConfig.setServiceID(modifyItems.get(i).getServiceID());
                                    serviceConfig.setServiceName(modifyItems.get(i).getServiceName());
                                    serviceConfig.setSortIndex(modifyItems.get(i).getSortIndex());
                                    serviceConfig.setUpdate(modifyItems.get(i).isUpdate());
                                    serviceConfigDao.updateWithServiceID(serviceConfig, null, null);
                                }
                                dataChanged = true;
                                notifyIndexActivity();
                            }
                        }
                        // 全量
                        else if (TextUtils.equals(packet.getSynType(), GetServiceInfoPacket.FULLSCALE)) {
                            // A full reply first empties the table and then writes every item of
                            // the items list, so services missing from the reply disappear
                            // locally. This branch sends no message to IndexActivity.
                            serviceConfigDao.deleteAll();
                            for (int i = 0; i < items.size(); i++) {
                                ServiceConfig serviceConfig = new ServiceConfig();
                                serviceConfig.setForwardUrl(items.get(i).getForwardUrl());
                                serviceConfig.setIconUrl(items.get(i).getIconUrl());
                                serviceConfig.setRemark(items.get(i).getRemark());
                                serviceConfig.setServiceID(items.get(i).getServiceID());
                                serviceConfig.setServiceName(items.get(i).getServiceName());
                                serviceConfig.setSortIndex(items.get(i).getSortIndex());
                                serviceConfig.setUpdate(items.get(i).isUpdate());
                                serviceConfigDao.updateWithServiceID(serviceConfig, null, null);
                            }

                        }
                    }
                }
            }, MainApplication.getAppContext());
        } catch (Exception e) {

        }
    }

    /**
     * Posts SERVICE_REMIND with dataChanged as its object, but only while IndexActivity.handler is
     * set. When the handler is null the change is still stored, but no screen is told.
     */
    private void notifyIndexActivity() {
        if (IndexActivity.handler != null) {
            Message message = new Message();
            message.obj = dataChanged;
            message.what = IndexActivity.SERVICE_REMIND;
            IndexActivity.handler.sendMessage(message);
        }
    }
}
