/*
 * Stand-in company server (stubs/server): not part of the app. Paid calls and SMS, what a server
 * without a phone gateway gives: <ecommerce xmlns="account.star"> call and bill records (their
 * columns and no rows, as no call is ever placed), the user's accounts with nothing left on them,
 * the default paying account (stored as the user sets it); and <media xmlns="media.star">
 * click-to-call, refused (no default paying account set, or nothing left on it).
 */
package stubserver;

import java.util.LinkedHashMap;
import java.util.Map;

public class Calls {
    /** Refusals: nothing left on the paying account; no default paying account set (the code the app reads). */
    static final String NO_GATEWAY = "0140001", NO_ACCOUNT = "0140112";
    static final String CALL_COLUMNS = "name,phone,time,duration,avatar,sex,state,tag";
    static final String BILL_COLUMNS = "accountType,accountId,time,duration,caller,called,calledName,calledAvatar,calledSex,tag,count,receiverName,categoryType";
    private final Store store;

    Calls(Store store) {
        this.store = store;
    }

    /** Whether the user has set a default paying account (an account-config record). */
    private boolean configured(String me) {
        for (Map<String, String> r : store.records("account-config")) {
            if (r.get("profileId").equals(me)) {
                return true;
            }
        }
        return false;
    }

    /** The reply element (or an error element), or null when the request is not known here. */
    Xml answer(String me, Xml req) {
        if ("media.star".equals(req.ns())) {
            // clickToCall and cancelcall: nothing is paid, so no call is placed; without a paying
            // account set, the app's own refusal for that (no default account) says why
            synchronized (store) {
                for (Map<String, String> r : store.records("account-config")) {
                    if (r.get("profileId").equals(me)) {
                        return Conference.error(NO_GATEWAY, "\u4f59\u989d\u4e0d\u8db3");
                    }
                }
            }
            return Conference.error(NO_ACCOUNT, "\u672a\u8bbe\u7f6e\u9ed8\u8ba4\u4ed8\u8d39\u8d26\u6237");
        }
        String action = req.attr("action") == null ? "" : req.attr("action");
        Xml out = new Xml("ecommerce").attr("xmlns", "account.star").attr("action", action);
        synchronized (store) {
            switch (action) {
                case "query-record-terminal":
                case "query-bill-terminal": {
                    // the columns the app reads, and no rows: no call is ever placed
                    Xml table = out.child("item").child("table").attr("p", "1");
                    table.child("h").text(action.equals("query-record-terminal") ? CALL_COLUMNS : BILL_COLUMNS);
                    return out;
                }
                case "query-account":
                    // each account asked for (private: the user's, org: an organisation's), nothing left on it
                    for (Xml asked : req.all("item")) {
                        out.child("item").attr("accountType", asked.attr("accountType"))
                                .attr("id", asked.attr("id") == null ? me : asked.attr("id")).attr("sms", "0").attr("call", "0");
                    }
                    return out;
                case "query-sms-balance":
                    // as click-to-call: without a paying account set, refused with the code the app reads
                    if (!configured(me)) {
                        return Conference.error(NO_ACCOUNT, "\u672a\u8bbe\u7f6e\u9ed8\u8ba4\u4ed8\u8d39\u8d26\u6237");
                    }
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
                        mine.put("islocal", asked.attr("islocal"));
                    }
                    // what is stored; none stored: an empty choice
                    Xml item = out.child("item").attr("type", mine == null ? "" : mine.get("type"))
                            .attr("value", mine == null ? "" : mine.get("value"))
                            .attr("islocal", mine == null ? "" : mine.get("islocal"));
                    item.child("status").text("200");
                    return out;
                }
                default:
                    return null;
            }
        }
    }
}
