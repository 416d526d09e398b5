/*
 * Parses a like-change reply into a WorkLineLikePacket. It keeps the oper attribute of the entry
 * element, then fills its Item from the momentid and likejid texts until the closing workline tag.
 */
package com.torvodex.umtv.simplexmpp.protocol.workcircle.paraser;

import android.text.TextUtils;

import com.torvodex.umtv.simplexmpp.protocol.workcircle.packet.WorkLineIQ;
import com.torvodex.umtv.simplexmpp.protocol.workcircle.packet.WorkLineLikePacket;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 响应用户点赞变动情况
 */

public class WorkLineLikeRespParaser extends WorkLineRespParaser {

//   <iq xmlns="jabber:client" id="52998:sendIQ" type="result">
//   <workline xmlns="im:iq:workline" oper="operresult">
//   <item>
//   <momentid>1234SFSDFSDF</momentid>
//   <like opt="add">
//   <likejid>user@im.example/Smack</likejid>
//   </like>
//   </item>
//   </workline>
//   </iq>
    @Override
    public WorkLineIQ parase(XmlPullParser parser) throws XmlPullParserException, IOException {
        // oper is read before the loop because parser.next leaves the entry element, whose
        // attributes are then unavailable.
        String oper = parser.getAttributeValue("","oper");
        WorkLineLikePacket.Item item = new WorkLineLikePacket.Item();
        WorkLineLikePacket workLineLikePacket = new WorkLineLikePacket("",item);
        workLineLikePacket.setOper(oper);
        boolean done = false;
        while (!done){
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG){
                String name = parser.getName();
                if (TextUtils.equals(name,"item")){

                }else if (TextUtils.equals(name,"momentid")){
                    String momentid = parser.nextText();
                    item.setMomentid(momentid);
                }
                // This is a separate if rather than else if; likejid never matches the names
                // above, so the split has no effect on which field is set.
                if (TextUtils.equals(name,"likejid")){
                    String likejid = parser.nextText();
                    item.setLikejid(likejid);
                }
            }
            // The current event is checked rather than eventType, so the end tag that nextText
            // stops on is seen here too; those end tags are neither item nor workline and change
            // nothing.
            if (parser.getEventType() == XmlPullParser.END_TAG){
                String name = parser.getName();
                if (TextUtils.equals(name,"item")){

                }else if (TextUtils.equals(name,"workline")){
                    done = true;
                }
            }
        }

        return workLineLikePacket;
    }
}
