package com.alverio.torvodex.entity;

import com.torvodex.umtv.simplexmpp.db.account.SystemMsg;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 系统消息列表: the system messages of one conversation, as loaded page by page. The list starts
 * empty: WatchSysMsgActivity and MultiDaoImp's history path read and add to it as they find it.
 */
public class SystemMsgEntity implements Serializable {
    private List<SystemMsg> systemMsgs = new ArrayList<SystemMsg>();

    public List<SystemMsg> getSystemMsgs() {
        return systemMsgs;
    }

    public void setSystemMsgs(List<SystemMsg> systemMsgs) {
        this.systemMsgs = systemMsgs;
    }
}
