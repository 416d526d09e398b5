/*
 * Applies server notice packets to the app's in-memory and on-disk state. handlerNotices reads
 * each NoticeItem, matches its type against the code constants and picks one branch. When the user
 * joins an org, the org is fetched asynchronously, merged into MainApplication.orgList and saved.
 * When the user leaves an org, the org's local data is purged through clearDB and a broadcast is
 * sent. A password change resets caches, account data, DAOs and managers, then notifies the UI
 * handlers. The private get* helpers turn lists of string maps into entity lists, returning null
 * for null or empty input.
 */
package com.alverio.torvodex.protocol.imp;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;

import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.dao.imp.MultiDaoImp;
import com.alverio.torvodex.protocol.File.FileManager;
import com.alverio.torvodex.protocol.File.transfer.FileTransferManager;
import com.alverio.torvodex.protocol.origin.imp.GeneralManager;
import com.alverio.torvodex.service.ChatNotificationManager;
import com.alverio.torvodex.util.AppDataManager;
import com.alverio.torvodex.util.OrgInfoSorter;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.meeting.MeetingCalledManager;
import com.alverio.torvodex.util.DateUtil;
import com.alverio.torvodex.util.AccountDataCleaner;
import com.alverio.torvodex.view.activity.IndexActivity;
import com.torvodex.umtv.simplexmpp.db.account.DepartmentInfo;
import com.torvodex.umtv.simplexmpp.db.account.Etag;
import com.torvodex.umtv.simplexmpp.db.account.OrgInfo;
import com.torvodex.umtv.simplexmpp.db.account.OrgMembDept;
import com.torvodex.umtv.simplexmpp.db.account.OrgMember;
import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;
import com.torvodex.umtv.simplexmpp.db.impl.ChatInfoDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.ChatMsgDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.CloudFileDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.DepartmentInfoDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.EtagDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.GroupInfoDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.GroupMemberDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.OrgInfoDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.OrgMembDeptDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.OrgMemberDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.PersonInfoDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.ReliableNoticeDaoImp;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;
import com.torvodex.umtv.simplexmpp.protocol.common.packet.NoticeItem;
import com.torvodex.umtv.simplexmpp.protocol.common.packet.NoticePacket;
import com.torvodex.umtv.simplexmpp.protocol.config.response.ConfigResponse;
import com.torvodex.umtv.simplexmpp.protocol.org.entity.OrgApplyInfo;
import com.torvodex.umtv.simplexmpp.protocol.org.response.OrgResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Holds only static members, so callers use the class without creating an instance.
 */
public class NoticeHandler {

    /**
     * Notice type codes compared with NoticeItem.getType() in handlerNotices; items whose type
     * matches none of these six are skipped.
     */
    public final static String JOIN_ORG = "1000017";
    public final static String OUT_ORG = "1000014";
    public final static String JOIN_GROUP = "1000013";
    public final static String OUT_GROUP = "1000012";
    public final static String PWD_CHANGED = "1000022";
    public final static String ACCOUNT_CHANGED = "1000023";


    /**
     * String keys naming operations, applications and schemas that notice data can carry;
     * handlerNotices does not branch on them.
     */
    public final static String OPERA_ADD = "add";
    public final static String OPERA_DELETE = "remove";
    public final static String OPERA_MODIFY = "modify";
    public final static String APP_ORG = "org";
    public final static String APP_PROFILE = "profile";
    public final static String APP_SYS = "sys";
    public final static String SCHEMA_INFO = "info";
    public final static String SCHEMA_MEMB = "member";
    public final static String SCHEMA_MEMB_APPLY = "member-apply";
    public final static String SCHEMA_PROP = "prop";
    public final static String SCHEMA_DEPT = "dept";
    public final static String SCHEMA_MEMB_DEPT = "member-dept";

    /**
     * Walks the items in order and handles each by its type. A null or empty item list returns at
     * once. Only the leave-org branch can throw the declared exceptions, through clearDB; when it
     * does, the items after it in the packet are not handled. The join-org work runs later in a
     * callback, so it can finish after this method has returned.
     */
    public static void handlerNotices(NoticePacket packet, Context context) throws UnloginException, AccountException {
        List<NoticeItem> items = packet.getItems();
        if (items == null || items.size() == 0)
            return;
        for (NoticeItem item :
                items) {
            // The two org codes and the two group codes share one branch, which first builds an
            // OrgInfo that carries only the notice's org id.
            if (TextUtils.equals(NoticeHandler.JOIN_ORG, item.getType()) ||
                    TextUtils.equals(NoticeHandler.OUT_ORG, item.getType()) ||
                    TextUtils.equals(NoticeHandler.OUT_GROUP, item.getType()) ||
                    TextUtils.equals(NoticeHandler.JOIN_GROUP, item.getType())) {
                // This id-only OrgInfo is the key passed to orgList.remove and the value put in
                // the broadcast extra; whether remove finds the stored entry depends on
                // OrgInfo.equals.
                final OrgInfo info = new OrgInfo();
                info.setOrgId(item.getOrgId());
                if (TextUtils.equals(NoticeHandler.JOIN_ORG, item.getType())) {
                    // While orgList is null, a join notice fetches nothing and updates nothing.
                    if (MainApplication.orgList == null) {

                    } else {
                        List<String> list = new ArrayList<String>();
                        list.add(String.valueOf(info.getOrgId()));
                        // Requests just this one org id for the current profile; the list handed
                        // to getOrg has a single element.
                        InteractService.getOrg(list, MainApplication.currentPerson.getProfileId() + "", new InteractService.OnInteractListener() {
                            @Override
                            public void onResult(boolean isOk, Object response) {
                                // Failed calls and responses of any other type are ignored, so a
                                // failed fetch leaves orgList and the database unchanged.
                                if (isOk && response instanceof OrgResponse) {
                                    OrgResponse or = (OrgResponse) response;
                                    List<OrgInfo> items = or.getOrgInfos();
                                    // An empty org list in the response leaves everything
                                    // unchanged; only the first org returned is used.
                                    if (items.size() > 0) {
                                        OrgInfo orgInfo = items.get(0);
                                        // Removing before adding replaces any entry that equals
                                        // the fetched org, so a repeated join notice does not add
                                        // a duplicate. Sorting afterwards restores the list order,
                                        // because add places the new org at the end.
                                        MainApplication.orgList.remove(orgInfo);
                                        MainApplication.orgList.add(orgInfo);
                                        OrgInfoSorter.sortOrgInfos(MainApplication.orgList);
                                        // Refreshes the current person's info after the join; the
                                        // callback ignores the result.
                                        InteractService.getPersonInfo(MainApplication.currentPerson.getJid(), MainApplication.currentPerson.getProfileId() + "", GeneralManager.getServiceGroup(), new InteractService.OnInteractListener() {
                                            @Override
                                            public void onResult(boolean isOk, Object response) {

                                            }
                                        }, context);

                                        // Persists the fetched org. Failures are printed and not
                                        // rethrown, so an org already added to orgList may be
                                        // missing from the database.
                                        try {
                                            OrgInfoDaoImp.getInstance(context).updateWithId(orgInfo, null, null);
                                        } catch (AccountException e) {
                                            e.printStackTrace();
                                        } catch (UnloginException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        });

                    }
                } else if (TextUtils.equals(NoticeHandler.OUT_ORG, item.getType())) {
                    // While orgList is null, the in-memory list, the database, the cloud file
                    // records and the etags are left alone. The login status check and the
                    // broadcast below still run.
                    if (MainApplication.orgList == null) {

                    } else {
                        // Drops the org from the in-memory list before its local rows are deleted.
                        MainApplication.orgList.remove(info);
                        // Not inside the try below, so an UnloginException or AccountException
                        // from clearDB leaves handlerNotices and skips the file and etag cleanup
                        // for this org.
                        clearDB(context, item.getOrgId());
                        try {
                            // Removes this org's cloud file records and then its pending download
                            // tasks.
                            CloudFileDaoImp.getInstance(context).deleteOrgIdFiles(info.getOrgId());

                            FileTransferManager.getInstance().removeOrgDownTask(info.getOrgId());
                            EtagDaoImp etagDaoImp = EtagDaoImp.getInstance(MainApplication
                                    .getAppContext());
                            // Each etag key is GETCLOUDFILEUPLIST, then the upper-cased string of
                            // one org directory type, then the org id. The three keys cover the
                            // orgFile, orgOfficeFile and orgOther directories of this one org.
                            String orgFileUpEag = etagDaoImp.GETCLOUDFILEUPLIST + FileManager
                                    .DirType.orgFile.toString().toUpperCase() + info.getOrgId();
                            String orgofficeEtag = etagDaoImp.GETCLOUDFILEUPLIST +
                                    FileManager.DirType.orgOfficeFile.toString().toUpperCase() + info.getOrgId();
                            String otherEtag = etagDaoImp.GETCLOUDFILEUPLIST +
                                    FileManager.DirType.orgOther.toString().toUpperCase() + info
                                    .getOrgId();
                            // Writes an empty etag value for each of the three org directory list
                            // keys.
                            etagDaoImp.updateEtag(orgFileUpEag,"");
                            etagDaoImp.updateEtag(orgofficeEtag,"");
                            etagDaoImp.updateEtag(otherEtag,"");
                        } catch (UnloginException e) {
                            e.printStackTrace();
                        } catch (AccountException e) {
                            e.printStackTrace();
                        }
                    }





                    // Re-queries the login status after the leave; the listener does nothing with
                    // the status it receives.
                    AccountLoginManager.getLoginStatus(new AccountLoginManager.GetAccountStatusListener() {
                        @Override
                        public void onGetAccountStatus(int loginStatus) {
                        }
                    }, MainApplication.getAppContext());
                    // Announces the removed org id with the "del_org_file_data" action under the
                    // extra key "orgId".
                    context.sendBroadcast(new Intent("del_org_file_data").putExtra
                            ("orgId", info.getOrgId()));
                } else {
                    // Join-group and leave-group notices touch no local data here; they only send
                    // the org change broadcast.
                    context.sendBroadcast(new Intent("com.alverio.torvodex.org_rechange"));
                }


            } else if (TextUtils.equals(NoticeHandler.PWD_CHANGED, item.getType())) {
                /**
                 * 密码修改
                 */
                GeneralManager.getInstance().clearConnectionCache();
                // Password change branch. The connection cache is cleared first, then the meeting
                // manager is released. After that the account data is wiped, and only then are the
                // DAOs rebuilt, cookies cleared and managers rebuilt. Rebuilding before the wipe
                // would leave DAO and manager instances that refer to the old data.
                MeetingCalledManager.getInstance(MainApplication.appContext).release();
                AccountDataCleaner.clearAccountData(0, MainApplication.appContext);
                AppDataManager.initAllDaos();

                CommonUtils.clearCookies(MainApplication.appContext);
                AppDataManager.initManagers();


                // Each UI handler is a static field that may be null when its screen is not set
                // up, so each is checked before a message is sent.
                if (null != ChatNotificationManager.uiHandler) {
                    Message msg = new Message();
                    msg.what = 1;
                    ChatNotificationManager.uiHandler.sendMessage(msg);
                }
                // Tells IndexActivity the password changed, using ACTION_CHANGE_PSW with an empty
                // string as the message object.
                if (null != IndexActivity.handler) {
                    Message msg = new Message();
                    msg.what = IndexActivity.ACTION_CHANGE_PSW;
                    msg.obj = "";
                    IndexActivity.handler.sendMessage(msg);
                }

            } else if (TextUtils.equals(NoticeHandler.ACCOUNT_CHANGED, item.getType())) {
                /**
                 * 登录凭证改变
                 */
                if (null != IndexActivity.handler) {
                    // A login credential change only posts ER_LOGIN to IndexActivity; unlike the
                    // password branch it clears no local data, and it does nothing if that handler
                    // is null.
                    Message msg = new Message();
                    msg.what = IndexActivity.ER_LOGIN;
                    IndexActivity.handler.sendMessage(msg);
                }
            }


        }

    }

    /**
     * Deletes every local record of one org. Steps: the org row, then members who belong to no
     * other org together with their one-to-one chats, then all member rows of the org, then
     * member-department rows. After that come the departments with their groups and etags, and
     * last the reliable notices of the org. Exceptions from DAO lookups and deletions propagate to
     * the caller, except in the member query, which is caught.
     */
    public static void clearDB(Context context, String orgId) throws UnloginException, AccountException {

        ChatInfoDaoImp chatInfoDaoImp = ChatInfoDaoImp.getInstance(context);

        ChatMsgDaoImp chatmsgdao = ChatMsgDaoImp.getInstance(context);

        DepartmentInfoDaoImp deptDao = DepartmentInfoDaoImp.getInstance(context);


        GroupInfoDaoImp groupDao = GroupInfoDaoImp.getInstance(context);

        GroupMemberDaoImp groupMemberDaoImp = GroupMemberDaoImp.getInstance(context);

        OrgMembDeptDaoImp orgmdDao = OrgMembDeptDaoImp.getInstance(context);

        PersonInfoDaoImp personInfoDaoImplship = PersonInfoDaoImp.getInstance(context);


        OrgMemberDaoImp orgMemberDaoImp = OrgMemberDaoImp.getInstance(context);
        PersonInfoDaoImp personInfoDaoImp = PersonInfoDaoImp.getInstance(context);

        ReliableNoticeDaoImp reliableDaoImp = ReliableNoticeDaoImp.getInstance(context);

        OrgInfoDaoImp orgdao = OrgInfoDaoImp.getInstance(context);
        // Deletes the org row first, so it is gone even if a later step throws.
        orgdao.deleteOrgInfoById(orgId);
        List<PersonInfo> orgs = null;
        try {
            // A non-numeric orgId, or any failure in this query, is printed and leaves orgs null.
            // The per-person cleanup is then skipped, but the deletions after the loop still run.
            orgs = MultiDaoImp.getInstance(context).getAllOrgMembSumInfosByOrgId(Long.parseLong(orgId));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (null != orgs) {
            for (PersonInfo personInfo : orgs) {
                if (personInfo != null) {
                    // Skips the current user, so their own person record and chats are kept.
                    if (personInfo.getProfileId() != MainApplication.currentPerson
                            .getProfileId()) {
                        // One-to-one conversation id, formed as own jid, slash, other jid; for
                        // example "a@s" and "b@s" give "a@s/b@s".
                        String conversationId = MainApplication.currentPerson.getJid() +
                                "/" + personInfo.getJid();
                        // Counts every membership row stored for this profile across all orgs, not
                        // just this one.
                        List<OrgMember> list = orgMemberDaoImp.getOrgMembsByProfileId(String.valueOf
                                (personInfo.getProfileId()));
                        // With one row or none, the person is treated as belonging only to this
                        // org, so their chat, messages and person records are deleted. With two
                        // rows, say this org and another one, nothing of theirs is deleted here;
                        // this org's row still goes at the org-wide delete below.
                        if (list.size() <= 1) {

                            chatInfoDaoImp.deleteChatInfoByConversationId(conversationId);
                            chatmsgdao.deleteChatMsgById(conversationId);


                            personInfoDaoImplship.deletePersonInfo(personInfo);

                            personInfoDaoImp.deletePersonInfoByProfileId(String.valueOf(personInfo
                                    .getProfileId()));

                            // Deletes the single remaining row now; an empty list has no row to
                            // delete.
                            if (list.size() == 1) {
                                orgMemberDaoImp.deleteOrgMember(list.get(0));
                            }
                        }
                    }
                }

            }
        }
        // Removes every membership row of this org, including those of people kept because they
        // belong to other orgs.
        orgMemberDaoImp.deleteByOrgId(orgId);


        orgmdDao.deleteMembDeptByProfileId(orgId);


        EtagDaoImp etagDaoImp = EtagDaoImp.getInstance(context);


        // Departments must be read before they are deleted, because their ids are needed to build
        // the etag keys and group jids below.
        List<DepartmentInfo> depts = deptDao.getDeptInfos(orgId);
        List<Etag> etags = new ArrayList<>();
        if (depts != null && depts.size() > 0) {


            for (DepartmentInfo dept : depts) {
                // Checks five etag keys per department, each made of GET_DEPT_ALL_ORGMEMBINFO,
                // then "0" plus i, then the department id; for department 7 the suffixes run from
                // "017" to "057". Only keys that exist are collected.
                for (int i = 1; i < 6; i++) {
                    Etag et = etagDaoImp.getEtag(etagDaoImp.GET_DEPT_ALL_ORGMEMBINFO + "0" + i + dept
                            .getDepartmentId());
                    if (et != null) {
                        etags.add(et);
                    }
                }
                // Group jid built from the department id; department 7 gives "93701@" followed by
                // the service group name.
                String groupJid = "93" + dept.getDepartmentId() + "01@" + GeneralManager
                        .getServiceGroupName();

                // The group's member-query etag is read before the group and its members are
                // deleted, and it is collected for the batch delete.
                Etag et = etagDaoImp.getEtag(etagDaoImp.QUERYMUCS_GROUPMEMBERS + groupJid);
                groupDao.deleteGroupInfoByJid(groupJid);
                groupMemberDaoImp.deleteByGroupJid(groupJid);
                if (et != null) {
                    etags.add(et);
                }
            }


            // Departments are deleted as one batch after the loop, which still reads their ids.
            deptDao.deleteWithDeptByList(depts);
        }


        // Deletes the collected etags in one call; this also runs with an empty list when the org
        // had no departments.
        etagDaoImp.deleteEtagAll(etags);
        reliableDaoImp.deleteReliableByOrgId(orgId, 3);

    }

    /**
     * Removes one membership of one member. If the member has one membership row or none, their
     * chat, messages, person records and membership are all deleted. If they have more, only this
     * membership goes, and the chat with them is dropped only when its message list is empty.
     * Errors are printed, not thrown.
     */
    private static void clearDBById(Context context, OrgMember member) {

        String profileId = String.valueOf(member.getProfileId());
        String jid = String.valueOf(member.getJid());
        try {
            ChatInfoDaoImp chatInfoDaoImp = ChatInfoDaoImp.getInstance(context);

            ChatMsgDaoImp chatmsgdao = ChatMsgDaoImp.getInstance(context);
            PersonInfoDaoImp personInfoDaoImplship = PersonInfoDaoImp.getInstance(context);


            OrgMemberDaoImp orgMemberDaoImp = OrgMemberDaoImp.getInstance(context);
            PersonInfoDaoImp personInfoDaoImp = PersonInfoDaoImp.getInstance(context);


            // Same conversation id format as in clearDB: own jid, a slash, then the member's jid.
            String conversationId = MainApplication.currentPerson.getJid() + "/" + jid;

            List<OrgMember> list = orgMemberDaoImp.getOrgMembsByProfileId(String.valueOf(profileId));
            // One row or none means this is the member's last org, so the one-to-one chat and the
            // person records go with the membership.
            if (list.size() <= 1) {

                chatInfoDaoImp.deleteChatInfoByConversationId(conversationId);
                chatmsgdao.deleteChatMsgById(conversationId);


                personInfoDaoImplship.deletePersonInfoByJid(jid);

                personInfoDaoImp.deletePersonInfoByProfileId(String.valueOf(profileId));

                orgMemberDaoImp.deleteByMemberId(String.valueOf(member.getMemberId()));

            } else {
                // The member stays known through other orgs, so only this membership row is
                // removed.
                orgMemberDaoImp.deleteByMemberId(String.valueOf(member.getMemberId()));
                // A null message list leaves the chat alone; only an existing but empty one causes
                // the chat info and messages to be deleted.
                if (chatmsgdao.getChatMsgsById(conversationId) != null && chatmsgdao.getChatMsgsById
                        (conversationId).size() == 0) {
                    chatInfoDaoImp.deleteChatInfoByConversationId(conversationId);
                    chatmsgdao.deleteChatMsgById(conversationId);
                }

            }
        } catch (UnloginException e) {
            e.printStackTrace();
        } catch (AccountException e) {
            e.printStackTrace();
        }


    }


    /**
     * Builds one DepartmentInfo per map from the "dept-id", "weight", "org-id", "parent-id",
     * "name" and "type" keys, using the DateUtil parse helpers. Returns null, not an empty list,
     * when the input is null or empty.
     */
    private static List<DepartmentInfo> getDepts(List<Map<String, String>> list) {
        if (list != null && list.size() != 0) {

            List<DepartmentInfo> depts = new ArrayList<DepartmentInfo>();

            for (Map<String, String> itemMap :
                    list) {
                DepartmentInfo dept = new DepartmentInfo();
                dept.setDepartmentId(DateUtil.parseLong(itemMap.get("dept-id")));
                dept.setWeight(DateUtil.parseInt(itemMap.get("weight")));
                dept.setOrgId(DateUtil.parseLong(itemMap.get("org-id")));
                dept.setParentId(DateUtil.parseLong(itemMap.get("parent-id")));
                dept.setDepartmentName(DateUtil.parseString(itemMap.get("name")));
                dept.setType(DateUtil.parseInt(itemMap.get("type")));
                depts.add(dept);
            }
            return depts;
        }
        return null;
    }

    /**
     * Maps member-apply entries to OrgApplyInfo and keeps every field as a string, including the
     * ids and "create-time". Returns null for null or empty input.
     */
    private static List<OrgApplyInfo> getApplyInfos(List<Map<String, String>> list) {
        if (list != null && list.size() != 0) {

            List<OrgApplyInfo> infos = new ArrayList<OrgApplyInfo>();

            for (Map<String, String> itemMap :
                    list) {
                OrgApplyInfo info = new OrgApplyInfo();
                info.setApplyId(DateUtil.parseString(itemMap.get("member-apply-id")));
                info.setEmail(DateUtil.parseString(itemMap.get("email")));
                info.setJoinStatus(DateUtil.parseString(itemMap.get("join-status")));
                info.setName(DateUtil.parseString(itemMap.get("name")));
                info.setNo(DateUtil.parseString(itemMap.get("no")));
                info.setOrgId(DateUtil.parseString(itemMap.get("org-id")));
                info.setProfileId(DateUtil.parseString(itemMap.get("profile-id")));
                info.setTelOffice(DateUtil.parseString(itemMap.get("tel-office")));
                info.setUserName(DateUtil.parseString(itemMap.get("user-name")));
                info.setCreateTime(DateUtil.parseString(itemMap.get("create-time")));
                infos.add(info);
            }
            return infos;
        }
        return null;
    }

    /**
     * Maps org entries to OrgInfo. "org-id" stays a string, flags such as "review", "auth" and
     * "enable-call" are parsed as ints, and "create-time" is parsed as a date. Returns null for
     * null or empty input.
     */
    private static List<OrgInfo> getOrgInfos(List<Map<String, String>> list) {
        if (list != null && list.size() != 0) {

            List<OrgInfo> orgInfos = new ArrayList<OrgInfo>();

            for (Map<String, String> itemMap :
                    list) {
                OrgInfo info = new OrgInfo();
                info.setOrgId(DateUtil.parseString(itemMap.get("org-id")));
                info.setName(DateUtil.parseString(itemMap.get("name")));
                info.setPyName(DateUtil.parseString(itemMap.get("py-name")));
                info.setPyjcName(DateUtil.parseString(itemMap.get("pyjc-name")));
                info.setAbbrName(DateUtil.parseString(itemMap.get("abbr-name")));
                info.setType(DateUtil.parseInt(itemMap.get("type")));

                info.setEmail(DateUtil.parseString(itemMap.get("email")));
                info.setLogo(DateUtil.parseString(itemMap.get("logo")));
                info.setScale(DateUtil.parseInt(itemMap.get("scale")));
                info.setWebAddress(DateUtil.parseString(itemMap.get("web-address")));
                info.setDescription(DateUtil.parseString(itemMap.get("description")));
                info.setContact(DateUtil.parseString(itemMap.get("contact")));
                info.setAddress(DateUtil.parseString(itemMap.get("address")));
                info.setReview(DateUtil.parseInt(itemMap.get("review")));
                info.setAuth(DateUtil.parseInt(itemMap.get("auth")));
                info.setReason(DateUtil.parseString(itemMap.get("reason")));
                info.setNameTemplate(DateUtil.parseString(itemMap.get("name-template")));

                info.setEnableCall(DateUtil.parseInt(itemMap.get("enable-call")));
                info.setEnableConf(DateUtil.parseInt(itemMap.get("enable-conf")));
                info.setEnableNotice(DateUtil.parseInt(itemMap.get("enable-notice")));
                info.setCallOrgid(DateUtil.parseString(itemMap.get("call-orgid")));
                info.setCallOrgpwd(DateUtil.parseString(itemMap.get("call-orgpwd")));
                info.setConfOrgid(DateUtil.parseString(itemMap.get("conf-orgid")));

                info.setQrCode(DateUtil.parseString(itemMap.get("qr-code")));

                info.setKeyCode(DateUtil.parseString(itemMap.get("key-code")));
                info.setAgreeType(DateUtil.parseInt(itemMap.get("agree-type")));

                info.setVLegal(DateUtil.parseString(itemMap.get("v-legal")));
                info.setVName(DateUtil.parseString(itemMap.get("v-name")));
                info.setVCode(DateUtil.parseString(itemMap.get("v-code")));
                info.setVLicense(DateUtil.parseString(itemMap.get("v-license")));
                info.setCreateTime(DateUtil.parseDate(itemMap.get("create-time")));
                orgInfos.add(info);
            }
            return orgInfos;
        }
        return null;
    }

    /**
     * Turns name and value entries into ConfigResponse.ConfigInfo objects. Returns null for null
     * or empty input.
     */
    private static List<ConfigResponse.ConfigInfo> getConfigs(List<Map<String, String>> list) {
        if (list != null && list.size() != 0) {
            List<ConfigResponse.ConfigInfo> configInfos = new
                    ArrayList<ConfigResponse.ConfigInfo>();

            for (Map<String, String> itemMap :
                    list) {
                ConfigResponse.ConfigInfo configInfo = new ConfigResponse.ConfigInfo();
                configInfo.setName(DateUtil.parseString(itemMap.get("name")));
                configInfo.setValue(DateUtil.parseString(itemMap.get("value")));
                configInfos.add(configInfo);
            }
            return configInfos;
        }
        return null;
    }

    /**
     * Maps profile entries to PersonInfo. The jid is "user-name", then "@", then the service name;
     * for example user "bob" gives "bob@" followed by the service name. "mobile" is stored without
     * a parse helper, and "actived" and "type" are parsed as booleans. Returns null for null or
     * empty input.
     */
    private static List<PersonInfo> getPersonInfos(List<Map<String, String>> list) {
        if (list != null && list.size() != 0) {

            List<PersonInfo> persons = new ArrayList<PersonInfo>();
            for (Map<String, String> itemMap :
                    list) {
                PersonInfo person = new PersonInfo();
                person.setProfileId(DateUtil.parseLong(itemMap.get("profile-id")));
                person.setJid(DateUtil.parseString(itemMap.get("user-name") + "@" + GeneralManager
                        .getServiceName()));
                person.setName(DateUtil.parseString(itemMap.get("name")));
                person.setHeadIconUrl(DateUtil.parseString(itemMap.get("avatar")));
                person.setSex(DateUtil.parseInt(itemMap.get("sex")));
                person.setActived(DateUtil.parseBoolean(itemMap.get("actived")));
                person.setTel(DateUtil.parseString(itemMap.get("tel")));
                person.setMobile(itemMap.get("mobile"));
                person.setType(DateUtil.parseBoolean(itemMap.get("type")));
                persons.add(person);
            }
            return persons;
        }
        return null;
    }

    /**
     * Maps member entries to OrgMember with the jid formed as in getPersonInfos. "name" fills the
     * remark name, and "enable-call" and "enable-conf" fill the net phone and meeting switches.
     * Returns null for null or empty input.
     */
    private static List<OrgMember> getMembers(List<Map<String, String>> list) {

        if (list != null && list.size() != 0) {
            List<OrgMember> mems = new ArrayList<OrgMember>();

            for (Map<String, String> itemMap :
                    list) {
                OrgMember member = new OrgMember();
                member.setJid(DateUtil.parseString(itemMap.get("user-name")) + "@" + GeneralManager
                        .getServiceName());
                member.setMemberId(DateUtil.parseLong(itemMap.get("member-id")));
                member.setOrgId(DateUtil.parseLong(itemMap.get("org-id")));
                member.setProfileId(DateUtil.parseLong(itemMap.get("profile-id")));
                member.setPhoneNum(DateUtil.parseString(itemMap.get("tel-office")));
                member.setEmail(DateUtil.parseString(itemMap.get("email")));
                member.setRemarkName(DateUtil.parseString(itemMap.get("name")));
                member.setNo(DateUtil.parseInt(itemMap.get("no")));

                member.setCallPhone(DateUtil.parseString(itemMap.get("call-number")));
                member.setAnswerPhone(DateUtil.parseString(itemMap.get("answer-number")));
                member.setNetPhoneUserId(DateUtil.parseString(itemMap.get("call-userid")));
                member.setMeetUserId(DateUtil.parseString(itemMap.get("conf-userid")));
                member.setNetPhoneSwitcher(DateUtil.parseInt(itemMap.get("enable-call")));
                member.setMeetSwitcher(DateUtil.parseInt(itemMap.get("enable-conf")));
                member.setJoinType(DateUtil.parseInt(itemMap.get("join-type")));
                member.setChildrenName(DateUtil.parseString(itemMap.get("children-name")));
                // Reads the key "childeren-relationship" exactly as spelled; a map keyed any other
                // way gives this field nothing.
                member.setChildRelationship(DateUtil.parseString(itemMap.get("childeren-relationship")));
                member.setIdentityName(DateUtil.parseString(itemMap.get("identity-name")));
                member.setModifyFlag(DateUtil.parseInt(itemMap.get("modify-flag")));
                mems.add(member);
            }
            return mems;
        }
        return null;
    }

    /**
     * Maps member-department entries to OrgMembDept, with the ids as longs, the duty name and type
     * as strings and the weight as an int. Returns null for null or empty input.
     */
    private static List<OrgMembDept> getMembDepts(List<Map<String, String>> list) {
        if (list != null && list.size() != 0) {
            List<OrgMembDept> membDepts = new
                    ArrayList<OrgMembDept>();
            for (Map<String, String> itemMap :
                    list) {
                OrgMembDept membDept = new OrgMembDept();
                membDept.setDepartmentId(DateUtil.parseLong(itemMap.get("dept-id")));
                membDept.setMemberDeptId(DateUtil.parseLong(itemMap.get("member-dept-id")));
                membDept.setMemberId(DateUtil.parseLong(itemMap.get("member-id")));
                membDept.setProfileId(DateUtil.parseLong(itemMap.get("profile-id")));
                membDept.setOrgId(DateUtil.parseLong(itemMap.get("org-id")));
                membDept.setDutyName(DateUtil.parseString(itemMap.get("duty-name")));
                membDept.setDutyType(DateUtil.parseString(itemMap.get("duty-type")));
                membDept.setWeight(DateUtil.parseInt(itemMap.get("weight")));
                membDepts.add(membDept);
            }
            return membDepts;
        }
        return null;
    }
}
