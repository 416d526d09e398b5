package com.alverio.torvodex.start;

import android.os.Looper;

import java.nio.file.Path;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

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
import com.torvodex.umtv.simplexmpp.protocol.command.commands.CommandItem;
import com.torvodex.umtv.simplexmpp.protocol.command.commands.SelectUserCommand;
import com.torvodex.umtv.simplexmpp.protocol.command.packet.CommandPacket;
import com.torvodex.umtv.simplexmpp.protocol.qrlogin.dm.QrLoginRequest;
import com.torvodex.umtv.simplexmpp.protocol.bean.msgBean.FileMsg;
import com.torvodex.umtv.simplexmpp.protocol.bean.msgBean.TextPicAtMsg;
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
    private final Map<String, String> invites = new LinkedHashMap<>();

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
            case "peer-picture": {
                // as the app sends a file or a picture: uploaded to the file server, then a message with its address
                UXMPPTCPConnection c = phone(p[0]);
                java.io.File file = dir.resolve(p[2]).toFile();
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
                FileMsg body = new FileMsg();
                body.setFileName(file.getName());
                body.setFileSize(file.length());
                body.setFileUrl("<![CDATA[" + url[0] + "]]>");  // as ChatMsgUtil writes an uploaded file's address (its query holds &)
                c.sendStanza(ChatSteps.message(c.getUser(), p[1], 3, body));
                break;
            }
            case "peer-call": {
                // the peer's meeting client invites each profile to a new meeting
                UXMPPTCPConnection c = phone(p[0]);
                String meeting = "m" + System.currentTimeMillis();
                for (String id : args.substring(p[0].length()).trim().split("\\s+")) {
                    c.sendStanza(MeetingCalledActiviryTest.meetingIq(c.getUser(), id + "@y", "invite", meeting, ""));
                }
                break;
            }
            case "peer-answer": {
                // the peer answers the last meeting it was invited to: it accepts and enters
                UXMPPTCPConnection c = phone(p[0]);
                String invite = invites.get(p[0]);
                if (invite == null) {
                    throw new IllegalStateException(p[0] + " has not been invited to a meeting");
                }
                String host = XmppStringUtils.parseBareJid(attribute(invite, "from"));
                for (String action : new String[] {"accept", "enter"}) {
                    c.sendStanza(MeetingCalledActiviryTest.meetingIq(c.getUser(), host, action, attribute(invite, "meetingid"), ""));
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

    /** The TV of that user (a peer logged in on resource tv) sends a login notification, or a user-select command to the phone. */
    void tv(String args) throws Exception {
        String[] p = args.split("\\s+");
        UXMPPTCPConnection tv = phone(p[0]);
        if (p[1].equals("user-select")) {
            CommandPacket command = new CommandPacket("push");
            command.setType(IQ.Type.set);
            command.setTo(XmppStringUtils.parseBareJid(tv.getUser()) + "/android");
            CommandItem select = new SelectUserCommand();
            select.setId("c" + System.currentTimeMillis());
            select.setName(SelectUserCommand.NAME);
            select.addParams("meeting-id", new CommandItem.Params("string", "meeting-id", p[2]));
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
     * whole: name, size, address), meeting IQs, the scan service's commands and presence changes.
     */
    void print() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, BlockingQueue<Message>> e : received.entrySet()) {
            for (Message m; (m = e.getValue().poll()) != null; ) {
                String body = m.getBody() == null ? "" : m.getBody().replaceAll("<[^>]+>", " ").replaceAll("\\s+", " ").trim();
                if (m.getBody() != null && (m.getBody().contains("<![CDATA[") || m.getBody().replaceAll("type=[\"']0[\"']", "").matches("(?s).*<[\\w:.-]+\\s+[\\w:.-]+=.*"))) {
                    body = whole(m.getBody());  // a file, picture or voice: what its body's markup says came
                }
                sb.append("  [peer ").append(e.getKey()).append(" got] ").append(m.getType()).append(" from ").append(m.getFrom())
                        .append(": ").append(body).append('\n');
            }
        }
        for (Map.Entry<String, BlockingQueue<String>> e : meetingIqs.entrySet()) {
            for (String iq; (iq = e.getValue().poll()) != null; ) {
                if (iq.contains("action=\"invite\"")) {
                    invites.put(e.getKey(), iq);
                }
                sb.append("  [peer ").append(e.getKey()).append(" got] meeting ").append(attribute(iq, "action")).append(" of ")
                        .append(attribute(iq, "meetingid")).append(" from ").append(attribute(iq, "from")).append('\n');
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
