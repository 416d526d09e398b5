/*
 * Smack IQ provider for command packets. Starting at the command element it reads the action, then
 * walks parser events, creating one CommandItem per item tag and attaching each param to the
 * latest item, until the closing command tag.
 */
package com.torvodex.umtv.simplexmpp.protocol.command.provider;

import com.torvodex.umtv.simplexmpp.protocol.command.commands.CommandItem;
import com.torvodex.umtv.simplexmpp.protocol.command.commands.SelectUserCommand;
import com.torvodex.umtv.simplexmpp.protocol.command.packet.CommandPacket;

import java.io.IOException;

import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads a command IQ and its items up to the closing command tag; a user-select item becomes a
 * SelectUserCommand.
 */
public class CommandProvider extends IQProvider<CommandPacket> {

    @Override
    public CommandPacket parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException {
        // The parser sits on the command start tag here, so its action attribute becomes the
        // packet's action.
        CommandPacket packet = new CommandPacket(parser.getAttributeValue("", "action"));
        CommandItem item = null;
        boolean done = false;
        while (!done) {
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG) {
                if ("item".equals(parser.getName())) {
                    String name = parser.getAttributeValue("", "name");
                    // Only the user-select name yields the subclass that reads meeting-id and
                    // oper-id; any other name, null included, stays a plain CommandItem.
                    item = SelectUserCommand.NAME.equals(name) ? new SelectUserCommand() : new CommandItem();
                    item.setId(parser.getAttributeValue("", "id"));
                    item.setName(name);
                    item.setOperStatus(parser.getAttributeValue("", "oper-status"));
                    packet.getItems().add(item);
                } else if ("param".equals(parser.getName()) && item != null) {
                    String type = parser.getAttributeValue("", "type");
                    String name = parser.getAttributeValue("", "name");
                    // nextText returns the param's text and leaves the parser on its end tag; the
                    // map key is the name attribute.
                    item.addParams(name, new CommandItem.Params(type, name, parser.nextText()));
                }
            } else if (eventType == XmlPullParser.END_TAG && CommandPacket.ELEMENT.equals(parser.getName())) {
                done = true;
            }
        }
        return packet;
    }
}
