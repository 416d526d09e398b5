/*
 * Parses a comment-list reply into a WorkLineCommentPacket. An item start creates the list. Each
 * comment element gets a new WorkLineComment, which its child texts fill and which is appended
 * when comment closes. A momentid element, expected after the comments, stamps its value onto
 * every collected comment and ends parsing. The text and code attributes come from the entry
 * element, and a closing iq also ends the loop.
 */
package com.torvodex.umtv.simplexmpp.protocol.workcircle.paraser;

import android.text.TextUtils;

import com.torvodex.umtv.simplexmpp.db.account.WorkLineComment;
import com.torvodex.umtv.simplexmpp.protocol.workcircle.packet.WorkLineCommentPacket;
import com.torvodex.umtv.simplexmpp.protocol.workcircle.packet.WorkLineIQ;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 工作圈评论列表响应解析类
 */

public class WorkLineCommentRespParase extends WorkLineRespParaser {

    @Override
    public WorkLineIQ parase(XmlPullParser parser) throws XmlPullParserException, IOException {
        WorkLineCommentPacket packet = new WorkLineCommentPacket("","","","");
        boolean isDone = false;
        // Read first, since the attributes of the entry element are gone once parser.next
        // advances.
        String text = parser.getAttributeValue("","text");
        String code = parser.getAttributeValue("","code");
        // Both start null: comment fields need a preceding comment start tag, and appending at a
        // closing comment needs a preceding item start tag.
        WorkLineComment workLineComment = null;
        List<WorkLineComment> workLineCommentList = null;
        while (!isDone){
            //end document=1,start=2,end=3,text=4
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG){
                String startTagName = parser.getName();
                if ("item".equals(startTagName)) {
                    workLineCommentList = new ArrayList<>();
                }else if (TextUtils.equals(startTagName,"comment")){
                    workLineComment = new WorkLineComment();
                }else if (TextUtils.equals(startTagName,"commentid")){
                    String commentid = parser.nextText();
                    workLineComment.setCommentId(commentid);
                }else if (TextUtils.equals(startTagName,"commentjid")){
                    String commentjid = parser.nextText();
                    workLineComment.setCommentJid(commentjid);
                }else if (TextUtils.equals(startTagName,"commenttojid")){
                    String commenttojid = parser.nextText();
                    workLineComment.setCommentToJid(commenttojid);
                }else if (TextUtils.equals(startTagName,"pcommentid")){
                    String pcommentid = parser.nextText();
                    workLineComment.setToCommentId(pcommentid);
                }else if (TextUtils.equals(startTagName,"createtime")){
                    String createtime = parser.nextText();
                    workLineComment.setContentTime(createtime);
                }else if (TextUtils.equals(startTagName,"etag")){
                    String etag = parser.nextText();
                    workLineComment.setEtag(etag);
                }else if (TextUtils.equals(startTagName,"content")){
                    String content = parser.nextText();
                    workLineComment.setContent(content);
                }else if (TextUtils.equals(startTagName,"momentid")){
                    String momentid = parser.nextText();
                    //momentid在末尾，且怕数据没有,设置评论对应的id
                    if (workLineCommentList != null){
                        for (WorkLineComment temp : workLineCommentList){
                            temp.setCircleId(momentid);
                        }
                        // The list is set on the packet only here; if momentid never arrives, no
                        // list is set.
                        packet.setWorkLineCommentList(workLineCommentList);
                    }
                    // Parsing returns right after the momentid text, so any later elements and the
                    // closing item and iq tags stay unread in the parser.
                    isDone = true;
                }
            }else if (eventType == XmlPullParser.END_TAG){
                String name = parser.getName();
                if (TextUtils.equals("comment",name)){
                    // Example: two comment elements followed by momentid m1 give a list of two
                    // comments, both with circle id m1.
                    workLineCommentList.add(workLineComment);
                }else if (TextUtils.equals("iq", name)){
                    isDone = true;
                }
            }
        }
        packet.setCode(code);
        packet.setText(text);
        return packet;
    }
}
