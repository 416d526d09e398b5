/*
 * Smack IQ provider for update payloads: picks a parser class from the oper attribute of the
 * element it is handed, then delegates to that parser's paraseData.
 */
package com.torvodex.umtv.simplexmpp.protocol.update.provider;

import android.text.TextUtils;

import com.torvodex.umtv.simplexmpp.protocol.update.packet.BaseUpdatePacket;
import com.torvodex.umtv.simplexmpp.protocol.update.paraser.BaseUpdateParaser;
import com.torvodex.umtv.simplexmpp.protocol.update.paraser.GetUpdateInfoParaser;
import com.torvodex.umtv.simplexmpp.protocol.update.paraser.UpgradeParaser;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class UpdatePacketProvider extends IQProvider<BaseUpdatePacket> {


    @Override
    public BaseUpdatePacket parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException, SmackException{
        // Read before any parser runs, so the parser is still on the start tag it was handed when
        // a subclass reads attributes or pulls children.
        String ele = parser.getAttributeValue("","oper");
        BaseUpdateParaser payseObj = null;
        if (TextUtils.equals(ele,"getUpgradeInfo")){
             payseObj = new GetUpdateInfoParaser();
        }else if (TextUtils.equals(ele,"pushUpgradeInfo")){
            payseObj = new UpgradeParaser();
        }
        BaseUpdatePacket packet = null;
        // Any other oper value, including a missing attribute, leaves no parser and the method
        // returns null.
        if (null != payseObj){
            packet = payseObj.paraseData(parser);
        }
        return packet;
    }
}
