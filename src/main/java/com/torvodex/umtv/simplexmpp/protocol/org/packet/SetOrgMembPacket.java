/*
 * Builds an XMPP set IQ asking the org application to modify a member, carrying a person's profile
 * fields and the member's contact fields. The constructor fills one Item with two tables in a
 * fixed order, profile first and member second. Each table has a comma-joined header and a single
 * row whose comma-joined values line up with it. Only non-empty fields are appended, so the set of
 * columns changes from call to call. Once both tables are built, the app, operation, user, items
 * and addresses are set through the inherited CommonInfoPacket setters.
 */
package com.torvodex.umtv.simplexmpp.protocol.org.packet;

import android.text.TextUtils;

import com.torvodex.umtv.simplexmpp.db.account.OrgMember;
import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;
import com.torvodex.umtv.simplexmpp.protocol.common.packet.CommonInfoPacket;
import com.torvodex.umtv.simplexmpp.protocol.common.packet.Item;
import com.torvodex.umtv.simplexmpp.protocol.common.packet.Row;
import com.torvodex.umtv.simplexmpp.protocol.common.packet.Table;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

/**
 * 设置组织成员信息
 * Org应用
 * <p>
 * Builds one item with a profile table and a member table; a missing
 * PersonInfo or OrgMember leaves its table empty.
 * </p>
 */
public class SetOrgMembPacket extends CommonInfoPacket {
    /**
     * Sent as the app value so the receiver routes the packet to the org application.
     */
    public final static String APPLICATION = "org";
    public final static String OPERATION = "modify-member";

    public SetOrgMembPacket(String from, String to, PersonInfo info, OrgMember member, String id) {
        super(IQ.Type.set);
        List<Item> items = new ArrayList<>();
        Item item = new Item();
        if (null != info) {
            // A non-positive profile id makes the constructor return here, before app, operation,
            // user, items, from and to are set, so the packet carries only the set type.
            if (info.getProfileId() <= 0L) {
                return;
            }
            Table profile = new Table();
            List<Row> rows = new ArrayList<>();
            // Header and row value always grow together, one column at a time, so the nth header
            // name matches the nth value; for id 42 and name "A,B" they end as "profile-id,name"
            // and "42,A，B".
            String head = "profile-id";
            String profileId = ("" + info.getProfileId());
            if (!TextUtils.isEmpty(info.getHeadIconUrl())) {
                // The URL is wrapped in CDATA instead of being escaped, so XML-special characters
                // in it need no escaping.
                head += (",avatar");
                profileId += (",<![CDATA[" + info.getHeadIconUrl() + "]]>");
            }
            // A comma typed into the name, address or school would split the row past the header;
            // it goes as the full-width comma, as SyncPhoneContactListPacket sends a contact's name.
            if (!TextUtils.isEmpty(info.getName())) {
                head += (",name");
                profileId += ("," + StringUtils.escapeForXML(info.getName().replace(",", "\uFF0C")));
            }
            if (!TextUtils.isEmpty(info.getEmail())) {
                head += (",email");
                profileId += ("," + StringUtils.escapeForXML(info.getEmail()));
            }
            // Only -1, 0 and 1 pass this range test; a sex of 2 or -2 leaves the column out.
            if (info.getSex() > -2&&info.getSex() < 2) {
                head += (",sex");
                profileId += ("," + info.getSex());
            }
            if (!TextUtils.isEmpty(info.getBirthday())) {
                head += (",birthday");
                profileId += ("," + StringUtils.escapeForXML(info.getBirthday()));
            }
            if (!TextUtils.isEmpty(info.getTel())) {
                head += (",tel");
                profileId += ("," + StringUtils.escapeForXML(info.getTel()));
            }
            if (!TextUtils.isEmpty(info.getAddress())) {
                head += (",address");
                profileId += ("," + StringUtils.escapeForXML(info.getAddress().replace(",", "\uFF0C")));
            }
            if (!TextUtils.isEmpty(info.getHometown())) {
                head += (",hometown");
                profileId += ("," + StringUtils.escapeForXML(info.getHometown()));
            }
            if (!TextUtils.isEmpty(info.getSchool())) {
                head += (",school");
                profileId += ("," + StringUtils.escapeForXML(info.getSchool().replace(",", "\uFF0C")));
            }
            // The icon URL is sent a second time under this header name, in CDATA as before.
            if (!TextUtils.isEmpty(info.getHeadIconUrl())) {
                head += (",headIconUrl");
                profileId += (",<![CDATA[" + info.getHeadIconUrl() + "]]>");
            }

            profile.setH(head);
            Row row = new Row();
            row.setrValue(profileId);
            rows.add(row);
            profile.setR(rows);
            item.getTables().add(profile);
        } else {
            Table profile = new Table();
            item.getTables().add(profile);
        }

        if (null != member) {
            // As for the profile, a non-positive member id returns before any of the packet's
            // fields are set.
            if (member.getMemberId() <= 0L) {
                return;
            }
            Table memberTable = new Table();
            List<Row> rows = new ArrayList<>();
            String head = "member-id";
            String memberId = ("" + member.getMemberId());
            if (!TextUtils.isEmpty(member.getEmail())) {
                head += (",email");
                memberId += ("," + StringUtils.escapeForXML(member.getEmail()));
            }
            if (!TextUtils.isEmpty(member.getPhoneNum())) {
                // The member's phone number is sent under the tel-office column name.
                head += (",tel-office");
                memberId += ("," + StringUtils.escapeForXML(member.getPhoneNum()));
            }
            memberTable.setH(head);
            Row row = new Row();
            row.setrValue(memberId);
            // The row's owner attribute carries the member's org id, so the member record is tied
            // to its organization.
            row.setOwner(("" + member.getOrgId()));
            rows.add(row);
            memberTable.setR(rows);
            item.getTables().add(memberTable);
        } else {
            // An empty table still keeps the member table in the second slot, after the profile
            // table.
            Table memberTable = new Table();
            item.getTables().add(memberTable);
        }

        items.add(item);

        this.setType(IQ.Type.set);
        this.setApp(APPLICATION);
        this.setOper(OPERATION);
        this.setUser(id);
        this.setItems(items);
        this.setFrom(from);
        this.setTo(to);
    }
}
