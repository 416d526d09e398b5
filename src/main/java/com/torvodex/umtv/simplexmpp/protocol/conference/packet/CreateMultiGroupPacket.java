package com.torvodex.umtv.simplexmpp.protocol.conference.packet;

import java.util.List;

/**
 * 创建群（多人群）PACKET: a create request that also names the group and says whether joining
 * needs an audit (needaudit, as in the group config).
 * <iq type='set' to='...'>
 * <x action="create" orgid='xxx'>
 * <subject>name</subject>
 * <item jid="aaa@..." affiliation="member"/>
 * <needaudit>1</needaudit>
 * </x>
 * </iq>
 * The reply is a create reply (CreateConferencePacket).
 */
public class CreateMultiGroupPacket extends CreateConferencePacket {

    private boolean needAgree;

    public CreateMultiGroupPacket(String orgId, String to, List<Item> items, String groupName, boolean needAgree) {
        super(orgId, to, items);
        setSubject(groupName);
        this.needAgree = needAgree;
    }

    @Override
    public String getChildXml() {
        return super.getChildXml() + "<needaudit>" + (needAgree ? 1 : 0) + "</needaudit>";
    }
}
