/*
 * Binds a <voiceRecord> element, message type "2" in MsgBeanMapList: duration is an attribute
 * parsed as int, voiceFileUrl a child text element.
 */
package com.torvodex.umtv.simplexmpp.protocol.bean.msgBean;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

import java.io.Serializable;

/**
 * 语音消息
 *
 */
@XStreamAlias("voiceRecord")
public class VoiceMsg implements Serializable {


	/**
	 * Fixed UID; changing it makes earlier serialized instances fail to load.
	 */
	private static final long serialVersionUID = -8775124114940687189L;
	/**
     * 语音文件播放时长
     */
    @XStreamAsAttribute
    private int duration;
    /**
     * 语音文件播放链接
     */
    private String voiceFileUrl;

    /**
     * 0 when the attribute is absent.
     */
    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getVoiceFileUrl() {
        return voiceFileUrl;
    }

    public void setVoiceFileUrl(String voiceFileUrl) {
        this.voiceFileUrl = voiceFileUrl;
    }


}
