/*
 * Carries the list of ReliableNotice records for a history-notice response.
 */
package com.torvodex.umtv.simplexmpp.protocol.chat.response;

import com.torvodex.umtv.simplexmpp.db.account.ReliableNotice;
import com.torvodex.umtv.simplexmpp.protocol.common.response.BaseResponse;

import java.util.List;

public class HistoryNoticeResponse extends BaseResponse {
    /**
     * Null until setReliableNotices is called; the setter keeps the caller's list reference rather
     * than a copy.
     */
    List<ReliableNotice> reliableNotices;

    public HistoryNoticeResponse() {

    }

    public List<ReliableNotice> getReliableNotices() {
        return reliableNotices;
    }

    public void setReliableNotices(List<ReliableNotice> reliableNotices) {
        this.reliableNotices = reliableNotices;
    }
}
