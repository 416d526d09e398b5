/*
 * Stand-in company server (stubs/server): not part of the app. Group management in
 * <x xmlns="conference.star" action="..">: create (also the multi-group create with its name and
 * needaudit), destroy, memmanage, config, memconfig, setmanager, transferowner, remindall; and
 * the MUC join presence of a room. Rooms live in the store's groups; each room's settings (avatar,
 * invite, privacy, needaudit, orgid, managers) and each member's notice setting in its records.
 * Changes are pushed to the members as the same x in an IQ set, as GroupChatsManager listens.
 */
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Conference {
    static final String NS = "conference.star";
    /** Codes of refusals (error.star): not allowed, no such room, owner must transfer first. */
    static final String NOT_ALLOWED = "0001002", NO_ROOM = "0090001", OWNER_EXIT = "0090002";
    private final XmppServer server;
    private final Store store;
    private final SystemMessages system;

    Conference(XmppServer server) {
        this.server = server;
        this.store = server.store;
        this.system = new SystemMessages(server);
    }

    /** A system message to a user about a group, unless the user made the change. */
    private void tell(String user, String me, Store.Group g, String what) {
        if (!user.equals(me)) {
            system.send(user, config(g.roomId).get("orgid"), store.jid(me), store.account(me).name + what + "「" + g.name + "」");
        }
    }

    /** A room's settings, made on first use. */
    Map<String, String> config(String roomId) {
        for (Map<String, String> c : store.records("group-config")) {
            if (c.get("roomId").equals(roomId)) {
                return c;
            }
        }
        Map<String, String> c = new LinkedHashMap<>();
        c.put("roomId", roomId);
        c.put("avatar", "");
        c.put("invite", "1");
        c.put("privacy", "0");
        c.put("needaudit", "0");
        c.put("orgid", "-1");
        c.put("managers", "");
        store.records("group-config").add(c);
        return c;
    }

    /** owner, admin (a manager) or member. */
    String affiliation(Store.Group g, String profileId) {
        if (profileId.equals(g.owner)) {
            return "owner";
        }
        return managers(g).contains(profileId) ? "admin" : "member";
    }

    private List<String> managers(Store.Group g) {
        List<String> out = new ArrayList<>();
        for (String m : config(g.roomId).get("managers").split(",")) {
            if (!m.isEmpty()) {
                out.add(m);
            }
        }
        return out;
    }

    /** Notes a member joining (add) or leaving (delete) a room, for the incremental syncs (querymucs, querymems). */
    private void changed(String roomId, String who, String change) {
        Map<String, String> r = new LinkedHashMap<>();
        r.put("roomId", roomId);
        r.put("profileId", who);
        r.put("change", change);
        r.put("time", XmppServer.now());
        store.records("group-change").add(r);
    }

    /**
     * The members of a room (all rooms: null) with that change since an etag (the time of an
     * earlier answer): a leaving in the same millisecond counts, a joining does not (it was in
     * that answer).
     */
    List<String[]> changesSince(String roomId, String change, String etag) {
        List<String[]> out = new ArrayList<>();
        for (Map<String, String> r : store.records("group-change")) {
            int since = r.get("time").compareTo(etag);
            if ((roomId == null || r.get("roomId").equals(roomId)) && r.get("change").equals(change)
                    && (since > 0 || since == 0 && change.equals("delete"))) {
                out.add(new String[] {r.get("roomId"), r.get("profileId")});
            }
        }
        return out;
    }

    /** A member's notice setting of the room: 1 notify (the default), 0 quiet. */
    String notice(String roomId, String profileId) {
        for (Map<String, String> r : store.records("group-notice")) {
            if (r.get("roomId").equals(roomId) && r.get("profileId").equals(profileId)) {
                return r.get("notice");
            }
        }
        return "1";
    }

    static Xml error(String code, String desp) {
        Xml e = new Xml("error").attr("type", "cancel");
        e.child("undefined-condition").attr("xmlns", "urn:ietf:params:xml:ns:xmpp-stanzas");
        e.child("error").attr("xmlns", "error.star").attr("code", code).attr("desp", desp);
        return e;
    }

    /**
     * The reply x (or an error element), or null when the action is not known here. The operator
     * is the full jid of the session that asked (the app knows its own change by it).
     */
    Xml answer(String me, String operator, Xml x) {
        String action = x.attr("action") == null ? "" : x.attr("action");
        Xml reply = new Xml("x").attr("xmlns", NS).attr("action", action).attr("orgid", x.attr("orgid"));
        synchronized (store) {
            if ("create".equals(action)) {
                return create(me, operator, x, reply);
            }
            String room = x.childText("roomjid");
            Store.Group g = room == null ? null : store.groups.get(Store.local(room));
            // a config naming only the room reads it: anyone may, as a QR code's joiner does before joining
            boolean read = "config".equals(action) && x.children.size() == 1;
            // a memmanage with oper qrcode adds the sender, who scanned the group's code
            List<Xml> items = x.all("item");
            boolean byCode = "memmanage".equals(action) && "qrcode".equals(x.childText("oper")) && items.size() == 1
                    && me.equals(Store.local(items.get(0).attr("jid")));
            if (g == null || (!g.members.contains(me) && !read && !byCode)) {
                return error(g == null ? NO_ROOM : NOT_ALLOWED, g == null ? "no such group" : "not a member");
            }
            String mine = affiliation(g, me);
            boolean manages = !"member".equals(mine) || read;
            reply.child("roomjid").text(room);
            switch (action) {
                case "destroy": {
                    if (!"owner".equals(mine)) {
                        return error(NOT_ALLOWED, "only the owner");
                    }
                    reply.child("operator").text(operator);
                    push(g.members, reply);
                    for (String m : g.members) {
                        // the room's messages still queued for an offline member go with it
                        store.offline.getOrDefault(store.jid(m), new ArrayList<>())
                                .removeIf(q -> (g.roomId + "@conference." + store.domain).equals(q.attr("from")));
                        tell(m, me, g, " 解散了群组");
                        changed(g.roomId, m, "delete");
                    }
                    store.groups.remove(g.roomId);
                    return reply;
                }
                case "memmanage": {
                    Config c = new Config(config(g.roomId));
                    Set<String> told = new LinkedHashSet<>(g.members);
                    reply.child("operator").text(operator);
                    for (Xml item : x.all("item")) {
                        String who = Store.local(item.attr("jid"));
                        String aff = item.attr("affiliation");
                        String code = "0";
                        if (store.account(who) == null) {
                            code = NO_ROOM;
                        } else if ("none".equals(aff)) {
                            if (who.equals(g.owner)) {
                                code = OWNER_EXIT;
                            } else if (!who.equals(me) && (!manages || (!"owner".equals(mine) && managers(g).contains(who)))) {
                                code = NOT_ALLOWED;
                            } else {
                                g.members.remove(who);
                                // the room's messages still queued for him go with his place, as a destroyed room's do
                                store.offline.getOrDefault(store.jid(who), new ArrayList<>())
                                        .removeIf(q -> (g.roomId + "@conference." + store.domain).equals(q.attr("from")));
                                changed(g.roomId, who, "delete");
                                c.removeManager(who);
                                tell(who, me, g, " 将你移出了群组");
                            }
                        } else if ("owner".equals(aff) && "owner".equals(mine) && g.members.contains(who)) {
                            g.owner = who;  // an owner who leaves hands the group over first (GroupChatsManager.grantOwner)
                        } else if (!manages && !byCode && "0".equals(c.map.get("invite"))) {
                            code = NOT_ALLOWED;
                        } else {
                            if (g.members.add(who)) {
                                changed(g.roomId, who, "add");
                                tell(who, me, g, " 邀请你加入了群组");
                            }
                            told.add(who);
                        }
                        reply.child("item").attr("jid", store.jid(who)).attr("affiliation", aff).attr("code", code);
                    }
                    push(told, reply);
                    return reply;
                }
                case "config": {
                    if (!manages) {
                        return error(NOT_ALLOWED, "only the owner or a manager");
                    }
                    Map<String, String> c = config(g.roomId);
                    for (String key : new String[] {"avatar", "invite", "privacy", "needaudit"}) {
                        if (x.childText(key) != null) {
                            c.put(key, x.childText(key));
                        }
                    }
                    if (x.childText("subject") != null) {
                        g.name = x.childText("subject");
                    }
                    reply.child("avatar").text(c.get("avatar"));
                    reply.child("subject").text(g.name);
                    reply.child("invite").text(c.get("invite"));
                    reply.child("privacy").text(c.get("privacy"));
                    reply.child("needaudit").text(c.get("needaudit"));
                    reply.child("operator").text(operator);
                    if (!read) {
                        push(g.members, reply);
                    }
                    return reply;
                }
                case "memconfig": {
                    String notice = x.childText("notice");
                    if (notice != null && !notice.isEmpty()) {
                        store.records("group-notice").removeIf(r -> r.get("roomId").equals(g.roomId) && r.get("profileId").equals(me));
                        Map<String, String> r = new LinkedHashMap<>();
                        r.put("roomId", g.roomId);
                        r.put("profileId", me);
                        r.put("notice", notice);
                        store.records("group-notice").add(r);
                    }
                    reply.child("notice").text(notice(g.roomId, me));
                    return reply;
                }
                case "setmanager":
                case "transferowner": {
                    if (!"owner".equals(mine)) {
                        return error(NOT_ALLOWED, "only the owner");
                    }
                    Config c = new Config(config(g.roomId));
                    for (Xml item : x.all("item")) {
                        String who = Store.local(item.attr("jid"));
                        String aff = item.attr("affiliation");
                        String code = "0";
                        if (!g.members.contains(who)) {
                            code = NOT_ALLOWED;
                        } else if ("transferowner".equals(action)) {
                            c.removeManager(who);
                            g.owner = who;
                            aff = "owner";
                            tell(who, me, g, " 将群主转让给你：");
                        } else if ("admin".equals(aff)) {
                            c.addManager(who);
                            tell(who, me, g, " 设你为管理员：");
                        } else {
                            c.removeManager(who);
                            aff = "member";
                        }
                        reply.child("item").attr("jid", store.jid(who)).attr("affiliation", aff).attr("code", code);
                    }
                    reply.child("operator").text(operator);
                    push(g.members, reply);
                    return reply;
                }
                case "remindall": {
                    int count = 0;
                    for (Store.Stored s : store.historyOf(Store.bare(room))) {
                        Xml info = s.stanza.find("bodyinfo");
                        if (info != null && "true".equals(info.childText("isHasAt")) && operator.equals(Store.bare(info.childText("operator")))) {
                            count++;
                        }
                    }
                    reply.child("atcount").text(count);
                    return reply;
                }
                default:
                    return null;
            }
        }
    }

    /** A new room: its creator owns it, the listed members join; the members are told. */
    private Xml create(String me, String operator, Xml x, Xml reply) {
        Store.Group g = new Store.Group();
        g.roomId = store.newId();
        g.owner = me;
        g.members.add(me);
        List<Xml> items = new ArrayList<>();
        for (Xml item : x.all("item")) {
            String who = Store.local(item.attr("jid"));
            boolean known = store.account(who) != null;
            if (known) {
                g.members.add(who);
            }
            items.add(new Xml("item").attr("jid", item.attr("jid")).attr("affiliation", item.attr("affiliation"))
                    .attr("code", known ? "0" : NO_ROOM));
        }
        String subject = x.childText("subject");
        if (subject == null || subject.isEmpty()) {
            List<String> names = new ArrayList<>();
            for (String m : g.members) {
                names.add(store.account(m).name);
                if (names.size() == 3) {
                    break;
                }
            }
            subject = String.join("、", names);
        }
        g.name = subject;
        store.groups.put(g.roomId, g);
        Map<String, String> c = config(g.roomId);
        c.put("orgid", x.attr("orgid") == null || x.attr("orgid").isEmpty() ? "-1" : x.attr("orgid"));
        if (x.childText("needaudit") != null) {
            // a group created with a name and a join verification choice is a named group
            c.put("needaudit", x.childText("needaudit"));
            g.type = "2";
        }
        reply.child("roomjid").text(g.roomId + "@conference." + store.domain);
        reply.child("subject").text(g.name);
        reply.child("operator").text(operator);
        for (Xml item : items) {
            reply.add(item);
        }
        push(g.members, reply);
        for (String m : g.members) {
            tell(m, me, g, " 邀请你加入了群组");
        }
        return reply;
    }

    /** The change, as an IQ set, to the sessions of each user, the one who made it too (its app knows its own by the operator). */
    private void push(Set<String> users, Xml x) {
        for (String user : users) {
            for (XmppServer.Session s : server.online(store.jid(user))) {
                Xml iq = new Xml("iq").attr("type", "set").attr("id", store.newId()).attr("to", s.jid)
                        .attr("from", "conference." + store.domain);
                s.send(iq.add(x.copy()));
            }
        }
    }

    /**
     * The MUC join presence of a room: a member gets the room's presence from its nick with its
     * affiliation and status 110; anyone else an error presence.
     */
    Xml joinPresence(String me, Xml p) {
        String to = p.attr("to");
        Store.Group g = store.groups.get(Store.local(to));
        Xml out = new Xml("presence").attr("from", to);
        if (g == null || !g.members.contains(me)) {
            out.attr("type", "error").child("error").attr("type", "cancel")
                    .child("registration-required").attr("xmlns", "urn:ietf:params:xml:ns:xmpp-stanzas");
            return out;
        }
        if ("unavailable".equals(p.attr("type"))) {
            out.attr("type", "unavailable");
        }
        String aff = affiliation(g, me);
        Xml user = out.child("x").attr("xmlns", "http://jabber.org/protocol/muc#user");
        user.child("item").attr("affiliation", aff).attr("role", "member".equals(aff) ? "participant" : "moderator")
                .attr("jid", store.jid(me));
        user.child("status").attr("code", "110");
        return out;
    }

    /** A room's managers list, kept comma-joined in its settings. */
    private static class Config {
        final Map<String, String> map;

        Config(Map<String, String> map) {
            this.map = map;
        }

        void addManager(String who) {
            Set<String> m = set();
            m.add(who);
            map.put("managers", String.join(",", m));
        }

        void removeManager(String who) {
            Set<String> m = set();
            m.remove(who);
            map.put("managers", String.join(",", m));
        }

        private Set<String> set() {
            Set<String> m = new LinkedHashSet<>();
            for (String s : map.get("managers").split(",")) {
                if (!s.isEmpty()) {
                    m.add(s);
                }
            }
            return m;
        }
    }
}
