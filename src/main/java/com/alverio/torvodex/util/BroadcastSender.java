/*
 * Static helpers that turn data-change and session events into in-app broadcasts. Each method
 * builds a fresh Intent, sets an action string, limits delivery to the caller's own package with
 * setPackage, attaches extras and calls sendBroadcast on the given Context. Most change methods
 * share one payload shape: three lists under the keys "add", "delete" and "modify", plus a boolean
 * "is_all_field". A receiver can therefore read any entity type with the same code and tell the
 * types apart only by action. The class keeps no state apart from netStateChangeAction, so calls
 * are independent and may come in any order; sendBroadcast returns before any receiver runs.
 */
package com.alverio.torvodex.util;

import android.content.Context;
import android.content.Intent;

import com.torvodex.meetinglib.session.MeetingInfo;
import com.torvodex.umtv.simplexmpp.db.account.ChatMsg;
import com.torvodex.umtv.simplexmpp.db.account.DepartmentInfo;
import com.torvodex.umtv.simplexmpp.db.account.FriendBean;
import com.torvodex.umtv.simplexmpp.db.account.GroupInfo;
import com.torvodex.umtv.simplexmpp.db.account.GroupMember;
import com.torvodex.umtv.simplexmpp.db.account.MoosSchoolInfo;
import com.torvodex.umtv.simplexmpp.db.account.OrgMembDept;
import com.torvodex.umtv.simplexmpp.db.account.OrgMember;
import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;
import com.torvodex.umtv.simplexmpp.db.account.ReliableNotice;
import com.torvodex.umtv.simplexmpp.db.account.SystemMsg;
import com.torvodex.umtv.simplexmpp.db.account.UserInfo;
import com.torvodex.umtv.simplexmpp.protocol.bean.OrderBean;
import com.torvodex.umtv.simplexmpp.protocol.config.packet.GetADPacket;
import com.torvodex.umtv.simplexmpp.protocol.config.packet.GetServiceInfoPacket;
import com.torvodex.umtv.simplexmpp.protocol.config.packet.NotifyContentUpdatedPacket;

import java.io.Serializable;
import java.util.List;

public class BroadcastSender {

    /**
     * Action string for network-state broadcasts, held in a public static field rather than
     * written as a literal. It is not final, so an assignment anywhere changes the value that
     * every later sender or receiver reads.
     */
    public static String netStateChangeAction = "com.alverio.torvodex.action_net_state_change";

    /**
     * Broadcasts a batch of PersonInfo changes. Each Serializable cast needs the list to be a
     * Serializable implementation such as ArrayList, or a ClassCastException is thrown before
     * anything is sent. A null list passes the cast and becomes a null extra, so receivers must
     * handle a missing add, delete or modify list. isAllField travels under "is_all_field" for the
     * receiver to interpret.
     */
    public static void sendPersonInfoChange(List<PersonInfo> addList, List<PersonInfo> deleteList,
                                            List<PersonInfo> modifyList, boolean isAllField, Context mContext) {
        Intent intent = new Intent();
        intent.setAction("com.alverio.torvodex.person_info_change");
        // Makes the broadcast explicit to this app's package, so components of other installed
        // apps are not matched even though they could declare the same action string. Every sender
        // in this class does the same.
        intent.setPackage(mContext.getPackageName());
        intent.putExtra("add", (Serializable) addList);
        intent.putExtra("delete", (Serializable) deleteList);
        intent.putExtra("modify", (Serializable) modifyList);
        intent.putExtra("is_all_field", isAllField);
        mContext.sendBroadcast(intent);
    }

    /**
     * Same payload shape as the person sender but for UserInfo. It uses its own action, so a
     * receiver registered for one entity type never sees the other type's lists.
     */
    public static void sendUserInfoChange(List<UserInfo> addList, List<UserInfo> deleteList,
                                          List<UserInfo> modifyList, boolean isAllField, Context mContext) {
        Intent intent = new Intent();
        intent.setAction("com.alverio.torvodex.user_info_change");
        intent.setPackage(mContext.getPackageName());
        intent.putExtra("add", (Serializable) addList);
        intent.putExtra("delete", (Serializable) deleteList);
        intent.putExtra("modify", (Serializable) modifyList);
        intent.putExtra("is_all_field", isAllField);
        mContext.sendBroadcast(intent);

    }

    /**
     * FriendBean variant of the same add, delete, modify and is_all_field payload. The same rule
     * holds: the lists must be Serializable or null.
     */
    public static void sendFriendInfoChange(List<FriendBean> addList, List<FriendBean> deleteList,
                                            List<FriendBean> modifyList, boolean isAllField, Context mContext) {
        Intent intent = new Intent();
        intent.setAction("com.alverio.torvodex.friend_info_change");
        intent.setPackage(mContext.getPackageName());
        intent.putExtra("add", (Serializable) addList);
        intent.putExtra("delete", (Serializable) deleteList);
        intent.putExtra("modify", (Serializable) modifyList);
        intent.putExtra("is_all_field", isAllField);
        mContext.sendBroadcast(intent);
    }

    /**
     * Signals that authentication was rejected. The action alone is the message: no extras are
     * attached, so receivers must not expect any keys.
     */
    public static void sendAuthRejected(Context mContext) {
        Intent intent = new Intent();
        intent.setAction("com.alverio.torvodex.action_auth_be_rejected");
        intent.setPackage(mContext.getPackageName());
        mContext.sendBroadcast(intent);
    }

    /**
     * OrgMember variant. Its action "org_memb_change" is distinct from the "org_memb_dept_change"
     * used for member-department links, so each needs its own registration.
     */
    public static void sendOrgMemberChange(List<OrgMember> addList, List<OrgMember> deleteList,
                                           List<OrgMember> modifyList, boolean isAllField, Context mContext) {
        Intent intent = new Intent();
        intent.setAction("com.alverio.torvodex.org_memb_change");
        intent.setPackage(mContext.getPackageName());
        intent.putExtra("add", (Serializable) addList);
        intent.putExtra("delete", (Serializable) deleteList);
        intent.putExtra("modify", (Serializable) modifyList);
        intent.putExtra("is_all_field", isAllField);
        mContext.sendBroadcast(intent);
    }

    /**
     * Sends the details of an incoming meeting call. The operatiorJid parameter is stored under
     * the key "operatorJid", so receivers must read that spelling. isHost goes as a boolean extra.
     */
    public static void sendMeetingCallNotice(String meetingId, String subject, String operatiorJid, boolean isHost, Object mcMainActivity, Context mContext) {
        Intent intent = new Intent();
        intent.setAction("com.alverio.torvodex.meeting_call_notice");
        intent.setPackage(mContext.getPackageName());
        intent.putExtra("meetingId", meetingId);
        intent.putExtra("subject", subject);
        intent.putExtra("operatorJid", operatiorJid);
        intent.putExtra("isHost", isHost);
        // Passes the caller object only as its hashCode in decimal text; for example, a hash of
        // 12345 becomes "12345". The receiver therefore gets an identifier, not the object. A null
        // mcMainActivity throws NullPointerException here, before the broadcast is sent.
        intent.putExtra("activity", "" + mcMainActivity.hashCode());
        mContext.sendBroadcast(intent);
    }

    /**
     * Sends a whole MeetingInfo as the single extra "meetingInfo". Which putExtra overload is used
     * depends on MeetingInfo's type, which must match one of Intent's putExtra overloads for this
     * to compile.
     */
    public static void sendMeetingExistNotice(MeetingInfo info, Context mContext) {
        Intent intent = new Intent();
        intent.setAction("com.alverio.torvodex.meeting_exist_notice");
        intent.setPackage(mContext.getPackageName());
        intent.putExtra("meetingInfo", info);
        mContext.sendBroadcast(intent);
    }

    /**
     * OrgMembDept variant of the standard four-key list payload, sent on its own action.
     */
    public static void sendOrgMemberDeptChange(List<OrgMembDept> addList, List<OrgMembDept> deleteList,
                                               List<OrgMembDept> modifyList, boolean isAllField, Context mContext) {
        Intent intent = new Intent();
        intent.setAction("com.alverio.torvodex.org_memb_dept_change");
        intent.setPackage(mContext.getPackageName());
        intent.putExtra("add", (Serializable) addList);
        intent.putExtra("delete", (Serializable) deleteList);
        intent.putExtra("modify", (Serializable) modifyList);
        intent.putExtra("is_all_field", isAllField);
        mContext.sendBroadcast(intent);
    }

    /**
     * 群成员变化
     */
    public static void sendGroupMemberChange(List<GroupMember> addList, List<GroupMember> deleteList,
                                             List<GroupMember> modifyList, boolean isAllField, Context mContext) {
        // Same four-key payload for GroupMember. Receivers of group broadcasts tell member changes
        // from group-info changes only by action.
        Intent intent = new Intent();
        intent.setAction("com.alverio.torvodex.group_memb_change");
        intent.setPackage(mContext.getPackageName());
        intent.putExtra("add", (Serializable) addList);
        intent.putExtra("delete", (Serializable) deleteList);
        intent.putExtra("modify", (Serializable) modifyList);
        intent.putExtra("is_all_field", isAllField);
        mContext.sendBroadcast(intent);
    }

    /**
     * 群信息变化
     */
    public static void sendGroupInfoChange(List<GroupInfo> addList, List<GroupInfo> deleteList,
                                           List<GroupInfo> modifyList, boolean isAllField, Context mContext) {
        Intent intent = new Intent();
        intent.setAction("com.alverio.torvodex.group_info_change");
        intent.setPackage(mContext.getPackageName());
        intent.putExtra("add", (Serializable) addList);
        intent.putExtra("delete", (Serializable) deleteList);
        intent.putExtra("modify", (Serializable) modifyList);
        intent.putExtra("is_all_field", isAllField);
        mContext.sendBroadcast(intent);
    }

    /**
     * 部门信息变化
     */
    public static void sendDepartmentInfoChange(List<DepartmentInfo> addList, List<DepartmentInfo> deleteList,
                                                List<DepartmentInfo> modifyList, boolean isAllField, Context mContext) {
        Intent intent = new Intent();
        intent.setAction("com.alverio.torvodex.dept_info_change");
        intent.setPackage(mContext.getPackageName());
        intent.putExtra("add", (Serializable) addList);
        intent.putExtra("delete", (Serializable) deleteList);
        intent.putExtra("modify", (Serializable) modifyList);
        intent.putExtra("is_all_field", isAllField);
        mContext.sendBroadcast(intent);
    }

    /**
     * 消息历史变化
     */
    public static void sendChatMsgChange(List<ChatMsg> addList, List<ChatMsg> deleteList,
                                         List<ChatMsg> modifyList, boolean isAllField, Context mContext) {
        Intent intent = new Intent();

        intent.setAction("com.alverio.torvodex.chat_msg_change");
        intent.setPackage(mContext.getPackageName());
        intent.putExtra("add", (Serializable) addList);
        intent.putExtra("delete", (Serializable) deleteList);
        intent.putExtra("modify", (Serializable) modifyList);
        intent.putExtra("is_all_field", isAllField);
        mContext.sendBroadcast(intent);
    }

    /**
     * Unlike the other list-change senders, this one takes no isAllField and puts no
     * "is_all_field" extra. A receiver reading that key gets whatever default it passes to
     * getBooleanExtra.
     */
    public static void sendMoosSchoolChange(List<MoosSchoolInfo> addList, List<MoosSchoolInfo> deleteList, List<MoosSchoolInfo> modifyList, Context mContext) {
        Intent intent = new Intent();


        intent.setAction("com.alverio.torvodex.moos_info_change");
        intent.setPackage(mContext.getPackageName());
        intent.putExtra("add", (Serializable) addList);
        intent.putExtra("delete", (Serializable) deleteList);
        intent.putExtra("modify", (Serializable) modifyList);
        mContext.sendBroadcast(intent);
    }

    /**
     * ReliableNotice variant of the standard four-key payload. The lists must be Serializable or
     * null.
     */
    public static void sendReliableNoticeChange(List<ReliableNotice> addList,
                                                List<ReliableNotice> deleteList, List<ReliableNotice> modifyList, boolean isAllField, Context mContext) {

        Intent intent = new Intent();
        intent.setAction("com.alverio.torvodex.reliable_notice_change");
        intent.setPackage(mContext.getPackageName());
        intent.putExtra("add", (Serializable) addList);
        intent.putExtra("delete", (Serializable) deleteList);
        intent.putExtra("modify", (Serializable) modifyList);
        intent.putExtra("is_all_field", isAllField);
        mContext.sendBroadcast(intent);
    }

    public static void sendSystemMsgChange(List<SystemMsg> addList,
                                           List<SystemMsg> deleteList, List<SystemMsg> modifyList, boolean isAllField, Context mContext) {
        Intent intent = new Intent();
        intent.setAction("com.alverio.torvodex.system_msg_change");
        intent.setPackage(mContext.getPackageName());
        intent.putExtra("add", (Serializable) addList);
        intent.putExtra("delete", (Serializable) deleteList);
        intent.putExtra("modify", (Serializable) modifyList);
        intent.putExtra("is_all_field", isAllField);
        mContext.sendBroadcast(intent);
    }

    /**
     * Announces a login from elsewhere. The "msg" extra is a fixed text matching the action
     * suffix, so it tells receivers nothing beyond the action itself.
     */
    public static void sendOtherLogin(Context mContext) {
        Intent intent = new Intent();
        intent.setAction("com.alverio.torvodex.otherlogin");
        intent.setPackage(mContext.getPackageName());
        intent.putExtra("msg", "otherlogin");
        mContext.sendBroadcast(intent);
    }

    /**
     * Same pattern as the other-login sender: the action carries the meaning, and "msg" holds a
     * fixed text.
     */
    public static void sendMeetingClose(Context mContext) {
        Intent intent = new Intent();
        intent.setAction("com.alverio.torvodex.meetingclose");
        intent.setPackage(mContext.getPackageName());
        intent.putExtra("msg", "meetingclose");
        mContext.sendBroadcast(intent);
    }

    /**
     * The intent carries only the action and the package; no extras are attached.
     */
    public static void sendContentUpdate(Context mContext, List<NotifyContentUpdatedPacket.Item> list) {
        Intent intent = new Intent();
        intent.setAction("com.alverio.torvodex.notify_content_update");
        intent.setPackage(mContext.getPackageName());
        mContext.sendBroadcast(intent);
    }

    /**
     * The parameter order is add, modify, delete, which differs from the order the extras are put.
     * The keys, not the positions, decide what the receiver reads. Swapping the last two arguments
     * at a call site would therefore swap the modify and delete lists without any error.
     */
    public static void sendServiceUpdate(Context mContext,  List<GetServiceInfoPacket.ServiceItem> serviceAddList,
                                         List<GetServiceInfoPacket.ServiceItem> serviceModifyList,
                                         List<GetServiceInfoPacket.ServiceItem> serviceDeleteList) {
        Intent intent = new Intent();
        intent.setAction("com.alverio.torvodex.notify_service_update");
        intent.setPackage(mContext.getPackageName());
        intent.putExtra("add", (Serializable) serviceAddList);
        intent.putExtra("delete", (Serializable) serviceDeleteList);
        intent.putExtra("modify", (Serializable) serviceModifyList);
        mContext.sendBroadcast(intent);
    }

    /**
     * Same add, modify, delete parameter order as the service sender, so the same care is needed
     * at call sites. intervalTime is an int extra under "intervalTime", and its unit is not set
     * here.
     */
    public static void sendADUpdate(Context mContext, List<GetADPacket.PicList.ADItem> itemAdd, List<GetADPacket.PicList.ADItem> itemModfiy, List<GetADPacket.PicList.ADItem> itemDelete, int intervalTime) {
        Intent intent = new Intent();
        intent.setAction("com.alverio.torvodex.notify_AD_update");
        intent.setPackage(mContext.getPackageName());
        intent.putExtra("add", (Serializable) itemAdd);
        intent.putExtra("delete", (Serializable) itemDelete);
        intent.putExtra("modify", (Serializable) itemModfiy);
        intent.putExtra("intervalTime", intervalTime);
        mContext.sendBroadcast(intent);
    }

    public static void sendOrderChange(Context mContext, List<OrderBean> add, List<OrderBean> delete, List<OrderBean> modify,boolean flag) {
        Intent intent = new Intent();
        intent.setAction("com.alverio.torvodex.notify_order_change");
        intent.setPackage(mContext.getPackageName());
        intent.putExtra("add", (Serializable) add);
        intent.putExtra("delete", (Serializable) delete);
        intent.putExtra("modify", (Serializable) modify);
        // The flag is stored under the key "falg", so a receiver must read exactly that key; any
        // other spelling returns its default.
        intent.putExtra("falg",flag);
        mContext.sendBroadcast(intent);
    }

    /**
     * Notifies that class information changed, with no extras attached.
     */
    public static void sendClassInfoChange(Context mContext) {
        Intent intent = new Intent();
        intent.setAction("com.alverio.torvodex.action_class_info_change");
        intent.setPackage(mContext.getPackageName());
        mContext.sendBroadcast(intent);

    }
    //微信登录状态
    public static void sendWechatAgree(String code,Context mContext) {
        Intent intent = new Intent();
        intent.setAction("com.alverio.torvodex.action_wechat_agree");
        intent.setPackage(mContext.getPackageName());
        // The code string goes under "code". A null code is stored as a null extra rather than
        // being skipped.
        intent.putExtra("code", code);
        mContext.sendBroadcast(intent);
    }

}
