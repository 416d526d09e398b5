/*
 * Stand-in company server (stubs/server): not part of the app. The service tab's configuration,
 * <service xmlns="service.star" oper="..">: the services and the AD pictures seeded in data.txt
 * (server-side data no client creates; URLs starting {http} point at this server's HTTP side).
 * The etag is the seed's: a client that already has it gets a partScale reply with no changes.
 */
package stubserver;

import java.util.Map;

public class ServiceConfig {
    static final String NS = "service.star", ETAG = "1";
    private final Store store;

    ServiceConfig(Store store) {
        this.store = store;
    }

    private String url(String u) {
        return u == null ? "" : u.replace("{http}", store.httpBase);
    }

    /** The reply's service element, or null when the oper is not known here. */
    Xml answer(Xml req) {
        String oper = req.attr("oper") == null ? "" : req.attr("oper");
        Xml out = new Xml("service").attr("xmlns", NS).attr("oper", oper);
        synchronized (store) {
            switch (oper) {
                case "getAllServiceConfig":
                case "getServiceConfigByID": {
                    boolean current = ETAG.equals(req.attr("etag"));
                    String only = req.childText("serviceID");
                    out.attr("synType", current ? "partScale" : "fullScale").attr("etag", ETAG);
                    for (Map<String, String> s : store.records("service")) {
                        if (current || (only != null && !only.isEmpty() && !only.equals(s.get("serviceID")))) {
                            continue;
                        }
                        Xml item = out.child("item").attr("jid", s.get("serviceID")).attr("oper", "add");
                        item.child("serviceName").text(s.get("serviceName"));
                        item.child("androidUrl").text(url(s.get("androidUrl")));
                        item.child("iconUrl").text(url(s.get("iconUrl")));
                        item.child("sortIndex").text(s.get("sortIndex"));
                        item.child("remark").text(s.get("remark"));
                    }
                    return out;
                }
                case "getAdSpaceDetail": {
                    Xml asked = req.find("item");
                    String location = asked == null || asked.attr("location") == null ? "001" : asked.attr("location");
                    Xml pics = out.child("picList").attr("etag", ETAG).attr("location", location).attr("intervalTime", "5");
                    for (Map<String, String> ad : store.records("ad")) {
                        if (!location.equals(ad.get("location"))) {
                            continue;
                        }
                        Xml item = pics.child("item").attr("oper", "add");
                        item.child("adPicId").text(ad.get("adPicId"));
                        item.child("adUrl").text(url(ad.get("adUrl")));
                        item.child("forwardUrl").text(url(ad.get("forwardUrl")));
                        item.child("sortIndex").text(ad.get("sortIndex"));
                    }
                    return out;
                }
                default:
                    return null;
            }
        }
    }
}
