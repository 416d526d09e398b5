/*
 * Wraps InteractService calls made after login and writes their results into the static state on
 * MainApplication. getOrgSubInfo fetches the person profile and makes its first org person the
 * current person. getLoginStatus and getOrgFromLogin read that person's profile id, so
 * currentPerson must already be set when they are called. The login status is reduced to an int
 * for the listener, and the org list is replaced, sorted and saved to the local database.
 */
package com.alverio.torvodex.protocol.imp;

import android.content.Context;

import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.protocol.origin.imp.GeneralManager;
import com.alverio.torvodex.util.OrgInfoSorter;
import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;
import com.torvodex.umtv.simplexmpp.db.common.AccountInfo;
import com.torvodex.umtv.simplexmpp.db.impl.OrgInfoDaoImp;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;
import com.torvodex.umtv.simplexmpp.protocol.org.entity.LoginStatusEntity;
import com.torvodex.umtv.simplexmpp.protocol.org.response.LoginStatusResponse;
import com.torvodex.umtv.simplexmpp.protocol.org.response.OrgResponse;
import com.torvodex.umtv.simplexmpp.protocol.profile.response.PersonInfoResponse;

import java.util.List;

public class AccountLoginManager {

    public static void getOrgSubInfo(final AccountInfo accountInfo,final InteractService.OnInteractListener onInteractListener,Context context){
        InteractService.getPersonInfo(GeneralManager.getUserJid(), accountInfo.getProfileId(),
                GeneralManager.getServiceGroup(),new InteractService.OnInteractListener() {
            @Override
            public void onResult(boolean successed, Object object) {
                // currentPerson changes only when the request succeeds and the response holds at
                // least one org person. The listener is called in every case with the raw result.
                if (successed){
                    if (object!=null){
                        PersonInfoResponse response = (PersonInfoResponse) object;
                        if(response!=null){
                            List<PersonInfo> orgPersonInfos = response.getNewOrgPersonInfos();
                            if (orgPersonInfos != null && orgPersonInfos.size() > 0) {
                                MainApplication.currentPerson = orgPersonInfos.get(0);
                            }
                        }
                    }

                }
                onInteractListener.onResult(successed, object);
            }
        },context);

    }

    public static void getLoginStatus(final GetAccountStatusListener getAccountStatusListener,Context context){
        // currentPerson is dereferenced directly, so a null current person throws before any
        // request is sent.
        InteractService.getLoginStatus(String.valueOf(MainApplication.currentPerson.getProfileId()), new InteractService.OnInteractListener() {
            @Override
            public void onResult(boolean successed, Object object) {
                if (successed){
                    LoginStatusResponse response = (LoginStatusResponse) object;
                    // Only a status string of "200" counts. Any other value, like a failed call,
                    // is reported as -1, and loginStatus keeps its previous value.
                    if("200".equals(response.getGetLoginStatus())){
                        LoginStatusEntity loginStatusEntity = response.getLoginStatusEntity();
                        MainApplication.loginStatus = loginStatusEntity;

                        getAccountStatusListener.onGetAccountStatus(loginStatusEntity.getLoginStatus());
                    }else{
                        getAccountStatusListener.onGetAccountStatus(-1);

                    }


                }else{
                    getAccountStatusListener.onGetAccountStatus(-1);
                }
            }
        },context);
    }


    public static void getOrgFromLogin(final Context context, List<String> ids){
        InteractService.getOrg(ids,String.valueOf(MainApplication.currentPerson.getProfileId()) ,new InteractService.OnInteractListener() {
            @Override
            public void onResult(boolean successed, Object object) {
                // The instanceof check also rejects a null result. On failure nothing is updated,
                // and there is no callback to report it.
                if (successed && (object instanceof OrgResponse)){
                    OrgResponse response = (OrgResponse) object;

                    if (MainApplication.orgList != null) {
                        // Clearing the old list empties it for any other holder of that same list
                        // object before the field is pointed at the new one.
                        MainApplication.orgList.clear();
                    }
                    MainApplication.orgList = response.getOrgInfos();
                    OrgInfoSorter.sortOrgInfos(MainApplication.orgList);

                    try {
                        // Login or account exceptions from saving are only printed, and the
                        // in-memory list stays updated.
                        OrgInfoDaoImp.getInstance(context).updateWithId(MainApplication.orgList,null,null);
                    } catch (UnloginException e) {
                        e.printStackTrace();
                    } catch (AccountException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }


    /**
     * Receives the server's login status value, or -1 when the request fails or returns a code
     * other than "200".
     */
    public interface GetAccountStatusListener {

        public void onGetAccountStatus(int status);
    }

}
