package com.alverio.torvodex.start;

import android.os.Looper;

import java.nio.file.Path;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.iqrequest.AbstractIqRequestHandler;
import org.jivesoftware.smack.iqrequest.IQRequestHandler;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jxmpp.util.XmppStringUtils;
import org.robolectric.Shadows;

import com.alverio.torvodex.protocol.File.FileManager;
import com.alverio.torvodex.util.FileUploader;
import com.alverio.torvodex.view.activity.ChatSteps;
import com.alverio.torvodex.view.activity.meeting.MeetingCalledActiviryTest;
import com.torvodex.meetinglib.MeetingSets;
import com.torvodex.umtv.simplexmpp.ServiceDomain;
import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;
import com.torvodex.umtv.simplexmpp.protocol.command.commands.CommandItem;
import com.torvodex.umtv.simplexmpp.protocol.common.packet.CommonInfoPacket;
import com.torvodex.umtv.simplexmpp.protocol.conference.GroupConfigEntity;
import com.torvodex.umtv.simplexmpp.protocol.conference.packet.ConferenceConfigPacket;
import com.torvodex.umtv.simplexmpp.protocol.org.packet.GetPersonInfoPacket;
import com.torvodex.umtv.simplexmpp.protocol.org.paraser.OrgMembSumRespParaser;
import com.torvodex.umtv.simplexmpp.protocol.profile.response.PersonInfoResponse;
import com.torvodex.umtv.simplexmpp.protocol.command.commands.SelectUserCommand;
import com.torvodex.umtv.simplexmpp.protocol.command.packet.CommandPacket;
import com.torvodex.umtv.simplexmpp.protocol.qrlogin.dm.QrLoginRequest;
import com.torvodex.umtv.simplexmpp.protocol.bean.msgBean.FileMsg;
import com.torvodex.umtv.simplexmpp.protocol.bean.msgBean.TextPicAtMsg;
import com.torvodex.umtv.simplexmpp.protocol.bean.msgBean.VoiceMsg;
import com.torvodex.umtv.simplexmpp.protocol.msg.packet.Notice;
import com.torvodex.umtv.simplexmpp.protocol.msg.packet.RelNoticeExtensionPacket;
import com.torvodex.umtv.simplexmpp.protocol.msg.packet.SysMsgExtensionPacket;
import com.torvodex.umtv.simplexmpp.connection.UXMPPTCPConnection;
import com.torvodex.umtv.simplexmpp.db.account.WorkLine;
import com.torvodex.umtv.simplexmpp.protocol.workcircle.packet.WorkLineCommentReleasePacket;
import com.torvodex.umtv.simplexmpp.protocol.workcircle.packet.WorkLineLikePacket;
import com.torvodex.umtv.simplexmpp.protocol.workcircle.packet.WorkLineListPacket;

import stubserver.StubServer;

/**
 * Colleagues' phones (README "Start"): each logs a seeded user in with the project's own connection
 * class against the in-run server and sends what the app on that phone would send, as the job
 * tests' peer clients do (ChatSteps.peer). What a peer receives is printed after each step.
 */
final class Peers {
    private final StubServer server;
    private final Map<String, UXMPPTCPConnection> phones = new LinkedHashMap<>();
    private final Map<String, BlockingQueue<Message>> received = new LinkedHashMap<>();
    private final Map<String, BlockingQueue<String>> meetingIqs = new LinkedHashMap<>();
    /** What else each peer received, as printed: the TV's scan commands, presence changes. */
    private final Map<String, BlockingQueue<String>> events = new LinkedHashMap<>();
    /** The last meeting invitation each peer got (peer-answer answers it). */
    private final Map<String, String> invites = new java.util.concurrent.ConcurrentHashMap<>();
    /** The meeting each peer is in (it called or entered it), by phone. */
    private final Map<String, PeerMeeting> meetings = new java.util.concurrent.ConcurrentHashMap<>();
    /** What the peers' screens showed since the last step (a scan's result). */
    private final BlockingQueue<String> notes = new LinkedBlockingQueue<>();
    /** Each peer's own name, as its profile gives it. */
    private final Map<String, String> names = new java.util.concurrent.ConcurrentHashMap<>();

    /** A meeting as a peer's meeting client keeps it: its members by bare jid, each as its member element; those called, not in it. */
    private static final class PeerMeeting {
        final String id;
        final String subject;
        final String host;
        final Map<String, String> members = new LinkedHashMap<>();
        final java.util.Set<String> called = new java.util.LinkedHashSet<>();

        PeerMeeting(String id, String subject, String host) {
            this.id = id;
            this.subject = subject;
            this.host = host;
        }
    }

    Peers(StubServer server) {
        this.server = server;
        com.alverio.torvodex.Steps.server = server;  // the peer clients connect to this run's server
    }

    void step(String step, String args, Path dir) throws Exception {
        String[] p = args.split("\\s+", 3);
        switch (step) {
            case "peer": {
                BlockingQueue<Message> in = new LinkedBlockingQueue<>();
                BlockingQueue<String> iqs = new LinkedBlockingQueue<>();
                BlockingQueue<String> seen = new LinkedBlockingQueue<>();
                UXMPPTCPConnection client = MeetingCalledActiviryTest.meetingClient(iqs);
                // a command relayed through the scan service (the phone's auth-pass, auth-reject, logout to its TV)
                client.registerIQRequestHandler(new AbstractIqRequestHandler("scan", "scan.star", IQ.Type.set, IQRequestHandler.Mode.async) {
                    @Override
                    public IQ handleIQRequest(IQ iq) {
                        String xml = iq.toXML().toString().replace('\'', '"');
                        java.util.regex.Matcher header = java.util.regex.Pattern.compile("<header[^>]* action=\"([^\"]*)\"").matcher(xml);
                        seen.add("scan " + attribute(xml, "action") + " " + (header.find() ? header.group(1) : "") + " from " + iq.getFrom());
                        return IQ.createResultIQ(iq);
                    }
                });
                client.addAsyncStanzaListener(packet -> {
                    Presence presence = (Presence) packet;
                    seen.add("presence " + presence.getType() + (presence.getMode() == Presence.Mode.available ? "" : " " + presence.getMode()) + " from " + presence.getFrom());
                }, new StanzaTypeFilter(Presence.class));
                String phone = p[0];
                client.registerIQRequestHandler(new AbstractIqRequestHandler("meeting", "meeting.star", IQ.Type.set, IQRequestHandler.Mode.async) {
                    @Override
                    public IQ handleIQRequest(IQ iq) {
                        String xml = iq.toXML().toString().replace('\'', '"');  // Smack writes the unknown child back with single quotes
                        iqs.add(xml);
                        return meetingClient(phone, iq, xml);
                    }
                });
                phones.put(p[0], ChatSteps.peer(client, p[0], p[1], p.length > 2 ? p[2] : "android", in));
                events.put(p[0], seen);
                received.put(p[0], in);
                meetingIqs.put(p[0], iqs);
                break;
            }
            case "peer-say":
                phone(p[0]).sendStanza(ChatSteps.text(phone(p[0]).getUser(), p[1], p[2]));
                break;
            case "peer-file":
            case "peer-picture":
            case "peer-voice": {
                // as the app sends a file, a picture or a voice: uploaded to the file server, then a message with its address
                UXMPPTCPConnection c = phone(p[0]);
                java.io.File file = dir.resolve(p[2]).toFile();
                if (step.equals("peer-voice") && Device.amrMillis(file) < 0) {
                    throw new IllegalArgumentException(file + " is not an AMR file (as the app records a voice)");
                }
                String[] url = new String[1];
                Device.Outage.peerUpload = true;  // the upload pool connects for the peer, on its own network
                FileUploader.upload("http://127.0.0.1:" + server.httpPort, file.getPath(), FileManager.DirType.im,
                        XmppStringUtils.parseLocalpart(c.getUser()), -1, (ok, result, tag) -> url[0] = ok ? result : "failed: " + result);
                for (int i = 0; i < 400 && url[0] == null; i++) {
                    Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                    Thread.sleep(50);
                }
                Device.Outage.peerUpload = false;
                if (url[0] == null || url[0].startsWith("failed")) {
                    throw new IllegalStateException("the upload of " + file + " " + (url[0] == null ? "got no answer" : url[0]));
                }
                if (step.equals("peer-picture")) {
                    // a picture message: one section of type 1 holding the address, as ChatMsgUtil writes it
                    TextPicAtMsg body = new TextPicAtMsg();
                    TextPicAtMsg.Section section = new TextPicAtMsg.Section();
                    section.setType(1);
                    section.setContent("<![CDATA[" + url[0] + "]]>");
                    body.addSection(section);
                    c.sendStanza(ChatSteps.message(c.getUser(), p[1], 1, body));
                    break;
                }
                if (step.equals("peer-voice")) {
                    // a voice message: its length in whole seconds (at most 60) and its address, as ChatActivity.stopVoice and ChatMsgUtil write it
                    VoiceMsg body = new VoiceMsg();
                    body.setDuration(Math.min(Device.amrMillis(file) / 1000, 60));
                    body.setVoiceFileUrl("<![CDATA[" + url[0] + "]]>");
                    c.sendStanza(ChatSteps.message(c.getUser(), p[1], 2, body));
                    break;
                }
                FileMsg body = new FileMsg();
                body.setFileName(file.getName());
                body.setFileSize(file.length());
                body.setFileUrl("<![CDATA[" + url[0] + "]]>");  // as ChatMsgUtil writes an uploaded file's address (its query holds &)
                c.sendStanza(ChatSteps.message(c.getUser(), p[1], 3, body));
                break;
            }
            case "peer-call": {
                // the peer's meeting client holds a new meeting with that subject and invites each profile to it
                UXMPPTCPConnection c = phone(p[0]);
                PeerMeeting m = new PeerMeeting("m" + System.currentTimeMillis(), p[1], XmppStringUtils.parseBareJid(c.getUser()));
                m.members.put(m.host, member(c.getUser(), name(c), 1));
                meetings.put(p[0], m);
                for (String id : p[2].split("\\s+")) {
                    m.called.add(id + "@y");
                }
                for (String jid : m.called) {
                    c.sendStanza(meetingIq(c.getUser(), jid, "invite", m, "", list(m)));
                }
                break;
            }
            case "peer-answer":
            case "peer-reject": {
                // the peer answers the last meeting it was invited to: it accepts and enters, or refuses it
                UXMPPTCPConnection c = phone(p[0]);
                String invite = invites.get(p[0]);
                if (invite == null) {
                    throw new IllegalStateException(p[0] + " has not been invited to a meeting");
                }
                PeerMeeting m = new PeerMeeting(attribute(invite, "meetingid"), attribute(invite, "subject"),
                        XmppStringUtils.parseBareJid(attribute(invite, "from")));
                if (step.equals("peer-reject")) {
                    c.sendStanza(meetingIq(c.getUser(), m.host, "reject", m, " reason=\"" + MeetingSets.RejectType.REJECT.getValue() + "\"", ""));
                    break;
                }
                m.members.put(XmppStringUtils.parseBareJid(c.getUser()), member(c.getUser(), name(c), 0));
                meetings.put(p[0], m);
                c.sendStanza(meetingIq(c.getUser(), m.host, "accept", m, "", ""));
                c.sendStanza(meetingIq(c.getUser(), m.host, "enter", m, " name=\"" + esc(name(c)) + "\"", ""));
                break;
            }
            case "peer-mic":
            case "peer-camera": {
                // the peer's meeting client opens or closes its own microphone or camera (3 open, 2 closed) and tells every
                // other member, as the app's does (MeetingSdk.setAudio / setVideo)
                UXMPPTCPConnection c = phone(p[0]);
                PeerMeeting m = meetings.get(p[0]);
                if (m == null || !p[1].matches("on|off")) {
                    throw new IllegalStateException(m == null ? p[0] + " is in no meeting" : step + " takes on or off, not " + p[1]);
                }
                String media = step.equals("peer-mic") ? "audio" : "video", self = XmppStringUtils.parseBareJid(c.getUser());
                int status = p[1].equals("on") ? 3 : 2;
                synchronized (m) {
                    m.members.computeIfPresent(self, (jid, member) -> member.replaceFirst(" " + media + "=\"\\d\"", " " + media + "=\"" + status + "\""));
                    for (String to : m.members.keySet()) {
                        if (!to.equals(self)) {
                            send(c, meetingIq(c.getUser(), to, media, m, " jid=\"" + esc(self) + "\" status=\"" + status + "\"", ""));
                        }
                    }
                }
                break;
            }
            case "peer-like":
            case "peer-comment": {
                // as the app's work circle: the feed is read, the post with that text liked or commented on
                p = args.split("\\s+", 3);
                UXMPPTCPConnection c = phone(p[0]);
                WorkLine post = null;
                WorkLineListPacket feed = (WorkLineListPacket) c.createPacketCollectorAndSend(new WorkLineListPacket(c.getUser(), "workline.y",
                        "queryrecmsg", new WorkLineListPacket.Item("refresh", "", ""))).nextResultOrThrow();
                for (WorkLine w : feed.getResponse().getChangeDatas()) {
                    post = w.getWords() != null && w.getWords().contains(p[1]) ? w : post;
                }
                if (post == null) {
                    throw new IllegalStateException("no post holding " + p[1] + " in " + p[0] + "'s work circle");
                }
                IQ act;
                if (step.equals("peer-like")) {
                    act = new WorkLineLikePacket("publike", new WorkLineLikePacket.Item(post.getCircleId(), XmppStringUtils.parseBareJid(c.getUser()), "publike"));
                } else {
                    String text = ("<![CDATA[" + (p.length > 2 ? p[2] : "好") + "]]>").replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;");
                    act = new WorkLineCommentReleasePacket("workline.y", post.getCircleId(), post.getPublicjid(), text, "");
                }
                act.setTo("workline.y");
                c.createPacketCollectorAndSend(act).nextResultOrThrow();
                break;
            }
            default:
                throw new IllegalArgumentException("unknown step: " + step + " " + args);
        }
    }

    /**
     * The TV of that user (a peer logged in on resource tv) sends a login notification, or a user-select command to the phone
     * for the meeting it is in; its meeting client first tells the phone that meeting's members, as it tells a member.
     */
    void tv(String args) throws Exception {
        String[] p = args.split("\\s+");
        UXMPPTCPConnection tv = phone(p[0]);
        if (p[1].equals("user-select")) {
            PeerMeeting m = meetings.get(p[0]);
            if (m == null) {
                throw new IllegalStateException("the TV of " + p[0] + " is in no meeting (it calls one with peer-call, or answers one with peer-answer)");
            }
            synchronized (m) {
                tv.sendStanza(meetingIq(tv.getUser(), XmppStringUtils.parseBareJid(tv.getUser()) + "/android", "members", m, "", list(m)));
            }
            CommandPacket command = new CommandPacket("push");
            command.setType(IQ.Type.set);
            command.setTo(XmppStringUtils.parseBareJid(tv.getUser()) + "/android");
            CommandItem select = new SelectUserCommand();
            select.setId("c" + System.currentTimeMillis());
            select.setName(SelectUserCommand.NAME);
            select.addParams("meeting-id", new CommandItem.Params("string", "meeting-id", m.id));
            select.addParams("oper-id", new CommandItem.Params("string", "oper-id", tv.getUser()));
            command.getItems().add(select);
            tv.sendStanza(command);
            return;
        }
        QrLoginRequest request = new QrLoginRequest(tv.getUser(), IQ.Type.set);
        request.setAction("tv_commond");
        request.getPacket().setTo("scan.y");
        request.getPacket().setItemValue("from", tv.getUser());
        request.getPacket().setItemValueHeader("to", "type", "profileid");
        request.getPacket().setItemValue("to", XmppStringUtils.parseLocalpart(tv.getUser()));
        request.getPacket().setItemHeader("action", p[1]);
        tv.sendStanza(request.getPacket());
    }

    /** A body's markup as read: each element with its attributes, each text (a CDATA's too) after its element. */
    private static String whole(String body) {
        StringBuilder out = new StringBuilder();
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("<!\\[CDATA\\[(.*?)]]>|<([\\w:.-]+)([^>]*?)/?>|</[^>]*>|([^<]+)",
                java.util.regex.Pattern.DOTALL).matcher(body);
        while (m.find()) {
            if (m.group(2) != null) {
                out.append(' ').append(m.group(2));
                java.util.regex.Matcher a = java.util.regex.Pattern.compile("([\\w:.-]+)\\s*=\\s*[\"']([^\"']*)[\"']").matcher(m.group(3));
                while (a.find()) {
                    out.append(' ').append(a.group(1)).append('=').append(a.group(2));
                }
            } else if (m.group(1) != null || m.group(4) != null && !m.group(4).trim().isEmpty()) {
                out.append(": ").append((m.group(1) != null ? m.group(1) : m.group(4)).trim().replace("&amp;", "&"));
            }
        }
        return out.toString().trim().replaceAll("\\s+", " ");
    }

    /**
     * The peer's meeting client, as the meeting stand-in's (stubs/meeting MeetingSdk) answers the IQ: an invitation is kept for
     * peer-answer; as a meeting's host it takes in each member who enters and tells every member the members and those called,
     * again when a called one refuses, and tells the user who answered or refused all that user's terminals (handled: 1
     * answered, 2 refused); as a member it takes the members it is told of; a member's exit, the meeting's close and a removal
     * change its meeting. A selection of
     * members (the phone's answer to the TV's user-select) is answered with a result holding the meeting element.
     */
    private IQ meetingClient(String phone, IQ iq, String xml) {
        String action = attribute(xml, "action");
        String from = attribute(xml, "from");
        PeerMeeting m = meetings.get(phone);
        if (action.equals("invite")) {
            invites.put(phone, xml);
        } else if (action.equals("select")) {
            IQ ack = meetingIq(iq.getTo(), iq.getFrom(), "select", new PeerMeeting(attribute(xml, "meetingid"), attribute(xml, "subject"), ""), "", "");
            ack.setType(IQ.Type.result);
            ack.setStanzaId(iq.getStanzaId());
            return ack;
        }
        if (m == null || !m.id.equals(attribute(xml, "meetingid"))) {
            return IQ.createResultIQ(iq);
        }
        synchronized (m) {
            String jid = XmppStringUtils.parseBareJid(from);
            UXMPPTCPConnection c = phones.get(phone);
            boolean host = m.host.equals(XmppStringUtils.parseBareJid(iq.getTo()));
            if (host && (action.equals("accept") || action.equals("reject"))) {
                send(c, meetingIq(c.getUser(), jid, "handled", m, " jid=\"" + esc(from) + "\" status=\"" + (action.equals("accept") ? 1 : 2) + "\"", ""));
            }
            if (host && (action.equals("enter") || action.equals("reject"))) {
                m.called.remove(jid);
                if (action.equals("enter")) {
                    m.members.put(jid, member(from, attribute(xml, "name"), 0));
                }
                for (String to : m.members.keySet()) {
                    if (!to.equals(XmppStringUtils.parseBareJid(c.getUser()))) {
                        send(c, meetingIq(c.getUser(), to, "members", m, "", list(m)));
                    }
                }
            } else if (action.equals("members")) {
                java.util.regex.Matcher member = java.util.regex.Pattern.compile("<(member|called) [^>]*>").matcher(xml);
                m.called.clear();
                while (member.find()) {
                    if (member.group(1).equals("called")) {
                        m.called.add(attribute(member.group(), "jid"));
                    } else {
                        m.members.put(attribute(member.group(), "jid"), member.group().replaceAll("\\s*/?>$", "/>"));
                    }
                }
            } else if (action.equals("exit")) {
                m.members.remove(jid);
            } else if (action.equals("close") || action.equals("kickout") && attribute(xml, "jid").equals(XmppStringUtils.parseBareJid(iq.getTo()))) {
                meetings.remove(phone);
            } else if (action.equals("kickout")) {
                m.members.remove(attribute(xml, "jid"));
            }
        }
        return IQ.createResultIQ(iq);
    }

    /** The meeting's members as its members element list: who is in it, then who is called and not in it. */
    private static String list(PeerMeeting m) {
        StringBuilder list = new StringBuilder(String.join("", m.members.values()));
        for (String jid : m.called) {
            list.append("<called jid=\"").append(esc(jid)).append("\"/>");
        }
        return list.toString();
    }

    private static void send(UXMPPTCPConnection c, IQ iq) {
        try {
            c.sendStanza(iq);
        } catch (SmackException.NotConnectedException e) {
            System.out.println("(the peer " + c.getUser() + " could not send: " + e + ")");
        }
    }

    /** A member element of the meeting stand-in: in the meeting since now, microphone and camera closed. */
    private static String member(String fullJid, String name, int role) {
        return "<member jid=\"" + esc(XmppStringUtils.parseBareJid(fullJid)) + "\" resource=\"" + esc(XmppStringUtils.parseResource(fullJid))
                + "\" name=\"" + esc(name) + "\" role=\"" + role + "\" enter=\"" + System.currentTimeMillis() + "\" audio=\"2\" video=\"2\"/>";
    }

    /** The meeting stand-in's IQ (stubs/meeting MeetingSdk) as a peer's meeting client writes it. */
    private static IQ meetingIq(String from, String to, String action, PeerMeeting m, String attributes, String children) {
        IQ iq = new IQ("meeting", "meeting.star") {
            @Override
            protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
                xml.attribute("action", action).attribute("meetingid", m.id).attribute("subject", m.subject).attribute("from", from);
                xml.append(attributes).rightAngleBracket();
                xml.append(children);
                return xml;
            }
        };
        iq.setType(IQ.Type.set);
        iq.setTo(to);
        return iq;
    }

    /**
     * The peer's phone points its camera at the screen: the QR picture shown on it (a shown image view's picture) is decoded
     * with zxing, and the peer does with the text what the app's scanner does with it (ScanResultHandler): a card
     * (Profile + profile id) opens that person's profile, which the app asks the server for (OrgAPI.getPersonInfo); a group's
     * code (UMGroup + room jid) opens the group's join page, which shows the group the server describes (getGroupConfig);
     * other text shows as it is. What the peer's screen then shows is printed.
     */
    void scan(String phone, android.app.Activity screen) throws Exception {
        UXMPPTCPConnection c = phone(phone);
        String text = null;
        java.util.Deque<android.view.View> views = new java.util.ArrayDeque<>();
        views.add(screen.getWindow().getDecorView());
        for (android.view.View v; text == null && (v = views.poll()) != null; ) {
            if (v instanceof android.view.ViewGroup) {
                for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                    views.add(((android.view.ViewGroup) v).getChildAt(i));
                }
            } else if (v instanceof android.widget.ImageView && v.isShown() && v.getWidth() > 0
                    && ((android.widget.ImageView) v).getDrawable() instanceof android.graphics.drawable.BitmapDrawable) {
                text = qr(((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) v).getDrawable()).getBitmap());
            }
        }
        String seen;
        if (text == null) {
            seen = "no QR code on the screen";
        } else if (text.startsWith("Profile")) {
            PersonInfo person = profile(c, text.replace("Profile", ""));
            seen = person == null ? "无法识别 (no such person)" : "the profile of " + person.getName() + " (" + person.getJid() + "): mobile "
                    + person.getMobile() + ", e-mail " + person.getEmail();
        } else if (text.startsWith("UMGroup")) {
            GroupConfigEntity entity = new GroupConfigEntity();
            entity.setGroupJId(text.replace("UMGroup", ""));
            ConferenceConfigPacket ask = new ConferenceConfigPacket(IQ.Type.get, entity, ServiceDomain.getServiceGroupName(), "");
            ask.setFrom(c.getUser());
            GroupConfigEntity group = ((ConferenceConfigPacket) c.createPacketCollectorAndSend(ask).nextResultOrThrow()).getGroupConfigEntity();
            seen = "the join page of the group " + (group == null ? "(none)" : group.getSubject()) + " (" + entity.getGroupJId() + ")";
        } else {
            seen = "the text " + text;
        }
        notes.add("  [peer " + phone + " scanned] " + (text == null ? "" : text + ": ") + seen + "\n");
    }

    /** The text of the QR code in the picture, or null. */
    private static String qr(android.graphics.Bitmap picture) {
        int[] pixels = new int[picture.getWidth() * picture.getHeight()];
        picture.getPixels(pixels, 0, picture.getWidth(), 0, 0, picture.getWidth(), picture.getHeight());
        try {
            return new com.google.zxing.MultiFormatReader().decode(new com.google.zxing.BinaryBitmap(new com.google.zxing.common.HybridBinarizer(
                    new com.google.zxing.RGBLuminanceSource(picture.getWidth(), picture.getHeight(), pixels)))).getText();
        } catch (com.google.zxing.NotFoundException e) {
            return null;
        }
    }

    /** A person's profile as the app asks the server for it (OrgAPI.getPersonInfo: get-member-profile), or null. */
    private static PersonInfo profile(UXMPPTCPConnection c, String profileId) throws Exception {
        IQ reply = c.createPacketCollectorAndSend(new GetPersonInfoPacket(c.getUser(), ServiceDomain.getServiceGroup(), profileId, ",,")).nextResultOrThrow();
        PersonInfoResponse response = new OrgMembSumRespParaser().paraseResponseData(((CommonInfoPacket) reply).getItems());
        List<PersonInfo> found = response == null ? null : response.getNewOrgPersonInfos();
        if (found == null || found.isEmpty()) {
            found = response == null ? null : response.getModifyPersonInfos();
        }
        return found == null || found.isEmpty() ? null : found.get(0);
    }

    /** The peer's own name, from its profile on the server (as the app reads a profile). */
    private String name(UXMPPTCPConnection c) throws Exception {
        String phone = XmppStringUtils.parseLocalpart(c.getUser());
        if (!names.containsKey(phone)) {
            PersonInfo me = profile(c, phone);
            names.put(phone, me == null || me.getName() == null ? phone : me.getName());
        }
        return names.get(phone);
    }

    /** The name of the jid's person as the peer's phone shows it (from the server's profile), or null. */
    private String name(String phone, String jid) {
        try {
            PersonInfo person = profile(phones.get(phone), XmppStringUtils.parseLocalpart(jid));
            return person == null ? null : person.getName();
        } catch (Exception e) {
            return null;
        }
    }

    private static String esc(String value) {
        return value == null ? "" : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String attribute(String xml, String name) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile(" " + name + "=\"([^\"]*)\"").matcher(xml);
        return m.find() ? m.group(1) : "";
    }

    private UXMPPTCPConnection phone(String phone) {
        UXMPPTCPConnection c = phones.get(phone);
        if (c == null) {
            throw new IllegalStateException("no peer " + phone + " (a peer step logs it in first)");
        }
        return c;
    }

    /**
     * What each peer has received since the last step: messages as their text (a file, picture or voice
     * whole: name, size, address; a system headline as its content and operator; a notice as its title, text and sender), meeting IQs, the scan service's commands and presence changes.
     */
    void print() {
        StringBuilder sb = new StringBuilder();
        for (String note; (note = notes.poll()) != null; ) {
            sb.append(note);
        }
        for (Map.Entry<String, BlockingQueue<Message>> e : received.entrySet()) {
            for (Message m; (m = e.getValue().poll()) != null; ) {
                String body = m.getBody() == null ? "" : m.getBody().replaceAll("<[^>]+>", " ").replaceAll("\\s+", " ").trim();
                if (m.getBody() != null && (m.getBody().contains("<![CDATA[") || m.getBody().replaceAll("type=[\"']0[\"']", "").matches("(?s).*<[\\w:.-]+\\s+[\\w:.-]+=.*"))) {
                    body = whole(m.getBody());  // a file, picture or voice: what its body's markup says came
                }
                org.jivesoftware.smack.packet.ExtensionElement sys = m.getExtension(SysMsgExtensionPacket.ELEMENT, SysMsgExtensionPacket.NAME_SPACE);
                if (sys instanceof SysMsgExtensionPacket) {
                    // a system headline: what the server told the member (its sys.star body), and who made the change
                    SysMsgExtensionPacket headline = (SysMsgExtensionPacket) sys;
                    String operator = name(e.getKey(), headline.getOperator());
                    body = (headline.getBody() == null ? "" : headline.getBody().getContent()) + " (operator "
                            + (operator == null ? headline.getOperator() : operator + " (" + headline.getOperator() + ")") + ")";
                }
                org.jivesoftware.smack.packet.ExtensionElement rel = m.getExtension(RelNoticeExtensionPacket.ELEMENT, RelNoticeExtensionPacket.NAME_SPACE);
                if (rel instanceof RelNoticeExtensionPacket) {
                    // a reliable notice: each one's title, text and sender
                    body = "";
                    for (Notice n : ((RelNoticeExtensionPacket) rel).getNotices()) {
                        String sender = name(e.getKey(), n.getFrom() + "@y");
                        body += (body.isEmpty() ? "" : "; ") + n.getSubject() + ": " + n.getDetails() + " (sender "
                                + (sender == null ? n.getFrom() : sender + " (" + n.getFrom() + ")") + ")";
                    }
                }
                sb.append("  [peer ").append(e.getKey()).append(" got] ").append(m.getType()).append(" from ").append(m.getFrom())
                        .append(": ").append(body).append('\n');
            }
        }
        for (Map.Entry<String, BlockingQueue<String>> e : meetingIqs.entrySet()) {
            for (String iq; (iq = e.getValue().poll()) != null; ) {
                sb.append("  [peer ").append(e.getKey()).append(" got] meeting ").append(attribute(iq, "action")).append(" of ")
                        .append(attribute(iq, "meetingid")).append(" (").append(attribute(iq, "subject")).append(") from ").append(attribute(iq, "from"));
                java.util.regex.Matcher member = java.util.regex.Pattern.compile("<(member|called) [^>]*>").matcher(iq);
                for (String sep = ": "; member.find(); sep = ", ") {
                    String jid = attribute(member.group(), "jid");
                    String name = attribute(member.group(), "name").isEmpty() ? name(e.getKey(), jid) : attribute(member.group(), "name");
                    sb.append(sep).append(name == null ? jid : name + " (" + jid + ")").append(member.group(1).equals("called") ? " called" : "");
                }
                String action = attribute(iq, "action");
                sb.append(action.equals("handled") ? ": " + attribute(iq, "jid") + " status " + attribute(iq, "status") : "");
                if (action.equals("kickout")) {
                    // the member the host removed
                    String jid = attribute(iq, "jid");
                    String name = name(e.getKey(), jid);
                    sb.append(": ").append(name == null ? jid : name + " (" + jid + ")").append(" removed");
                }
                if (action.equals("audio") || action.equals("video")) {
                    // the member whose microphone or camera changed, and its status as the meeting library reads it
                    String jid = attribute(iq, "jid");
                    String name = name(e.getKey(), jid);
                    int status = Integer.parseInt(attribute(iq, "status"));
                    sb.append(": ").append(name == null ? jid : name + " (" + jid + ")").append(" status ").append(status).append(" (")
                            .append(action.equals("audio") ? MeetingSets.MicStatus.getMicStatus(status) : MeetingSets.VideoStatus.getVideoStatus(status)).append(')');
                }
                sb.append('\n');
            }
        }
        for (Map.Entry<String, BlockingQueue<String>> e : events.entrySet()) {
            for (String event; (event = e.getValue().poll()) != null; ) {
                sb.append("  [peer ").append(e.getKey()).append(" got] ").append(event).append('\n');
            }
        }
        if (sb.length() > 0) {
            System.out.print(sb);
        }
    }

    void close() {
        for (UXMPPTCPConnection c : phones.values()) {
            c.disconnect();
        }
    }
}
