/*
 * Builds the set request sent to the group service when a membership application shown by the chat
 * helper is accepted or rejected. The application id goes in a one-row table, and the boolean flag
 * picks both the service and the operation.
 */
package com.torvodex.umtv.simplexmpp.protocol.org.packet;

import com.torvodex.umtv.simplexmpp.protocol.common.packet.CommonInfoPacket;
import com.torvodex.umtv.simplexmpp.protocol.common.packet.Row;

import com.torvodex.umtv.simplexmpp.protocol.common.packet.Item;
import com.torvodex.umtv.simplexmpp.protocol.common.packet.Table;

import com.torvodex.umtv.simplexmpp.ServiceDomain;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天助手/群助手的建群组，加入组织，反馈后的接受或者拒绝请求生成的对象
 *
 */
public class ChatHelperMsgGroupPacket extends CommonInfoPacket {

    public static final String APPLICATION = "org";
    public static final String SER_AGREE_NO_KEY = "agree-member";
    public static final String SER_REJECT_NO_KEY = "reject-member";
    public static final String OPERATION_NO_KEY = "modify-member-apply";
    public static final String OPER_AGREE_NO_KEY = "modify-member-join";
    public static final String OPER_REJECT_NO_KEY = "modify-member-apply";
    private static final String PARAMETER = "member-apply-id";

    /**
     * Instance fields filled by the constructor, so each packet holds its own list with the single
     * parameter item.
     */
    List<Item> items = new ArrayList<>();
    Item paraItem = new Item();

    /**
     * 聊天助手发送群组结果邀请通知时，接受或者拒绝请求生成的对象
     * @param orgMemberId 成员申请id
     * @param isAgree 是否同意加群
     */
    public ChatHelperMsgGroupPacket(String orgMemberId, boolean isAgree) {
        super(Type.set);

        Table table = new Table();
        List<Row> rowList = new ArrayList<Row>();
        table.setH(PARAMETER);
        Row row = new Row();
        row.setrValue(orgMemberId);
        rowList.add(row);
        table.setR(rowList);
        paraItem.getTables().add(table);
        items.add(paraItem);

        // Overwritten below in both branches, so the final operation comes from the agree or
        // reject choice.
        setOper(ChatHelperMsgGroupPacket.OPERATION_NO_KEY);
        setApp(ChatHelperMsgGroupPacket.APPLICATION);

        setItems(items);

        // The target is always the group service domain; no sender address or user is set.
        setTo(ServiceDomain.getServiceGroup());
        // Agreeing sends agree-member with modify-member-join; rejecting sends reject-member with
        // modify-member-apply, the same value as OPERATION_NO_KEY.
        if (isAgree) {
            setSer(ChatHelperMsgGroupPacket.SER_AGREE_NO_KEY);
            setOper(ChatHelperMsgGroupPacket.OPER_AGREE_NO_KEY);
        } else {
            setSer(ChatHelperMsgGroupPacket.SER_REJECT_NO_KEY);
            setOper(ChatHelperMsgGroupPacket.OPER_REJECT_NO_KEY);
        }
    }

}
