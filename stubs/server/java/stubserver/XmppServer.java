/*
 * Stand-in company server (stubs/server): not part of the app. XMPP over plain TCP: stream,
 * the app's SASL mechanism UAUTH (login type NUL user NUL password/code/token; success carries
 * token, sequenceId and jid; failure text is the app's error code), resource bind, session,
 * ping, presence, message relay with the stored copy echoed to the sender, offline queue, and the
 * custom IQs, which IqHandlers answers from the store.
 */
package stubserver;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class XmppServer {
    static final String SASL = "urn:ietf:params:xml:ns:xmpp-sasl";
    /** Error codes the app shows (GeneralManager / AccountLoginUtil). */
    static final String WRONG_PASSWORD = "0210101", NO_ACCOUNT = "0210104", TOKEN_ERROR = "0210201";

    final Store store;
    final java.util.Properties settings;
    final IqHandlers iqs;
    final List<Session> sessions = new CopyOnWriteArrayList<>();
    private ServerSocket socket;

    public XmppServer(Store store, java.util.Properties settings) {
        this.store = store;
        this.settings = settings;
        this.iqs = new IqHandlers(this);
    }

    public int start(String host, int port) throws IOException {
        socket = new ServerSocket(port, 50, InetAddress.getByName(host));
        Thread t = new Thread(() -> {
            while (!socket.isClosed()) {
                try {
                    Session s = new Session(socket.accept());
                    sessions.add(s);
                    new Thread(s, "xmpp-session").start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "xmpp-accept");
        t.setDaemon(true);
        t.start();
        return socket.getLocalPort();
    }

    public void stop() throws IOException {
        socket.close();
        for (Session s : sessions) {
            s.close();
        }
    }

    /** The bound, logged-in sessions of a user. */
    List<Session> online(String bareJid) {
        List<Session> out = new ArrayList<>();
        for (Session s : sessions) {
            if (s.jid != null && bareJid.equals(Store.bare(s.jid))) {
                out.add(s);
            }
        }
        return out;
    }

    /** Sends to every session of the user, or keeps it for the next login. */
    void deliver(String bareJid, Xml stanza) {
        List<Session> targets = online(bareJid);
        if (targets.isEmpty()) {
            store.queueOffline(bareJid, stanza);
        }
        for (Session s : targets) {
            s.send(stanza.copy().attr("to", s.jid));
        }
    }

    private static long last;

    /** The time of an event: events in one millisecond take the next ones, so that their dates keep their order. */
    static synchronized String now() {
        last = Math.max(System.currentTimeMillis(), last + 1);
        return new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date(last));
    }

    /** The x:data form the app reads on every stored message: sequence, date, unread status. */
    static Xml xdata(long sequence, String date, int unread) {
        Xml x = new Xml("x").attr("xmlns", "jabber:x:data").attr("type", "result");
        x.child("field").attr("var", "sequence").child("value").text(sequence);
        x.child("field").attr("var", "date").child("value").text(date);
        x.child("field").attr("var", "status").child("value").text(unread);
        return x;
    }

    /** Sets a value of the message's bodyinfo.star extension (made if missing); gives the message. */
    static Xml bodyInfo(Xml m, String name, String value) {
        Xml info = m.find("bodyinfo");
        if (info == null) {
            info = m.child("bodyinfo").attr("xmlns", "bodyinfo.star");
        }
        Xml v = info.find(name);
        (v == null ? info.child(name) : v).text.setLength(0);
        info.find(name).text(value);
        return m;
    }

    /** The value of a field of the message's x:data form, or null. */
    static String fieldOf(Xml stanza, String var) {
        for (Xml x : stanza.all("x")) {
            for (Xml field : x.all("field")) {
                if (var.equals(field.attr("var"))) {
                    return field.childText("value");
                }
            }
        }
        return null;
    }

    class Session implements Runnable {
        final Socket socket;
        OutputStream out;
        String jid;
        Store.Account account;
        boolean authenticated, available;

        Session(Socket socket) {
            this.socket = socket;
        }

        public void run() {
            try {
                out = socket.getOutputStream();
                Xml.StreamReader in = new Xml.StreamReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                Xml el;
                while ((el = in.next()) != null) {
                    if (el.name.equals("stream:stream")) {
                        openStream();
                    } else if (el.name.equals("/stream:stream")) {
                        write("</stream:stream>");
                        break;
                    } else {
                        handle(el);
                    }
                }
            } catch (Xml.NotWellFormed e) {
                // as a real server does: the stream ends with a stream error
                System.err.println("stand-in server: not well-formed XML from " + (jid == null ? "a client" : jid) + ": " + e.getMessage());
                write("<stream:error><not-well-formed xmlns='urn:ietf:params:xml:ns:xmpp-streams'/></stream:error></stream:stream>");
            } catch (IOException | RuntimeException e) {
                // the client went away
            } finally {
                close();
            }
        }

        void close() {
            sessions.remove(this);
            try {
                socket.close();
            } catch (IOException ignored) {
                // already closed
            }
            if (account != null && online(store.jid(account.profileId)).isEmpty()) {
                // the user's open conversations close with its last session
                synchronized (store) {
                    for (java.util.Map<String, String> r : store.records("read-marks")) {
                        if (account.profileId.equals(r.get("profileId"))) {
                            r.remove("online");
                        }
                    }
                }
            }
            if (available && jid != null) {
                available = false;
                broadcastPresence(new Xml("presence").attr("type", "unavailable"));
            }
        }

        synchronized void write(String s) {
            try {
                out.write(s.getBytes(StandardCharsets.UTF_8));
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void send(Xml stanza) {
            write(stanza.toString());
        }

        private void openStream() {
            write("<?xml version='1.0' encoding='UTF-8'?><stream:stream xmlns='jabber:client' "
                    + "xmlns:stream='http://etherx.jabber.org/streams' from='" + store.domain + "' id='"
                    + store.newId() + "' version='1.0' xml:lang='en'>");
            Xml features = new Xml("stream:features");
            if (!authenticated) {
                features.child("mechanisms").attr("xmlns", SASL).child("mechanism").text("UAUTH");
            } else {
                features.child("bind").attr("xmlns", "urn:ietf:params:xml:ns:xmpp-bind");
                features.child("session").attr("xmlns", "urn:ietf:params:xml:ns:xmpp-session");
            }
            send(features);
        }

        private void handle(Xml el) {
            switch (el.name) {
                case "auth":
                    auth(el);
                    break;
                case "iq":
                    iq(el);
                    break;
                case "presence":
                    presence(el);
                    break;
                case "message":
                    message(el);
                    break;
                default:
                    break;
            }
        }

        private void auth(Xml el) {
            String[] parts = new String(Base64.getDecoder().decode(el.text.toString().trim()), StandardCharsets.UTF_8).split("\0", -1);
            String user = parts.length > 1 ? parts[1] : "";
            String secret = parts.length > 2 ? parts[2] : "";
            Store.Account a = store.findAccount(user);
            String error = null;
            if (a == null) {
                error = NO_ACCOUNT;
            } else if (("3".equals(parts[0]) || "5".equals(parts[0])) && store.codeConfirmed(a.phone)) {
                // a phone's SMS code login: the code it just confirmed
                error = secret.equals(store.lastCode(a.phone).get("vc")) ? null : WRONG_PASSWORD;
            } else if (!secret.equals(a.password) && !(secret.equals(a.token) && !a.token.isEmpty())) {
                error = a.token.isEmpty() || secret.length() < 32 ? WRONG_PASSWORD : TOKEN_ERROR;
            }
            if (error != null) {
                Xml failure = new Xml("failure").attr("xmlns", SASL);
                failure.child("not-authorized");
                failure.child("text").attr("xml:lang", "").text(error);
                send(failure);
                return;
            }
            account = a;
            if (a.token.isEmpty()) {
                a.token = java.util.UUID.randomUUID().toString().replace("-", "");
            }
            authenticated = true;
            String data = "token=" + a.token + ",sequenceId=" + store.newId() + ",jid=" + store.jid(a.profileId) + "/android";
            send(new Xml("success").attr("xmlns", SASL).text(Base64.getEncoder().encodeToString(data.getBytes(StandardCharsets.UTF_8))));
        }

        private void iq(Xml iq) {
            if (jid != null && relay(iq)) {
                return;
            }
            Xml child = iq.children.isEmpty() ? null : iq.children.get(0);
            String ns = child == null ? "" : child.ns();
            Xml reply = new Xml("iq").attr("type", "result").attr("id", iq.attr("id"));
            if (iq.attr("to") != null) {
                reply.attr("from", iq.attr("to"));
            }
            if (jid != null) {
                reply.attr("to", jid);
            }
            if ("urn:ietf:params:xml:ns:xmpp-bind".equals(ns)) {
                String resource = child.childText("resource");
                jid = store.jid(account.profileId) + "/" + (resource == null || resource.isEmpty() ? "android" : resource);
                for (Session s : sessions) {
                    if (s != this && jid.equals(s.jid)) {
                        // the account logged in elsewhere with the same resource: the older session is put off
                        s.write("<stream:error><conflict xmlns='urn:ietf:params:xml:ns:xmpp-streams'/></stream:error></stream:stream>");
                        s.close();
                    }
                }
                reply.attr("to", null);
                reply.child("bind").attr("xmlns", ns).child("jid").text(jid);
            } else if ("urn:ietf:params:xml:ns:xmpp-session".equals(ns) || "urn:xmpp:ping".equals(ns)) {
                // an empty result
            } else if ("result".equals(iq.attr("type")) || "error".equals(iq.attr("type"))) {
                return;
            } else {
                Xml answer = account == null ? iqs.guest(this, child) : iqs.answer(this, iq, child);
                if (answer == null) {
                    reply.attr("type", "error");
                    reply.child("error").attr("type", "cancel").child("feature-not-implemented")
                            .attr("xmlns", "urn:ietf:params:xml:ns:xmpp-stanzas");
                } else if (answer.name.isEmpty()) {
                    // an empty result
                } else if (answer.name.equals("error")) {
                    // a refusal with its error.star detail
                    reply.attr("type", "error").add(answer);
                } else {
                    reply.add(answer);
                }
            }
            send(reply);
        }

        /**
         * An IQ addressed to another account (bare jid: each of its sessions; full jid: that one) goes to the
         * user, and the user's result or error comes back to the sender the same way.
         */
        private boolean relay(Xml iq) {
            String to = iq.attr("to"), toBare = Store.bare(to), type = iq.attr("type");
            // to the user's own bare jid (or its own session) the server answers; another resource of it is relayed to
            if (to == null || toBare.equals(Store.bare(jid)) && (to.equals(toBare) || to.equals(jid)) || store.account(Store.local(toBare)) == null
                    || !toBare.equals(store.jid(Store.local(toBare)))) {
                return false;
            }
            List<Session> targets = online(toBare);
            targets.removeIf(s -> !to.equals(toBare) && !to.equals(s.jid));
            for (Session s : targets) {
                s.send(iq.copy().attr("from", jid));
            }
            if (targets.isEmpty() && !"result".equals(type) && !"error".equals(type)) {
                Xml error = new Xml("iq").attr("type", "error").attr("id", iq.attr("id")).attr("from", to).attr("to", jid);
                error.child("error").attr("type", "cancel").child("service-unavailable")
                        .attr("xmlns", "urn:ietf:params:xml:ns:xmpp-stanzas");
                send(error);
            }
            return true;
        }

        private void presence(Xml p) {
            if (jid == null) {
                return;
            }
            String type = p.attr("type");
            if (p.attr("to") != null && p.attr("to").contains("@conference.")) {
                send(iqs.conferences.joinPresence(account.profileId, p).attr("to", jid));
                return;
            }
            if (p.attr("to") != null) {
                // to a user: no answer beyond an echo
                send(new Xml("presence").attr("from", p.attr("to")).attr("to", jid));
                return;
            }
            boolean wasAvailable = available;
            available = type == null || "available".equals(type);
            broadcastPresence(p.copy());
            if (available && !wasAvailable) {
                for (Xml stanza : store.takeOffline(Store.bare(jid))) {
                    send(stanza.attr("to", jid));
                }
            }
        }

        private void broadcastPresence(Xml p) {
            p.attr("from", jid);
            String me = account.profileId;
            for (Session s : sessions) {
                if (s != this && s.jid != null && store.friends.contains(me + ":" + s.account.profileId)) {
                    s.send(p.copy().attr("to", s.jid));
                }
            }
        }

        private void message(Xml m) {
            String to = m.attr("to");
            if (jid == null || to == null) {
                return;
            }
            String type = m.attr("type");
            String toBare = Store.bare(to);
            Xml stored = m.copy().attr("from", jid);
            if ("groupchat".equals(type)) {
                Store.Group g = store.groups.get(Store.local(toBare));
                if (g == null || !g.members.contains(account.profileId)) {
                    send(errorFor(m, "0001002", "\u4f60\u5df2\u4e0d\u5728\u8be5\u7fa4\u7ec4\u4e2d"));
                    return;
                }
                // copies come from the room's bare jid; the real sender travels beside the body, in bodyinfo.star's operator
                stored.attr("from", toBare);
                bodyInfo(stored, "operator", jid);
                Store.Stored s = store.storeMessage(toBare, Store.bare(jid), toBare, stored);
                String date = now();
                for (String member : g.members) {
                    boolean own = member.equals(account.profileId);
                    Xml copy = bodyInfo(stored.copy(), "notify", own ? "0" : iqs.conferences.notice(g.roomId, member));
                    deliver(store.jid(member), copy.add(xdata(s.sequence, date, own ? 0 : store.unread(member, toBare, toBare))));
                    s.sent.put(member, copy);
                }
                stored.add(xdata(s.sequence, date, 0));
                return;
            }
            String peer = Store.local(toBare);
            if (store.account(peer) == null) {
                iqs.serviceMessage(this, m);
                return;
            }
            String conversation = Store.conversation(Store.bare(jid), toBare), date = now();
            Store.Stored s = store.storeMessage(conversation, Store.bare(jid), toBare, stored);
            // the receiver's copy notifies and counts its unread messages there; the sender's own copy neither
            Xml theirs = bodyInfo(stored.copy(), "notify", "1").add(xdata(s.sequence, date, store.unread(peer, Store.bare(jid), conversation)));
            bodyInfo(stored, "notify", "0").add(xdata(s.sequence, date, 0));
            s.sent.put(peer, theirs);
            deliver(toBare, theirs);
            // the stored copy back to the sender's sessions is its delivery confirmation; it keeps its to (the peer),
            // from which the app files it under its conversation
            for (Session mine : online(Store.bare(jid))) {
                mine.send(stored.copy());
            }
        }

        /** A message's refusal: an XMPP error (its type, which a client requires, and condition) carrying error.star's code and text. */
        Xml errorFor(Xml m, String code, String desp) {
            Xml e = new Xml("message").attr("type", "error").attr("id", m.attr("id")).attr("to", jid).attr("from", m.attr("to"));
            return e.add(Conference.error(code, desp));
        }
    }
}
