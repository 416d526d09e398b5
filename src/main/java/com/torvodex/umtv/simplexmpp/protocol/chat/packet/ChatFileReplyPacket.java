/*
 * Builds a Smack IQ of type set, sent from one address to another, whose child element x in
 * namespace event.star carries only two optional attributes, param and code, and no nested
 * content.
 */
package com.torvodex.umtv.simplexmpp.protocol.chat.packet;

import android.text.TextUtils;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.IQ;

public class ChatFileReplyPacket extends IQ implements ExtensionElement
{

    String code;
    String param;

    public static final String NAME_SPACE = "event.star";
    public static final String ELEMENT = "x";

    public static final String FILE_CODE = "001";

    public ChatFileReplyPacket(String from, String to, String param, String code)
    {
        super(ELEMENT, NAME_SPACE);
        setType(Type.set);
        setFrom(from);
        setTo(to);
        this.code = code;
        this.param = param;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml)
    {
        if (!TextUtils.isEmpty(param))
        {
            xml.attribute("param", param);
        }
        if (!TextUtils.isEmpty(code))
        {
            xml.attribute("code", code);
        }

        // Ends the opening tag after both optional attributes have been written; nothing is
        // appended after it, so the element has no content.
        xml.rightAngleBracket();

        return xml;
    }

    @Override
    public String getNamespace()
    {
        return null;
    }

    @Override
    public String getElementName()
    {
        return null;
    }
}
