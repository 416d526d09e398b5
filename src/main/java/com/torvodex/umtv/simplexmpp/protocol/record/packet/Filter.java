/*
 * Holds the optional query conditions for record requests and renders them as sibling filter
 * elements. Each non-null field becomes one <filter type="name" value="..."></filter>, written in
 * a fixed order. DialRecordPacket embeds one Filter in its item, and QueryRecordPacket wraps each
 * Filter of its list in a separate item. Fields are public as well as exposed by getters and
 * setters. toXml reads them directly, so direct assignment and setters have the same effect.
 */
package com.torvodex.umtv.simplexmpp.protocol.record.packet;

import org.jivesoftware.smack.util.XmlStringBuilder;

public class Filter {

    /**
     * Fields are declared apart from their accessors but are all plain public strings defaulting
     * to null, which means "not filtered".
     */
    public String accountType;

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getMyPhone() {
        return myPhone;
    }

    public void setMyPhone(String myPhone) {
        this.myPhone = myPhone;
    }

    public String getAllPhone() {
        return allPhone;
    }

    public void setAllPhone(String allPhone) {
        this.allPhone = allPhone;
    }

    public String getStarEnd() {
        return starEnd;
    }

    public void setStarEnd(String starEnd) {
        this.starEnd = starEnd;
    }

    public String getSearch() {
        return search;
    }

    public void setSearch(String search) {
        this.search = search;
    }

    public String getProfileId() {
        return profileId;
    }

    public void setProfileId(String profileId) {
        this.profileId = profileId;
    }

    public String accountId;
    public String myPhone;
    public String allPhone;
    public String starEnd;
    public String search;
    public String profileId;

    /**
     * Returns the empty string when every field is null. For example, accountType "voice" and
     * search "Li" give <filter type="accountType" value="voice"></filter><filter type="search"
     * value="Li"></filter>, with accountType always written first.
     */
    public String toXml() {
        XmlStringBuilder attr = new XmlStringBuilder();
        // Only null suppresses a filter. An empty string still emits a filter element with
        // value="".
        if (null != accountType) {
            attr.append("<filter");
            attr.attribute("type", "accountType");
            attr.attribute("value", accountType);
            attr.rightAngleBracket();
            attr.closeElement("filter");
        }

        if (null != accountId) {
            attr.append("<filter");
            attr.attribute("type", "accountId");
            attr.attribute("value", accountId);
            attr.rightAngleBracket();
            attr.closeElement("filter");
        }

        if (null != myPhone) {
            attr.append("<filter");
            attr.attribute("type", "myPhone");
            attr.attribute("value", myPhone);
            attr.rightAngleBracket();
            attr.closeElement("filter");
        }

        if (null != allPhone) {
            attr.append("<filter");
            attr.attribute("type", "allPhone");
            attr.attribute("value", allPhone);
            attr.rightAngleBracket();
            attr.closeElement("filter");
        }

        // starEnd is the only field whose filter type differs from its own name: it is sent as
        // type "end".
        if (null != starEnd) {
            attr.append("<filter");
            attr.attribute("type", "end");
            attr.attribute("value", starEnd);
            attr.rightAngleBracket();
            attr.closeElement("filter");
        }
        if (null != search) {
            attr.append("<filter");
            attr.attribute("type", "search");
            attr.attribute("value", search);
            attr.rightAngleBracket();
            attr.closeElement("filter");
        }
        if (null != profileId) {
            attr.append("<filter");
            attr.attribute("type", "profileId");
            attr.attribute("value", profileId);
            attr.rightAngleBracket();
            attr.closeElement("filter");
        }
        return attr.toString();
    }

}
