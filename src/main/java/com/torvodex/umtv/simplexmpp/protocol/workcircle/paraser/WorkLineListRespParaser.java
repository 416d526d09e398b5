/*
 * Parses a workline list change reply into a WorkLineListPacket. Each moment element becomes a
 * WorkLine filled from its children. It is tagged with a data flag from its opt attribute and
 * appended to changeDatas when it closes. The moments etag is stored on the item when moments
 * closes. The closing workline tag ends the loop, and the collected list is wrapped in a
 * WorkLineListResponse on the packet.
 */
package com.torvodex.umtv.simplexmpp.protocol.workcircle.paraser;

import com.torvodex.umtv.simplexmpp.db.account.WorkLine;

import android.text.TextUtils;

import com.torvodex.umtv.simplexmpp.protocol.workcircle.packet.WorkLineIQ;
import com.torvodex.umtv.simplexmpp.protocol.workcircle.packet.WorkLineListPacket;
import com.torvodex.umtv.simplexmpp.protocol.workcircle.response.WorkLineListResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 侦听到工作圈列表变动的响应解析
 */

public class WorkLineListRespParaser extends WorkLineRespParaser {

    @Override
    public WorkLineIQ parase(XmlPullParser parser) throws XmlPullParserException, IOException {
        // oper must be read before parser.next moves off the entry element.
        String oper = parser.getAttributeValue("","oper");
        WorkLineListPacket.Item item = new WorkLineListPacket.Item();
        WorkLineListPacket workLineListPacket = new WorkLineListPacket("",item);
        workLineListPacket.setOper(oper);
        boolean done = false;
        String etag = null;
        WorkLine workLine = null;
        WorkLineListResponse workLineListResponse = new WorkLineListResponse();
        List<WorkLine> changeDatas = new ArrayList<>();
        // etag and opt carry attribute values from a start tag to its matching end tag, where they
        // are applied.
        String opt = null;
        while (!done){
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG){
                String name = parser.getName();
                if (TextUtils.equals(name,"moments")){
                    etag = parser.getAttributeValue("","etag");

                }else if (TextUtils.equals(name, "moment")){
                    opt = parser.getAttributeValue("","opt");
                    // Each moment start replaces workLine, so the child branches below need a
                    // moment start before them.
                    workLine = new WorkLine();
                }else if (TextUtils.equals(name, "momentid")){
                    String momentid = parser.nextText();
                    workLine.setCircleId(momentid);
                }else if (TextUtils.equals(name, "createtime")){
                    String createtime = parser.nextText();
                    workLine.setCreateime(createtime);
                }else if (TextUtils.equals(name, "publicjid")){
                    String publicjid = parser.nextText();
                    workLine.setPublicjid(publicjid);
                }else if (TextUtils.equals(name,"transfer")){
                    // Both transfer attributes are read before nextText, which moves to the
                    // closing transfer tag where attributes are no longer available.
                    String transId = parser.getAttributeValue("","transferId");
                    workLine.setTransmitId(transId);
                    String transJid = parser.getAttributeValue("","transferJid");
                    workLine.setTransmitPublicJid(transJid);
                    String content = parser.nextText();//展示所转发工作圈内容
                    workLine.setTransmitContent(content);
                }else if (TextUtils.equals(name, "content")){
                    String content = parser.nextText();
                    workLine.setContent(content);
                    //工作内容处理
                    workLine.paraserContent();
                }else if (TextUtils.equals(name, "comments")){
                    final String comments_opt = parser.getAttributeValue("","opt");
                    final String comment_del = parser.getAttributeValue("", "mycomment");
                    final String commentNumStr = parser.getAttributeValue("","size");
                    // A missing size or mycomment counts as 0, and a present non-numeric value
                    // throws NumberFormatException. Example: opt="comment" size="4" mycomment="1"
                    // sets commentNum to 4 and mycomment to 1; any other opt sets neither.
                    final String curCommentNumStr = commentNumStr == null ? "0" : commentNumStr;
                    final String curMyCommentNumStr = comment_del == null ? "0" : comment_del;
                    final int curCommentNum = Integer.parseInt(curCommentNumStr);
                    final int curMyCommentNum = Integer.parseInt(curMyCommentNumStr);
                    if (TextUtils.equals(comments_opt,"comment")){
                        workLine.setCommentNum(curCommentNum);
                        workLine.setMycomment(curMyCommentNum);
                    }
                }else if (TextUtils.equals(name,"likes")){
                    final String comments_opt = parser.getAttributeValue("","opt");
                    final String comment_del = parser.getAttributeValue("", "mylike");
                    final String commentNumStr = parser.getAttributeValue("","size");
                    final String curCommentNumStr = commentNumStr == null ? "0" : commentNumStr;
                    final String curMyCommentNumStr = comment_del == null ? "0" : comment_del;
                    final int curCommentNum = Integer.parseInt(curCommentNumStr);
                    final int curMyCommentNum = Integer.parseInt(curMyCommentNumStr);
                    // The same rule holds for likes with opt "like": size="2" and no mylike give
                    // likeNum 2 and mylike 0.
                    if (TextUtils.equals(comments_opt, "like")){
                        workLine.setLikeNum(curCommentNum);
                        workLine.setMylike(curMyCommentNum);
                    }
                }
            }

            // This tests the parser's current event, not eventType, so the end tag reached by
            // nextText in this same pass is checked as well; those tag names match none of the
            // cases.
            if (parser.getEventType() == XmlPullParser.END_TAG){
                String name = parser.getName();
                if (TextUtils.equals(name,"moment")){
                    // 1=添加, 2=修改, 3=删除
                    if (TextUtils.equals(opt,"add")){
                        workLine.setDataFlag(1);
                    }else if (TextUtils.equals(opt,"modify")){
                        workLine.setDataFlag(2);
                    }else if (TextUtils.equals(opt, "delete")) {
                        workLine.setDataFlag(3);
                    }
                    // Moments are appended in document order, deletions included.
                    changeDatas.add(workLine);
                }else if (TextUtils.equals(name, "moments")){
                    // The etag is stored on the item only when moments closes.
                    item.setEtag(etag);
                }else if (TextUtils.equals(name,"workline")){
                    done = true;
                }
            }
        }
        // changeDatas is an empty list, not null, when no moment appeared.
        workLineListResponse.setChangeDatas(changeDatas);
        workLineListPacket.setResponse(workLineListResponse);
        return workLineListPacket;
    }
}
