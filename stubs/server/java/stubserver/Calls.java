/*
 * Stand-in company server (stubs/server): not part of the app. Paid calls and SMS, what a server
 * without a phone gateway gives: <ecommerce xmlns="account.star"> call and bill records (none,
 * as no call is ever placed), the user's accounts with nothing left on them, the default paying
 * account (stored as the user sets it); and <media xmlns="media.star"> click-to-call, refused.
 */
package stubserver;

import java.util.LinkedHashMap;
import java.util.Map;

public class Calls {
    static final String NO_GATEWAY = "0140001";
    private final Store store;

    Calls(Store store) {
        this.store = store;
    }

    /** The reply element (or an error element), or null when the request is not known here. */
    Xml answer(String me, Xml req) {
        if ("media.star".equals(req.ns())) {
            // clickToCall and cancelcall: there is no phone gateway to place or cancel a call
            return Conference.error(NO_GATEWAY, "no phone gateway");
        }
        String action = req.attr("action") == null ? "" : req.attr("action");
        Xml out = new Xml("ecommerce").attr("xmlns", "account.star").attr("action", action);
        synchronized (store) {
            switch (action) {
                case "query-record-terminal":
                case "query-bill-terminal":
                    // no records: an item without rows
                    out.child("item").child("table").attr("p", "1");
                    return out;
                case "query-account":
                    // each account asked for (private: the user's, org: an organisation's), nothing left on it
                    for (Xml asked : req.all("item")) {
                        out.child("item").attr("accountType", asked.attr("accountType"))
                                .attr("id", asked.attr("id") == null ? me : asked.attr("id")).attr("sms", "0").attr("call", "0");
                    }
                    return out;
                case "query-sms-balance":
                    out.child("item").attr("account-type", "1").attr("account-id", me).attr("sms", "0").attr("call", "0");
                    return out;
                case "account-config": {
                    Map<String, String> mine = null;
                    for (Map<String, String> r : store.records("account-config")) {
                        if (r.get("profileId").equals(me)) {
                            mine = r;
                        }
                    }
                    Xml asked = req.find("item");
                    if (asked != null && asked.attr("type") != null) {
                        if (mine == null) {
                            mine = new LinkedHashMap<>();
                            mine.put("profileId", me);
                            store.records("account-config").add(mine);
                        }
                        mine.put("type", asked.attr("type"));
                        mine.put("value", asked.attr("value"));
                    }
                    Xml item = out.child("item").attr("type", mine == null ? "1" : mine.get("type"))
                            .attr("value", mine == null ? me : mine.get("value"));
                    item.child("status").text("200");
                    return out;
                }
                default:
                    return null;
            }
        }
    }
}
