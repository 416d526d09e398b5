/*
 * Stand-in company server (stubs/server): not part of the app. The HTTP /Moos endpoints of the
 * service tab (RequestService, GetLiveService): schools, classes and class members seeded in
 * data.txt (a school belongs to an organisation; its people are that organisation's members),
 * join audits and member changes stored. Replies are APIResult JSON: statusCode 200 and data,
 * or the list replies' etag and lists (update -1 deleted, 0 new). A request not signed with
 * md5(token + valid code) gets 401. There is no live-video service here: those calls get 503.
 */
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Moos {
    private final Store store;

    Moos(Store store) {
        this.store = store;
    }

    /** A field of a flat JSON object, or null. */
    static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*(\"((?:[^\"\\\\]|\\\\.)*)\"|[^,}\\s]+)").matcher(json);
        return !m.find() ? null : m.group(2) != null ? m.group(2) : m.group(1);
    }

    static String json(Object v) {
        if (v instanceof Map) {
            StringBuilder sb = new StringBuilder("{");
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                sb.append(sb.length() > 1 ? "," : "").append(json(e.getKey())).append(':').append(json(e.getValue()));
            }
            return sb.append('}').toString();
        }
        if (v instanceof List) {
            StringBuilder sb = new StringBuilder("[");
            for (Object o : (List<?>) v) {
                sb.append(sb.length() > 1 ? "," : "").append(json(o));
            }
            return sb.append(']').toString();
        }
        if (v instanceof Number || v instanceof Boolean) {
            return String.valueOf(v);
        }
        return v == null ? "null" : "\"" + String.valueOf(v).replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static Map<String, Object> result(int status, String message) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("statusCode", status);
        r.put("message", message);
        return r;
    }

    private Map<String, String> find(String type, String key, String value) {
        for (Map<String, String> r : store.records(type)) {
            if (r.get(key).equals(value)) {
                return r;
            }
        }
        return null;
    }

    private Map<String, Object> school(Map<String, String> s) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String k : new String[] {"schoolId", "orgId", "name", "introduction", "type"}) {
            m.put(k, s.get(k));
        }
        m.put("status", "1");
        m.put("imageUrl", "");
        m.put("liveServiceStatus", "0");
        m.put("update", 0);
        return m;
    }

    private Map<String, Object> klass(Map<String, String> c) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("schoolId", c.get("schoolId"));
        m.put("classId", c.get("classId"));
        m.put("name", c.get("name"));
        int count = 0;
        for (Map<String, String> cm : store.records("classmember")) {
            count += cm.get("classId").equals(c.get("classId")) && !"1".equals(cm.get("deleted")) ? 1 : 0;
        }
        m.put("count", count);
        m.put("update", 0);
        return m;
    }

    private Map<String, Object> member(Map<String, String> cm) {
        Map<String, Object> m = new LinkedHashMap<>();
        Map<String, String> c = find("class", "classId", cm.get("classId"));
        m.put("classMemberId", cm.get("classMemberId"));
        m.put("memberId", cm.get("profileId"));
        m.put("profileId", cm.get("profileId"));
        m.put("name", cm.get("name"));
        m.put("pyName", "");
        m.put("pyjcName", "");
        m.put("schoolId", c == null ? "" : c.get("schoolId"));
        m.put("classId", cm.get("classId"));
        m.put("role", cm.get("role"));
        m.put("update", "1".equals(cm.get("deleted")) ? -1 : "1".equals(cm.get("modified")) ? 1 : 0);
        return m;
    }

    /** The reply JSON of a /Moos path. */
    String answer(String path, Map<String, String> q, String body, boolean signed) {
        if (!signed) {
            return json(result(401, "sign error"));
        }
        String op = path.substring(path.lastIndexOf('/') + 1).replace(".do", "");
        String me = Store.local(q.getOrDefault("from", ""));
        Map<String, Object> r = result(200, "");
        synchronized (store) {
            switch (op) {
                case "getSchoolsOfProfile": {
                    String pid = field(body, "profileId") != null ? field(body, "profileId") : me;
                    List<Object> list = new ArrayList<>();
                    for (Map<String, String> s : store.records("school")) {
                        if (store.orgsOf(pid).contains(s.get("orgId"))) {
                            list.add(school(s));
                        }
                    }
                    r.put("etag", XmppServer.now());
                    r.put("moosInfos", list);
                    return json(r);
                }
                case "getClassesOfProfile": {
                    String pid = field(body, "profileId") != null ? field(body, "profileId") : me;
                    String schoolId = field(body, "schoolId");
                    List<Object> list = new ArrayList<>();
                    for (Map<String, String> c : store.records("class")) {
                        boolean in = false;
                        for (Map<String, String> cm : store.records("classmember")) {
                            in |= cm.get("classId").equals(c.get("classId")) && cm.get("profileId").equals(pid) && !"1".equals(cm.get("deleted"));
                        }
                        if (in && (schoolId == null || schoolId.isEmpty() || schoolId.equals(c.get("schoolId")))) {
                            list.add(klass(c));
                        }
                    }
                    r.put("etag", XmppServer.now());
                    r.put("classInfos", list);
                    return json(r);
                }
                case "getClassMembers": {
                    String classId = field(body, "classId");
                    List<Object> list = new ArrayList<>();
                    for (Map<String, String> cm : store.records("classmember")) {
                        if (cm.get("classId").equals(classId)) {
                            list.add(member(cm));
                        }
                    }
                    r.put("etag", XmppServer.now());
                    r.put("classMemberInfos", list);
                    return json(r);
                }
                case "getClass":
                case "getSchool":
                case "getClassMember": {
                    String[] key = op.equals("getClass") ? new String[] {"class", "classId"}
                            : op.equals("getSchool") ? new String[] {"school", "schoolId"} : new String[] {"classmember", "classMemberId"};
                    Map<String, String> found = find(key[0], key[1], String.valueOf(field(body, key[1])));
                    if (found == null) {
                        return json(result(404, "not found"));
                    }
                    r.put("data", op.equals("getClass") ? klass(found) : op.equals("getSchool") ? school(found) : member(found));
                    return json(r);
                }
                case "applyJoinClassAudit":
                case "applyJoinSchoolAudit": {
                    Map<String, String> audit = new LinkedHashMap<>();
                    audit.put("kind", op);
                    audit.put("thread", field(body, "thread"));
                    audit.put("profileId", field(body, "profileId"));
                    audit.put("agree", field(body, "doing"));
                    audit.put("by", me);
                    store.records("moos-audits").add(audit);
                    return json(r);
                }
                case "removeClassMember":
                case "modifyClassMember": {
                    Map<String, String> cm = find("classmember", "classMemberId", String.valueOf(field(body, "classMemberId")));
                    if (cm == null) {
                        return json(result(404, "not found"));
                    }
                    if (op.equals("removeClassMember")) {
                        cm.put("deleted", "1");
                    } else {
                        cm.put("name", field(body, "name") == null ? cm.get("name") : field(body, "name"));
                        cm.put("modified", "1");
                    }
                    return json(r);
                }
                default:
                    return json(result(503, "no live video service"));
            }
        }
    }
}
