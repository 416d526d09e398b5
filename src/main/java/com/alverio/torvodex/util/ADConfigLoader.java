/*
 * Asks the server for the advertisement list through InteractService and writes each returned
 * entry into the local ad-config table. The DAO is looked up lazily and cached in a field, so the
 * constructor and each callback share one instance. If the lookup throws one of the account
 * exceptions, the DAO stays null and the callback stores nothing.
 */
package com.alverio.torvodex.util;

import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.protocol.imp.InteractService;
import com.torvodex.umtv.simplexmpp.db.account.ADConfig;
import com.torvodex.umtv.simplexmpp.db.impl.ADConfigDaoImp;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;
import com.torvodex.umtv.simplexmpp.protocol.config.packet.GetADPacket;

import java.util.List;

public class ADConfigLoader {

    /**
     * Null until getAdConfigDao succeeds. A failed lookup leaves it null, so the next call tries
     * again.
     */
    private ADConfigDaoImp adConfigDao;

    /**
     * Looks up the DAO once up front, so the callback usually finds it already cached.
     */
    public ADConfigLoader() {
        getAdConfigDao();
    }

    public void loadAdConfig() {
        LogUtil.log("testtt", "\u521d\u59cb\u5316\u6570\u636e \uff08\u8bbf\u95ee\u670d\u52a1\u5668\uff09");
        try {
            InteractService.getADConfig(new InteractService.OnInteractListener() {
                @Override
                public void onResult(boolean success, Object result) {
                    if (success) {
                        GetADPacket packet = (GetADPacket) result;
                        List<GetADPacket.PicList.ADItem> list = null;
                        // The packet or its picture list may be missing. In that case list stays
                        // null and nothing is written.
                        if (packet != null && packet.getPicList() != null) {
                            list = packet.getPicList().getAdItems();
                        }
                        ADConfigDaoImp dao = getAdConfigDao();
                        if (list != null && list.size() > 0 && dao != null) {
                            for (int i = 0; i < list.size(); i++) {
                                ADConfig adConfig = new ADConfig();
                                adConfig.setAdUrl(list.get(i).getAdUrl());
                                adConfig.setAdPicId(list.get(i).getAdPicId());
                                adConfig.setForwardUrl(list.get(i).getForwardUrl());
                                adConfig.setSortIndex(list.get(i).getSortIndex());
                                // Each item is written on its own through updateWithAdPicId.
                                // Entries that the server no longer returns are not deleted here.
                                dao.updateWithAdPicId(adConfig);
                            }
                        }
                    }
                }
            }, MainApplication.getAppContext());
        } catch (Exception e) {

        }
    }

    /**
     * Returns the cached DAO, creating it on the first successful lookup. On UnloginException or
     * AccountException it only prints the trace and returns null.
     */
    private ADConfigDaoImp getAdConfigDao() {
        if (adConfigDao == null) {
            try {
                adConfigDao = ADConfigDaoImp.getInstance(MainApplication.getAppContext());
            } catch (UnloginException e) {
                e.printStackTrace();
            } catch (AccountException e) {
                e.printStackTrace();
            }
        }
        return adConfigDao;
    }
}
