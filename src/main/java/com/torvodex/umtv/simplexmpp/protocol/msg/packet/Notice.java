/*
 * Holds one notice record and turns it into a notice XML fragment, which RelNoticePacket and
 * RelNoticeExtensionPacket append once per entry. The two providers fill instances through the
 * setters and through the lists returned by the getters. toXml leaves out a value when it holds
 * its unset form: null or empty strings, a sequence or status of zero or less, counts below zero,
 * a null destination user, and null or empty lists. The three user lists are returned as the live
 * fields, so callers add to them in place, while the setters replace a list outright.
 */
package com.torvodex.umtv.simplexmpp.protocol.msg.packet;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.jivesoftware.smack.util.XmlStringBuilder;

public class Notice {
	
    
    public enum NoticeType {
        
        notice, 
        
        result,
        
        query,
        
        ack,
        
        relcount;
        
        /**
         * Case-insensitive lookup: the text is lower-cased with Locale.US, so "Relcount" maps to
         * relcount on any device locale. A name outside the five constants makes valueOf throw
         * IllegalArgumentException, and a null argument throws NullPointerException.
         */
        public static NoticeType fromString(String s) {
            return valueOf(s.toLowerCase(Locale.US));
        }
    }

    private String id;
    private String date;
    private String from;
    private long sequence;
    private String subject;
    private String details;
    private DestUser destUser;
    private String orgId;
    private String etag;
    private int status;
    /**
     * -1 marks a count as absent. toXml writes the count for any value of zero or more, so 0 still
     * produces <readnum>0</readnum>.
     */
    private int rnum = -1;
    private int urnum = -1;
    /**
     * The lists start empty rather than null so the providers can call getUsers().addAll(...) and
     * the like straight away. A setter may still replace a list with null, which toXml allows for.
     */
    private List<String> rnums = new ArrayList<>();
    private List<String> urnums = new ArrayList<>();
	private List<String> users = new ArrayList<>();

	/**
	 * Half-opens notice, adds each attribute that has a value, and ends the start tag with a
	 * literal '>'. It then writes the children in a fixed order: subject, details, the destination
	 * user, the two counts, the rnum and urnum groups, and last the bare user elements.
	 */
	public String toXml() {
		XmlStringBuilder buf = new XmlStringBuilder();
		buf.halfOpenElement("notice");
		if (!TextUtils.isEmpty(id)) {
			buf.attribute("id", "" + id);
		}
		if (sequence > 0) {
			buf.attribute("sequence", "" + sequence);
		}
		if (!TextUtils.isEmpty(date)) {
			buf.attribute("date", date);
		}
		// etag is tested only for null, so an empty etag still writes etag="".
		if(etag!=null){
			buf.attribute("etag", etag);
		}
		if (status >0) {
			buf.attribute("status", "" + status);
		}
		if (!TextUtils.isEmpty(from)) {
			buf.attribute("from", "" + from);
		}
        if (!TextUtils.isEmpty(orgId)) {
            buf.attribute("orgid", "" + orgId);
        }
		buf.append(">");
		if (!TextUtils.isEmpty(subject)) {
			buf.element("subject", subject);
		}
		if (!TextUtils.isEmpty(details)) {
			buf.element("details", details);
		}
		if (destUser != null) {
			buf.append(destUser.toXml());
		}
		if(rnum>=0){
			buf.append("<readnum>" + rnum + "</readnum>");
		}
		if(urnum>=0){
			buf.append("<unreadnum>" + urnum + "</unreadnum>");
		}
		// The entries are wrapped in one rnum element, e.g. ["a","b"] gives
		// <rnum><user>a</user><user>b</user></rnum>. An empty or null list writes nothing.
		if (rnums!=null && rnums.size() > 0) {
			buf.append("<rnum>");
			Iterator<String> iterator = rnums.iterator();
			while (iterator.hasNext()) {
				String user=iterator.next();
				buf.element("user", String.valueOf(user));
				
			}
			buf.append("</rnum>");
		}
		if (urnums!=null && urnums.size() > 0) {
			buf.append("<urnum>");
			Iterator<String> iterator = urnums.iterator();
			while (iterator.hasNext()) {
				String user=iterator.next();
				buf.element("user", String.valueOf(user));
			}
			buf.append("</urnum>");
		}
		// Plain users get no wrapper, so they sit directly under notice beside the other children.
		if (users!=null && users.size() > 0) {
			Iterator<String> iterator = users.iterator();
			while (iterator.hasNext()) {
				String user=iterator.next();
				buf.element("user", String.valueOf(user));
			}
		}
		buf.closeElement("notice");
		return buf.toString();
	}

	

	public int getRnum() {
		return rnum;
	}



	public void setRnum(int rnum) {
		this.rnum = rnum;
	}



	public int getUrnum() {
		return urnum;
	}



	public void setUrnum(int urnum) {
		this.urnum = urnum;
	}



	public List<String> getRnums() {
		return rnums;
	}



	public void setRnums(List<String> rnums) {
		this.rnums = rnums;
	}



	public List<String> getUrnums() {
		return urnums;
	}



	public void setUrnums(List<String> urnums) {
		this.urnums = urnums;
	}



	public List<String> getUsers() {
		return users;
	}



	public void setUsers(List<String> users) {
		this.users = users;
	}



	public long getSequence() {
		return sequence;
	}



	public String getDate() {
		return date;
	}



	public void setDate(String date) {
		this.date = date;
	}



	public int getStatus() {
		return status;
	}



	public void setStatus(int status) {
		this.status = status;
	}



	public String getDetails() {
		return details;
	}



	public void setDetails(String details) {
		this.details = details;
	}



	public void setSequence(long sequence) {
		this.sequence = sequence;
	}



	public String getSubject() {
		return subject;
	}



	public void setSubject(String subject) {
		this.subject = subject;
	}



	public String getFrom() {
		return from;
	}



	public void setFrom(String from) {
		this.from = from;
	}



	public String getId() {
		return id;
	}



	public void setId(String id) {
		this.id = id;
	}



	public DestUser getDestUser() {
		return destUser;
	}



	public void setDestUser(DestUser destUser) {
		this.destUser = destUser;
	}

	public String getEtag() {
		return etag;
	}

	public void setEtag(String etag) {
		this.etag = etag;
	}

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

}
