package com.torvodex.umtv.simplexmpp.protocol.bean.msgBean;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.io.Serializable;

/**
 * 视频会议消息
 *
 */
@XStreamAlias("vedioMeet")
public class VedioMeetMsg implements Serializable {



	private static final long serialVersionUID = 2071945460159664540L;
	/**
	 * No field is an attribute, so each one is written as a child element named exactly as
	 * spelled, "subjcet" included.
	 */
	private int    duration; //时长
    private String subjcet;  //主题
    private String members;  //参会成员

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
}
