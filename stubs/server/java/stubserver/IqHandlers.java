/*
 * Stand-in company server (stubs/server): not part of the app. Answers the app's custom IQs from
 * the store, dispatching on the child element's namespace (never on the "to" address).
 */
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class IqHandlers {
    private final XmppServer server;
    private final Store store;
    private final CommonInfo commonInfo;
    private final WorkLine workLine;
    final Conference conferences;
    private final Commerce commerce;
    private final ServiceConfig services;
    private final Calls calls;
    private final QrLogin qrLogin;
    private final Helper helper;

    IqHandlers(XmppServer server) {
        this.server = server;
        this.store = server.store;
        this.helper = new Helper(server);
        this.commonInfo = new CommonInfo(server.store, helper);
        this.workLine = new WorkLine(server);
        this.conferences = new Conference(server);
        this.commerce = new Commerce(server.store, server.settings);
        this.services = new ServiceConfig(server.store);
        this.calls = new Calls(server.store);
        this.qrLogin = new QrLogin(server);
    }

    /** Answer for an empty result. */
    static final Xml EMPTY = new Xml("");

    /** The reply's child (EMPTY for an empty result), or null when this IQ is not known here. */
    Xml answer(XmppServer.Session session, Xml iq, Xml child) {
        String me = session.account.profileId;
        switch (child.ns() == null ? "" : child.ns()) {
            case "jabber:iq:group":
                return passwordNotice(session, child, commonInfo.answer(me, child));
            case "jabber:iq:roster":
                return roster(me, child);
            case "session.star":
                return chatList(me, child);
            case "history.star":
                return history(me, child);
            case "publish.star":
                return readMarks(session, iq, child);
            case "conference.star":
                synchronized (store) {
                    return conference(session, child);
                }
            case "relnotice.star":
                return noticeStatus(me, child);
            case "contact.star":
                if ("set".equals(iq.attr("type")) && "negotiate".equals(child.attr("action")) && "0002".equals(child.attr("dataid"))) {
                    // the phone book changed: ask the phone for it (it answers with syn rows)
                    Xml ask = new Xml("iq").attr("type", "get").attr("id", store.newId()).attr("to", session.jid);
                    ask.child("x").attr("xmlns", "contact.star").attr("action", "negotiate").attr("dataid", "0002")
                            .child("lastAnchor").text(child.childText("lastAnchor"));
                    session.send(ask);
                    return EMPTY;
                }
                return "contact".equals(child.name) ? buddy(me, child) : contacts(me, child);
            case "sec.star":
                return helper.profile(child);
            case "presence.star":
                return presenceProbe(session, child);
            case "collection.star":
            case "token.star":
                return keep(child.ns(), me, child);
            case "upgrade.star":
                return Upgrade.answer(store, child);
            case "systemConfig.star":
                return systemConfig(child);
            case "workline.star":
                return workLine.answer(me, child);
            case "product.star":
            case "order.star":
            case "pay.star":
            case "invoice.star":
                return commerce.answer(me, child);
            case "service.star":
                return services.answer(child);
            case "account.star":
            case "media.star":
                return calls.answer(me, child);
            case "scan.star":
                return qrLogin.answer(session, child);
            default:
                return null;
        }
    }

    /** The answer to a client that has not logged in (only account requests), or null. */
    Xml guest(XmppServer.Session session, Xml child) {
        return "jabber:iq:group".equals(child.ns()) ? passwordNotice(session, child, commonInfo.guest(child)) : null;
    }

    /**
     * A password or bound phone (the login account) changed with modify-profile: the account's
     * other sessions get the notify of type 1000022 (password changed) or 1000023 (login account
     * changed), which puts them offline. Hands the reply on.
     */
    private Xml passwordNotice(XmppServer.Session session, Xml op, Xml reply) {
        String profileId = CommonInfo.first(CommonInfo.rows(op), "profile-id");
        String code = CommonInfo.first(CommonInfo.rows(op), "password") != null ? "1000022"
                : CommonInfo.first(CommonInfo.rows(op), "mobile") != null ? "1000023" : null;
        if (reply == null || !"modify-profile".equals(op.attr("oper")) || reply.find("item") == null || code == null) {
            return reply;
        }
        for (XmppServer.Session s : server.online(store.jid(profileId == null ? session.account.profileId : profileId))) {
            if (s != session) {
                Xml notify = new Xml("notify").attr("xmlns", "jabber:iq:group");
                notify.child("item").attr("action-code", code);
                s.send(new Xml("iq").attr("type", "set").attr("id", store.newId()).attr("from", "group." + store.domain)
                        .attr("to", s.jid).add(notify));
            }
        }
        return reply;
    }

    /** A message to a service address: a notice to the notice center is sent on; others are kept. */
    void serviceMessage(XmppServer.Session session, Xml message) {
        Xml rel = message.find("relnotice");
        if (rel != null && "relnotice.star".equals(rel.ns())) {
            sendNotices(session, message, rel);
            return;
        }
        Map<String, String> r = new LinkedHashMap<>();
        r.put("from", session.jid);
        r.put("to", message.attr("to"));
        r.put("stanza", message.toString());
        store.records("service-messages").add(r);
    }

    private Xml roster(String me, Xml query) {
        Xml q = new Xml("query").attr("xmlns", "jabber:iq:roster");
        for (String pair : store.friends) {
            if (pair.startsWith(me + ":")) {
                Store.Account a = store.account(pair.substring(me.length() + 1));
                q.child("item").attr("jid", store.jid(a.profileId)).attr("name", a.name).attr("subscription", "both");
            }
        }
        return q;
    }

    /** The peer or room jid of a stored message, seen from this user. */
    private String peerOf(String meBare, Store.Stored s) {
        if (s.conversation.indexOf('|') < 0) {
            return s.conversation;
        }
        return s.from.equals(meBare) ? s.to : s.from;
    }

    private boolean involves(String meBare, Store.Stored s) {
        if (s.conversation.indexOf('|') < 0) {
            Store.Group g = store.groups.get(Store.local(s.conversation));
            return g != null && g.members.contains(Store.local(meBare));
        }
        return s.from.equals(meBare) || s.to.equals(meBare);
    }

    /**
     * session.star negotiate: one row per conversation with messages after the client's last
     * anchor (sid, jid, maxsequence, status = my unread messages there, Store.unread, flag), and a new anchor.
     */
    private Xml chatList(String me, Xml x) {
        String meBare = store.jid(me);
        long anchor = parseLong(x.childText("lastAnchor"));
        Map<String, long[]> conversations = new LinkedHashMap<>();
        long newest = anchor;
        synchronized (store) {
            for (Store.Stored s : store.history) {
                long at = parseLong(XmppServer.fieldOf(s.stanza, "date"));
                if (at <= anchor || !involves(meBare, s)) {
                    continue;
                }
                newest = Math.max(newest, at);
                // once a conversation: its unread count is the conversation's, not the message's
                long[] c = conversations.computeIfAbsent(peerOf(meBare, s), k -> new long[] {0, store.unread(me, k, s.conversation)});
                c[0] = Math.max(c[0], s.sequence);
            }
        }
        Xml reply = new Xml("x").attr("xmlns", "session.star").attr("action", x.attr("action"))
                .attr("dataid", x.attr("dataid")).attr("synType", anchor == 0 ? "fullScale" : "partScale");
        Xml item = reply.child("item");
        item.child("h").text("sid,jid,maxsequence,status,flag");
        for (Map.Entry<String, long[]> e : conversations.entrySet()) {
            item.child("r").text(Store.local(e.getKey()) + "," + e.getKey() + "," + e.getValue()[0] + "," + e.getValue()[1] + ",0");
        }
        reply.child("lastAnchor").text(newest == 0 ? XmppServer.now() : String.valueOf(newest));
        return reply;
    }

    /**
     * history.star: the stored messages of each asked conversation, up to the asked sequence (a range
     * "[from,to]" counts by its end). The system conversation's own call (MultiDaoImp.getSystemMsgEntityByPage)
     * names the organisation whose system messages it pages; a system message goes as its <sys> element,
     * which the app puts in a message of its own (MessageFactory.messageToSysMsg), so that the chat
     * parser (the session sync asks every listed jid as a chat) passes it over.
     */
    private Xml history(String me, Xml query) {
        String meBare = store.jid(me);
        Xml reply = new Xml("query").attr("xmlns", "history.star");
        for (Xml item : query.all("item")) {
            String jid = item.childText("jid");
            if (jid == null) {
                continue;
            }
            long upTo = Long.MAX_VALUE;
            String seqs = item.childText("sequences");
            if (seqs != null && !seqs.trim().isEmpty()) {
                upTo = 0;
                for (String s : seqs.replace("[", "").replace("]", "").split(",")) {
                    upTo = Math.max(upTo, parseLong(s));
                }
            }
            String system = "system." + store.domain;
            String org = jid.contains("@") || jid.contains(".") ? null : jid;
            String conversation = org != null ? system + "|" + meBare : store.account(Store.local(jid)) != null && jid.contains("@")
                    ? Store.conversation(meBare, Store.bare(jid))
                    : store.groups.containsKey(Store.local(jid)) ? Store.bare(jid) : Store.bare(jid) + "|" + meBare;
            List<Store.Stored> list = store.historyOf(conversation);
            List<Store.Stored> picked = new ArrayList<>();
            for (Store.Stored s : list) {
                if (s.sequence <= upTo && (org == null || org.equals(s.stanza.find("sys").attr("orgid")))) {
                    picked.add(s);
                }
            }
            for (Store.Stored s : picked.subList(Math.max(0, picked.size() - 20), picked.size())) {
                // the user's own messages keep their to (the peer), as the app files them by it; another's
                // message is the copy this user was sent
                Xml m = s.from.equals(meBare) ? s.stanza.copy() : s.sent.getOrDefault(me, s.stanza).copy().attr("to", meBare);
                reply.child("item").attr("jid", jid).text((system.equals(s.from) ? m.find("sys") : m).toString());
            }
        }
        return reply;
    }

    /** publish.star: read marks; stored, and pushed to the user's other sessions; a notice center's marks its notices read. */
    private Xml readMarks(XmppServer.Session session, Xml iq, Xml publish) {
        for (Xml item : publish.all("item")) {
            Map<String, String> r = new LinkedHashMap<>();
            r.put("profileId", session.account.profileId);
            r.put("jid", item.childText("jid"));
            r.put("action", item.childText("action"));
            // where the history stood, and (while the session lasts) that the conversation is open: see Store.unread
            r.put("at", String.valueOf(store.history.size()));
            r.put("online", "1".equals(r.get("action")) ? "1" : null);
            store.records("read-marks").add(r);
            // opening the conversation of a notice center that sent this user notices reads them
            String me = session.account.profileId;
            if ("1".equals(r.get("action")) && r.get("jid") != null && !store.historyOf(Store.bare(r.get("jid")) + "|" + store.jid(me)).isEmpty()) {
                for (Map<String, String> notice : store.records("notices")) {
                    List<String> to = java.util.Arrays.asList(notice.get("to").split(","));
                    if (to.contains(me) && !("," + notice.get("read") + ",").contains("," + me + ",")
                            && (publish.attr("orgid") == null || publish.attr("orgid").equals(notice.get("orgid")))) {
                        notice.put("read", notice.get("read").isEmpty() ? me : notice.get("read") + "," + me);
                    }
                }
            }
        }
        for (XmppServer.Session other : server.online(Store.bare(session.jid))) {
            if (other != session) {
                Xml push = new Xml("iq").attr("type", "set").attr("id", store.newId()).attr("to", other.jid);
                other.send(push.add(publish.copy()));
            }
        }
        return publish.copy();
    }

    /**
     * conference.star: the user's rooms and a room's members, each a full list (items with no
     * flag, which the app inserts) when the client has no etag yet, else what changed since that
     * etag: each room or member as "modify" (which it updates in place), a member who joined since
     * as "add", and rooms left or dismissed and members gone since as "delete".
     */
    private Xml conference(XmppServer.Session session, Xml x) {
        String me = session.account.profileId;
        Xml reply = new Xml("x").attr("xmlns", "conference.star").attr("action", x.attr("action"));
        String action = x.attr("action");
        String etag = x.childText("etag") == null || x.childText("etag").isEmpty() ? null : x.childText("etag");
        if ("querymucs".equals(action)) {
            reply.child("etag").text(XmppServer.now());
            for (Store.Group g : store.groups.values()) {
                if (g.members.contains(me)) {
                    Xml item = reply.child("item").attr("jid", roomJid(g))
                            .attr("flag", etag == null ? null : "modify");
                    item.child("subject").text(g.name);
                    item.child("avatar").text(conferences.config(g.roomId).get("avatar"));
                    item.child("type").text(g.type);
                    item.child("numbers").text(g.members.size());
                    item.child("notice").text(conferences.notice(g.roomId, me));
                    item.child("orgid").text(conferences.config(g.roomId).get("orgid"));
                }
            }
            List<String> gone = new ArrayList<>();
            for (String[] left : etag == null ? new ArrayList<String[]>() : conferences.changesSince(null, "delete", etag)) {
                Store.Group g = store.groups.get(left[0]);
                if (left[1].equals(me) && (g == null || !g.members.contains(me)) && !gone.contains(left[0])) {
                    gone.add(left[0]);
                    reply.child("item").attr("jid", left[0] + "@conference." + store.domain).attr("flag", "delete");
                }
            }
        } else if ("querymems".equals(action)) {
            String room = x.childText("roomjid");
            Store.Group g = room == null ? null : store.groups.get(Store.local(room));
            reply.child("roomjid").text(room);
            reply.child("etag").text(XmppServer.now());
            if (g != null) {
                List<String> joined = new ArrayList<>(), gone = new ArrayList<>();
                for (String[] c : etag == null ? new ArrayList<String[]>() : conferences.changesSince(g.roomId, "add", etag)) {
                    joined.add(c[1]);
                }
                for (String member : g.members) {
                    reply.child("item").attr("jid", store.jid(member)).attr("affiliation", conferences.affiliation(g, member))
                            .attr("code", "0").attr("flag", etag == null ? null : joined.contains(member) ? "add" : "modify");
                }
                for (String[] c : etag == null ? new ArrayList<String[]>() : conferences.changesSince(g.roomId, "delete", etag)) {
                    if (!g.members.contains(c[1]) && !gone.contains(c[1])) {
                        gone.add(c[1]);
                        reply.child("item").attr("jid", store.jid(c[1])).attr("affiliation", "none").attr("code", "0").attr("flag", "delete");
                    }
                }
            }
        } else {
            return conferences.answer(me, session.jid, x);
        }
        return reply;
    }

    private Xml keep(String area, String me, Xml child) {
        Map<String, String> r = new LinkedHashMap<>();
        r.put("profileId", me);
        r.put("xml", child.toString());
        synchronized (store) {
            if ("token.star".equals(area)) {
                // a user's newest push token replaces the one kept before
                store.records(area).removeIf(kept -> me.equals(kept.get("profileId")));
            }
            store.records(area).add(r);
        }
        return EMPTY;
    }

    /**
     * presence.star probe of the users in the request's userJid rows: each of their available
     * sessions' presence goes to the asker as an ordinary presence stanza; the IQ gets an empty result.
     */
    private Xml presenceProbe(XmppServer.Session asker, Xml child) {
        for (Map<String, String> row : CommonInfo.rows(child)) {
            for (XmppServer.Session s : server.online(Store.bare(row.get("userJid")))) {
                if (s.available) {
                    asker.send(new Xml("presence").attr("from", s.jid).attr("to", asker.jid));
                }
            }
        }
        return EMPTY;
    }

    /** systemConfig.star: the values asked for (p, or items) this server is set up with (server.properties sysconfig.*). */
    private Xml systemConfig(Xml child) {
        Xml reply = new Xml("systemConfig").attr("xmlns", "systemConfig.star").attr("p", child.attr("p"));
        List<Xml> asked = child.all("item");
        for (String name : child.attr("p") == null ? new String[0] : child.attr("p").split(",")) {
            // p names the settings asked for, comma-separated: those this server has
            if (server.settings.getProperty("sysconfig." + name.trim()) != null) {
                asked.add(new Xml("item").attr("name", name.trim()));
            }
        }
        if (asked.isEmpty()) {
            // no names asked: the whole configuration
            for (String key : new java.util.TreeSet<>(server.settings.stringPropertyNames())) {
                if (key.startsWith("sysconfig.")) {
                    asked.add(new Xml("item").attr("name", key.substring(10)));
                }
            }
        }
        for (Xml item : asked) {
            String name = item.attr("name") != null ? item.attr("name") : item.text.toString();
            // {http} stands for this server's HTTP side
            reply.child("item").attr("name", name).attr("value", server.settings.getProperty("sysconfig." + name, "").replace("{http}", store.httpBase));
        }
        return reply;
    }

    /**
     * contact.star: dataid 0003 lists the user's friends; 0002 takes the phone's address book (kept
     * as the user's phone-book records) and answers which of its numbers are users here, each row
     * under the phone's own id of the contact (luid), by which the app files it. The rows
     * come back as action "syn", the action the app parses into its sync reply (a "negotiate"
     * reply is read as a bare request). A "set" negotiate of 0002 (the book changed) is answered
     * in answer() by asking the phone for its book.
     */
    private Xml contacts(String me, Xml x) {
        String dataid = x.attr("dataid");
        Xml reply = new Xml("x").attr("xmlns", "contact.star").attr("action", "syn").attr("dataid", dataid)
                .attr("synType", "fullScale");
        Xml out = reply.child("item");
        if ("0002".equals(dataid)) {
            out.child("h").text("luid,profileid,mobile,mobileName,name,relation,avatar,sex");
            for (Map<String, String> r : CommonInfo.rowsOf(x)) {
                Map<String, String> entry = new LinkedHashMap<>(r);
                entry.put("profileId", me);
                store.records("phone-book").add(entry);
                Store.Account a = r.get("mobile") == null ? null : store.findAccount(r.get("mobile"));
                if (a != null) {
                    // as the app reads it: 0 a friend already, 1 a user who is not
                    String rel = store.friends.contains(me + ":" + a.profileId) ? "0" : "1";
                    out.child("r").text(r.getOrDefault("luid", "") + "," + a.profileId + "," + a.phone + "," + r.getOrDefault("name", "") + "," + a.name + "," + rel + ",," + a.sex);
                }
            }
        } else {
            out.child("h").text("jid,profileid,mobile,avatar,name,sex,py-name,pyjc-name,flag");
            // with the anchor of its last sync the app gets what changed since (flag 0 a new friend, 2 one gone), else the whole list
            long since = parseLong(x.childText("lastAnchor"));
            java.util.Set<String> changed = new java.util.LinkedHashSet<>();
            for (Map<String, String> c : store.records("friend-changes")) {
                if (since > 0 && c.get("profileId").equals(me) && parseLong(c.get("time")) > since) {
                    changed.add(c.get("other"));
                }
            }
            if (since > 0) {
                reply.attr("synType", "partScale");
            }
            for (String other : since > 0 ? changed : friendsOf(me)) {
                Store.Account a = store.account(other);
                String flag = store.friends.contains(me + ":" + other) ? "0" : "2";
                out.child("r").text(store.jid(a.profileId) + "," + a.profileId + "," + a.phone + ",," + a.name + "," + a.sex + ",,," + flag);
            }
        }
        reply.child("lastAnchor").text(XmppServer.now());
        return reply;
    }

    private java.util.List<String> friendsOf(String me) {
        java.util.List<String> out = new java.util.ArrayList<>();
        for (String pair : store.friends) {
            if (pair.startsWith(me + ":")) {
                out.add(pair.substring(me.length() + 1));
            }
        }
        return out;
    }

    /**
     * contact.star contact: "delete" ends the friendship with the item's jid (both ways, and tells
     * both), "add" sends the user of the jid a pending friend card (answered by accept/reject, which
     * the helper keeps), "invite" keeps the invited mobile; the reply echoes the action and item.
     */
    private Xml buddy(String me, Xml x) {
        String action = x.attr("action");
        Xml item = x.find("item");
        String other = item == null || item.attr("jid") == null ? "" : Store.local(item.attr("jid"));
        Map<String, String> r = new LinkedHashMap<>();
        synchronized (store) {
            if ("delete".equals(action)) {
                store.friends.remove(me + ":" + other);
                store.friends.remove(other + ":" + me);
                helper.friendsChanged(me, other);
            } else if ("add".equals(action) && store.account(other) != null) {
                r.put("profileId", other);
                r.put("from", me);
                r.put("thread", store.newId());
                r.put("state", "pending");
                store.records("helper-cards").add(r);
                helper.card(other, "contact", helper.friendCard("add", store.account(me), r.get("thread")));
            } else if ("invite".equals(action)) {
                r.put("profileId", me);
                r.put("mobile", item == null ? null : item.attr("mobile"));
                store.records("invites").add(r);
            } else {
                return helper.contactChoice(me, x);
            }
        }
        Xml reply = new Xml("contact").attr("xmlns", "contact.star").attr("action", action);
        if (item != null) {
            reply.add(item.copy().attr("thread", r.get("thread")));
        }
        return reply;
    }

    /**
     * Reliable notices: each notice goes to the users, members and departments it names, as a
     * headline from the notice center with the notice (id, sequence, date, unread status, sender)
     * and the x:data form; the sender gets it back as type "result" with its receivers.
     */
    private void sendNotices(XmppServer.Session session, Xml message, Xml rel) {
        String me = session.account.profileId;
        String center = Store.bare(message.attr("to"));
        for (Xml notice : rel.all("notice")) {
            java.util.Set<String> to = new java.util.LinkedHashSet<>();
            Xml users = notice.find("users");
            if (users != null) {
                for (Xml u : users.children) {
                    String v = u.text.toString().trim();
                    if (u.name.equals("user")) {
                        to.add(Store.local(v));
                    } else if (u.name.equals("mid")) {
                        for (Store.Member mb : store.members) {
                            if (CommonInfo.memberId(mb).equals(v)) {
                                to.add(mb.profileId);
                            }
                        }
                    } else if (u.name.equals("did")) {
                        for (Store.Member mb : store.members) {
                            if (mb.deptId.equals(v)) {
                                to.add(mb.profileId);
                            }
                        }
                    }
                }
            }
            to.remove(me);
            String id = store.newId();
            String date = XmppServer.now();
            String orgid = notice.attr("orgid") != null ? notice.attr("orgid") : rel.attr("orgid");
            Map<String, String> record = new LinkedHashMap<>();
            record.put("id", id);
            record.put("from", me);
            record.put("orgid", orgid);
            record.put("subject", notice.childText("subject"));
            // the app sends the details wrapped as CDATA (ChatMsgUtil.sendReliableNotice); its text is kept
            String details = notice.childText("details");
            record.put("details", details != null && details.startsWith("<![CDATA[") && details.endsWith("]]>") ? details.substring(9, details.length() - 3) : details);
            record.put("date", date);
            record.put("to", String.join(",", to));
            record.put("read", "");
            store.records("notices").add(record);
            long sequence = 0;
            for (String user : to) {
                Store.Stored s = store.storeMessage(center + "|" + store.jid(user), center, store.jid(user), new Xml("message"));
                sequence = s.sequence;
                // the user's unread notices, this one with them
                int unread = store.unread(user, center, center + "|" + store.jid(user));
                Xml n = new Xml("notice").attr("id", id).attr("sequence", s.sequence).attr("date", date).attr("status", unread)
                        .attr("from", me).attr("orgid", orgid);
                n.child("subject").text(record.get("subject"));
                n.child("details").text(record.get("details"));
                Xml m = new Xml("message").attr("type", "headline").attr("from", center).attr("id", store.newId());
                m.child("relnotice").attr("xmlns", "relnotice.star").attr("type", "notice").attr("orgid", orgid).add(n);
                m.add(XmppServer.xdata(s.sequence, date, unread));
                s.stanza = m;
                server.deliver(store.jid(user), m);
            }
            Xml n = new Xml("notice").attr("id", id).attr("sequence", sequence).attr("date", date).attr("status", 0)
                    .attr("from", me).attr("orgid", orgid);
            n.child("subject").text(record.get("subject"));
            n.child("details").text(record.get("details"));
            Xml u = n.child("users");
            for (String user : to) {
                u.child("user").text(user);
            }
            Xml echo = new Xml("message").attr("type", "headline").attr("from", center).attr("id", message.attr("id"));
            echo.child("relnotice").attr("xmlns", "relnotice.star").attr("type", "result").attr("orgid", orgid).add(n);
            echo.add(XmppServer.xdata(sequence, date, 0));
            for (XmppServer.Session mine : server.online(Store.bare(session.jid))) {
                mine.send(echo.copy().attr("to", mine.jid));
            }
        }
    }

    /**
     * relnotice.star IQs: "ack" marks the notices read by this user; "relcount" gives the read and
     * unread numbers of a sent notice, "query" its readers and non-readers.
     */
    private Xml noticeStatus(String me, Xml rel) {
        String type = rel.attr("type");
        Xml reply = new Xml("relnotice").attr("xmlns", "relnotice.star").attr("type", type).attr("orgid", rel.attr("orgid"));
        for (Xml asked : rel.all("notice")) {
            Map<String, String> record = null;
            for (Map<String, String> r : store.records("notices")) {
                if (r.get("id").equals(asked.attr("id"))) {
                    record = r;
                }
            }
            if (record == null) {
                continue;
            }
            List<String> readers = new ArrayList<>();
            for (String u : record.get("read").split(",")) {
                if (!u.isEmpty()) {
                    readers.add(u);
                }
            }
            if ("ack".equals(type) && !readers.contains(me)) {
                readers.add(me);
                record.put("read", String.join(",", readers));
            }
            List<String> unread = new ArrayList<>();
            for (String u : record.get("to").split(",")) {
                if (!u.isEmpty() && !readers.contains(u)) {
                    unread.add(u);
                }
            }
            Xml n = reply.child("notice").attr("id", record.get("id")).attr("orgid", record.get("orgid"));
            n.child("readnum").text(readers.size());
            n.child("unreadnum").text(unread.size());
            if ("query".equals(type)) {
                Xml r = n.child("rnum");
                for (String u : readers) {
                    r.child("user").text(u);
                }
                Xml ur = n.child("urnum");
                for (String u : unread) {
                    ur.child("user").text(u);
                }
            } else if ("relcount".equals(type)) {
                // the counts as RelNoticeProvider reads a relcount answer
                n.child("rnum").text(readers.size());
                n.child("urnum").text(unread.size());
            }
        }
        return reply;
    }

    String roomJid(Store.Group g) {
        return g.roomId + "@conference." + store.domain;
    }

    static long parseLong(String s) {
        try {
            return s == null || s.trim().isEmpty() ? 0 : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
