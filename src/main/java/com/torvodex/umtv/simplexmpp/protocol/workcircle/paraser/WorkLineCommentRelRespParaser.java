/*
 * Parses the reply to posting a comment into a WorkLineCommentReleasePacket that holds one
 * WorkLineComment. The comment object is created at the item start tag and filled from the comment
 * element's momentid attribute and its child texts. It is attached to the item when item closes,
 * and text and code come from the entry element.
 */
package com.torvodex.umtv.simplexmpp.protocol.workcircle.paraser;

import android.text.TextUtils;

import com.alverio.torvodex.MainApplication;
import com.torvodex.umtv.simplexmpp.db.account.WorkLineComment;
import com.torvodex.umtv.simplexmpp.protocol.workcircle.packet.WorkLineCommentReleasePacket;
import com.torvodex.umtv.simplexmpp.protocol.workcircle.packet.WorkLineIQ;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 工作圈发布评论解析类
 */

public class WorkLineCommentRelRespParaser extends WorkLineRespParaser {
//    <item opt="add">
//    <comment momentid="eweerwrwerfwer3234324">//工作圈id
//    <commentid>dddddd</commentid>//评论id
//	<tojid>xxxxxxxxxxxx</tojid>//评论用户id
//	<content>fdsfdsfdsfdsfds</content>//评论内容
//	<pcommentid>fdsfdsfds</pcommentid>//回复内容id
//	<createtime>20172008 16:08:43</createtime>//创建时间
//	</comment>
//	</item>
    @Override
    public WorkLineIQ parase(XmlPullParser parser) throws XmlPullParserException, IOException {
        WorkLineCommentReleasePacket.Item item = new WorkLineCommentReleasePacket.Item();
        boolean isDone = false;
        // Taken before the loop, because parser.next leaves the entry element and its attributes
        // can no longer be read after that.
        String text = parser.getAttributeValue("","text");
        String code = parser.getAttributeValue("","code");
        // Stays null until an item start tag arrives, so every comment field below requires item
        // to open first; a second item would start a fresh object and drop the earlier fields.
        WorkLineComment workLineComment = null;
        while (!isDone){
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG){
                String startTagName = parser.getName();
                if ("item".equals(startTagName)) {
                    workLineComment = new WorkLineComment();
                }else if (TextUtils.equals(startTagName,"comment")){
                    // momentid is an attribute here, not a child element, so it is read while the
                    // parser is still on the comment start tag.
                    String momentid = parser.getAttributeValue("","momentid");
                    workLineComment.setCircleId(momentid);
                }else if (TextUtils.equals(startTagName,"commentid")){
                    String commentId = parser.nextText();
                    workLineComment.setCommentId(commentId);
                }else if (TextUtils.equals(startTagName,"tojid")){
                    // tojid goes to the comment's target jid; the commenter jid is filled in
                    // separately when item closes.
                    String toJid = parser.nextText();
                    workLineComment.setCommentToJid(toJid);
                }else if (TextUtils.equals(startTagName,"content")){
                    String content = parser.nextText();
                    workLineComment.setContent(content);
                }else if (TextUtils.equals(startTagName,"pcommentid")){
                    String pcommentid = parser.nextText();
                    workLineComment.setToCommentId(pcommentid);
                }else if (TextUtils.equals(startTagName,"createtime")){
                    String createtime = parser.nextText();
                    workLineComment.setContentTime(createtime);
                }
            }else if (eventType == XmlPullParser.END_TAG){
                String name = parser.getName();
                if ("item".equals(name)){
                    // The message has no commenter field. When item closes, the commenter jid is
                    // taken from MainApplication.currentPerson.getJid(), then the comment is attached to the
                    // item.
                    isDone = true;
                    workLineComment.setCommentJid(MainApplication.currentPerson.getJid());
                    item.setWorkLineComment(workLineComment);
                }
            }
        }
        // Built with five empty strings and then given the item, code and text parsed above.
        WorkLineCommentReleasePacket releasePacket = new WorkLineCommentReleasePacket
                ("","","","","");
        releasePacket.setItem(item);
        releasePacket.setCode(code);
        releasePacket.setText(text);
        return releasePacket;
    }
}
