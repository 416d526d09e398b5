/*
 * Binds a <reply> element, message type "17" in MsgBeanMapList, with feedBack and response as
 * child text elements since neither is an attribute.
 */
package com.torvodex.umtv.simplexmpp.protocol.bean.msgBean;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.io.Serializable;

@XStreamAlias("reply")
public class ReplyFeedBackMsg implements Serializable{


    private static final long serialVersionUID = -7730117760608603877L;
    public String getFeedBack() {
        return feedBack;
    }

    public void setFeedBack(String feedBack) {
        this.feedBack = feedBack;
    }

    private String feedBack;


    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    private String response;


}
