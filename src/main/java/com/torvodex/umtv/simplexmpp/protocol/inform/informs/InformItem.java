package com.torvodex.umtv.simplexmpp.protocol.inform.informs;

import java.util.HashMap;
import java.util.Map;

/**
 * One change of a notify inform: its kind and its named parameters.
 */
public class InformItem {

    private String notifytype;
    private Map<String, String> param = new HashMap<>();

    public String getNotifytype() {
        return notifytype;
    }

    public void setNotifytype(String notifytype) {
        this.notifytype = notifytype;
    }

    public Map<String, String> getParam() {
        return param;
    }

}
