/*
 * Parses a workline detail reply into a WorkLineDetailPacket whose Item carries one WorkLine. The
 * item start tag sets opt and state and creates the WorkLine, and moment fields then fill it. Like
 * and comment elements are sorted into add and delete lists by their opt attribute, and these four
 * lists are attached when item closes. The isInMoment flag decides whether createtime, etag and
 * content belong to the moment or to the current comment, so moment fields must come before the
 * first comment. The text and code attributes come from the entry element.
 */
package com.torvodex.umtv.simplexmpp.protocol.workcircle.paraser;

import com.torvodex.umtv.simplexmpp.db.account.WorkLine;
import com.torvodex.umtv.simplexmpp.db.account.WorkLineLike;

import android.text.TextUtils;

import com.torvodex.umtv.simplexmpp.db.account.WorkLineComment;
import com.torvodex.umtv.simplexmpp.protocol.workcircle.packet.WorkLineDetailPacket;
import com.torvodex.umtv.simplexmpp.protocol.workcircle.packet.WorkLineIQ;
import com.alverio.torvodex.util.CommonUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 请求工作圈详情的响应解析类
 */

public class WorkLineDetailRespParaser extends WorkLineRespParaser {


    //其item 内则包含了工作圈的，优先解析其工作圈的数据

    @Override
    public WorkLineIQ parase(XmlPullParser parser) throws XmlPullParserException, IOException {
        WorkLineDetailPacket workLineDetailPacket = new WorkLineDetailPacket("","");
        WorkLineDetailPacket.Item item = workLineDetailPacket.getItem();
        boolean isDone = false;
        // Read before the loop, because parser.next leaves the entry element and its attributes
        // with it.
        String text = parser.getAttributeValue("","text");
        String code = parser.getAttributeValue("","code");
        WorkLine workLine = null;
        WorkLineComment workLineComment = null;
        List<WorkLineLike> addLikeList = new ArrayList<>();
        List<WorkLineLike> delLikeList = new ArrayList<>();
        List<WorkLineComment> addCommentList = new ArrayList<>();
        List<WorkLineComment> delCommentList = new ArrayList<>();
        String commentOpt = null;
        // True until the first comment start tag, then false for the rest of the item; only a new
        // item start sets it back.
        boolean isInMoment = true;
        while (!isDone){
            //end document=1,start=2,end=3,text=4
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG){
                String startTagName = parser.getName();
                // Every moment and comment branch writes to workLine, so item must open before
                // them; each item start replaces the WorkLine.
                if ("item".equals(startTagName)) {
                    final String opt = parser.getAttributeValue("", "opt");
                    item.setOpt(opt);
                    final String atrState = parser.getAttributeValue("", "state");
                    // A state that CommonUtils.isBlank accepts becomes 1. Otherwise it must be a decimal integer,
                    // or Integer.parseInt throws NumberFormatException.
                    final int currState =CommonUtils.isBlank(atrState) ? 1 : Integer.parseInt(atrState);
                    // Example: with no state attribute currState is 1, and with state="2" it is 2.
                    item.setState(currState);
                    workLine = new WorkLine();
                    isInMoment = true;
                }else if (TextUtils.equals(startTagName,"momentid")){
                    // momentid sets both the WorkLine and the item, and later like and comment
                    // objects copy it from workLine, so it must precede them.
                    String momentid = parser.nextText();
                    workLine.setCircleId(momentid);
                    item.setMomentid(momentid);
                }else if (TextUtils.equals(startTagName,"publicjid")){
                    String publicjid = parser.nextText();
                    workLine.setPublicjid(publicjid);
                }else if (isInMoment && TextUtils.equals(startTagName,"createtime")){
                    String createtime = parser.nextText();
                    workLine.setCreateime(createtime);
                    item.setCreatetime(createtime);
                }else if (isInMoment && TextUtils.equals(startTagName,"etag")){
                    String etag = parser.nextText();
                    item.setEtag(etag);
                }else if (TextUtils.equals(startTagName,"transfer")){
                    // transferId is read before nextText, which moves the parser to the closing
                    // transfer tag where attributes are no longer available.
                    final String transmitId = parser.getAttributeValue("","transferId");
                    workLine.setTransmitId(transmitId);
                    String content = parser.nextText();//展示所转发工作圈内容
                    workLine.setTransmitContent(content);
                }else if (isInMoment &&TextUtils.equals(startTagName,"content")) {
                    String content = parser.nextText();
                    workLine.setContent(content);
                    //工作内容处理
                    workLine.paraserContent();
                }else if (TextUtils.equals(startTagName, "comments")) {
                    Integer commentNum;
                    final String comments_opt = parser.getAttributeValue("","opt");
                    // size is parsed as an integer whenever present, so a non-numeric value throws
                    // NumberFormatException. Example: opt="comments" size="5" sets commentNum to
                    // 5, a missing size sets 0, and any other opt leaves commentNum alone.
                    final String comment_del = parser.getAttributeValue("", "size");
                    commentNum = comment_del == null ? null : Integer.parseInt(comment_del);
                    if (TextUtils.equals(comments_opt, "comments")) {
                        workLine.setCommentNum(commentNum == null ? 0 : commentNum);
                    }
                }
                // This is a second if chain, so a name handled above is tested again here; the
                // isInMoment guards keep createtime, etag and content from landing in both the
                // moment and a comment.
                if (TextUtils.equals(startTagName,"comment")){
                    isInMoment = false;
                    // The opt is kept until the closing comment tag, where it picks the target
                    // list; the circle id is copied from the WorkLine at this point.
                    commentOpt = parser.getAttributeValue("","opt");
                    workLineComment = new WorkLineComment();
                    workLineComment.setCircleId(workLine.getCircleId());//设置工作圈id
                }else if (TextUtils.equals(startTagName,"commentid")){
                    String commentid = parser.nextText();
                    workLineComment.setCommentId(commentid);
                }else if (TextUtils.equals(startTagName,"commentjid")){
                    String commentjid = parser.nextText();
                    workLineComment.setCommentJid(commentjid);
                }else if (TextUtils.equals(startTagName,"commenttojid")){
                    String commenttojid = parser.nextText();
                    workLineComment.setCommentToJid(commenttojid);
                }else if (TextUtils.equals(startTagName,"pcommentid")) {
                    String momentid = parser.nextText();
                    workLineComment.setToCommentId(momentid);
                }else if (!isInMoment && TextUtils.equals(startTagName,"createtime")){
                    String createtime = parser.nextText();
                    workLineComment.setContentTime(createtime);
                }else if (!isInMoment && TextUtils.equals(startTagName,"etag")){
                    String etag = parser.nextText();
                    workLineComment.setEtag(etag);
                }else if (!isInMoment && TextUtils.equals(startTagName,"content")){
                    String content = parser.nextText();
                    workLineComment.setContent(content);
                }else if (TextUtils.equals(startTagName, "likes")) {
                    Integer commentNum;
                    final String comments_opt = parser.getAttributeValue("","opt");
                    final String comment_del = parser.getAttributeValue("", "size");
                    // Parsed the same way as comments: opt="likes" size="3" sets likeNum to 3, a
                    // missing size sets 0, and other opt values leave it alone.
                    commentNum = comment_del == null ? null : Integer.parseInt(comment_del);
                    if (TextUtils.equals(comments_opt, "likes")) {
                        workLine.setLikeNum(commentNum == null ? 0 : commentNum);
                    }
                }else if (TextUtils.equals(parser.getName(), "like")){
                    WorkLineLike workLineLike = new WorkLineLike();
                    // opt is read before nextText moves off the like start tag; "delete" sends the
                    // like to the delete list, and any other value, or none, sends it to the add
                    // list.
                    final String opt = parser.getAttributeValue("","opt");
                    final String likejid = parser.nextText();
                    workLineLike.setUserJid(likejid);
                    workLineLike.setCircleId(workLine.getCircleId());
                    if (TextUtils.equals(opt, "delete")) {
                        delLikeList.add(workLineLike);
                    }else {
                        addLikeList.add(workLineLike);
                    }
                }

            }else if (eventType == XmlPullParser.END_TAG){
                String name = parser.getName();
                if (TextUtils.equals("comment",name)){
                    // A closing comment whose opt is "delete" goes to the delete list; any other goes to the added list.
                    if (TextUtils.equals(commentOpt, "delete")) {
                        delCommentList.add(workLineComment);
                    } else {
                        addCommentList.add(workLineComment);
                    }
                }else if (TextUtils.equals("item", name)){
                    // A closing item ends parsing and hands all four lists to the WorkLine; they
                    // stay empty when no like or comment appeared.
                    isDone = true;
                    workLine.setAddLikeList(addLikeList);
                    workLine.setDelLikeList(delLikeList);
                    workLine.setAddCommentList(addCommentList);
                    workLine.setDelCommentList(delCommentList);
                }
            }
        }
        // The WorkLine is set on the item after the loop, and the item is set back on the packet
        // it came from.
        item.setWorkLine(workLine);
        workLineDetailPacket.setText(text);
        workLineDetailPacket.setCode(code);
        workLineDetailPacket.setItem(item);
        return workLineDetailPacket;
    }

    /**
     * 由于内容是嵌套进行传递，因此需要知道其nextText是否最后为结束节点，否则需要其跳转至结束节点处
     */
    private String safeNextText(XmlPullParser parser) throws XmlPullParserException, IOException {
        String momentid;
        momentid = parser.nextText();
        if (parser.getEventType() != XmlPullParser.END_TAG) {
            parser.nextTag();
        }
        return momentid;
    }
}
