/*
 * Client calls for profile and account operations, each of which builds a request packet, sends it
 * with interactWithServer and reports back through an OnInteractListener. In the lookups, a
 * successful reply is a list of Item that a matching parser turns into a response object, and only
 * a response whose respState is true counts as success. Some calls also write the returned people
 * to the local database through PersonInfoDaoImp or UserInfoDaoImp, whose getInstance can throw
 * UnloginException or AccountException. The service group, user JID and context are read from the
 * ProfileConfig singleton, which the constructor links back to this module.
 */
package com.torvodex.umtv.simplexmpp.protocol.profile;

import com.alverio.torvodex.protocol.exception.packet.ErrorPacket;

import android.content.Context;
import android.text.TextUtils;

import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;
import com.torvodex.umtv.simplexmpp.db.account.UserInfo;
import com.torvodex.umtv.simplexmpp.db.impl.PersonInfoDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.UserInfoDaoImp;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;
import com.torvodex.umtv.simplexmpp.protocol.AbstractModule;
import com.torvodex.umtv.simplexmpp.protocol.common.CommonInfoHandlerAPI;
import com.torvodex.umtv.simplexmpp.protocol.common.packet.Item;
import com.torvodex.umtv.simplexmpp.protocol.common.parser.CommonRespParaser;
import com.torvodex.umtv.simplexmpp.protocol.org.OrgAPI;
import com.torvodex.umtv.simplexmpp.protocol.profile.packet.GetAccountPacket;
import com.torvodex.umtv.simplexmpp.protocol.profile.packet.GetPersonInfoProfileMobilePacket;
import com.torvodex.umtv.simplexmpp.protocol.profile.packet.GetPersonInfoProfilePacket;
import com.torvodex.umtv.simplexmpp.protocol.profile.packet.GetUserInfoPacket;
import com.torvodex.umtv.simplexmpp.protocol.profile.packet.ModifyPwdPacket;
import com.torvodex.umtv.simplexmpp.protocol.profile.packet.PerfectPersonInfoPacket;
import com.torvodex.umtv.simplexmpp.protocol.profile.packet.RegisterPacket;
import com.torvodex.umtv.simplexmpp.protocol.profile.packet.SetBindPhonePacket;
import com.torvodex.umtv.simplexmpp.protocol.profile.paraser.AccountRespParaser;
import com.torvodex.umtv.simplexmpp.protocol.profile.paraser.PersonInfoProfileMobileRespParaser;
import com.torvodex.umtv.simplexmpp.protocol.profile.paraser.PersonInfoProfileRespParaser;
import com.torvodex.umtv.simplexmpp.protocol.profile.paraser.UserInfoRespParaser;
import com.torvodex.umtv.simplexmpp.protocol.profile.response.AccountResponse;
import com.torvodex.umtv.simplexmpp.protocol.profile.response.PersonInfoResponse;
import com.torvodex.umtv.simplexmpp.protocol.profile.response.UserInfoResponse;
import com.torvodex.umtv.simplexmpp.utils.DataParseUtil;

import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Stanza;

public class ProfileAPI extends CommonInfoHandlerAPI {

    /**
     * Holds the single module, created on the first getInstance call and kept from then on.
     */
    private static ProfileAPI instance;
    Logger logger = Logger.getLogger(OrgAPI.class);
    private ProfileAPI() {
        // Hands this module to ProfileConfig so the config and the module reference each other;
        // this runs once, since only getInstance calls the private constructor.
        ProfileConfig.getInstance().setModule(this);
    }

    /**
     * Synchronized lazy creation, so concurrent first calls share one instance and register it
     * with ProfileConfig only once.
     */
    public static synchronized ProfileAPI getInstance() {

        if (instance == null) {
            instance = new ProfileAPI();
        }

        return instance;
    }

    /**
     * 根据profileId拉取人员信息
     *
     * @param profileIds
     * @param listener
     * @param context
     */
    public void getPersonInfoProfile(List<String> profileIds, final String serviceGroup, final OnInteractListener listener, Context context) {
        final PersonInfoDaoImp personInfoDaoImp;
        // The DAO is fetched before sending, so a logged-out state aborts before any request; the
        // listener then gets false and null.
        try {
            personInfoDaoImp = PersonInfoDaoImp.getInstance(context);
        } catch (UnloginException e) {
            e.printStackTrace();
            listener.onResult(false, null);
            return;
        } catch (AccountException e) {
            e.printStackTrace();
            listener.onResult(false, null);
            return;
        }
        // The request carries the service group and the profile ids, and the reply is handled in
        // the callback below.
        interactWithServer(new GetPersonInfoProfilePacket(serviceGroup, profileIds), new OnInteractResult() {
            @Override
            public void onResult(boolean isSuc, Stanza packet, Object object) {

                if (isSuc) {
                    // The payload object is cast to a list of Item without a check; the cast is
                    // reached only when the exchange succeeded.
                    List<Item> list = (List<Item>) object;
                    PersonInfoResponse response = new PersonInfoProfileRespParaser().paraseResponseData(list);
                    if (null != response && response.isRespState()) {
                        logger.info("testperson进入 updateWithProfileId  ");
                        // Only the new people from the response are written, keyed by profile id,
                        // and the other two arguments are passed as null. The write happens before
                        // the listener hears true, so the database is already updated when the
                        // caller reacts.
                        personInfoDaoImp.updateWithProfileId(response.getNewOrgPersonInfos(), null, null);
                        listener.onResult(true, response);
                    } else {
                        listener.onResult(false, null);
                    }
                } else {
                    listener.onResult(false, null);
                }
            }
        });
    }

    /**
     * Same request and parse flow as getPersonInfoProfile, but keyed by mobile numbers and parsed
     * with PersonInfoProfileMobileRespParaser.
     */
    public void getPersonInfoMobiles(List<String> mobiles, final String serviceGroup, final OnInteractListener listener, Context context) {
        try {
            // The instance is not kept; this call only checks the login state, and on failure the
            // listener gets false and null.
            PersonInfoDaoImp.getInstance(context);
        } catch (UnloginException e) {
            e.printStackTrace();
            listener.onResult(false, null);
            return;
        } catch (AccountException e) {
            e.printStackTrace();
            listener.onResult(false, null);
            return;
        }
        // The service group passed in is sent as given; nothing is read from ProfileConfig here.
        interactWithServer(new GetPersonInfoProfileMobilePacket(serviceGroup, mobiles), new OnInteractResult() {
            @Override
            public void onResult(boolean isSuc, Stanza packet, Object object) {

                if (isSuc) {
                    List<Item> list = (List<Item>) object;
                    PersonInfoResponse response = new PersonInfoProfileMobileRespParaser().paraseResponseData(list);
                    if (null != response && response.isRespState()) {
                        //获取电话人员信息：目前不考虑是否在本地缓存
                        listener.onResult(true, response);
                    } else {
                        listener.onResult(false, null);
                    }
                } else {
                    listener.onResult(false, null);
                }
            }
        });
    }

    /**
     * Looks up an account by phone number, using the service group stored in ProfileConfig.
     */
    public void getAccountByPhone(String phone, final OnInteractListener listener) {

        if (TextUtils.isEmpty(phone)) {

            // A null or empty phone fails at once, and the listener gets a message string instead
            // of a response object.
            listener.onResult(false, "phone can't be null");
            return;

        }

        interactWithServer(new GetAccountPacket(phone, ProfileConfig.getInstance().getServiceGroup()), new OnInteractResult() {
            @Override
            public void onResult(boolean isSuc, Stanza packet, Object object) {

                if (isSuc) {

                    List<Item> list = (List<Item>) object;
                    AccountResponse response = new AccountRespParaser().paraseResponseData(list);

                    if (null != response && response.isRespState()) {

                        listener.onResult(true, response);

                    } else {
                        // Unlike the other lookups, a parsed reply whose respState is false is
                        // still passed to the listener so the caller can inspect it. If the parser
                        // returned null, null is passed.
                        listener.onResult(false, response);
                    }

                } else {
                    listener.onResult(false, null);
                }
            }
        });

    }


    /**
     * 根据mobile拉取指定字段的信息
     *
     * @param userJid
     * @param serviceGroup
     * @param mobiles
     * @param context
     * @param listener
     */
    public void getUserInfo(String userJid, final String serviceGroup, final List<UserInfo> mobiles, Context context, final OnInteractListener listener) {
        // A null list returns at once without calling the listener and without sending anything.
        if (null == mobiles) {
            return;
        }

        final UserInfoDaoImp userInfoDaoImp;
        try {
            // The DAO is fetched before the request is sent, so a logged-out state fails with
            // false and null before any network traffic.
            userInfoDaoImp = UserInfoDaoImp.getInstance(context);
        } catch (UnloginException e) {
            e.printStackTrace();
            listener.onResult(false, null);
            return;
        } catch (AccountException e) {
            e.printStackTrace();
            listener.onResult(false, null);
            return;
        }
        interactWithServer(new GetUserInfoPacket(userJid, serviceGroup, mobiles), new OnInteractResult() {
            @Override
            public void onResult(boolean isSuc, Stanza packet, Object object) {
                if (isSuc) {
                    List<Item> list = (List<Item>) object;
                    UserInfoResponse response = new UserInfoRespParaser().paraseResponseData(list);
                    // Each of the three lists may be null and is then skipped. New entries are
                    // written first, deletions next and modifications last, all keyed by profile
                    // id.
                    if (null != response && response.isRespState()) {
                        List<UserInfo> newList = response.getNewUserInfos();
                        List<UserInfo> modifyList = response.getModifyUserInfos();
                        List<UserInfo> delList = response.getDelUserInfos();
                        if (newList != null) {
                            userInfoDaoImp.updateWithProfileId(newList, null, null);
                        }
                        if (delList != null) {
                            userInfoDaoImp.deleteWithProfileId(delList);
                        }
                        if (modifyList != null) {
                            userInfoDaoImp.updateWithProfileId(modifyList, null, null);
                        }

                        // The listener receives the whole response, including all three lists,
                        // after the database has been updated.
                        listener.onResult(true, response);
                    } else {
                        listener.onResult(false, null);
                    }
                } else {
                    listener.onResult(false, null);
                }
            }
        });
    }
    /**
     *不做入库动作
     *
     *
     * @param userJid
     * @param serviceGroup
     * @param mobiles
     * @param context
     * @param listener
     */
    public void getUserInfoOnlyNet(String userJid, final String serviceGroup, final List<UserInfo> mobiles, Context context, final OnInteractListener listener) {
        // As in getUserInfo, a null list returns without calling the listener. No DAO is fetched
        // here, so this call works without the login check.
        if (null == mobiles) {
            return;
        }
        interactWithServer(new GetUserInfoPacket(userJid, serviceGroup, mobiles), new OnInteractResult() {
            @Override
            public void onResult(boolean isSuc, Stanza packet, Object object) {
                if (isSuc) {
                    List<Item> list = (List<Item>) object;
                    UserInfoResponse response = new UserInfoRespParaser().paraseResponseData(list);
                    if (null != response && response.isRespState()) {
                        List<UserInfo> newList = response.getNewUserInfos();
                        // Only the list of new users is passed on, not the response object;
                        // modified and deleted entries are not reported.
                        listener.onResult(true, newList);
                    } else {
                        listener.onResult(false, null);
                    }
                } else {
                    listener.onResult(false, null);
                }
            }
        });
    }

    /**
     * 修改密码
     *
     * @param type
     * @param account
     * @param oldPassword
     * @param newPassword
     * @param listener
     */
    public void modifyPwd(int type, final String account, String oldPassword, String newPassword, final OnInteractListener listener) {

        // The reply content is not inspected: the listener gets the exchange's success flag
        // together with "success!" or "falied!".
        interactWithServer(new ModifyPwdPacket(type, account, oldPassword, newPassword), new OnInteractResult() {

            @Override
            public void onResult(boolean isSuc, Stanza stanza, Object object) {
                String desp = isSuc ? "success!" : "falied!";
                listener.onResult(isSuc, desp);
            }
        });

    }

    /**
     * 补充个人信息
     *
     * @param personInfo
     * @param listener
     * @param context
     */
    public void perfectPersonInfo(PersonInfo personInfo, final OnInteractListener listener, Context context) {

        // A null personInfo fails at once with a message; the user JID and service group are read
        // from ProfileConfig when the call is made.
        if (null == personInfo) {
            listener.onResult(false, "personInfo can't be null ");
            return;
        }

        interactWithServer(new PerfectPersonInfoPacket(ProfileConfig.getInstance().getUserJid(), ProfileConfig.getInstance().getServiceGroup(), personInfo), new OnInteractResult() {
            @Override
            public void onResult(boolean isSuc, Stanza stanza, Object object) {

                // The cast runs before success is checked, so items may be null here; it is
                // dereferenced only after the null check below.
                List<Item> items = (List<Item>) object;

                String des = "";
                if (isSuc) {

                    // Success needs exactly one Item with status "200". For example, two items, or
                    // one item with status "500", turn isSuc to false.
                    if (items != null && items.size() == 1 && TextUtils.equals(items.get(0).getStatus(), "200")) {

                        des = "success!";
                    } else {
                        des = "falied!";
                        isSuc = false;
                    }

                } else {
                    des = "falied!";
                }

                // A reply with any other status than "200" arrives as false together with
                // "falied!", as a failed exchange does.
                listener.onResult(isSuc, des);
            }
        });
    }

    /**
     * 绑定手机号
     *
     * @param phone
     * @param profileId
     * @param listener
     * @param context
     */
    public void setBindPhone(String phone, String profileId, final OnInteractListener listener, Context context) {
        // Both values are checked with TextUtils.isEmpty, so null and "" are both refused before
        // any request.
        if (TextUtils.isEmpty(profileId) || TextUtils.isEmpty(phone)) {
            listener.onResult(false, "phone or profileId can't be null or empty ");
            return;
        }

        interactWithServer(new SetBindPhonePacket(ProfileConfig.getInstance().getUserJid(), ProfileConfig.getInstance().getServiceGroup(), phone, profileId), new OnInteractResult() {
            @Override
            public void onResult(boolean isSuc, Stanza stanza, Object object) {
                List<Item> items = (List<Item>) object;
                if (isSuc) {
                    // As in perfectPersonInfo, a status other than "200" gives false with
                    // "falied!".
                    if (items != null && items.size() == 1 && TextUtils.equals(items.get(0).getStatus(), "200")) {
                        listener.onResult(isSuc, "success!");
                    } else {
                        listener.onResult(false, "falied!");
                    }
                } else {
                    // When the exchange fails and the stanza is an error IQ whose error is an
                    // ErrorPacket, the error's description becomes the message. Any other failure
                    // gives null.
                    if (stanza instanceof IQ) {
                        IQ iq = (IQ) stanza;
                        if (iq.getType().equals(IQ.Type.error)) {
                            Object errObj = iq.getError();
                            if (errObj instanceof ErrorPacket) {
                                ErrorPacket error = (ErrorPacket) iq.getError();
                                String errMsg = error.getDesp();
                                listener.onResult(false, errMsg);
                                return;
                            }
                        }
                    }
                    listener.onResult(false, null);
                }
            }
        });
    }

    /**
     * 注册
     *
     * @param phone
     * @param pwd
     * @param listener
     */
    public void register(String phone, String pwd, final OnInteractListener listener) {

        // Registers a new account for the phone and password under the ProfileConfig service
        // group, and reports the new profile id on success.
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(pwd)) {
            listener.onResult(false, "phone or password can't be null or empty ");
            return;
        }

        interactWithServer(new RegisterPacket(ProfileConfig.getInstance().getServiceGroup(), phone, pwd), new OnInteractResult() {

            @Override
            public void onResult(boolean isSuc, Stanza stanza, Object object) {
                if (isSuc) {
                    List<Item> items = (List<Item>) object;
                    Item item;
                    // Exactly one Item is expected; an empty reply, or one with several items,
                    // fails with null.
                    if (items == null || items.size() != 1) {

                        listener.onResult(false, null);
                        return;
                    }
                    // Flattens the items into one map per row; if that yields null, the call fails
                    // with null.
                    List<Map<String, String>> maps = CommonRespParaser.parseToMaps(items);
                    if (maps == null) {

                        listener.onResult(false, null);
                        return;
                    }
                    item = items.get(0);
                    if (TextUtils.equals(item.getStatus(), "200")) {
                        // Takes as many maps as the first table of the item has rows. For example,
                        // a table with one row uses only the first map.
                        List<Map<String, String>> maps1 = maps.subList(0, item.getTables().get(0).getR().size());
                        Long profileId = 0L;
                        // Each row overwrites profileId, so the last row wins: rows holding 5 and
                        // then 7 give 7. With no rows the value stays 0.
                        for (Map<String, String> map : maps1) {
                            profileId = DataParseUtil.parseLong(map.get("profile-id"));
                        }

                        // A PersonInfo carrying only the profile id is added to the local
                        // database, using the context stored in ProfileConfig.
                        PersonInfo personInfo = new PersonInfo();
                        personInfo.setProfileId(profileId);

                        // A DAO failure is only printed; the listener still gets true with the
                        // profile id.
                        try {
                            PersonInfoDaoImp.getInstance(ProfileConfig.getInstance().getContext()).addPersonInfo(personInfo);
                        } catch (UnloginException e) {
                            e.printStackTrace();
                        } catch (AccountException e) {
                            e.printStackTrace();
                        }

                        listener.onResult(true, profileId);

                    } else {

                        listener.onResult(false, null);
                    }

                } else {

                    listener.onResult(false, null);
                }


            }
        });


    }

    /**
     * Same flow as the two-argument register, but the packet also carries type, authName and
     * password; only phone and pwd are checked for emptiness.
     */
    public void register(String phone, String pwd, int type, String authName, String password, final OnInteractListener listener) {

        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(pwd)) {
            listener.onResult(false, "phone or password can't be null or empty ");
            return;
        }

        interactWithServer(new RegisterPacket(ProfileConfig.getInstance().getServiceGroup(), phone, pwd, type, authName, password), new OnInteractResult() {

            @Override
            public void onResult(boolean isSuc, Stanza stanza, Object object) {
                if (isSuc) {
                    List<Item> items = (List<Item>) object;
                    Item item;
                    if (items == null || items.size() != 1) {

                        listener.onResult(false, null);
                        return;
                    }
                    List<Map<String, String>> maps = CommonRespParaser.parseToMaps(items);
                    if (maps == null) {

                        listener.onResult(false, null);
                        return;
                    }
                    item = items.get(0);
                    if (TextUtils.equals(item.getStatus(), "200")) {
                        // Same row handling as in the other register: as many maps as the first
                        // table has rows, with the last row's profile-id kept.
                        List<Map<String, String>> maps1 = maps.subList(0, item.getTables().get(0).getR().size());
                        Long profileId = 0L;
                        for (Map<String, String> map : maps1) {
                            profileId = DataParseUtil.parseLong(map.get("profile-id"));
                        }

                        PersonInfo personInfo = new PersonInfo();
                        personInfo.setProfileId(profileId);

                        try {
                            // As above, an UnloginException or AccountException here is printed
                            // and does not change the result.
                            PersonInfoDaoImp.getInstance(ProfileConfig.getInstance().getContext()).addPersonInfo(personInfo);
                        } catch (UnloginException e) {
                            e.printStackTrace();
                        } catch (AccountException e) {
                            e.printStackTrace();
                        }

                        // The listener gets true and the parsed profile id, or 0 when the table
                        // had no rows.
                        listener.onResult(true, profileId);

                    } else {

                        listener.onResult(false, null);
                    }

                } else {

                    listener.onResult(false, null);
                }


            }
        });


    }

    /**
     * Does nothing with the packets passed to it; results reach callers only through the callbacks
     * given to interactWithServer.
     */
    @Override
    protected void handlerPacket(Stanza packet) {

    }
}
