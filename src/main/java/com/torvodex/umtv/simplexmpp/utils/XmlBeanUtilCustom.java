/*
 * Turns small XML message bodies into the beans of the msgBean package, with one static method for
 * each message kind. Each method creates an empty bean and reads the string with a new Android
 * pull parser. It copies the text or attributes of the start tags it recognises into the bean and
 * ignores other tags. Walking stops at the first end tag the loop itself receives.
 * XmlPullParserException and IOException are printed and swallowed, so those errors still return a
 * bean filled as far as parsing got. No state is shared between calls.
 */
package com.torvodex.umtv.simplexmpp.utils;

import android.text.TextUtils;
import android.util.Xml;

import com.torvodex.umtv.simplexmpp.protocol.bean.msgBean.*;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Only static helpers; every method makes its own parser and bean, so calls do not affect each
 * other.
 */
public class XmlBeanUtilCustom {


    /**
     * 文本、图片、@消息体解析
     */
    public static TextPicAtMsg getTextPicAtMsg(String xml) {
        // The bean is created before the try block so it can still be returned, partly filled,
        // after a caught parse or I/O error. A null xml throws NullPointerException at getBytes,
        // and neither catch handles it.
        TextPicAtMsg textPicAtMsg = new TextPicAtMsg();
        try {
            XmlPullParser parser = Xml.newPullParser();
            // getBytes encodes with the platform default charset while the parser is told the
            // bytes are UTF-8; on Android the default is UTF-8, so the two agree.
            parser.setInput(new ByteArrayInputStream(xml.getBytes()), "UTF-8");
            boolean isEnd = false;
            // The loop ends on the first END_TAG event it sees. nextText consumes the end tag of
            // the element it reads, so for <sections><s type="1">a</s><s type="2">b</s></sections>
            // both s elements are read and the loop stops at </sections>. A self-closing tag is
            // reported as START_TAG and then END_TAG, so it ends the loop at once.
            while (!isEnd) {
                switch (parser.next()) {
                    case XmlPullParser.START_TAG:
                        String name = parser.getName();
                        // The sections wrapper matches only so that it takes no action; its child
                        // s elements are handled on later iterations of the loop.
                        if (TextUtils.equals(name, "sections")) {
                            // nothing
                        } else if ("s".equals(name)) {
                            TextPicAtMsg.Section section = new TextPicAtMsg.Section();
                            // The type attribute is read before nextText because attributes are
                            // only available while the parser is on the start tag, and nextText
                            // moves the parser to the matching end tag.
                            String type = parser.getAttributeValue("", "type");
                            String text =DataParseUtil.parseString(parser.nextText());
                            // Integer.valueOf throws NumberFormatException when type is missing or
                            // not numeric; it is not caught here and leaves the method. Sections
                            // are added in document order.
                            section.setType(Integer.valueOf(type));
                            section.setContent(text);
                            //添加section
                            textPicAtMsg.addSection(section);
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // 遇到第一个结束标签即停止解析
                        isEnd = true;
                        break;
                }
            }
        } catch (XmlPullParserException e) {
            // On a parse or read error the stack trace is printed, and the bean keeps whatever
            // sections were added before the failure.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return textPicAtMsg;
    }

    /**
     * 语音消息体解析
     */
    public static VoiceMsg getVoiceMsg(String xml) {
        VoiceMsg voiceMsg = new VoiceMsg();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new ByteArrayInputStream(xml.getBytes()), "UTF-8");
            boolean isEnd = false;
            while (!isEnd) {
                switch (parser.next()) {
                    case XmlPullParser.START_TAG:
                        String name = parser.getName();
                        // The duration arrives as an attribute of voiceRecord, not as text. If
                        // voiceRecord is self-closing, its END_TAG stops the loop before a later
                        // voiceFileUrl can be read.
                        if (TextUtils.equals(name, "voiceRecord")) {
                            String duration = parser.getAttributeValue("", "duration");
                            // A missing or non-numeric duration throws NumberFormatException out
                            // of the method.
                            voiceMsg.setDuration(Integer.valueOf(duration));
                        } else if ("voiceFileUrl".equals(name)) {
                            String url = DataParseUtil.parseString(parser.nextText());
                            voiceMsg.setVoiceFileUrl(url);
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        isEnd = true;
                        break;
                }
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return voiceMsg;
    }

    /**
     * 文件消息体解析
     */
    public static FileMsg getFileMsg(String xml) {
        FileMsg fileMsg = new FileMsg();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new ByteArrayInputStream(xml.getBytes()), "UTF-8");
            boolean isEnd = false;
            while (!isEnd) {
                switch (parser.next()) {
                    case XmlPullParser.START_TAG:
                        String name = parser.getName();
                        // fileName is stored as given and is null when the attribute is absent.
                        if (TextUtils.equals(name, "file")) {
                            String fileName = parser.getAttributeValue("", "fileName");
                            String fileSizeStr = parser.getAttributeValue("", "fileSize");
                            fileMsg.setFileName(fileName);
                            // setFileSize is called only when Utils.isNull returns false for the
                            // attribute. Otherwise the size is left as the bean's default.
                            if (!Utils.isNull(fileSizeStr))
                            fileMsg.setFileSize(Long.valueOf(fileSizeStr));
                        } else if ("fileUrl".equals(name)) {
                            String url = DataParseUtil.parseString(parser.nextText());
                            fileMsg.setFileUrl(url);
                        } else if ("validity".equals(name)) {
                            // The validity text is read in one of two ways: text containing a
                            // hyphen takes the date branch, and anything else is treated as a day
                            // count. Nothing is set when Utils.isNull reports the text as null.
                            String valiStr = DataParseUtil.parseString(parser.nextText());
                            if (!Utils.isNull(valiStr)) {
                                try {
                                    // The hyphen test also sends a negative plain number such as
                                    // "-5" down the date branch instead of to Integer.valueOf.
                                    if (valiStr.contains("-")) {//日期格式
                                        // Today's date is formatted in the device's default time
                                        // zone and passed to DataParseUtil.parseDays together with the received value.
                                        String currTime=new SimpleDateFormat("yyyy-MM-dd").format(new Date());
                                        // parseDays receives today's date first and the received
                                        // value second.
                                        int validity=DataParseUtil.parseDays(currTime, valiStr);
                                        // Results at or below zero become 0, so a parseDays result
                                        // of -3 is stored as 0 and a result of 12 is stored as 12.
                                        if(validity<=0) validity=0;
                                        fileMsg.setValidity(validity);
                                    } else {//有效天数
                                        // A plain count such as "30" is stored as 30. Non-numeric
                                        // text throws NumberFormatException, which the inner catch
                                        // does not handle.
                                        fileMsg.setValidity(Integer.valueOf(valiStr));
                                    }
                                } catch (ParseException e) {
                                    // A ParseException from the date branch is only printed;
                                    // validity keeps its earlier value and the remaining tags are
                                    // still parsed.
                                    e.printStackTrace();
                                }
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        isEnd = true;
                        break;
                }
            }

        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return fileMsg;
    }

    /**
     * 短信消息体解析
     */
    public static SmsMsg getSmsMsg(String xml) {
        SmsMsg smsMsg = new SmsMsg();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new ByteArrayInputStream(xml.getBytes()), "UTF-8");
            boolean isEnd = false;
            while (!isEnd) {
                switch (parser.next()) {
                    case XmlPullParser.START_TAG:
                        String name = parser.getName();
                        // Only the text of a content element is kept; every other start tag is
                        // passed over.
                        if (TextUtils.equals(name, "content")) {
                            String content = DataParseUtil.parseString(parser.nextText());
                            smsMsg.setContent(content);
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        isEnd = true;
                        break;
                }
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return smsMsg;
    }

    /**
     * 视频会议消息体解析: the vedioMeet element XmlBeanUtil.bean2Xml writes for a VedioMeetMsg.
     */
    public static VedioMeetMsg getVedioMeetMsg(String xml) {
        VedioMeetMsg vedioMeetMsg = new VedioMeetMsg();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new ByteArrayInputStream(xml.getBytes()), "UTF-8");
            boolean isEnd = false;
            while (!isEnd) {
                switch (parser.next()) {
                    case XmlPullParser.START_TAG:
                        String name = parser.getName();
                        // duration goes through DataParseUtil.parseInt rather than
                        // Integer.valueOf, so how bad text is handled depends on that helper and
                        // not on this method.
                        if (TextUtils.equals(name, "duration")) {
                            vedioMeetMsg.setDuration(DataParseUtil.parseInt(parser.nextText()));
                        } else if (TextUtils.equals(name, "subjcet")) {
                            vedioMeetMsg.setSubjcet(DataParseUtil.parseString(parser.nextText()));
                        } else if (TextUtils.equals(name, "members")) {
                            vedioMeetMsg.setMembers(DataParseUtil.parseString(parser.nextText()));
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        isEnd = true;
                        break;
                }
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return vedioMeetMsg;
    }

    /**
     * 富文本消息解析
     */
    public static RichTextMsg getRichTextMsg(String xml) {
        RichTextMsg richTextMsg = new RichTextMsg();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new ByteArrayInputStream(xml.getBytes()), "UTF-8");
            boolean isEnd = false;
            while (!isEnd) {
                switch (parser.next()) {
                    case XmlPullParser.START_TAG:
                        String name = parser.getName();
                        // Each of the four fields comes from its own child element. The elements
                        // may arrive in any order, and a field whose element is absent keeps the
                        // bean's default.
                        if (TextUtils.equals(name, "title")) {
                            String title =DataParseUtil.parseString(parser.nextText());
                            richTextMsg.setTitle(title);
                        } else if ("abstract".equals(name)) {
                            String abstractT =DataParseUtil.parseString(parser.nextText());
                            richTextMsg.setAbstractText(abstractT);
                        } else if ("iconUrl".equals(name)) {
                            String icon =DataParseUtil.parseString(parser.nextText());
                            richTextMsg.setIconUrl(icon);
                        } else if ("url".equals(name)) {
                            String url =DataParseUtil.parseString(parser.nextText());
                            richTextMsg.setUrl(url);
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        isEnd = true;
                        break;
                }
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return richTextMsg;
    }


    /**
     * 提示消息体解析
     */
    public static PromptMsg getPromptMsg(String xml) {
        PromptMsg promptMsg=new PromptMsg();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new ByteArrayInputStream(xml.getBytes()), "UTF-8");
            boolean isEnd = false;
            while (!isEnd) {
                switch (parser.next()) {
                    case XmlPullParser.START_TAG:
                        String name = parser.getName();
                        // Same shape as getSmsMsg: only the text of content is read.
                        if ("content".equals(name)) {
                            String content =DataParseUtil.parseString(parser.nextText());
                            promptMsg.setContent(content);
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        isEnd = true;
                        break;
                }
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return  promptMsg;
    }


    /**
     * 反馈消息体解析
     */
    public static FeedBackMsg getFeedBackMsg(String xml) {
        FeedBackMsg feedBackMsg=new FeedBackMsg();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new ByteArrayInputStream(xml.getBytes()), "UTF-8");
            boolean isEnd = false;
            while (!isEnd) {
                switch (parser.next()) {
                    case XmlPullParser.START_TAG:
                        String name = parser.getName();
                        // Only content is read, and its text is stored after passing through
                        // DataParseUtil.parseString.
                        if (TextUtils.equals(name, "content")) {
                            String content=DataParseUtil.parseString(parser.nextText());
                            feedBackMsg.setContent(content);
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        isEnd = true;
                        break;
                }
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return  feedBackMsg;
    }

    /**
     * 反馈处理回复消息解析
     */
    public static ReplyFeedBackMsg getReplyFeedBackMsg(String xml){
        ReplyFeedBackMsg replyFeedBackMsg=new ReplyFeedBackMsg();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new ByteArrayInputStream(xml.getBytes()), "UTF-8");
            boolean isEnd = false;
            while (!isEnd) {
                switch (parser.next()) {
                    case XmlPullParser.START_TAG:
                        String name = parser.getName();
                        // feedBack and response are independent child elements, and either may be
                        // missing.
                        if (TextUtils.equals(name, "feedBack")) {
                            String feedBack=DataParseUtil.parseString(parser.nextText());
                            replyFeedBackMsg.setFeedBack(feedBack);
                        }else if(TextUtils.equals(name,"response")){
                            String response=DataParseUtil.parseString(parser.nextText());
                            replyFeedBackMsg.setResponse(response);
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        isEnd = true;
                        break;
                }
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return  replyFeedBackMsg;
    }


    /**
     * 互动通知消息解析
     */
    public static InteractMsg getInteractMsg(String xml) {
        // The Iq is attached before parsing, so the returned message carries this Iq even when
        // parsing fails early.
        InteractMsg interactMsg = new InteractMsg();
        InteractMsg.Iq iq = new InteractMsg.Iq();
        interactMsg.setIq(iq);
        try {
            // notify and contact stay null until their start tags appear. Each serves as the
            // target for later item and operator tags, and both are attached to the Iq only when
            // the loop ends.
            InteractMsg.Iq.Notify notify = null;
            InteractMsg.Iq.Contact contact = null;
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new ByteArrayInputStream(xml.getBytes()), "UTF-8");
            boolean isEnd = false;
            while (!isEnd) {
                switch (parser.next()) {
                    case XmlPullParser.START_TAG:
                        String name = parser.getName();
                        // The iq attributes are stored as given; an absent attribute gives null.
                        if (TextUtils.equals(name, "iq")) {//<iq>
                            String from = parser.getAttributeValue("", "from");
                            String to = parser.getAttributeValue("", "to");
                            String id = parser.getAttributeValue("", "id");
                            String type = parser.getAttributeValue("", "type");
                            iq.setFrom(from);
                            iq.setTo(to);
                            iq.setId(id);
                            iq.setType(type);
                        } else if ("notify".equals(name)) {//<notify>
                            // A new Item is attached right away so that a following item tag finds
                            // a non-null target.
                            notify = new InteractMsg.Iq.Notify();
                            notify.setItem(new InteractMsg.Iq.Notify.Item());
                        } else if ("contact".equals(name)) {//<contact>
                            // action is read from the contact tag's own attribute, not from its
                            // item.
                            contact = new InteractMsg.Iq.Contact();
                            String action = parser.getAttributeValue("", "action");
                            contact.setItem(new InteractMsg.Iq.Contact.Item());
                            contact.setAction(action);
                        } else if ("item".equals(name)) {//<item>
                            // notify is checked first, so if both notify and contact have been
                            // opened, item attributes go to the notify item and the contact item
                            // stays empty.
                            if (notify != null && notify.getItem() != null) {//notify item
                                String to = parser.getAttributeValue("", "to");
                                String action_code = parser.getAttributeValue("", "action-code");
                                String action_text = parser.getAttributeValue("", "action-text");
                                String info = parser.getAttributeValue("", "info");
                                String thread = parser.getAttributeValue("", "thread");
                                String profile_id = parser.getAttributeValue("", "profile-id");
                                String profile_name = parser.getAttributeValue("", "profile-name");
                                String profile_avatar = parser.getAttributeValue("", "profile-avatar");
                                String profile_mobile = parser.getAttributeValue("", "profile-mobile");
                                String profile_sex = parser.getAttributeValue("", "profile-sex");
                                String fail_info = parser.getAttributeValue("", "fail-info");
                                // profile-sex is converted before any setter runs. A missing or
                                // non-numeric value throws NumberFormatException out of the method
                                // and leaves this item unfilled.
                                int profile_sex_int = Integer.valueOf(profile_sex);
                                notify.getItem().setTo(to);
                                notify.getItem().setAction_code(action_code);
                                notify.getItem().setAction_text(action_text);
                                notify.getItem().setInfo(info);
                                notify.getItem().setThread(thread);
                                notify.getItem().setProfile_id(profile_id);
                                notify.getItem().setProfile_name(profile_name);
                                notify.getItem().setProfile_avatar(profile_avatar);
                                notify.getItem().setProfile_mobile(profile_mobile);
                                notify.getItem().setProfile_sex(profile_sex_int);
                                notify.getItem().setFail_info(fail_info);
                            } else if (contact != null && contact.getItem() != null) {//contact item
                                String _thread = parser.getAttributeValue("", "thread");
                                String jid = parser.getAttributeValue("", "jid");
                                String action_code = parser.getAttributeValue("", "action-code");
                                String _to = parser.getAttributeValue("", "to");
                                String profile_name = parser.getAttributeValue("", "profile-name");
                                String mobile = parser.getAttributeValue("", "profile-mobile");
                                String profile_avatar = parser.getAttributeValue("", "profile-avatar");
                                String profile_sex = parser.getAttributeValue("", "profile-sex");
                                // profile-sex is converted here before the setters as well; a
                                // missing value throws NumberFormatException out of the method.
                                int profile_sex_int = Integer.valueOf(profile_sex);
                                String info = parser.getAttributeValue("", "info");
                                contact.getItem().setProfile_avatar(profile_avatar);
                                contact.getItem().setInfo(info);
                                contact.getItem().setProfile_sex(profile_sex_int);
                                contact.getItem().setProfile_mobile(mobile);
                                contact.getItem().setJid(jid);
                                contact.getItem().setTo(_to);
                                contact.getItem().setProfile_name(profile_name);
                                contact.getItem().setThread(_thread);
                                contact.getItem().setAction_code(action_code);
                            }
                        } else if ("operator".equals(name)) {//<operator>
                            // The operator text is consumed even when no contact is open, but it
                            // is stored only on a contact.
                            String operator =DataParseUtil.parseString(parser.nextText());
                            if (contact != null) {//operator
                                contact.setOperator(operator);
                            }
                        }
                        break;
                    // The first END_TAG not consumed by nextText ends parsing. For a self-closing
                    // item that is the item itself, so later tags such as operator are not read.
                    case XmlPullParser.END_TAG:
                        isEnd = true;
                        // contact and notify are attached only here. If an exception ends parsing
                        // earlier, the Iq is returned without them, and either one is null when
                        // its tag never appeared.
                        interactMsg.getIq().setContact(contact);
                        interactMsg.getIq().setNotify(notify);
                        break;
                }
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return interactMsg;
    }

}
