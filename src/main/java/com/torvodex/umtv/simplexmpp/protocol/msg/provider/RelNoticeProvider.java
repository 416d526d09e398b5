/*
 * Parses a relnotice IQ into a RelNoticePacket, where the meaning of rnum and urnum depends on the
 * type attribute of the outer element. For relcount those elements hold integer counts. For query
 * they wrap user elements, which go into the Notice's rnums and urnums lists, while user elements
 * outside them go into its plain users list. A single pull loop gathers each notice's values in
 * locals and emits a Notice at every notice end tag, until the closing relnotice tag. Etags are
 * stored in the account's etag store only for query and relcount responses.
 */
package com.torvodex.umtv.simplexmpp.protocol.msg.provider;

import com.torvodex.umtv.simplexmpp.db.impl.EtagDaoImp;

import android.text.TextUtils;

import com.alverio.torvodex.MainApplication;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;
import com.torvodex.umtv.simplexmpp.protocol.msg.packet.Notice;
import com.torvodex.umtv.simplexmpp.protocol.msg.packet.RelNoticePacket;
import com.torvodex.umtv.simplexmpp.utils.DataParseUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RelNoticeProvider extends IQProvider<RelNoticePacket> {

    @Override
    public RelNoticePacket parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException, SmackException {
        RelNoticePacket pkt = new RelNoticePacket();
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
        List<String> users = new ArrayList<>();
        List<String> rnums = new ArrayList<>();
        List<String> urnums = new ArrayList<>();
        // 1: inside <rnum>, 2: inside <urnum> for query responses
        int type = 0;
        String etag = "";
        // type1 comes from the outer start tag and stays fixed for the whole parse. Every later
        // type test compares against it, not against the packet's notice type.
        String type1=parser.getAttributeValue("", "type");
        String orgid1=parser.getAttributeValue("", "orgid");
        pkt.setOrgid(orgid1);
        // An empty or missing type leaves the packet's notice type null.
        if (!TextUtils.isEmpty(type1)) {
            pkt.setNoticeType(Notice.NoticeType.fromString(DataParseUtil.parseString(type1)));
        }
        while (!done) {
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG) {
                String name = parser.getName();

                // The outer start tag is already behind the parser, so this branch fires only for
                // a nested relnotice start tag.
                if (RelNoticePacket.ELEMENT.equals(name)) {
                    pkt.setNoticeType(Notice.NoticeType.fromString(DataParseUtil.parseString(parser.getAttributeValue("", "type"))));
                } else if ("notice".equals(name)) {
                    id = parser.getAttributeValue("", "id");
                    sequence = DataParseUtil.parseLong(parser.getAttributeValue("", "sequence"));
                    etag = parser.getAttributeValue("", "etag");
                    EtagDaoImp etagDao  = null;
                    try {
                        etagDao = EtagDaoImp.getInstance(MainApplication.getAppContext());
                    } catch (UnloginException e) {
                        e.printStackTrace();
                    } catch (AccountException e) {
                        e.printStackTrace();
                    }
                    // The key adds the type after the id, e.g. id 42 in a query response gives
                    // GETRELNOTICE + "42query", so the query and relcount etags of one notice are
                    // kept apart. Any other type stores nothing.
                    if (etagDao != null && TextUtils.equals(type1, Notice.NoticeType.query.toString())) {
                        etagDao.updateEtag(etagDao.GETRELNOTICE + id + type1, etag);
                    }else if(etagDao != null && TextUtils.equals(type1, Notice.NoticeType.relcount.toString())){
                        etagDao.updateEtag(etagDao.GETRELNOTICE + id + type1, etag);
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
                    // For relcount the element text is the count itself. For query the element
                    // only switches where the following user elements go, and the user branch
                    // reads its children. With any other type the element is ignored, and the
                    // users inside it land in the plain list.
                    if(TextUtils.equals(type1, Notice.NoticeType.relcount.toString())){
                        rnum = DataParseUtil.parseInt(parser.nextText());
                    }else if(TextUtils.equals(type1, Notice.NoticeType.query.toString())){
                        type = 1;
                    }
                }else if ("urnum".equals(name)) {
                    if(TextUtils.equals(type1, Notice.NoticeType.relcount.toString())){
                        urnum = DataParseUtil.parseInt(parser.nextText());
                    }else if(TextUtils.equals(type1, Notice.NoticeType.query.toString())){
                        type = 2;
                    }
                }
                else if ("user".equals(name)) {
                    String user = parser.nextText();
                    // The mode set by rnum or urnum stays in force until the notice closes. A user
                    // after </rnum> therefore still goes to rnums unless a urnum start tag has
                    // switched the mode to 2.
                    if(type==1){
                    	if(user!=null){
                    		rnums.add(user);
                    	}
                    	
                    }else if(type==2){
                       if(user!=null){
                    	   urnums.add(user);
                       }
                    }else{
                    	if(user!=null){
                    		users.add(user);
                    	}
                       	
                    }
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                if ("notice".equals(parser.getName())) {
                    // Unlike the extension provider, this one attaches the list to the packet as
                    // soon as it is created and adds later notices to that same list. With no
                    // notices, the packet keeps its initial empty list.
                    if (notices == null) {
                        notices = new ArrayList<Notice>();
                        pkt.setNotices(notices);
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
                    // addAll copies the collected ids, which is why the lists can be cleared right
                    // after.
                    notice.getUsers().addAll(users);
                    notice.getRnums().addAll(rnums);
                    notice.getUrnums().addAll(urnums);
                    notices.add(notice);
                    // Clearing the lists and setting the mode back to 0 keeps one notice's users
                    // out of the next one.
                    users.clear();
                    rnums.clear();
                    urnums.clear();
                    type = 0;
                } else if (RelNoticePacket.ELEMENT.equals(parser.getName())) {
                    done = true;
                }
            }
        }
        return pkt;
    }
}
