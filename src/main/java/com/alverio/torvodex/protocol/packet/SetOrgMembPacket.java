/*
 * Builds a set IQ for the org application's modify-member operation, which updates a person's
 * profile fields and their membership contact fields in one request. Unless construction aborts,
 * the single item gets two tables in fixed order: profile first, member second. An empty table
 * takes the place of a null argument. Each filled table has one row whose comma-joined values line
 * up with its header names.
 */
package com.alverio.torvodex.protocol.packet;

import com.torvodex.umtv.simplexmpp.protocol.common.packet.CommonInfoPacket;
import com.torvodex.umtv.simplexmpp.protocol.common.packet.Row;

import android.text.TextUtils;

import com.torvodex.umtv.simplexmpp.db.account.OrgMember;
import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

public class SetOrgMembPacket extends CommonInfoPacket {

    public SetOrgMembPacket(String subJid, String ServerJid, PersonInfo profile, OrgMember member, String userId) {
        super(IQ.Type.set);
        List<Item> items = new ArrayList<Item>();
        Item item = new Item();
        if (profile != null) {
            // A profile id of zero or less returns before the app, operation, items and addresses
            // are set, so the packet carries only its set type.
            if (profile.getProfileId() <= 0) {
                return;
            } else {
                Table table = new Table();
                List<Row> rows = new ArrayList<Row>();
                // h and r grow in step: each optional field appends its header name and its value
                // together, so the k-th name matches the k-th value. Empty fields are left out of
                // both. For id 7, name "Li" and sex 1 with nothing else set, h is
                // "profile-id,name,sex" and r is "7,Li,1".
                String h = "profile-id";
                String r = profile.getProfileId() + "";
                if (!TextUtils.isEmpty(profile.getHeadIconUrl())) {
                    h += ",avatar";
                    // The URL goes inside a CDATA section instead of being XML-escaped, so
                    // characters such as & reach the server unchanged.
                    r += ",<![CDATA[" + profile.getHeadIconUrl() + "]]>";
                }
                // A comma typed into the name, address or school would split the row past the
                // header; it goes as the full-width comma, as SyncPhoneContactListPacket sends a
                // contact's name.
                if (!TextUtils.isEmpty(profile.getName())) {
                    h += ",name";
                    r += "," + StringUtils.escapeForXML(profile.getName().replace(",", "\uFF0C"));
                }
                if (!TextUtils.isEmpty(profile.getEmail())) {
                    h += ",email";
                    r += "," + StringUtils.escapeForXML(profile.getEmail());
                }
                // Only sex values -1, 0 and 1 are sent; any other value drops the column.
                if (profile.getSex() > -2 && profile.getSex() < 2) {
                    h += ",sex";
                    r += "," + profile.getSex();
                }
                if (!TextUtils.isEmpty(profile.getBirthday())) {
                    h += ",birthday";
                    r += "," + StringUtils.escapeForXML(profile.getBirthday());
                }
                if (!TextUtils.isEmpty(profile.getTel())) {
                    h += ",tel";
                    r += "," + StringUtils.escapeForXML(profile.getTel());
                }
                if (!TextUtils.isEmpty(profile.getAddress())) {
                    h += ",address";
                    r += "," + StringUtils.escapeForXML(profile.getAddress().replace(",", "\uFF0C"));
                }
                if (!TextUtils.isEmpty(profile.getHometown())) {
                    h += ",hometown";
                    r += "," + StringUtils.escapeForXML(profile.getHometown());
                }
                if (!TextUtils.isEmpty(profile.getSchool())) {
                    h += ",school";
                    r += "," + StringUtils.escapeForXML(profile.getSchool().replace(",", "\uFF0C"));
                }
                if (!TextUtils.isEmpty(profile.getHeadIconUrl())) {
                    h += ",headIconUrl";
                    r += ",<![CDATA[" + profile.getHeadIconUrl() + "]]>";
                }
                table.setH(h);
                Row row = new Row();
                row.setrValue(r);
                rows.add(row);
                table.setR(rows);
                item.getTables().add(table);
            }
        } else {
            // With no profile, this empty table keeps the member table in second position.
            Table table = new Table();
            item.getTables().add(table);
        }
        if (member != null) {
            // As with the profile, a member id of zero or less returns early. A profile table
            // already added is then dropped along with the unused item.
            if (member.getMemberId() <= 0) {
                return;
            } else {
                Table table = new Table();
                List<Row> rows = new ArrayList<Row>();
                String h = "member-id";
                String r = member.getMemberId() + "";
                if (!TextUtils.isEmpty(member.getEmail())) {
                    h += ",email";
                    r += "," + StringUtils.escapeForXML(member.getEmail());
                }
                if (!TextUtils.isEmpty(member.getPhoneNum())) {
                    h += ",tel-office";
                    r += "," + StringUtils.escapeForXML(member.getPhoneNum());
                }
                table.setH(h);
                Row row = new Row();
                row.setrValue(r);
                // The row's owner attribute carries the member's organization id.
                row.setOwner(member.getOrgId() + "");
                rows.add(row);
                table.setR(rows);
                item.getTables().add(table);
            }
        } else {
            Table table = new Table();
            item.getTables().add(table);
        }
        items.add(item);
        setType(IQ.Type.set);
        setApp(APPLICATION);
        setOper(OPERATION);
        // userId fills the user field, while subJid and ServerJid are the sender and recipient.
        setUser(userId);
        setItems(items);
        setFrom(subJid);
        setTo(ServerJid);
    }

    public static final String APPLICATION = "org";

    public static final String OPERATION = "modify-member";


}
