/*
 * Serializable bundle of notices plus a member map keyed by member id. Both collections start
 * empty, and the setters keep the reference they are given.
 */
package com.alverio.torvodex.entity;

import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;
import com.torvodex.umtv.simplexmpp.db.account.ReliableNotice;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NoticeEntity implements Serializable
{
    private static final long serialVersionUID = -5482091307608567451L;
    /**
     * Package-private rather than private, so classes in this package can read and replace the
     * list without the accessors.
     */
    List<ReliableNotice> notices = new ArrayList<ReliableNotice>();
    /** 如果是群组聊天,memberId为key,personInfo为value */
    Map<String, PersonInfo> membSumMap = new HashMap<String, PersonInfo>();
    
    public List<ReliableNotice> getNotices()
    {
        return notices;
    }
    
    public void setNotices(List<ReliableNotice> notices)
    {
        this.notices = notices;
    }
    
    public Map<String, PersonInfo> getMembSumMap()
    {
        return membSumMap;
    }
    
    public void setMembSumMap(Map<String, PersonInfo> membSumMap)
    {
        this.membSumMap = membSumMap;
    }
    
}
