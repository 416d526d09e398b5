/*
 * Holds one work-circle post row along with what is parsed out of its XML. paraserContent splits
 * content into the text (words), photos, files and shared rich-text entries. paraserComment and
 * paraserLike sort comment and like XML into added and deleted lists by each element's opt
 * attribute. All three walk an XmlPullParser one event at a time until the closing list tag.
 * Pull-parser and I/O errors are only printed, so a bad document keeps whatever was gathered
 * before the error.
 */
package com.torvodex.umtv.simplexmpp.db.account;

import android.text.TextUtils;
import android.util.Xml;


import com.torvodex.umtv.simplexmpp.protocol.bean.msgBean.RichTextMsg;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * workline表对应对象
 */
public class WorkLine implements Serializable {
    private Long id;
    private String circleId;//工作圈ID
    private String content;//内容
    private String createime;//创建时间
    private String publicjid;//创建人id
    private String imageList;//imageList
    private String searchContent;//searchContent
    private int likeNum;//likeNum
    private int commentNum;//commentNum
    private int mycomment;//是否我已评论 0：no 1：yes
    private int mylike;//是否我已点赞 0：no 1：yes
    private String transmitId;//转发ID
    private String transmitPublicJid;//转发创建人id
    private String transmitContent;//转发内容
    private String Source;//来源
    /**
     * Set by paraserContent from the text of a type 0 section; when there are several type 0
     * sections, the last one read wins, because each end tag overwrites it.
     */
    private String words;
    /**
     * Created on the first photo section, then cleared rather than replaced at the start of each
     * paraserContent run, so a list handed to setPhotos is emptied and refilled in place.
     */
    private List<WorkLineDetail> photos;//所有图片的集合
    /**
     * Handled like photos, but for type 2 sections.
     */
    private List<WorkLineDetail> files;//所有文件的集合
    /**
     * Filled by paraserContent from type 3 sections, a shared link: the section's fileName is the
     * title and its text the url; and from type 4, a group's card, whose text is its room jid.
     * Stays null when content has none.
     */
    private List<RichTextMsg> richTextMsgs;//分享的富文本
    private PersonInfo personInfo;//创建者个人信息
    private PersonInfo transferPersonInfo;//被转发人的信息

    public WorkLine() {
    }

    public WorkLine(Long id) {
        this.id = id;
    }

    /**
     * Takes the table columns only; words, photos, files and the rich-text list stay null until
     * paraserContent runs on content.
     */
    public WorkLine(Long id, String circleId, String content, String createime, String publicjid,
                    String imageList, String searchContent, int likeNum, int commentNum, int mycomment, int mylike, String transmitId, String transmitPublicJid,
                    String transmitContent, String Source) {
        this.id = id;
        this.circleId = circleId;
        this.content = content;
        this.createime = createime;
        this.publicjid = publicjid;
        this.imageList = imageList;
        this.searchContent = searchContent;
        this.likeNum = likeNum;
        this.commentNum = commentNum;
        this.mycomment = mycomment;
        this.mylike = mylike;
        this.transmitId = transmitId;
        this.transmitPublicJid = transmitPublicJid;
        this.transmitContent = transmitContent;
        this.Source = Source;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCircleId() {
        return circleId;
    }

    public void setCircleId(String circleId) {
        this.circleId = circleId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreateime() {
        return createime;
    }

    public void setCreateime(String createime) {
        this.createime = createime;
    }

    public String getPublicjid() {
        return publicjid;
    }

    public void setPublicjid(String publicjid) {
        this.publicjid = publicjid;
    }

    public String getImageList() {
        return imageList;
    }

    public void setImageList(String imageList) {
        this.imageList = imageList;
    }

    public String getSearchContent() {
        return searchContent;
    }

    public void setSearchContent(String searchContent) {
        this.searchContent = searchContent;
    }

    public int getLikeNum() {
        return likeNum;
    }

    public void setLikeNum(int likeNum) {
        this.likeNum = likeNum;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }

    public int getMycomment() {
        return mycomment;
    }

    public void setMycomment(int mycomment) {
        this.mycomment = mycomment;
    }

    public int getMylike() {
        return mylike;
    }

    public void setMylike(int mylike) {
        this.mylike = mylike;
    }

    public String getTransmitId() {
        return transmitId;
    }

    public void setTransmitId(String transmitId) {
        this.transmitId = transmitId;
    }

    public String getTransmitPublicJid() {
        return transmitPublicJid;
    }

    public void setTransmitPublicJid(String transmitPublicJid) {
        this.transmitPublicJid = transmitPublicJid;
    }

    public String getTransmitContent() {
        return transmitContent;
    }

    public void setTransmitContent(String transmitContent) {
        this.transmitContent = transmitContent;
    }

    public String getSource() {
        return Source;
    }

    public void setSource(String source) {
        Source = source;
    }

    public String getWords() {
        return words;
    }

    public void setWords(String words) {
        this.words = words;
    }

    public List<WorkLineDetail> getPhotos() {
        return photos;
    }

    public void setPhotos(List<WorkLineDetail> photos) {
        this.photos = photos;
    }

    public List<WorkLineDetail> getFiles() {
        return files;
    }

    public void setFiles(List<WorkLineDetail> files) {
        this.files = files;
    }

    /**
     * There is no setter; this list is filled only by paraserContent, and stays null when no type
     * 3 or 4 section has been parsed.
     */
    public List<RichTextMsg> getRichTextMsgs() {
        return richTextMsgs;
    }

    public PersonInfo getPersonInfo() {
        return personInfo;
    }

    public void setPersonInfo(PersonInfo personInfo) {
        this.personInfo = personInfo;
    }

    public PersonInfo getTransferPersonInfo() {
        return transferPersonInfo;
    }

    public void setTransferPersonInfo(PersonInfo transferPersonInfo) {
        this.transferPersonInfo = transferPersonInfo;
    }

    private int dataFlag;


    public int getDataFlag() {
        return dataFlag;
    }

    public void setDataFlag(int dataFlag) {
        this.dataFlag = dataFlag;
    }

    /**
     * 解析xml内容content
     */
    public void paraserContent() {
        // An empty or null content returns before the lists are cleared, so the results of an
        // earlier parse stay in place.
        if (TextUtils.isEmpty(content)) {
            return;
        }
        if (photos != null) {
            photos.clear();
        }
        if (files != null) {
            files.clear();
        }
        if (richTextMsgs != null) {
            richTextMsgs.clear();
        }
        try {
            boolean complete = false;
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new ByteArrayInputStream(content.getBytes()), "UTF-8");
            // type and workLineDetail carry the current section from its start tag to its end tag;
            // they are not reset between sections, and each start tag of a section sets them
            // again.
            int type = 0;
            String wds = null;
            WorkLineDetail workLineDetail = null;
            while (!complete) {
                parser.next();
                // nextText below moves the parser onto the section's end tag, so that end tag is
                // handled in this same loop pass by the END_TAG check further down, which reads
                // the current event again instead of the one next() produced.
                if (parser.getEventType() == XmlPullParser.START_TAG) {
                    if (TextUtils.equals(parser.getName(), "sections")) {
                        continue;
                    } else if (TextUtils.equals(parser.getName(), "s")) {
                        String st = parser.getAttributeValue("", "type");
                        // The type attribute selects where the section goes: 0 is text, 1 is a
                        // photo, 2 is a file, 3 a shared link, 4 a group's card. A missing or non-numeric value throws
                        // NumberFormatException, which the catches below do not handle, so it
                        // reaches the caller.
                        type = Integer.parseInt(st);
                        if (type == 0) {
                            wds = parser.nextText();
                        } else {
                            // For non-text sections fileName and fileSize come from attributes and
                            // the element text is the url. A missing fileSize counts as 0, but a
                            // non-numeric one throws NumberFormatException past the catches. For
                            // example, <s type="1" fileName="a.jpg" fileSize="2048">u</s> becomes
                            // WorkLineDetail(1, "a.jpg", 2048, "u").
                            String fileName = parser.getAttributeValue("", "fileName");
                            String fileSize = parser.getAttributeValue("", "fileSize");
                            if (fileSize == null) {
                                fileSize = "0";
                            }
                            int fs = Integer.parseInt(fileSize);
                            String url = parser.nextText();
                            workLineDetail = new WorkLineDetail(type, fileName, fs, url);
                        }
                    }
                }
                if (parser.getEventType() == XmlPullParser.END_TAG) {
                    // Each closing s tag files the section built at its start tag. For example,
                    // <sections><s type="0">hi</s><s type="2" fileName="r.pdf">f</s></sections>
                    // leaves words as "hi" and one file with size 0 and url "f".
                    if (TextUtils.equals(parser.getName(), "s")) {
                        switch (type) {
                            case 0:
                                words = wds;
                                break;
                            case 1:
                                if (photos == null) {
                                    photos = new ArrayList<WorkLineDetail>();
                                }
                                photos.add(workLineDetail);
                                break;
                            case 2:
                                if (files == null) {
                                    files = new ArrayList<WorkLineDetail>();
                                }
                                files.add(workLineDetail);
                                break;
                            case 3:
                            case 4:
                                if (richTextMsgs == null) {
                                    richTextMsgs = new ArrayList<RichTextMsg>();
                                }
                                RichTextMsg richTextMsg = new RichTextMsg();
                                richTextMsg.setTitle(workLineDetail.getFileName());
                                if (type == 4) {
                                    richTextMsg.setRoomJid(workLineDetail.getUrl());
                                } else {
                                    richTextMsg.setUrl(workLineDetail.getUrl());
                                }
                                richTextMsgs.add(richTextMsg);
                                break;

                            // Section types other than 0 to 4 are ignored.
                            default:
                                break;
                        }
                    }
                    // The closing sections tag ends parsing, and the break leaves the loop at
                    // once, so anything after it in content is never read.
                    if (TextUtils.equals(parser.getName(), "sections")) {
                        complete = true;
                        break;
                    }
                }
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 评论
     */
    List<WorkLineComment> addCommentList;//新增评论
    List<WorkLineComment> delCommentList;//删除评论

    public List<WorkLineComment> getAddCommentList() {
        return addCommentList;
    }

    public void setAddCommentList(List<WorkLineComment> addCommentList) {
        this.addCommentList = addCommentList;
    }

    public List<WorkLineComment> getDelCommentList() {
        return delCommentList;
    }

    public void setDelCommentList(List<WorkLineComment> delCommentList) {
        this.delCommentList = delCommentList;
    }

    /**
     * 解析xml评论comment
     */
    public void paraserComment(String comment) {
        // Nothing is parsed for null or empty input. Both addCommentList and delCommentList must
        // already be set, because this method only adds to them and never creates them.
        if (!TextUtils.isEmpty(comment)) {
            try {
                boolean complete = false;
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(new ByteArrayInputStream(comment.getBytes()), "UTF-8");
                WorkLineComment workLineComment = null;
                String opt = "";
                while (!complete) {
                    int eventType = parser.next();
                    if (eventType == XmlPullParser.START_TAG) {
                        String tagName = parser.getName();
                        if (TextUtils.equals(tagName, "comment")) {
                            // opt is read again for each comment. The value delete sends the
                            // comment to delCommentList at its end tag; any other value, or a
                            // missing attribute, sends it to addCommentList.
                            opt = parser.getAttributeValue("", "opt");
                            workLineComment = new WorkLineComment();
                        } else if (TextUtils.equals(tagName, "commentid")) {
                            workLineComment.setCommentId(parser.nextText());
                        } else if (TextUtils.equals(tagName, "commentjid")) {
                            workLineComment.setCommentJid(parser.nextText());
                        } else if (TextUtils.equals(tagName, "commenttojid")) {
                            workLineComment.setCommentToJid(parser.nextText());
                        } else if (TextUtils.equals(tagName, "pcommentid")) {
                            workLineComment.setToCommentId(parser.nextText());
                        } else if (TextUtils.equals(tagName, "createtime")) {
                            workLineComment.setContentTime(parser.nextText());
                        } else if (TextUtils.equals(tagName, "etag")) {
                            workLineComment.setEtag(parser.nextText());
                        } else if (TextUtils.equals(tagName, "content")) {
                            workLineComment.setContent(parser.nextText());
                        }
                    } else if (eventType == XmlPullParser.END_TAG) {
                        // The closing comments tag ends the loop; each closing comment tag files
                        // the finished comment into exactly one of the two lists.
                        if (TextUtils.equals(parser.getName(), "comments")) {
                            complete = true;
                            break;
                        } else if (TextUtils.equals(parser.getName(), "comment")) {
                            if (TextUtils.equals(opt, "delete")) {
                                delCommentList.add(workLineComment);
                            } else {
                                addCommentList.add(workLineComment);
                            }
                        }
                    }
                }
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 点赞
     */
    List<WorkLineLike> addLikeList;//新增点赞

    public List<WorkLineLike> getAddLikeList() {
        return addLikeList;
    }

    public void setAddLikeList(List<WorkLineLike> addLikeList) {
        this.addLikeList = addLikeList;
    }

    public List<WorkLineLike> getDelLikeList() {
        return delLikeList;
    }

    public void setDelLikeList(List<WorkLineLike> delLikeList) {
        this.delLikeList = delLikeList;
    }

    /**
     * Replaced together with addLikeList on every paraserLike call with non-empty input.
     */
    List<WorkLineLike> delLikeList;//删除点赞

    /**
     * 解析xml点赞like
     */
    public void paraserLike(String like) {
        if (!TextUtils.isEmpty(like)) {
            try {
                boolean complete = false;
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(new ByteArrayInputStream(like.getBytes()), "UTF-8");
                WorkLineLike workLineLike = null;
                // Unlike paraserComment, this method makes fresh add and delete lists on each
                // non-empty call, replacing any lists set before.
                addLikeList = new ArrayList<WorkLineLike>();
                delLikeList = new ArrayList<WorkLineLike>();
                String opt = "";
                while (!complete) {
                    int eventType = parser.next();
                    if (eventType == XmlPullParser.START_TAG) {
                        if (TextUtils.equals(parser.getName(), "like")) {
                            workLineLike = new WorkLineLike();
                            // opt is read before nextText because attributes are readable only
                            // while the parser sits on the start tag. The like's text is taken as
                            // the user jid, and the like takes this post's circleId, so circleId
                            // should be set before parsing. For example, <likes><like
                            // opt="delete">a@x</like><like>b@x</like></likes> puts a@x in
                            // delLikeList and b@x in addLikeList.
                            opt = parser.getAttributeValue("", "opt");
                            workLineLike.setUserJid(parser.nextText());
                            workLineLike.setCircleId(circleId);
                        }
                    }
                    // nextText leaves the parser on the like end tag, so the current event is read
                    // again here instead of reusing eventType.
                    if (parser.getEventType() == XmlPullParser.END_TAG) {
                        if (TextUtils.equals(parser.getName(), "like")) {
                            if (TextUtils.equals(opt, "delete")) {
                                delLikeList.add(workLineLike);
                            } else {
                                addLikeList.add(workLineLike);
                            }
                        }
                        // The closing likes tag ends parsing, as comments does in paraserComment.
                        if (TextUtils.equals(parser.getName(), "likes")) {
                            complete = true;
                            break;
                        }
                    } else if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
                        // A like list without its likes element ends with the document.
                        complete = true;
                    }
                }
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
