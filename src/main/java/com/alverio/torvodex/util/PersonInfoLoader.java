/*
 * Resolves a person's profile by checking the local person table, then the user table, and
 * otherwise starting a server request whose reply is not read here. Found results are both
 * returned and passed to the optional PersonInfoCallback. Every method is synchronized on the
 * class, so calls run one at a time. It also maps user and friend records to PersonInfo, fetches
 * the service assistant's profile, and loads a school record from the server when it is not stored
 * locally.
 */
package com.alverio.torvodex.util;

import android.content.Context;
import android.text.TextUtils;

import com.alverio.torvodex.protocol.http.MoosHttpManager;
import com.alverio.torvodex.protocol.imp.InteractService;
import com.alverio.torvodex.protocol.origin.imp.GeneralManager;
import com.alverio.torvodex.view.fragment.OrganizationFragment;
import com.torvodex.umtv.simplexmpp.db.account.FriendBean;
import com.torvodex.umtv.simplexmpp.db.account.MoosSchoolInfo;
import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;
import com.torvodex.umtv.simplexmpp.db.account.UserInfo;
import com.torvodex.umtv.simplexmpp.db.impl.MoosSchoolInfoDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.PersonInfoDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.UserInfoDaoImp;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class PersonInfoLoader {

    static Logger LOG = Logger.getLogger(PersonInfoLoader.class);

    /**
     * Receives the lookup result, which is null when the id is empty or nothing was found.
     */
    public static interface PersonInfoCallback {
        public void OnGetInfo(PersonInfo info);
    }
    
    /**
     * A local hit is returned and given to the callback at once. On a miss, the remote user-info
     * request starts with an empty listener and the callback gets null immediately. On a login or
     * account error, null is returned and the callback is not called.
     */
    public synchronized static PersonInfo findPersonInfo(Context context, final String cleanProfileId, final PersonInfoCallback callback) {
        if (TextUtils.isEmpty(cleanProfileId)) {
            if(callback!=null)callback.OnGetInfo(null);
            return null;
        }
        try {
            PersonInfoDaoImp personInfoDao = PersonInfoDaoImp.getInstance(context);
            UserInfoDaoImp userInfoDao = UserInfoDaoImp.getInstance(context);
            PersonInfo result = personInfoDao.getPersonInfoByprofileId(cleanProfileId);
            if (result != null) {
                if(callback!=null)callback.OnGetInfo(result);
                return result;
            }
            UserInfo userInfo = userInfoDao.getUserInfoByProfileId(cleanProfileId);
            if (userInfo != null) {
                result = toPersonInfo(userInfo);
                if(callback!=null)callback.OnGetInfo(result);
                return result;
            }
            List<UserInfo> profileList = new ArrayList<UserInfo>();
            UserInfo info = new UserInfo();
            // The remote request uses the id after DateUtil.fixProfileId, while both local lookups
            // use the id as given.
            info.setProfileId(DateUtil.fixProfileId(cleanProfileId));
            profileList.add(info );
            InteractService.getUserInfo(GeneralManager.getUserJid(), GeneralManager.getServiceGroup()
                    , profileList, context, new InteractService.OnInteractListener() {
                
                @Override
                public void onResult(boolean suc, Object ret) {
                }
            });
            if(callback!=null)callback.OnGetInfo(null);
            return null;
        } catch (UnloginException e) {
            e.printStackTrace();
        } catch (AccountException e) {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * The profile id is the part of the jid before the first @, so "12345@host" looks up "12345";
     * a jid with no @, or one starting with @, yields null.
     */
    public synchronized static PersonInfo findPersonInfoByJid(Context context, String jid, final PersonInfoCallback callback) {
        if(TextUtils.isEmpty(jid)){
            if(callback!=null)callback.OnGetInfo(null);
            return null;
        }
        int index = jid.indexOf("@");
        if(index <= 0) {
            if(callback!=null)callback.OnGetInfo(null);
            return null;
        }
        String profileId = jid.substring(0, index);
        return findPersonInfo(context, profileId, callback);
    }

    /**
     * A null user yields an empty PersonInfo, never null; the phone number fills the mobile field.
     */
    public synchronized static PersonInfo toPersonInfo(UserInfo userInfo){
        PersonInfo result = new PersonInfo();
        if(userInfo==null)return result;
        result.setHeadIconUrl(userInfo.getAvatar());
        result.setProfileId(userInfo.getProfileId());
        result.setJid(userInfo.getJid());
        result.setName(userInfo.getName());
        result.setSex(userInfo.getSex());
        result.setMobile(userInfo.getPhoneNum());
        result.setType(userInfo.getType());
        return result;
    }

    /**
     * Same mapping for a friend record, except the type is always set to 0.
     */
    public synchronized static PersonInfo friendToPersonInfo(FriendBean bean){
        PersonInfo result = new PersonInfo();
        if(bean==null)return result;
        result.setHeadIconUrl(bean.getHeadIconUrl());
        result.setProfileId(bean.getProfileId());
        result.setJid(bean.getJid());
        result.setName(bean.getName());
        result.setSex(bean.getSex());
        result.setMobile(bean.getMobile());
        result.setType(0);
        return result;
    }
    
    /**
     * Returns the assistant's profile only on a local hit; otherwise it returns null at once, and
     * the callback later gets the fetched PersonInfo, or null when the request fails or returns
     * nothing.
     */
    public synchronized static PersonInfo findServiceSecInfo(final Context context, final PersonInfoCallback callback) {
        try {
            PersonInfoDaoImp personInfoDao = PersonInfoDaoImp.getInstance(context);
            String serviceSecJid = GeneralManager.getServiceSec();
            //个人助手
            PersonInfo pinfo = personInfoDao.getPersonInfoByJid(serviceSecJid);
            if(pinfo != null){
                if(callback!=null)callback.OnGetInfo(pinfo);
                return pinfo;
            }
            InteractService.getHelperInfo(new InteractService.OnInteractListener() {
                
                @Override
                public void onResult(boolean suc, Object ret) {
                    if(suc && ret != null){
                        // The result is cast to PersonInfo, so on success the helper request must
                        // deliver that type.
                        if(callback!=null)callback.OnGetInfo((PersonInfo) ret);
                    }else {
                        if(callback!=null)callback.OnGetInfo(null);
                    }
                }
            }, context);
        } catch (UnloginException e) {
            e.printStackTrace();
        } catch (AccountException e) {
            e.printStackTrace();
        }
        return null;
    }
    
    
    /**
     * Does nothing when the school is already stored or its DAO cannot be opened; otherwise asks
     * the server to load the school's classes, and after success rereads the record and announces
     * it.
     */
    public synchronized static void loadMoosSchool(final Context context, final String siteId,final PersonInfoCallback callback){
        // A one-element array lets the anonymous listener store the record it rereads after
        // loading.
        final MoosSchoolInfo[] moosSchoolInfo = new MoosSchoolInfo[1];
        MoosSchoolInfoDaoImp imp = null;
        try {
            imp = MoosSchoolInfoDaoImp.getInstance(context);
        } catch (UnloginException e) {
            e.printStackTrace();
            return;
        } catch (AccountException e) {
            e.printStackTrace();
            return;
        }
        final MoosSchoolInfoDaoImp daoImp = imp;
        moosSchoolInfo[0] = daoImp.getSchoolById(siteId);
        if (moosSchoolInfo[0] != null) {
            LOG.info("moosnotice  数据库中  moosSchoolInfo[0] == " + moosSchoolInfo[0].getSchoolId());
            return;
        }else{
            LOG.info("moosnotice  数据库中没有  moosId== "+ siteId);
        }
        //初始化慕校
        MoosHttpManager.getInstance().loadMoosClassesById(siteId, context,new MoosHttpManager.OnResultListener() {

            @Override
            public void onResult(Object t) {
                // The listener's result must be a non-null Boolean; the DAO is read again only
                // when it is true.
                onLoadFinished((Boolean)t);
            }
            
            public void onLoadFinished(Boolean aBoolean) {
                if (aBoolean) {
                    moosSchoolInfo[0] = daoImp.getSchoolById(siteId);
                    if (moosSchoolInfo[0] != null) {
                        LOG.info("moosnotice 得到慕校消息中的  " + moosSchoolInfo[0].getName() + ")(aBoolean == " + aBoolean);
                        ArrayList<MoosSchoolInfo> moosInfoList = new ArrayList<MoosSchoolInfo>();
                        moosInfoList.add(moosSchoolInfo[0]);
                        // The reloaded school is broadcast as a one-item list, and the
                        // organization screen's handler, when present, gets message 13.
                        BroadcastSender.sendMoosSchoolChange(moosInfoList, null, null, context);
                        if (OrganizationFragment.handler != null)
                            OrganizationFragment.handler.sendEmptyMessage(13);
                    }
                }
            }
        });
    }
}
