/*
 * Stand-in for the native meeting SDK (libCoreUM and the libraries UniversalPlatform loads; a
 * vendor media engine no registry serves). It is the state behind the Robolectric shadows of
 * com.torvodex.coreum's native methods (Shadow*.java beside it, registered in
 * src/test/resources/robolectric.properties), so the meeting jobs run in the app's Robolectric
 * runs and tests. No audio or video is produced: meetings, members and the microphone and camera
 * switches are plain state, and the members' clients tell each other about them with IQs sent
 * through the app's XMPP connection (IClient.sendXml) and handed back by UniversalPlatform.handleXml:
 *
 *   <iq type="set" to="{bare jid of the peer}" id="..."><meeting xmlns="meeting.star"
 *       action="invite|cancel|accept|reject|handled|enter|members|exit|close|audio|video|select"
 *       meetingid="..." subject="..." from="{sender's full jid}" jid="..." status="...">
 *     <member jid="..." resource="..." name="..." role="1|0" enter="{ms}" audio="2|3" video="2|3"/>...
 *     <called jid="..."/>...
 *   </meeting></iq>
 *
 * The host holds the meeting: an invitation and each "members" carry its members (member) and those
 * called who have not entered (called); it tells every member the members each time one enters or a
 * called one refuses. When a user answers (accept) or refuses (reject) a call, the host tells all of
 * that user's terminals "handled" (jid: the one that did, status 1 answered, 2 refused), so the
 * others stop ringing.
 *
 * The server delivers a meeting.star IQ to every connected resource of the addressed user. A
 * terminal of the user's own (the TV) tells the phone its meeting's members with "members", so the
 * phone knows a meeting it is not in; the phone's chosen members go to that terminal's full jid as
 * "select" (a member element per account: jid, type), which its client answers with a result IQ
 * holding the meeting element.
 */
package standin.meeting;

import android.util.Xml;

import com.torvodex.coreum.IClient;
import com.torvodex.coreum.meeting.IMeetingListener;
import com.torvodex.coreum.meeting.IMeetingRecordListener;
import com.torvodex.coreum.meeting.IVideoCallListener;
import com.torvodex.coreum.meeting.MeetingRecord;
import com.torvodex.coreum.meeting.ModifyFlag;
import com.torvodex.coreum.meeting.audio.IAudioListener;
import com.torvodex.coreum.meeting.member.IMemberListener;
import com.torvodex.coreum.meeting.member.MeetingMember;
import com.torvodex.coreum.meeting.video.IVideoListener;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

public final class MeetingSdk {
    public static final String NAMESPACE = "meeting.star";
    public static final int STATUS_CLOSED = 2;
    public static final int STATUS_OPEN = 3;
    static final int STATUS_NONE = 1;

    static IClient client;
    static String selfFullJid;
    static String selfName;

    static IMeetingListener meetingListener;
    static IVideoCallListener callListener;
    static IMemberListener memberListener;
    static IAudioListener audioListener;
    static IVideoListener videoListener;
    static IMeetingRecordListener recordListener;

    /** The meeting this client is in, or null. */
    static Meeting current;
    /** Every meeting this client held, entered or was invited to, by id. */
    static final Map<String, Meeting> meetings = new LinkedHashMap<String, Meeting>();

    private static final AtomicInteger ids = new AtomicInteger();
    /** The selections sent and not yet answered, by meeting id. */
    static final Map<String, java.util.concurrent.CountDownLatch> selections = new java.util.concurrent.ConcurrentHashMap<String, java.util.concurrent.CountDownLatch>();

    static final class Meeting {
        String id;
        String subject;
        String host;
        int startTime;
        int endTime;
        boolean running = true;
        /** Members who entered, by bare jid; each with its audio and video status. */
        final Map<String, MeetingMember> members = new LinkedHashMap<String, MeetingMember>();
        final Map<String, Integer> audio = new LinkedHashMap<String, Integer>();
        final Map<String, Integer> video = new LinkedHashMap<String, Integer>();
        /** Invited and not (yet) entered, by bare jid. */
        final List<String> invited = new ArrayList<String>();
        /** Entered and left again, by bare jid. */
        final Map<String, MeetingMember> left = new LinkedHashMap<String, MeetingMember>();
    }

    private MeetingSdk() {
    }

    static void reset() {
        client = null;
        selfFullJid = null;
        selfName = null;
        meetingListener = null;
        callListener = null;
        memberListener = null;
        audioListener = null;
        videoListener = null;
        recordListener = null;
        current = null;
        meetings.clear();
    }

    static String bare(String jid) {
        if (jid == null) {
            return null;
        }
        int slash = jid.indexOf('/');
        return slash < 0 ? jid : jid.substring(0, slash);
    }

    static String resource(String jid) {
        int slash = jid == null ? -1 : jid.indexOf('/');
        return slash < 0 ? "" : jid.substring(slash + 1);
    }

    static String self() {
        return bare(selfFullJid);
    }

    static int now() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    static Meeting newMeeting(String subject) {
        Meeting meeting = new Meeting();
        meeting.id = UUID.randomUUID().toString().replace("-", "");
        meeting.subject = subject;
        meeting.host = self();
        meeting.startTime = now();
        meetings.put(meeting.id, meeting);
        return meeting;
    }

    static MeetingMember member(String fullJid, String name, boolean host, long enterTime) {
        MeetingMember member = new MeetingMember();
        member.jid = bare(fullJid);
        member.resource = resource(fullJid);
        member.nickName = name;
        member.role = host ? 1 : 0;
        member.relevance = 0;  // in the meeting (SessionModuleDefault counts relevance 0 as in, other values as not in)
        member.enterTime = enterTime;
        member.flag = ModifyFlag.CUM_MODIFY_FLAG_ADD;
        return member;
    }

    /** Puts a member into the meeting with microphone and camera closed, and tells the listener. */
    static void enter(Meeting meeting, MeetingMember member) {
        boolean isNew = !meeting.members.containsKey(member.jid);
        meeting.members.put(member.jid, member);
        meeting.invited.remove(member.jid);
        meeting.left.remove(member.jid);
        if (!meeting.audio.containsKey(member.jid)) {
            meeting.audio.put(member.jid, STATUS_CLOSED);
        }
        if (!meeting.video.containsKey(member.jid)) {
            meeting.video.put(member.jid, STATUS_CLOSED);
        }
        if (isNew && meeting == current && memberListener != null && !member.jid.equals(self())) {
            memberListener.onEnter(member);
        }
        if (meeting == current && meetingListener != null) {
            meetingListener.onMemberUpdate(meeting.id, new Vector<MeetingMember>(meeting.members.values()));
        }
    }

    static void leave(Meeting meeting, String jid) {
        MeetingMember member = meeting.members.remove(jid);
        meeting.audio.remove(jid);
        meeting.video.remove(jid);
        if (member != null) {
            member.relevance = 1;  // left
            member.exitTime = System.currentTimeMillis();
            member.flag = ModifyFlag.CUM_MODIFY_FLAG_DELETE;
            meeting.left.put(jid, member);
        }
        if (member != null && meeting == current) {
            if (memberListener != null) {
                memberListener.onLeft(jid, member);
            }
            if (meetingListener != null) {
                meetingListener.onMemberUpdate(meeting.id, new Vector<MeetingMember>(meeting.members.values()));
            }
        }
    }

    /** Ends this client's part in its current meeting. */
    static void end(Meeting meeting) {
        meeting.running = false;
        meeting.endTime = now();
        for (MeetingMember member : meeting.members.values()) {
            member.relevance = 1;  // was in it
        }
        if (current == meeting) {
            current = null;
        }
    }

    static int audioStatus(String jid) {
        Integer status = current == null ? null : current.audio.get(bare(jid));
        return status == null ? STATUS_NONE : status;
    }

    static int videoStatus(String jid) {
        Integer status = current == null ? null : current.video.get(bare(jid));
        return status == null ? STATUS_NONE : status;
    }

    /** Sets a member's microphone, tells the listener and, for this client's own, the others. */
    static void setAudio(String jid, int status, boolean tellOthers) {
        if (current == null || !current.members.containsKey(bare(jid))) {
            return;
        }
        int old = current.audio.put(bare(jid), status);
        if (audioListener != null && old != status) {
            audioListener.onAudioStatus(current.members.get(bare(jid)), old, status, bare(jid));
        }
        if (tellOthers) {
            sendToMembers("audio", current, " jid=\"" + esc(bare(jid)) + "\" status=\"" + status + "\"", "");
        }
    }

    static void setVideo(String jid, int status, boolean tellOthers) {
        if (current == null || !current.members.containsKey(bare(jid))) {
            return;
        }
        int old = current.video.put(bare(jid), status);
        if (videoListener != null && old != status) {
            videoListener.onVideoStatus(bare(jid), old, status);
        }
        if (tellOthers) {
            sendToMembers("video", current, " jid=\"" + esc(bare(jid)) + "\" status=\"" + status + "\"", "");
        }
    }

    static MeetingRecord record(Meeting meeting) {
        MeetingRecord record = new MeetingRecord();
        record.idMeeting = meeting.id;
        record.subject = meeting.subject;
        record.creater = meeting.host;
        record.startTime = meeting.startTime;
        record.endTime = meeting.endTime;
        record.status = meeting.running ? 1 : 0;
        // the group of calls it belongs to: the accounts in it, called into it or once in it
        java.util.TreeSet<String> accounts = new java.util.TreeSet<String>(meeting.members.keySet());
        accounts.addAll(meeting.left.keySet());
        accounts.addAll(meeting.invited);
        accounts.add(meeting.host);
        record.tag = accounts.toString();
        record.flag = ModifyFlag.CUM_MODIFY_FLAG_ADD;
        record.memberCount = Math.max(meeting.members.size() + meeting.left.size(), 1) + meeting.invited.size();
        // as for members: 0 in the meeting now, 1 was in it, 2 called and never entered (missed)
        record.relevance = !meeting.members.containsKey(self()) ? 2 : meeting == current ? 0 : 1;
        record.resource = resource(selfFullJid);
        record.role = self() != null && self().equals(meeting.host) ? 1 : 0;
        return record;
    }

    static void recordsChanged(Meeting meeting) {
        if (recordListener != null) {
            Vector<MeetingRecord> records = new Vector<MeetingRecord>();
            records.add(record(meeting));
            recordListener.onMeetingRecordUpdate(records);
        }
    }

    // ---- signalling -------------------------------------------------------------------------

    static String esc(String value) {
        if (value == null) {
            return "";
        }
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static void send(String toBareJid, String action, Meeting meeting, String attributes, String children) {
        if (client == null || toBareJid == null || toBareJid.equals(self())) {
            return;
        }
        client.sendXml("<iq type=\"set\" to=\"" + esc(toBareJid) + "\" id=\"meeting" + ids.incrementAndGet() + "\">"
                + "<meeting xmlns=\"" + NAMESPACE + "\" action=\"" + action + "\" meetingid=\"" + esc(meeting.id)
                + "\" subject=\"" + esc(meeting.subject) + "\" from=\"" + esc(selfFullJid) + "\"" + attributes + ">"
                + children + "</meeting></iq>");
    }

    static void sendToMembers(String action, Meeting meeting, String attributes, String children) {
        for (String jid : new ArrayList<String>(meeting.members.keySet())) {
            send(jid, action, meeting, attributes, children);
        }
    }

    static String memberList(Meeting meeting) {
        StringBuilder list = new StringBuilder();
        for (MeetingMember member : meeting.members.values()) {
            list.append("<member jid=\"").append(esc(member.jid)).append("\" resource=\"").append(esc(member.resource))
                    .append("\" name=\"").append(esc(member.nickName)).append("\" role=\"").append(member.role)
                    .append("\" enter=\"").append(member.enterTime).append("\" audio=\"").append(meeting.audio.get(member.jid))
                    .append("\" video=\"").append(meeting.video.get(member.jid)).append("\"/>");
        }
        for (String jid : meeting.invited) {
            list.append("<called jid=\"").append(esc(jid)).append("\"/>");
        }
        return list.toString();
    }

    /** Takes in the members and the called ones its host (or another terminal of this user's) tells of. */
    private static void members(Meeting meeting, List<Map<String, String>> list, List<String> called) {
        meeting.invited.clear();
        meeting.invited.addAll(called);
        for (Map<String, String> m : list) {
            String jid = m.get("jid");
            if (jid.equals(self()) && meeting == current) {
                continue;  // this client's own entry (another terminal's entry of this user's is kept)
            }
            if ("1".equals(m.get("role"))) {
                meeting.host = jid;
            }
            MeetingMember member = member(jid + (m.get("resource").length() > 0 ? "/" + m.get("resource") : ""),
                    m.get("name"), "1".equals(m.get("role")), Long.parseLong(m.get("enter")));
            meeting.audio.put(jid, Integer.valueOf(m.get("audio")));
            meeting.video.put(jid, Integer.valueOf(m.get("video")));
            enter(meeting, member);
        }
    }

    /** One meeting.star IQ from another member's client. */
    static void receive(String xml) {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            parser.setInput(new StringReader(xml));
            Map<String, String> attrs = null;
            String type = null;
            List<Map<String, String>> members = new ArrayList<Map<String, String>>();
            List<String> called = new ArrayList<String>();
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                if ("iq".equals(parser.getName())) {
                    type = attributes(parser).get("type");
                } else if ("meeting".equals(parser.getName()) && NAMESPACE.equals(parser.getNamespace())) {
                    attrs = attributes(parser);
                } else if (attrs != null && "member".equals(parser.getName())) {
                    members.add(attributes(parser));
                } else if (attrs != null && "called".equals(parser.getName())) {
                    called.add(attributes(parser).get("jid"));
                }
            }
            if (attrs != null && "result".equals(type)) {
                // a terminal's answer to the members this client selected for it
                java.util.concurrent.CountDownLatch waiting = "select".equals(attrs.get("action")) ? selections.get(attrs.get("meetingid")) : null;
                if (waiting != null) {
                    waiting.countDown();
                }
            } else if (attrs != null) {
                handle(attrs, members, called);
            }
        } catch (Exception e) {
            if (client != null) {
                client.log(IClient.CUMLOG_ERR, "meeting stand-in: unreadable " + xml + ": " + e);
            }
        }
    }

    private static Map<String, String> attributes(XmlPullParser parser) {
        Map<String, String> attrs = new LinkedHashMap<String, String>();
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            attrs.put(parser.getAttributeName(i), parser.getAttributeValue(i));
        }
        return attrs;
    }

    private static void handle(Map<String, String> attrs, List<Map<String, String>> list, List<String> called) {
        String action = attrs.get("action");
        String id = attrs.get("meetingid");
        String from = attrs.get("from");
        Meeting meeting = meetings.get(id);
        if (meeting == null && ("invite".equals(action) || "members".equals(action))) {
            // a meeting this user is invited to, or one another terminal of this user is in, which it tells this client of
            meeting = new Meeting();
            meeting.id = id;
            meeting.subject = attrs.get("subject");
            meeting.host = bare(from);
            meeting.startTime = now();
            meetings.put(id, meeting);
        }
        if ("invite".equals(action)) {
            members(meeting, list, called);
            if (callListener != null) {
                callListener.onVideoCall(bare(from), id, meeting.subject, 0);
            }
            return;
        }
        if (meeting == null) {
            return;
        }
        if ("cancel".equals(action)) {
            meeting.running = false;
            if (callListener != null) {
                callListener.onCancelCall(bare(from), id);
            }
        } else if ("reject".equals(action)) {
            meeting.invited.remove(bare(from));
            send(bare(from), "handled", meeting, " jid=\"" + esc(from) + "\" status=\"2\"", "");
            if (meeting == current) {
                sendToMembers("members", meeting, "", memberList(meeting));
            }
            if (callListener != null) {
                callListener.onRejectCall(bare(from), id, 0);
            }
        } else if ("accept".equals(action)) {
            send(bare(from), "handled", meeting, " jid=\"" + esc(from) + "\" status=\"1\"", "");
            if (callListener != null) {
                callListener.onAcceptCall(bare(from), id);
            }
        } else if ("handled".equals(action)) {
            if (!attrs.get("jid").equals(selfFullJid) && callListener != null) {
                callListener.onVideoCallHandled(id, Integer.parseInt(attrs.get("status")));
            }
        } else if ("enter".equals(action)) {
            enter(meeting, member(from, attrs.get("name"), bare(from).equals(meeting.host), System.currentTimeMillis()));
            if (meeting == current) {
                sendToMembers("members", meeting, "", memberList(meeting));
            }
            if (callListener != null) {
                callListener.onEnterMeeting(bare(from), id);
            }
        } else if ("members".equals(action)) {
            members(meeting, list, called);
        } else if ("exit".equals(action)) {
            leave(meeting, bare(from));
        } else if ("kickout".equals(action)) {
            // the host removed a member: the removed one's meeting closes, the others see it leave
            if (self().equals(attrs.get("jid"))) {
                end(meeting);
                if (meetingListener != null) {
                    meetingListener.onMeetingClose(id, bare(from), 1);
                }
            } else {
                leave(meeting, attrs.get("jid"));
            }
        } else if ("close".equals(action)) {
            if (meeting == current && meetingListener != null) {
                end(meeting);
                meetingListener.onMeetingClose(id, bare(from), 1);
            } else {
                end(meeting);
            }
            recordsChanged(meeting);
        } else if ("audio".equals(action) && meeting == current) {
            setAudio(attrs.get("jid"), Integer.parseInt(attrs.get("status")), false);
        } else if ("video".equals(action) && meeting == current) {
            setVideo(attrs.get("jid"), Integer.parseInt(attrs.get("status")), false);
        }
    }
}
