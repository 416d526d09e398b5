/*
 * Stand-in company server (stubs/server): not part of the app. System messages: what the server
 * itself tells a user about a change made by someone else (added to or removed from a group, a
 * group dissolved, made its owner or a manager), as a headline from system.<domain> with the
 * <sys xmlns="sys.star"> extension MessageFactory reads, stored in the user's system
 * conversation so that the session sync and history pulls find it.
 */
package stubserver;

public class SystemMessages {
    private final XmppServer server;
    private final Store store;

    SystemMessages(XmppServer server) {
        this.server = server;
        this.store = server.store;
    }

    void send(String profileId, String orgid, String operatorJid, String content) {
        String system = "system." + store.domain;
        String to = store.jid(profileId);
        String date = XmppServer.now();
        Store.Stored s = store.storeMessage(system + "|" + to, system, to, new Xml("message"));
        Xml m = new Xml("message").attr("type", "headline").attr("from", system).attr("id", store.newId());
        Xml sys = m.child("sys").attr("xmlns", "sys.star").attr("orgid", orgid == null ? "-1" : orgid);
        sys.child("operator").text(operatorJid);
        sys.child("date").text(date);
        sys.child("id").text(m.attr("id"));
        sys.child("sequence").text(s.sequence);
        // the user's unread system messages, this one with them
        int unread = store.unread(profileId, system, system + "|" + to);
        sys.child("status").text(unread);
        Xml body = sys.child("body");
        body.child("content").text(content);
        body.child("contentType").text(1);
        m.add(XmppServer.xdata(s.sequence, date, unread));
        s.stanza = m;
        server.deliver(to, m);
    }
}
