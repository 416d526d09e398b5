/*
 * Binds a <vedioMeet> element, message type "14" in MsgBeanMapList, to meeting data; no field
 * carries @XStreamAsAttribute, so each is a child element named exactly after its field.
 */
package com.torvodex.umtv.simplexmpp.protocol.bean.msgBean;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.io.Serializable;

/**
 * 视频会议消息
 *
 */
@XStreamAlias("vedioMeet")
public class VedioMeetMsg implements Serializable {



	/**
	 * Fixed UID; changing it makes earlier serialized instances fail to load.
	 */
	private static final long serialVersionUID = 2071945460159664540L;
	/**
	 * Parsed as int: non-numeric element text fails and a missing element leaves 0; sum behaves
	 * the same.
	 */
	private int    duration; //时长
    /**
     * The XML element is spelled subjcet exactly as the field, so renaming the field changes the
     * wire format.
     */
    private String subjcet;  //主题
    /**
     * Held as one String; nothing here splits it into members.
     */
    private String members;  //参会成员
    private String meetingId; //会议ID
    private String operatorJid; //发起人JID
    private String hostName; //发起人名称
    /**
     * Held as a String, so its values are the texts "1" and "0", not ints.
     */
    private String role; //本人角色，1主持人 0成员
    private int sum; //参会人数
    private String resource; //入会的终端资源
    private String avatar; //对方头像
    private String otherName; //对方名称

    public String getSubjcet() {
        return subjcet;
    }

    public void setSubjcet(String subjcet) {
        this.subjcet = subjcet;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getMembers() {
        return members;
    }

    public void setMembers(String members) {
        this.members = members;
    }

    public String getMeetingId() {
        return meetingId;
    }

    public void setMeetingId(String meetingId) {
        this.meetingId = meetingId;
    }

    public String getOperatorJid() {
        return operatorJid;
    }

    public void setOperatorJid(String operatorJid) {
        this.operatorJid = operatorJid;
    }

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public int getSum() {
        return sum;
    }

    public void setSum(int sum) {
        this.sum = sum;
    }

    public String getResource() {
        return resource;
    }

    public void setResource(String resource) {
        this.resource = resource;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getOtherName() {
        return otherName;
    }

    public void setOtherName(String otherName) {
        this.otherName = otherName;
    }
}
