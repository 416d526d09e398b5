/*
 * Parses the reply to a workline deletion into a WorkLineDelPacket. It reads text and code from
 * the entry element, puts the momentid text into its Item, and stops at the closing item tag.
 */
package com.torvodex.umtv.simplexmpp.protocol.workcircle.paraser;

import android.text.TextUtils;

import com.torvodex.umtv.simplexmpp.protocol.workcircle.packet.WorkLineDelPacket;
import com.torvodex.umtv.simplexmpp.protocol.workcircle.packet.WorkLineIQ;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 侦听到工作圈删除操作,后面的响应解析
 */

public class WorkLineDelRespParaser extends WorkLineRespParaser {

//    <iq xmlns="jabber:client" id="95" type="result">
//    <workline xmlns="im:iq:workline">
//    <item opt="del">
//    <momentid>ddfbdfbdf</momentid>
//    </item>
//    </workline>
//    </iq>
    @Override
    public WorkLineIQ parase(XmlPullParser parser) throws XmlPullParserException, IOException {
        WorkLineDelPacket.Item item = new WorkLineDelPacket.Item();
        boolean isDone = false;
        // Read before the loop; once parser.next moves on, the entry element's attributes are no
        // longer available.
        String text = parser.getAttributeValue("","text");
        String code = parser.getAttributeValue("","code");
        while (!isDone){
            //end document=1,start=2,end=3,text=4
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG){
                String startTagName = parser.getName();
                // Only momentid is kept; item's opt attribute and any other tag are passed over.
                if (TextUtils.equals(startTagName,"momentid")){
                    String momentid = parser.nextText();
                    item.setMomentid(momentid);
                }
            }else if (eventType == XmlPullParser.END_TAG){
                String name = parser.getName();
                if ("item".equals(name)){
                    isDone = true;
                }
            }
        }
        // The item is attached after the loop, so it already holds the momentid; a reply without
        // momentid leaves it unset.
        WorkLineDelPacket workLineDelPacket = new WorkLineDelPacket("","");
        workLineDelPacket.setText(text);
        workLineDelPacket.setCode(code);
        workLineDelPacket.setItem(item);
        return workLineDelPacket;
    }
}
