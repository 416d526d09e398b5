/*
 * Stand-in company server (stubs/server): not part of the app. The helper (secretary, sec.y):
 * <sec xmlns="sec.star" action="getconfig"> gives its profile (the helper seed record of
 * data.txt) as <item type="1"> of h/r; the helper's cards (a friend request, an application to an
 * organisation) reach a user as a headline from sec.<domain> of body type 15 whose body is the
 * <package><iq>..</iq></package> the app's helper chat reads; <contact xmlns="contact.star"
 * action="accept|reject"> answers the friend cards (by thread, or all pending without one): an
 * accepted one makes the two friends, and both are told to fetch their friend list again.
 */
package stubserver;

import java.util.Map;

public class Helper {
    private final XmppServer server;
    private final Store store;

    Helper(XmppServer server) {
        this.server = server;
        this.store = server.store;
    }

    /** A card to a user: the package's iq comes from the service that asks (contact.<domain>, group.<domain>). */
    void card(String profileId, String service, Xml content) {
        String sec = "sec." + store.domain, to = store.jid(profileId), date = XmppServer.now();
        Xml iq = new Xml("iq").attr("type", "set").attr("id", store.newId()).attr("from", service + "." + store.domain).attr("to", to);
        Xml m = new Xml("message").attr("type", "headline").attr("from", sec).attr("id", store.newId());
        m.child("body").text(new Xml("package").add(iq.add(content)).toString());
        XmppServer.bodyInfo(XmppServer.bodyInfo(m, "type", "15"), "notify", "1");
        Store.Stored s = store.storeMessage(sec + "|" + to, sec, to, m);
        m.add(XmppServer.xdata(s.sequence, date, store.unread(profileId, sec, sec + "|" + to)));
        server.deliver(to, m);
    }

    /** A friend request card to a user from another: the requester's name, phone, sex and avatar, and its thread. */
    Xml friendCard(String action, Store.Account from, String thread) {
        Xml contact = new Xml("contact").attr("xmlns", "contact.star").attr("action", action);
        contact.child("item").attr("thread", thread).attr("jid", store.jid(from.profileId)).attr("profile-name", from.name)
                .attr("profile-mobile", from.phone).attr("profile-sex", from.sex).attr("profile-avatar", from.avatar)
                .attr("info", from.name + ("add".equals(action) ? " \u8bf7\u6c42\u6dfb\u52a0\u4f60\u4e3a\u597d\u53cb" : ""));
        return contact;
    }

    /** Tells the users' sessions that their friend list changed (contact.star 0003, which the app fetches again). */
    void friendsChanged(String... profileIds) {
        // each one's friendship with the other changed now: its next friend sync answers the change
        for (String id : profileIds) {
            for (String other : profileIds) {
                if (!other.equals(id)) {
                    Map<String, String> change = new java.util.LinkedHashMap<>();
                    change.put("profileId", id);
                    change.put("other", other);
                    change.put("time", XmppServer.now());
                    store.records("friend-changes").add(change);
                }
            }
        }
        for (String id : profileIds) {
            for (XmppServer.Session s : server.online(store.jid(id))) {
                Xml push = new Xml("iq").attr("type", "set").attr("id", store.newId()).attr("from", "contact." + store.domain).attr("to", s.jid);
                push.child("x").attr("xmlns", "contact.star").attr("action", "negotiate").attr("dataid", "0003");
                s.send(push);
            }
        }
    }

    Xml profile(Xml req) {
        Xml out = new Xml("sec").attr("xmlns", "sec.star").attr("action", req.attr("action"));
        synchronized (store) {
            for (Map<String, String> h : store.records("helper")) {
                Xml item = out.child("item").attr("type", "1");
                item.child("h").text("avator,name,sex,birthday,hometown,address,area,school");
                item.child("r").text(h.get("avatar").replace("{http}", store.httpBase) + "," + h.get("name") + "," + h.get("sex")
                        + ",,,,,");
            }
        }
        return out;
    }

    Xml contactChoice(String me, Xml req) {
        String action = req.attr("action");
        Xml asked = req.find("item");
        String thread = asked == null ? null : asked.attr("thread");
        Xml out = new Xml("contact").attr("xmlns", "contact.star").attr("action", action);
        synchronized (store) {
            for (Map<String, String> card : store.records("helper-cards")) {
                if (card.get("profileId").equals(me) && "pending".equals(card.get("state"))
                        && (thread == null || thread.isEmpty() || thread.equals(card.get("thread")))) {
                    card.put("state", action);
                    out.child("item").attr("thread", card.get("thread"));
                    if ("accept".equals(action)) {
                        store.friends.add(me + ":" + card.get("from"));
                        store.friends.add(card.get("from") + ":" + me);
                        friendsChanged(me, card.get("from"));
                    }
                    // the requester's helper tells the answer
                    card(card.get("from"), "contact", friendCard(action, store.account(me), card.get("thread")));
                }
            }
        }
        return out;
    }
}
