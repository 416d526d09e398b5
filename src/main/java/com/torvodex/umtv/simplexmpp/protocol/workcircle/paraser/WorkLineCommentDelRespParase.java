/*
 * Reads the reply to a comment deletion into a WorkLineCommentDelPacket. It takes text and code
 * from the entry element, then opt from item and the momentid and commentid texts, and stops at
 * the closing item tag.
 */
package com.torvodex.umtv.simplexmpp.protocol.workcircle.paraser;

import android.text.TextUtils;

import com.torvodex.umtv.simplexmpp.protocol.workcircle.packet.WorkLineCommentDelPacket;
import com.torvodex.umtv.simplexmpp.protocol.workcircle.packet.WorkLineIQ;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 工作圈删除评论解析类
 */

public class WorkLineCommentDelRespParase extends WorkLineRespParaser {


    @Override
    public WorkLineIQ parase(XmlPullParser parser) throws  XmlPullParserException, IOException {
        WorkLineCommentDelPacket.Item item = new WorkLineCommentDelPacket.Item();
        boolean isDone = false;
        // Read up front, since after the first parser.next the entry element's attributes are out
        // of reach.
        String text = parser.getAttributeValue("","text");
        String code = parser.getAttributeValue("","code");
        while (!isDone){
            //end document=1,start=2,end=3,text=4
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG){
                String startTagName = parser.getName();
                if ("item".equals(startTagName)) {
                    final String delOpt = parser.getAttributeValue("", "opt");
                    item.setOpt(delOpt);
                }else if (TextUtils.equals(startTagName,"momentid")){
                    String momentid = parser.nextText();
                    item.setMomentid(momentid);
                }else if (TextUtils.equals(startTagName,"commentid")){
                    String commentid = parser.nextText();
                    item.setCommentid(commentid);
                }
            }else if (eventType == XmlPullParser.END_TAG){
                String name = parser.getName();
                // Only the closing item ends the loop; the closing tags of momentid and commentid
                // are consumed by nextText and never reach this branch.
                if ("item".equals(name)){
                    isDone = true;
                }
            }
        }
        // The packet is built with empty strings and then filled by setters; the item is attached
        // after parsing, so it carries every field read above.
        WorkLineCommentDelPacket workLineCommentDelPacket = new WorkLineCommentDelPacket
                ("","","");
        workLineCommentDelPacket.setText(text);
        workLineCommentDelPacket.setCode(code);
        workLineCommentDelPacket.setItem(item);
        return workLineCommentDelPacket;

    }
}
