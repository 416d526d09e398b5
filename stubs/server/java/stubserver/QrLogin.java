/*
 * Stand-in company server (stubs/server): not part of the app. QR login, <scan xmlns="scan.star">
 * between the phone and a big-screen device: the device asks for its QR code (its own jid), the
 * phone asks the login status of its user's device, and each side's commands are relayed to the
 * other; an auth-pass carries the phone user's id and token, with which the device logs in. A web
 * page's login barcode that the phone authorizes (auth-login) is kept in records("web-logins").
 */
package stubserver;

public class QrLogin {
    static final String NS = "scan.star", OK = "000000";
    private final XmppServer server;
    private final Store store;

    QrLogin(XmppServer server) {
        this.server = server;
        this.store = server.store;
    }

    private static Xml reply(String action, String code) {
        Xml out = new Xml("scan").attr("xmlns", NS).attr("action", action);
        out.child("header").attr("code", code);
        return out;
    }

    private static String item(Xml scan, String name) {
        for (Xml i : scan.all("item")) {
            if (name.equals(i.attr("name"))) {
                return i.text.toString();
            }
        }
        return null;
    }

    /** The device (jid) still waiting for this user to authorize its login, or null. */
    private String waiting(String profileId) {
        for (java.util.Map<String, String> r : store.records("tv-waits")) {
            if (r.get("profileId").equals(profileId) && !server.online(Store.bare(r.get("device"))).isEmpty()) {
                return r.get("device");
            }
        }
        return null;
    }

    /** A device's wait-auth to a user starts a wait; the user's auth-pass or auth-reject (or the device's logout) ends it. */
    private void keepWaiting(XmppServer.Session session, String target, String action) {
        synchronized (store) {
            if ("wait-auth".equals(action)) {
                java.util.Map<String, String> r = new java.util.LinkedHashMap<>();
                r.put("profileId", Store.local(target));
                r.put("device", session.jid);
                store.records("tv-waits").add(r);
            } else if ("auth-pass".equals(action) || "auth-reject".equals(action) || "logout".equals(action)) {
                store.records("tv-waits").removeIf(r -> r.get("device").equals(session.jid) || r.get("device").equals(target)
                        || r.get("profileId").equals(session.account.profileId) && r.get("device").equals(target));
            }
        }
    }

    Xml answer(XmppServer.Session session, Xml req) {
        String action = req.attr("action") == null ? "" : req.attr("action");
        Xml out = reply(action, OK);
        switch (action) {
            case "get_tvlogin_info":
                out.child("item").attr("name", "tvlogin").text(session.jid);
                return out;
            case "get_tvlogin_status": {
                // 1: a device asked this user to authorize its login (wait-auth) and has no answer yet;
                // 2: the user's TV (resource tv) is logged in; 0: neither
                String jid = "", status = "0";
                for (XmppServer.Session s : server.online(Store.bare(session.jid))) {
                    if (s != session && s.jid.endsWith("/tv")) {
                        jid = s.jid;
                        status = "2";
                    }
                }
                String waiting = waiting(session.account.profileId);
                if (waiting != null) {
                    jid = waiting;
                    status = "1";
                }
                out.child("item").attr("name", "status").text(status);
                out.child("item").attr("name", "jid").text(jid);
                return out;
            }
            case "mobile_commond":
            case "tv_commond": {
                String to = item(req, "to");
                Xml to_ = null;
                for (Xml i : req.all("item")) {
                    if ("to".equals(i.attr("name"))) {
                        to_ = i;
                    }
                }
                if (to == null || to.isEmpty()) {
                    return reply(action, "000404");
                }
                String target = "profileid".equals(to_.attr("type")) ? store.jid(to) : to;
                Xml relay = req.copy();
                Xml header = relay.find("header");
                if (header != null && "auth-pass".equals(header.attr("action"))) {
                    for (Xml i : relay.all("item")) {
                        if ("login".equals(i.attr("name"))) {
                            i.text.setLength(0);
                            i.text(session.account.profileId + " " + session.account.token);
                        }
                    }
                }
                keepWaiting(session, target, header == null ? null : header.attr("action"));
                boolean sent = false;
                for (XmppServer.Session s : server.sessions) {
                    if (s.jid != null && (s.jid.equals(target) || (target.indexOf('/') < 0 && Store.bare(s.jid).equals(target)))
                            && s != session) {
                        s.send(new Xml("iq").attr("type", "set").attr("id", store.newId()).attr("from", session.jid)
                                .attr("to", s.jid).add(relay.copy()));
                        sent = true;
                    }
                }
                return sent ? out : reply(action, "000404");
            }
            case "auth-login": {
                // a web page's login barcode, authorized by the phone's user; the page's login reads it
                String barCode = item(req, "barCode");
                if (barCode == null || barCode.isEmpty()) {
                    return reply(action, "000404");
                }
                java.util.Map<String, String> r = new java.util.LinkedHashMap<>();
                r.put("barCode", barCode);
                r.put("device", item(req, "device"));
                r.put("tokenType", item(req, "tokenType"));
                r.put("profileId", session.account.profileId);
                store.records("web-logins").add(r);
                return out;
            }
            default:
                return null;
        }
    }
}
