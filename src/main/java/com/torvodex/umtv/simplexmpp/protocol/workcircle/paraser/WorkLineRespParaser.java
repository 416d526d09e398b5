/*
 * Base type for workline response parsers: each subclass reads one reply from an XmlPullParser and
 * returns it as a WorkLineIQ.
 */
package com.torvodex.umtv.simplexmpp.protocol.workcircle.paraser;

import com.torvodex.umtv.simplexmpp.protocol.workcircle.packet.WorkLineIQ;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 工作圈请求响应
 */

public abstract class WorkLineRespParaser {
    abstract public WorkLineIQ parase(XmlPullParser parser)throws XmlPullParserException,IOException;
}
