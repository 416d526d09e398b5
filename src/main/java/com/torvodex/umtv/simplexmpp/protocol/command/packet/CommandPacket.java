package com.torvodex.umtv.simplexmpp.protocol.command.packet;

import com.torvodex.umtv.simplexmpp.protocol.command.commands.CommandItem;

import org.jivesoftware.smack.packet.IQ;

import java.util.ArrayList;
import java.util.List;

/**
 * Commands pushed by the command service (IQ set), and the acknowledgement the client sends back
 * to it (IQ set, action ack):
 * {@code <command xmlns="command.star" action="ack"><item id=".." name=".." oper-status="1"/></command>}.
 */
public class CommandPacket extends IQ {

    public static final String ELEMENT = "command";
    public static final String NAME_SPACE = "command.star";
    public static final String ACTION_ACK = "ack";

    private String action;
    private List<CommandItem> items = new ArrayList<>();

    public CommandPacket(String action) {
        super(ELEMENT, NAME_SPACE);
        this.action = action;
    }

    public List<CommandItem> getItems() {
        return items;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.optAttribute("action", action);
        xml.rightAngleBracket();
        for (CommandItem item : items) {
            xml.append(item.toXML());
        }
        return xml;
    }
}
