/*
 * Builds a string of single-quoted key-value objects from each selected contact's profile id,
 * mobile number and escaped name.
 */
package com.alverio.torvodex.util;

import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;
import com.torvodex.umtv.simplexmpp.protocol.bean.SelectContactBean;

import java.util.List;

public class ContactJsonBuilder {
    /**
     * The first contact opens the outer object with its data entry, each later contact is appended
     * after a comma, and the last one adds the closing brace. Two contacts give {'data':{A},{B}},
     * one gives {'data':{A}}, and an empty list returns the initial empty string.
     */
    public static String buildContactsJson(List<SelectContactBean> contacts) {
        String json = "";
        for (int i = 0; i < contacts.size(); ++i) {
            final PersonInfo person = contacts.get(i).getPersonInfo();
            if (i == 0) {
                json = "{" + "'data':" + "{" + "'profileid':" + "'" + person.getProfileId() + "'," + "'mobile':" + "'" + person.getMobile()
                        + "'," + "'name':" + "'" + escape(person.getName()) + "'" + "}";
            } else {
                json = json + "," + "{" + "'profileid':" + "'" + person.getProfileId() + "'," + "'mobile':" + "'" + person.getMobile() + "',"
                        + "'name':" + "'" + escape(person.getName()) + "'" + "}";
            }
            if (i == contacts.size() - 1) {
                json += "}";
            }
        }
        return json;
    }

    /**
     * Backslashes are doubled before quotes are escaped, so the backslash added in front of a
     * quote is not doubled again. A null name passes through and is concatenated as the text null.
     */
    private static String escape(String s) {
        return s == null ? null : s.replace("\\", "\\\\").replace("'", "\\'");
    }
}
