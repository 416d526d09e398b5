package com.alverio.torvodex.util;

import com.alverio.torvodex.MainApplication;
import com.torvodex.umtv.simplexmpp.db.account.GroupMember;
import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;
import com.torvodex.umtv.simplexmpp.db.impl.GroupMemberDaoImp;

import java.util.Comparator;

/**
 * 按身份排序: orders the members of a group by their role in it, the owner first, then the admins,
 * then everyone else; the role is the affiliation stored for the member in that group.
 */
public class AffiliationComparator implements Comparator<PersonInfo> {

    private final String groupJid;

    public AffiliationComparator(String groupJid) {
        this.groupJid = groupJid;
    }

    @Override
    public int compare(PersonInfo lhs, PersonInfo rhs) {
        return rank(lhs) - rank(rhs);
    }

    private int rank(PersonInfo person) {
        String affiliation = null;
        try {
            GroupMember member = GroupMemberDaoImp.getInstance(MainApplication.getAppContext()).getGroupInfo(person.getJid(), groupJid);
            affiliation = member == null ? null : member.getAffiliation();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if ("owner".equals(affiliation)) {
            return 0;
        }
        return "admin".equals(affiliation) ? 1 : 2;
    }
}
