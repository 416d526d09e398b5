/*
 * Parses a relnotice extension element into a RelNoticeExtensionPacket, with one Notice per notice
 * child. A single pull loop keeps the current notice's values in local variables, updates them as
 * start tags arrive, and builds a Notice from them at each notice end tag. The loop stops at the
 * closing relnotice tag. When it reads a notice start tag it also stores that notice's etag in the
 * account's etag store, under a key built from the notice id.
 */
package com.torvodex.umtv.simplexmpp.protocol.msg.provider;

import com.torvodex.umtv.simplexmpp.db.impl.EtagDaoImp;

import com.alverio.torvodex.MainApplication;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;
import com.torvodex.umtv.simplexmpp.protocol.msg.packet.Notice;
import com.torvodex.umtv.simplexmpp.protocol.msg.packet.RelNoticeExtensionPacket;
import com.torvodex.umtv.simplexmpp.utils.DataParseUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RelNoticeExtensionProvider extends ExtensionElementProvider<RelNoticeExtensionPacket> {


    @Override
    public RelNoticeExtensionPacket parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException, SmackException {
        RelNoticeExtensionPacket extensionPacket = new RelNoticeExtensionPacket();

        List<Notice> notices = null;

        Notice notice;
        boolean done = false;

        String id = "";
        long sequence = 0;
        String date = "";
        String from = "";
        int status = 0;
        int rnum = -1;
        int urnum = -1;
        String orgid = "";
        String subject = "";
        String details = "";
        List<String> user = new ArrayList<>();
        // The parser is still on the relnotice start tag here, so the outer orgid and type
        // attributes are read before the loop moves past it.
        String orgid1=parser.getAttributeValue("", "orgid");
        String etag = "";
        extensionPacket.setOrgid(orgid1);
        extensionPacket.setNoticeType(Notice.NoticeType.fromString(parser.getAttributeValue("", "type")));
        while (!done) {
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG) {
                String name = parser.getName();

                // The outer start tag is already behind the parser once the loop begins, so this
                // branch fires only for a nested relnotice start tag.
                if (RelNoticeExtensionPacket.ELEMENT.equals(name)) {
                    extensionPacket.setNoticeType(Notice.NoticeType.fromString(DataParseUtil.parseString(parser.getAttributeValue("", "type"))));
                } else if ("notice".equals(name)) {
                    // Users, subject and details are reset at each notice start. The Notice built
                    // at the end tag copies the user list, so clearing it here leaves the earlier
                    // notices intact.
                    user.clear();
                    subject = "";
                    details = "";
                    id = parser.getAttributeValue("", "id");
                    sequence = DataParseUtil.parseLong(parser.getAttributeValue("", "sequence"));
                    etag = parser.getAttributeValue("", "etag");
                    EtagDaoImp etagDao  = null;
                    // If the account store cannot be obtained, the exception is printed and only
                    // the etag update is skipped, so parsing goes on.
                    try {
                        etagDao = EtagDaoImp.getInstance(MainApplication.getAppContext());
                    } catch (UnloginException e) {
                        e.printStackTrace();
                    } catch (AccountException e) {
                        e.printStackTrace();
                    }
                    if (etagDao != null) {
                        // The key is GETRELNOTICE followed by the id, e.g. id 42 gives
                        // GETRELNOTICE + "42". The etag is stored as soon as the start tag is
                        // read, before the notice's children are parsed.
                        etagDao.updateEtag(etagDao.GETRELNOTICE + id, etag);
                    }
                    date = parser.getAttributeValue("", "date");
                    from = parser.getAttributeValue("", "from");
                    orgid = parser.getAttributeValue("", "orgid");
                    status = DataParseUtil.parseInt(parser.getAttributeValue("", "status"));
                } else if ("subject".equals(name)) {
                    subject = parser.nextText();
                } else if ("details".equals(name)) {
                    details = parser.nextText();
                } else if ("rnum".equals(name)) {
                    rnum = DataParseUtil.parseInt(parser.nextText());
                } else if ("urnum".equals(name)) {
                    urnum = DataParseUtil.parseInt(parser.nextText());
                } else if ("user".equals(name)) {
                    String userId = parser.nextText();
                    if(userId!=null){
                        user.add(userId);
                    }
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                if ("notice".equals(parser.getName())) {
                    // The list is created on the first completed notice. If no notice arrives, the
                    // packet keeps its own initial empty list.
                    if (notices == null) {
                        notices = new ArrayList<Notice>();
                    }
                    notice = new Notice();
                    notice.setDate(date);
                    notice.setEtag(etag);
                    notice.setDetails(details);
                    notice.setFrom(from);
                    notice.setId(id);
                    notice.setOrgId(orgid);
                    notice.setSequence(sequence);
                    notice.setStatus(status);
                    notice.setSubject(subject);
                    notice.setRnum(rnum);
                    notice.setUrnum(urnum);
                    notice.getUsers().addAll(user);
                    notices.add(notice);
                } else if (RelNoticeExtensionPacket.ELEMENT.equals(parser.getName())) {
                    done = true;
                    // The collected list is handed to the packet only once the closing tag is
                    // reached.
                    if (notices != null) {
                        extensionPacket.setNotices(notices);
                    }
                }
            }
        }
        return extensionPacket;
    }
}
