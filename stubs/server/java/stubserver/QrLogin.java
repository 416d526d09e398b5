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

    Xml answer(XmppServer.Session session, Xml req) {
        String action = req.attr("action") == null ? "" : req.attr("action");
        Xml out = reply(action, OK);
        switch (action) {
            case "get_tvlogin_info":
                out.child("item").attr("name", "tvlogin").text(session.jid);
                return out;
            case "get_tvlogin_status": {
                // a session of the same user on another device
                String jid = "";
                for (XmppServer.Session s : server.online(Store.bare(session.jid))) {
                    if (s != session) {
                        jid = s.jid;
                    }
                }
                out.child("item").attr("name", "status").text(jid.isEmpty() ? "404" : "200");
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
