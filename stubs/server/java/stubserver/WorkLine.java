/*
 * Stand-in company server (stubs/server): not part of the app. The work circle,
 * <workline xmlns="workline.star" oper="..">: moments clients publish, their likes and comments,
 * and the messages (comment = type 1, like = type 2) these leave for the people concerned; all
 * kept in the store's records. Success is text "OK", code "0000000", as the app checks.
 */
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WorkLine {
    static final String NS = "workline.star", OK = "0000000";
    private final XmppServer server;
    private final Store store;

    WorkLine(XmppServer server) {
        this.server = server;
        this.store = server.store;
    }

    private List<Map<String, String>> moments() {
        return store.records("workline-moments");
    }

    private Map<String, String> moment(String id) {
        for (Map<String, String> m : moments()) {
            if (m.get("momentid").equals(id)) {
                return m;
            }
        }
        return null;
    }

    private Xml reply(Xml req, String code) {
        return new Xml("workline").attr("xmlns", NS).attr("oper", req.attr("oper"))
                .attr("text", OK.equals(code) ? "OK" : "FAIL").attr("code", code);
    }

    /** The reply's workline element, or null when the oper is not known here. */
    Xml answer(String me, Xml req) {
        String oper = req.attr("oper") == null ? "" : req.attr("oper");
        Xml item = req.find("item") == null ? new Xml("item") : req.find("item");
        synchronized (store) {
            switch (oper) {
                case "pubwmsg":
                    return publish(me, req, item);
                case "queryrecmsg":
                case "querymmsg":
                case "queryomsg":
                    return list(me, req, item, oper);
                case "qrywmsg":
                    return detail(me, req, item);
                case "delwmsg": {
                    Map<String, String> m = moment(item.childText("momentid"));
                    if (m == null || !m.get("publicjid").equals(store.jid(me))) {
                        return reply(req, "0080001").add(item.copy());
                    }
                    m.put("deleted", "1");
                    m.put("etag", XmppServer.now());
                    for (Map<String, String> msg : store.records("workline-msgs")) {
                        if (m.get("momentid").equals(msg.get("momentId"))) {
                            msg.put("flag", "0");
                        }
                    }
                    return reply(req, OK).add(item.copy());
                }
                case "publike":
                case "dellike":
                    return like(me, req, item, "publike".equals(oper));
                case "publishcomment":
                    return comment(me, req, item);
                case "delcomment": {
                    String id = item.childText("commentid");
                    Map<String, String> c = null;
                    for (Map<String, String> r : store.records("workline-comments")) {
                        if (r.get("commentid").equals(id) && r.get("commentjid").equals(store.jid(me))) {
                            c = r;
                        }
                    }
                    if (c == null) {
                        return reply(req, "0080002").add(item.copy());
                    }
                    c.put("deleted", "1");
                    touch(c.get("momentid"));
                    for (Map<String, String> msg : store.records("workline-msgs")) {
                        if (id.equals(msg.get("commentId"))) {
                            msg.put("flag", "0");
                        }
                    }
                    return reply(req, OK).add(item.copy());
                }
                case "qrycomment": {
                    String id = item.childText("momentid");
                    Xml out = new Xml("item");
                    for (Map<String, String> c : comments(id)) {
                        out.add(commentXml(c));
                    }
                    out.child("momentid").text(id);
                    return reply(req, OK).add(out);
                }
                case "querymsg":
                    return messages(me, req, item);
                case "querymsgunread":
                    return reply(req, OK).add(unread(me));
                case "readmsg":
                    for (Map<String, String> msg : store.records("workline-msgs")) {
                        if (msg.get("owner").equals(me)) {
                            msg.put("read", "1");
                        }
                    }
                    return reply(req, OK).add(new Xml("item"));
                default:
                    return null;
            }
        }
    }

    private Xml publish(String me, Xml req, Xml item) {
        Map<String, String> m = new LinkedHashMap<>();
        String id = store.newId(), now = XmppServer.now();
        m.put("momentid", id);
        m.put("publicjid", store.jid(me));
        m.put("createtime", now);
        m.put("etag", now);
        m.put("content", item.childText("content") == null ? "" : item.childText("content"));
        Xml transfer = item.find("transfer");
        m.put("transferId", transfer == null ? "" : transfer.attr("transferId"));
        m.put("transferJid", transfer == null ? "" : transfer.attr("transferJid"));
        Map<String, String> original = transfer == null ? null : moment(transfer.attr("transferId"));
        m.put("transferContent", original != null ? words(original.get("content")) : transfer == null ? "" : transfer.text.toString());
        List<String> users = new ArrayList<>(), orgs = new ArrayList<>();
        Xml receivers = item.find("receivers");
        if (receivers != null) {
            // type 0 a person (jid), 1 a department (orgid, department id), 2 the publisher's friends
            // (the editor's default audience: the colleagues and friends, as with no receivers)
            for (Xml r : receivers.all("receiver")) {
                String text = r.text.toString().trim();
                if ("1".equals(r.attr("type"))) {
                    orgs.add(r.attr("orgid") + ":" + text);
                } else if (!"2".equals(r.attr("type")) && !text.isEmpty()) {
                    users.add(Store.local(text));
                }
            }
        }
        m.put("users", String.join(",", users));
        m.put("orgs", String.join(",", orgs));
        m.put("deleted", "0");
        moments().add(m);
        Xml out = new Xml("item").attr("opt", item.attr("opt"));
        out.child("etag").text(now);
        out.child("momentid").text(id);
        out.child("createtime").text(now);
        // the people who can see it learn of a new moment
        for (String user : store.accounts.keySet()) {
            if (!user.equals(me) && visible(user, m)) {
                push(user);
            }
        }
        return reply(req, OK).add(out);
    }

    /** A forward shows the forwarded post's text (its section of type 0), as the screens show it: plain text. */
    private static String words(String content) {
        java.util.regex.Matcher s = java.util.regex.Pattern.compile("<s type=['\"]0['\"][^>]*>(.*?)</s>", java.util.regex.Pattern.DOTALL).matcher(content);
        try {
            return s.find() ? Xml.unescape(s.group(1)) : "";
        } catch (java.io.IOException e) {
            // not well-formed inside: the text as it came
            return s.group(1);
        }
    }

    /** Who sees a moment: its publisher, the users and departments it names, else its publisher's colleagues and friends. */
    private boolean visible(String me, Map<String, String> m) {
        String publisher = Store.local(m.get("publicjid"));
        if (publisher.equals(me)) {
            return true;
        }
        if (!m.get("users").isEmpty() || !m.get("orgs").isEmpty()) {
            if (java.util.Arrays.asList(m.get("users").split(",")).contains(me)) {
                return true;
            }
            for (Store.Member mb : store.members) {
                if (mb.profileId.equals(me) && java.util.Arrays.asList(m.get("orgs").split(",")).contains(mb.orgId + ":" + mb.deptId)) {
                    return true;
                }
            }
            return false;
        }
        for (String org : store.orgsOf(me)) {
            if (store.orgsOf(publisher).contains(org)) {
                return true;
            }
        }
        return store.friends.contains(me + ":" + publisher);
    }

    /**
     * Lists: queryrecmsg all moments this user sees, querymmsg the user's own, queryomsg those of
     * publicjid. opt "load" pages back from momentid, "refresh" gives what changed after the etag
     * (deleted ones with opt delete).
     */
    private Xml list(String me, Xml req, Xml item, String oper) {
        String opt = item.attr("opt");
        String from = "querymmsg".equals(oper) ? store.jid(me) : "queryomsg".equals(oper) ? Store.bare(req.attr("publicjid")) : null;
        long before = IqHandlers.parseLong(item.childText("momentid"));
        long since = "refresh".equals(opt) ? IqHandlers.parseLong(item.childText("etag")) : 0;
        if ("queryrecmsg".equals(oper)) {
            listed(me);
        }
        List<Map<String, String>> picked = new ArrayList<>();
        for (int i = moments().size() - 1; i >= 0; i--) {
            Map<String, String> m = moments().get(i);
            if ((from != null && !from.equals(m.get("publicjid"))) || !visible(me, m)
                    || ("load".equals(opt) && before > 0 && IqHandlers.parseLong(m.get("momentid")) >= before)
                    || IqHandlers.parseLong(m.get("etag")) <= since
                    || ("1".equals(m.get("deleted")) && since == 0)) {
                continue;
            }
            picked.add(m);
            if (picked.size() == 20) {
                break;
            }
        }
        Xml moments = new Xml("moments").attr("etag", XmppServer.now());
        for (Map<String, String> m : picked) {
            String state = "1".equals(m.get("deleted")) ? "delete"
                    : since > 0 && IqHandlers.parseLong(m.get("createtime")) <= since ? "modify" : "add";
            Xml x = moments.child("moment").attr("opt", state);
            momentFields(x, m);
            int myLikes = 0, myComments = 0;
            List<Map<String, String>> likes = likes(m.get("momentid")), comments = comments(m.get("momentid"));
            for (Map<String, String> l : likes) {
                myLikes += l.get("jid").equals(store.jid(me)) ? 1 : 0;
            }
            for (Map<String, String> c : comments) {
                myComments += c.get("commentjid").equals(store.jid(me)) ? 1 : 0;
            }
            x.child("likes").attr("opt", "like").attr("size", likes.size()).attr("mylike", myLikes);
            x.child("comments").attr("opt", "comment").attr("size", comments.size()).attr("mycomment", myComments);
        }
        return reply(req, OK).attr("publicjid", req.attr("publicjid")).add(moments);
    }

    private void momentFields(Xml x, Map<String, String> m) {
        x.child("momentid").text(m.get("momentid"));
        x.child("publicjid").text(m.get("publicjid"));
        x.child("createtime").text(m.get("createtime"));
        x.child("content").text(m.get("content"));
        if (!m.get("transferId").isEmpty()) {
            x.child("transfer").attr("transferId", m.get("transferId")).attr("transferJid", m.get("transferJid"))
                    .text(m.get("transferContent"));
        }
    }

    private Xml detail(String me, Xml req, Xml item) {
        Map<String, String> m = moment(item.childText("momentid"));
        if (m == null || !visible(me, m)) {
            return reply(req, "0080001").add(new Xml("item").attr("opt", "moment").attr("state", "0"));
        }
        Xml x = new Xml("item").attr("opt", "moment").attr("state", "1".equals(m.get("deleted")) ? "0" : "1");
        x.child("etag").text(m.get("etag"));
        momentFields(x, m);
        List<Map<String, String>> likes = likes(m.get("momentid")), comments = comments(m.get("momentid"));
        Xml l = x.child("likes").attr("opt", "likes").attr("size", likes.size());
        for (Map<String, String> like : likes) {
            l.child("like").attr("opt", "add").text(like.get("jid"));
        }
        Xml c = x.child("comments").attr("opt", "comments").attr("size", comments.size());
        for (Map<String, String> comment : comments) {
            c.add(commentXml(comment));
        }
        return reply(req, OK).add(x);
    }

    private Xml commentXml(Map<String, String> c) {
        Xml x = new Xml("comment").attr("opt", "add");
        x.child("commentid").text(c.get("commentid"));
        x.child("commentjid").text(c.get("commentjid"));
        x.child("commenttojid").text(c.get("commenttojid"));
        x.child("pcommentid").text(c.get("pcommentid"));
        x.child("createtime").text(c.get("createtime"));
        x.child("etag").text(c.get("createtime"));
        x.child("content").text(c.get("content"));
        return x;
    }

    private List<Map<String, String>> likes(String momentId) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> l : store.records("workline-likes")) {
            if (l.get("momentid").equals(momentId)) {
                out.add(l);
            }
        }
        return out;
    }

    private List<Map<String, String>> comments(String momentId) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> c : store.records("workline-comments")) {
            if (c.get("momentid").equals(momentId) && !"1".equals(c.get("deleted"))) {
                out.add(c);
            }
        }
        return out;
    }

    private void touch(String momentId) {
        Map<String, String> m = moment(momentId);
        if (m != null) {
            m.put("etag", XmppServer.now());
        }
    }

    private Xml like(String me, Xml req, Xml item, boolean add) {
        String id = item.childText("momentid");
        Map<String, String> m = moment(id);
        if (m == null || "1".equals(m.get("deleted"))) {
            return reply(req, "0080001").add(item.copy());
        }
        String jid = store.jid(me);
        List<Map<String, String>> all = store.records("workline-likes");
        all.removeIf(l -> l.get("momentid").equals(id) && l.get("jid").equals(jid));
        if (add) {
            Map<String, String> l = new LinkedHashMap<>();
            l.put("momentid", id);
            l.put("jid", jid);
            all.add(l);
            message(Store.local(m.get("publicjid")), me, "2", m, "", "", "");
        }
        touch(id);
        Xml out = new Xml("item").attr("opt", item.attr("opt"));
        out.child("momentid").text(id);
        out.child("likejid").text(jid);
        return reply(req, OK).add(out);
    }

    private Xml comment(String me, Xml req, Xml item) {
        Xml in = item.find("comment") == null ? new Xml("comment") : item.find("comment");
        String id = in.childText("momentid");
        Map<String, String> m = moment(id);
        if (m == null || "1".equals(m.get("deleted"))) {
            return reply(req, "0080001").add(item.copy());
        }
        Map<String, String> c = new LinkedHashMap<>();
        c.put("commentid", store.newId());
        c.put("momentid", id);
        c.put("commentjid", store.jid(me));
        String to = in.childText("tojid") == null ? m.get("publicjid") : Store.bare(in.childText("tojid"));
        c.put("commenttojid", to);
        c.put("pcommentid", in.childText("pcommentid") == null ? "" : in.childText("pcommentid"));
        c.put("content", commentText(in.childText("content")));
        c.put("createtime", XmppServer.now());
        c.put("deleted", "0");
        store.records("workline-comments").add(c);
        touch(id);
        java.util.Set<String> told = new java.util.LinkedHashSet<>();
        told.add(Store.local(m.get("publicjid")));
        told.add(Store.local(to));
        for (String user : told) {
            message(user, me, "1", m, c.get("commentid"), c.get("pcommentid"), c.get("content"));
        }
        Xml out = new Xml("item").attr("opt", item.attr("opt"));
        Xml x = out.child("comment").attr("momentid", id);
        x.child("commentid").text(c.get("commentid"));
        x.child("tojid").text(to);
        x.child("content").text(c.get("content"));
        x.child("pcommentid").text(c.get("pcommentid"));
        x.child("createtime").text(c.get("createtime"));
        return reply(req, OK).add(out);
    }

    /** The app sends a comment as an entity-escaped CDATA section ("&lt;![CDATA[a&lt;b]]&gt;"); its text is kept. */
    private static String commentText(String sent) {
        String text = sent == null ? "" : sent.replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
        return text.startsWith("<![CDATA[") && text.endsWith("]]>") ? text.substring(9, text.length() - 3) : text;
    }

    /** A work-circle message for a user (not for one's own doing), and the unread push. */
    private void message(String owner, String me, String type, Map<String, String> m, String commentId, String pid, String detail) {
        if (owner.equals(me)) {
            return;
        }
        Map<String, String> msg = new LinkedHashMap<>();
        msg.put("id", store.newId());
        msg.put("owner", owner);
        msg.put("type", type);
        msg.put("fromjid", store.jid(me));
        msg.put("tojid", store.jid(owner));
        msg.put("publicjid", m.get("publicjid"));
        msg.put("momentId", m.get("momentid"));
        msg.put("commentId", commentId);
        msg.put("pid", pid);
        msg.put("detail", detail);
        msg.put("content", m.get("content"));
        msg.put("time", XmppServer.now());
        msg.put("flag", "1");
        msg.put("read", "0");
        store.records("workline-msgs").add(msg);
        push(owner);
    }

    private Xml unread(String me) {
        int unread = 0;
        for (Map<String, String> msg : store.records("workline-msgs")) {
            if (msg.get("owner").equals(me) && "0".equals(msg.get("read"))) {
                unread++;
            }
        }
        int fresh = 0;
        for (Map<String, String> m : moments()) {
            if (!Store.local(m.get("publicjid")).equals(me) && !"1".equals(m.get("deleted")) && visible(me, m)
                    && IqHandlers.parseLong(m.get("createtime")) > IqHandlers.parseLong(seen(me))) {
                fresh++;
            }
        }
        Xml item = new Xml("item").attr("recnewmsg", fresh);
        item.child("unsend").text(unread);
        return item;
    }

    /** When the user last listed moments ("0" never); a list call moves it on. */
    private String seen(String me) {
        for (Map<String, String> r : store.records("workline-seen")) {
            if (r.get("profileId").equals(me)) {
                return r.get("time");
            }
        }
        return "0";
    }

    /** querymsg: the user's messages, newest first, 20 a page from msgid down. */
    private Xml messages(String me, Xml req, Xml item) {
        long before = IqHandlers.parseLong(item.childText("msgid"));
        Xml out = new Xml("item").attr("opt", item.attr("opt"));
        Xml msgs = out.child("msgs").attr("etag", XmppServer.now());
        List<Map<String, String>> all = new ArrayList<>();
        for (Map<String, String> msg : store.records("workline-msgs")) {
            if (msg.get("owner").equals(me)) {
                all.add(msg);
            }
        }
        int n = 0;
        for (int i = all.size() - 1; i >= 0; i--) {
            Map<String, String> msg = all.get(i);
            if (before > 0 && IqHandlers.parseLong(msg.get("id")) >= before) {
                continue;
            }
            if (n == 20) {
                break;
            }
            n++;
            Xml x = msgs.child("msg");
            x.child("msgId").text(msg.get("id"));
            x.child("type").text(msg.get("type"));
            x.child("publicjid").text(msg.get("publicjid"));
            x.child("fromjid").text(msg.get("fromjid"));
            x.child("tojid").text(msg.get("tojid"));
            x.child("flag").text(msg.get("flag"));
            x.child("detail").text(msg.get("detail"));
            x.child("momentId").text(msg.get("momentId"));
            x.child("content").text(msg.get("content"));
            x.child("time").text(msg.get("time"));
            x.child("id").text(msg.get("commentId"));
            x.child("pid").text(msg.get("pid"));
            // the next older message's id ("0" for none): the app checks its stored pages run on without a gap
            x.child("nextId").text(i > 0 ? all.get(i - 1).get("id") : "0");
        }
        return reply(req, OK).add(out);
    }

    /** Tells the user's sessions the new unread counts (workline set, answered by the app). */
    private void push(String user) {
        Xml counts = unread(user);
        for (XmppServer.Session s : server.online(store.jid(user))) {
            Xml iq = new Xml("iq").attr("type", "set").attr("id", store.newId()).attr("to", s.jid)
                    .attr("from", "workline." + store.domain);
            iq.child("workline").attr("xmlns", NS).attr("oper", "querymsgunread").add(counts.copy());
            s.send(iq);
        }
    }

    /** Listing received moments marks them seen for the new-moment count. */
    void listed(String me) {
        synchronized (store) {
            store.records("workline-seen").removeIf(r -> r.get("profileId").equals(me));
            Map<String, String> r = new LinkedHashMap<>();
            r.put("profileId", me);
            r.put("time", XmppServer.now());
            store.records("workline-seen").add(r);
        }
    }
}
