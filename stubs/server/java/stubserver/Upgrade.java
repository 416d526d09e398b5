/*
 * Stand-in company server (stubs/server): not part of the app. The update service,
 * <upgrade xmlns="upgrade.star" oper="getUpgradeInfo"><type/><version/><force/></upgrade>: the newest
 * published release (records "release": configId, version, upgradeMode, desc, fileName) above the
 * asking client's version, as one item whose url is this server's /release/<fileName>. None is
 * seeded: a release is published by adding a record (and its file under <files>/release).
 */
package stubserver;

import java.util.Map;

public class Upgrade {

    /** Whether dotted version a is above b ("1.10" is above "1.9"; a missing part counts as 0). */
    static boolean newer(String a, String b) {
        String[] x = a.split("\\."), y = b == null || b.isEmpty() ? new String[0] : b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length ? Long.parseLong(x[i]) : 0, q = i < y.length ? Long.parseLong(y[i]) : 0;
            if (p != q) {
                return p > q;
            }
        }
        return false;
    }

    static Xml answer(Store store, Xml req) {
        Xml out = new Xml("upgrade").attr("xmlns", "upgrade.star").attr("oper", req.attr("oper"));
        if (!"getUpgradeInfo".equals(req.attr("oper"))) {
            return IqHandlers.EMPTY;
        }
        String mine = req.childText("version");
        Map<String, String> best = null;
        for (Map<String, String> r : store.records("release")) {
            if (newer(r.get("version"), mine) && (best == null || newer(r.get("version"), best.get("version")))) {
                best = r;
            }
        }
        out.child("version").text(mine == null ? "" : mine);
        if (best != null) {
            Xml item = out.child("item");
            item.child("config-id").text(best.get("configId"));
            item.child("target-version").text(best.get("version"));
            item.child("url").text(store.httpBase + "/release/" + best.get("fileName"));
            item.child("fileName").text(best.get("fileName"));
            item.child("upgrade-mode").text(best.get("upgradeMode"));
            item.child("desc").text(best.get("desc"));
        }
        return out;
    }
}
