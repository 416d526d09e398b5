/*
 * Holds a list of JIDs and renders it as a run of jid elements to embed in a larger XML payload.
 */
package com.torvodex.umtv.simplexmpp.protocol.common.packet;

import android.text.TextUtils;

import org.jivesoftware.smack.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class MessageBoyUsers {
	private List<String> jids = new ArrayList<String>();

	public List<String> getJids() {
		return jids;
	}

	public void setJids(List<String> jids) {
		this.jids = jids;
	}

    /**
     * A null list gives an empty string. Null or empty entries are skipped, and the rest are
     * XML-escaped in list order with no wrapping element.
     */
    public String toXML() {
        StringBuffer sb = new StringBuffer();
        if (jids != null) {
            for (int i = 0; i < jids.size(); i++) {
            	if(!TextUtils.isEmpty(jids.get(i))){
            		sb.append("<jid>" + StringUtils.escapeForXML(jids.get(i)) + "</jid>");
            	}
            }
        }
        return sb.toString();
    }
	
	
	
}
