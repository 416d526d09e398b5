/*
 * Builds a profile/modify-profile set request from the current user to the group service that
 * changes a profile's password. codeType decides whether the old password is sent along with the
 * new one.
 */
package com.torvodex.umtv.simplexmpp.protocol.profile.packet;

import com.torvodex.umtv.simplexmpp.protocol.common.packet.CommonInfoPacket;
import com.torvodex.umtv.simplexmpp.protocol.common.packet.Row;

import com.torvodex.umtv.simplexmpp.protocol.common.packet.Item;
import com.torvodex.umtv.simplexmpp.protocol.common.packet.Table;

import com.torvodex.umtv.simplexmpp.ServiceDomain;
import com.torvodex.umtv.simplexmpp.protocol.XmppManager;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.util.StringUtils;

public class ModifyPwdPacket extends CommonInfoPacket {

	public static final String APPLICATION = "profile";
	public static final String OPERATION = "modify-profile";

	private static final String PARAMETER1 = "profile-id,password,old-password";
	private static final String PARAMETER2 = "profile-id,password";

	public static final int MODIFY_TYPE_OLD_PWD = 0;
	public static final int MODIFY_TYPE_VERIFCODE = 1;

	public ModifyPwdPacket(int codeType, String profileId, String newPassword,
			String codeId) {
		super(Type.set);

		List<Item> items = new ArrayList<Item>();

		Item item = new Item();
		Table table = new Table();
		List<Row> rowList = new ArrayList<Row>();
		Row row = new Row();
		if (codeType == MODIFY_TYPE_OLD_PWD) {
			// For MODIFY_TYPE_OLD_PWD, codeId carries the old password. Both passwords are
			// XML-escaped, so "a&b" is sent as "a&amp;b", while profileId is added unescaped.
			row.setrValue(profileId + "," + StringUtils.escapeForXML(newPassword) + "," + StringUtils.escapeForXML(codeId));
			rowList.add(row);
			table.setH(PARAMETER1);
		} else if (codeType == MODIFY_TYPE_VERIFCODE) {
			row.setrValue(profileId + "," + StringUtils.escapeForXML(newPassword));
			rowList.add(row);
			table.setH(PARAMETER2);
		}
		table.setR(rowList);
		item.getTables().add(table);
		items.add(item);

		setApp(APPLICATION);
		setOper(OPERATION);
		setItems(items);
		// As in GetProfilePacket, the sender and recipient come from XmppManager and ServiceDomain
		// during construction.
		setFrom(XmppManager.getInstance().getUserJid());
		setTo(ServiceDomain.getServiceGroup());
	}

}
