/*
 * Static forwarders that pass added, deleted and modified lists of person info or org members,
 * together with the all-field flag and a context, to BroadcastSender unchanged.
 */
package com.torvodex.umtv.simplexmpp.utils;

import android.content.Context;

import com.alverio.torvodex.util.BroadcastSender;
import com.torvodex.umtv.simplexmpp.db.account.OrgMember;
import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;

import java.util.List;

/**
 * The library's change notices; they go out as the app's broadcasts (BroadcastSender), which
 * its receivers listen for.
 */
public class BroadcastNoticeUtil {

    /**
     * The three lists go out in the order add, delete, modify. That order must match the sender's
     * parameters, because all three have the same type.
     */
    public static void noticePersonInfoChange(List<PersonInfo> addList, List<PersonInfo> deleteList,
                                              List<PersonInfo> modifyList, boolean isAllField, Context context) {
        BroadcastSender.sendPersonInfoChange(addList, deleteList, modifyList, isAllField, context);
    }

    public static void noticeOrgMembChange(List<OrgMember> addList, List<OrgMember> deleteList,
                                           List<OrgMember> modifyList, boolean isAllField, Context context) {
        BroadcastSender.sendOrgMemberChange(addList, deleteList, modifyList, isAllField, context);
    }
}
