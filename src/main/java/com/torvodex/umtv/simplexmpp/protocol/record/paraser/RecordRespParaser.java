/*
 * Base for the per-action parsers. parase receives the pull parser of a record IQ and returns the
 * RecordIQ subtype built for that action.
 */
package com.torvodex.umtv.simplexmpp.protocol.record.paraser;

import com.torvodex.umtv.simplexmpp.protocol.record.packet.RecordIQ;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class RecordRespParaser {

    public abstract RecordIQ parase(XmlPullParser parser) throws XmlPullParserException, IOException;

}
