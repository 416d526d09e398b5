/*
 * Stand-in company server (stubs/server): not part of the app. The helper (secretary, sec.y):
 * <sec xmlns="sec.star" action="getconfig"> gives its profile (the helper seed record of
 * data.txt) as <item type="1"> of h/r; <contact xmlns="contact.star" action="accept|reject">
 * answers the helper's contact cards (by thread, or all pending without one), kept in the store.
 */
package stubserver;

import java.util.Map;

public class Helper {
    private final Store store;

    Helper(Store store) {
        this.store = store;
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
                }
            }
        }
        return out;
    }
}
