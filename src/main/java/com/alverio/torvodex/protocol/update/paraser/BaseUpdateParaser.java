package com.alverio.torvodex.protocol.update.paraser;

import com.alverio.torvodex.protocol.update.packet.BaseUpdatePacket;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class BaseUpdateParaser {

    public BaseUpdatePacket paraseData(XmlPullParser parser) throws XmlPullParserException, IOException, SmackException{
        return null;
    }

}
