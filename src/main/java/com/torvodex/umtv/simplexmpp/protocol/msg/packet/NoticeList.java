/*
 * Carries two lists of stored records, one of ReliableNotice and one of ReliableNoticeInfo, handed
 * between callers through plain getters and setters.
 */
package com.torvodex.umtv.simplexmpp.protocol.msg.packet;

import com.torvodex.umtv.simplexmpp.db.account.ReliableNotice;
import com.torvodex.umtv.simplexmpp.db.account.ReliableNoticeInfo;

import java.util.List;

public class NoticeList {
    /**
     * Both lists start null and stay null until a setter runs, so readers must check before
     * iterating.
     */
    private List<ReliableNotice> reliableNotices;
    private List<ReliableNoticeInfo> reliableNoticeInfos;

    public List<ReliableNotice> getReliableNotices() {
        return reliableNotices;
    }

    public void setReliableNotices(List<ReliableNotice> reliableNotices) {
        this.reliableNotices = reliableNotices;
    }

    public List<ReliableNoticeInfo> getReliableNoticeInfos() {
        return reliableNoticeInfos;
    }

    public void setReliableNoticeInfos(List<ReliableNoticeInfo> reliableNoticeInfos) {
        this.reliableNoticeInfos = reliableNoticeInfos;
    }
}
