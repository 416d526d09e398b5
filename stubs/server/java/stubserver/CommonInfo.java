/*
 * Stand-in company server (stubs/server): not part of the app. The generic
 * <operate xmlns="jabber:iq:group" app=".." oper=".."> requests: profile, organisation,
 * departments, members and system operations, answered from the store as items of
 * <table><h>columns</h><r>values</r></table> (status 200 with rows, 204 with none).
 */
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CommonInfo {
    private final Store store;
    /** The helper, whose cards tell organisation admins of applications (null: no cards). */
    final Helper helper;

    CommonInfo(Store store, Helper helper) {
        this.store = store;
        this.helper = helper;
    }

    /** The request's rows: each item's tables, as column-to-value maps. */
    static List<Map<String, String>> rows(Xml operate) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Xml item : operate.all("item")) {
            for (Xml table : item.all("table")) {
                out.addAll(rowsOf(table));
            }
        }
        return out;
    }

    /** The h/r rows directly under an element (a table, or an item of h and r). */
    static List<Map<String, String>> rowsOf(Xml parent) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Xml table : parent.find("h") != null ? java.util.Collections.singletonList(parent) : parent.all("item")) {
            String[] cols = table.childText("h") == null ? new String[0] : table.childText("h").split(",", -1);
            for (Xml r : table.all("r")) {
                String[] vals = r.text.toString().split(",", -1);
                Map<String, String> m = new LinkedHashMap<>();
                for (int i = 0; i < cols.length && i < vals.length; i++) {
                    m.put(cols[i].trim(), vals[i]);
                }
                out.add(m);
            }
        }
        return out;
    }

    static String first(List<Map<String, String>> rows, String col) {
        for (Map<String, String> r : rows) {
            if (r.get(col) != null) {
                return r.get(col);
            }
        }
        return null;
    }

    /** An item of rows: status 200 with a table, or 204 when there are none. */
    static Xml item(List<Map<String, String>> rows) {
        Xml item = new Xml("item").attr("etag", XmppServer.now());
        if (rows.isEmpty()) {
            return item.attr("status", "204");
        }
        item.attr("status", "200");
        Xml table = item.child("table");
        table.child("h").text(String.join(",", rows.get(0).keySet()));
        for (Map<String, String> r : rows) {
            List<String> vals = new ArrayList<>();
            for (String v : r.values()) {
                vals.add(v == null ? "" : v.replace(",", " "));
            }
            table.child("r").text(String.join(",", vals));
        }
        return item;
    }

    /** Whether a value matches a LIKE pattern ('%' any text, '_' one character; no wildcard: the whole value). */
    static boolean like(String value, String pattern) {
        StringBuilder re = new StringBuilder();
        for (char ch : pattern.toCharArray()) {
            re.append(ch == '%' ? ".*" : ch == '_' ? "." : java.util.regex.Pattern.quote(String.valueOf(ch)));
        }
        return value != null && value.matches("(?s)" + re);
    }

    static List<Map<String, String>> one(Map<String, String> row) {
        List<Map<String, String>> l = new ArrayList<>();
        if (row != null) {
            l.add(row);
        }
        return l;
    }

    Map<String, String> person(Store.Account a) {
        Map<String, String> m = new LinkedHashMap<>();
        m.put("profile-id", a.profileId);
        m.put("user-name", a.profileId);
        m.put("name", a.name);
        m.put("mobile", a.phone);
        m.put("email", a.email);
        m.put("sex", a.sex);
        m.put("avatar", a.avatar);
        m.put("type", a.type);
        m.put("actived", "1");
        m.put("improved", a.improved);
        m.put("invalid", "0");
        m.put("tel", "");
        m.put("birthday", "");
        m.put("address", "");
        m.put("hometown", "");
        m.put("school", "");
        m.put("py-name", "");
        m.put("pyjc-name", "");
        m.put("modify-flag", "1");
        m.put("modify-time", XmppServer.now());
        return m;
    }

    Map<String, String> member(Store.Member mb) {
        Store.Account a = store.account(mb.profileId);
        Map<String, String> m = person(a);
        m.put("member-id", memberId(mb));
        m.put("org-id", mb.orgId);
        m.put("dept-id", mb.deptId);
        m.put("member-dept-id", String.valueOf(Long.parseLong(mb.deptId) * 1000000L + Long.parseLong(mb.profileId)));
        m.put("duty-name", mb.position);
        m.put("duty-type", mb.role);
        m.put("identity-name", mb.position);
        m.put("join-type", "1");
        m.put("join-status", "1");
        m.put("weight", "0");
        m.put("no", mb.profileId);
        m.put("path-name", deptName(mb.orgId, mb.deptId));
        m.put("email", mb.email);
        m.put("tel-office", mb.telOffice);
        m.put("s-mobile", "");
        m.put("enable-call", "0");
        for (Map<String, String> x : store.records("member-answer")) {
            if (x.get("member-id").equals(memberId(mb))) {
                m.put("answer-number", x.get("answer-number"));
            }
        }
        m.put("enable-conf", "0");
        return m;
    }

    /** The client keeps member ids as numbers (OrgMember.memberId is a long): one a membership. */
    static String memberId(Store.Member mb) {
        return String.valueOf(Long.parseLong(mb.orgId) * 1000000L + Long.parseLong(mb.profileId));
    }

    private String deptName(String orgId, String deptId) {
        for (Store.Dept d : store.depts) {
            if (d.orgId.equals(orgId) && d.deptId.equals(deptId)) {
                return d.name;
            }
        }
        return "";
    }

    Map<String, String> dept(Store.Dept d) {
        Map<String, String> m = new LinkedHashMap<>();
        m.put("dept-id", d.deptId);
        m.put("org-id", d.orgId);
        m.put("parent-id", d.parentId);
        m.put("name", d.name);
        m.put("type", "1");
        m.put("root-type", "0".equals(d.parentId) ? "1" : "0");
        m.put("weight", "0");
        int count = 0;
        for (Store.Member mb : store.members) {
            if (mb.orgId.equals(d.orgId) && mb.deptId.equals(d.deptId)) {
                count++;
            }
        }
        m.put("count", String.valueOf(count));
        m.put("modify-flag", "1");
        m.put("modify-time", XmppServer.now());
        return m;
    }

    Map<String, String> org(Store.Org o) {
        Map<String, String> m = new LinkedHashMap<>();
        m.put("org-id", o.orgId);
        m.put("name", o.name);
        m.put("abbr-name", o.name);
        m.put("type", o.type);
        m.put("logo", "");
        m.put("auth", "1");
        m.put("agree-type", o.agreeType);
        m.put("key-code", o.keyCode);
        m.put("qr-code", "");
        m.put("mbr-count", String.valueOf(store.membersOf(o.orgId).size()));
        m.put("create-time", XmppServer.now());
        return m;
    }

    /** get-is-in-same-org: whether the row's two profiles are members of one organisation. */
    private Map<String, String> sameOrg(List<Map<String, String>> req) {
        String one = first(req, "profile-id-1"), two = first(req, "profile-id-2");
        List<String> shared = store.orgsOf(one);
        shared.retainAll(store.orgsOf(two));
        Map<String, String> m = new LinkedHashMap<>();
        m.put("profile-id-1", one);
        m.put("profile-id-2", two);
        m.put("is-same-org", shared.isEmpty() ? "0" : "1");
        return m;
    }

    /**
     * What a client that is connected but not logged in may ask: an account by phone, SMS codes,
     * the captcha state, registering, and a new password for an account whose phone has just
     * confirmed a code. Null for anything else.
     */
    Xml guest(Xml op) {
        String oper = op.attr("oper") == null ? "" : op.attr("oper");
        switch (oper) {
            case "get-user-name":
            case "get-vc":
            case "confirm-vc":
            case "get-captcha":
            case "add-profile":
                return answer(null, op);
            case "modify-profile": {
                Store.Account a = store.account(String.valueOf(first(rows(op), "profile-id")));
                return a != null && store.codeConfirmed(a.phone) ? answer(a.profileId, op) : null;
            }
            default:
                return null;
        }
    }

    /** The reply operate element for a request, or null when the operation is not known here. */
    Xml answer(String me, Xml op) {
        List<Map<String, String>> req = rows(op);
        String oper = op.attr("oper") == null ? "" : op.attr("oper");
        Xml reply = new Xml("operate").attr("xmlns", "jabber:iq:group").attr("app", op.attr("app")).attr("oper", oper)
                .attr("status", "200");
        String pid = first(req, "profile-id");
        String mobile = first(req, "mobile");
        synchronized (store) {
            switch (oper) {
                case "get-member-profile": {
                    Store.Account a = store.account(pid == null ? me : pid);
                    List<Map<String, String>> members = new ArrayList<>();
                    if (a != null) {
                        for (Store.Member mb : store.members) {
                            if (mb.profileId.equals(a.profileId)) {
                                members.add(member(mb));
                            }
                        }
                    }
                    reply.add(item(a == null ? new ArrayList<>() : one(person(a))));
                    reply.add(item(members));
                    reply.add(item(members));
                    return reply;
                }
                case "get-profile":
                case "get-profile-summary":
                case "get-member-summary-jid": {
                    List<Map<String, String>> persons = new ArrayList<>();
                    for (Map<String, String> r : req) {
                        String id = r.get("profile-id") != null ? r.get("profile-id") : Store.local(r.get("user-name"));
                        Store.Account a = id == null ? null : store.account(id);
                        if (a != null) {
                            persons.add(person(a));
                        }
                    }
                    return reply.add(item(persons));
                }
                case "get-user-name":
                case "get-member-mobile": {
                    Store.Account a = store.findAccount(String.valueOf(first(req, "mobile")));
                    reply.add(item(a == null ? new ArrayList<>() : one(person(a))));
                    if (oper.equals("get-member-mobile")) {
                        reply.add(item(new ArrayList<>()));
                        reply.add(item(new ArrayList<>()));
                    }
                    return reply;
                }
                case "search-profile": {
                    String name = String.valueOf(first(req, "name"));
                    List<Map<String, String>> persons = new ArrayList<>();
                    for (Store.Account a : store.accounts.values()) {
                        if (like(a.name, name) || like(a.phone, name)) {
                            persons.add(person(a));
                        }
                    }
                    int from = (int) Math.min(persons.size(), IqHandlers.parseLong(first(req, "start-index")));
                    int size = first(req, "page-size") == null ? persons.size() : (int) IqHandlers.parseLong(first(req, "page-size"));
                    return reply.add(item(persons.subList(from, Math.min(persons.size(), from + size))));
                }
                case "get-org":
                case "get-org-summary": {
                    List<Map<String, String>> orgs = new ArrayList<>();
                    for (Map<String, String> r : req) {
                        Store.Org o = store.orgs.get(r.get("org-id"));
                        if (o != null) {
                            orgs.add(org(o));
                        }
                    }
                    return reply.add(item(orgs));
                }
                case "search-org-summary": {
                    // the app sends the key as a LIKE pattern, %key%: an organisation's name or its key code
                    String name = String.valueOf(first(req, "name"));
                    List<Map<String, String>> orgs = new ArrayList<>();
                    for (Store.Org o : store.orgs.values()) {
                        if (like(o.name, name) || like(o.keyCode, name)) {
                            orgs.add(org(o));
                        }
                    }
                    return reply.add(item(orgs));
                }
                case "get-login-status": {
                    String id = pid == null ? me : pid;
                    List<String> orgs = store.orgsOf(id);
                    int admin = 0;
                    String adminOrg = "";
                    for (Store.Member mb : store.members) {
                        if (mb.profileId.equals(id) && ("1".equals(mb.role) || "2".equals(mb.role))) {
                            admin++;
                            adminOrg = mb.orgId;
                        }
                    }
                    Map<String, String> m = new LinkedHashMap<>();
                    m.put("profile-id", id);
                    m.put("login-status", "1");
                    m.put("join-count", String.valueOf(orgs.size()));
                    m.put("apply-count", "0");
                    m.put("admin-count", String.valueOf(admin));
                    m.put("admin-org", adminOrg);
                    return reply.add(item(one(m)));
                }
                case "get-dept-root": {
                    List<String> orgs = store.orgsOf(pid == null ? me : pid);
                    List<Map<String, String>> roots = new ArrayList<>();
                    for (Store.Dept d : store.depts) {
                        if (orgs.contains(d.orgId) && "0".equals(d.parentId)) {
                            roots.add(dept(d));
                        }
                    }
                    return reply.add(item(roots));
                }
                case "get-all-member-summary-dept": {
                    String deptId = first(req, "dept-id");
                    List<Map<String, String>> self = new ArrayList<>(), subs = new ArrayList<>(), persons = new ArrayList<>(),
                            members = new ArrayList<>();
                    for (Store.Dept d : store.depts) {
                        if (d.deptId.equals(deptId)) {
                            self.add(dept(d));
                        } else if (d.parentId.equals(deptId)) {
                            subs.add(dept(d));
                        }
                    }
                    for (Store.Member mb : store.members) {
                        if (mb.deptId.equals(deptId)) {
                            persons.add(person(store.account(mb.profileId)));
                            members.add(member(mb));
                        }
                    }
                    reply.add(item(self)).add(item(subs)).add(item(persons)).add(item(members)).add(item(members));
                    return reply;
                }
                case "get-all-member-summary-profile": {
                    List<String> orgs = store.orgsOf(pid == null ? me : pid);
                    List<Map<String, String>> members = new ArrayList<>();
                    for (Store.Member mb : store.members) {
                        if (orgs.contains(mb.orgId)) {
                            members.add(member(mb));
                        }
                    }
                    reply.add(item(members)).add(item(members)).add(item(members));
                    return reply;
                }
                case "modify-member":
                case "modify-profile": {
                    Store.Account a = store.account(pid == null ? me : pid);
                    if (a == null) {
                        return reply.attr("status", "404").attr("code", "0210104");
                    }
                    for (Map<String, String> r : req) {
                        if (r.get("old-password") != null && !r.get("old-password").equals(a.password)) {
                            return reply.attr("status", "400").attr("code", XmppServer.WRONG_PASSWORD);
                        }
                        if (r.get("password") != null) {
                            a.password = r.get("password");
                        }
                        if (r.get("name") != null) {
                            a.name = r.get("name");
                        }
                        if (r.get("sex") != null) {
                            a.sex = r.get("sex");
                        }
                        if (r.get("avatar") != null) {
                            a.avatar = r.get("avatar");
                        }
                        if (r.get("mobile") != null) {
                            a.phone = r.get("mobile");
                        }
                        for (Store.Member mb : store.members) {
                            // a member row (member-id): that membership's own e-mail and office phone
                            if (mb.profileId.equals(a.profileId) && CommonInfo.memberId(mb).equals(r.get("member-id"))) {
                                mb.email = r.get("email") != null ? r.get("email") : mb.email;
                                mb.telOffice = r.get("tel-office") != null ? r.get("tel-office") : mb.telOffice;
                            }
                        }
                        if (r.get("answer-number") != null) {
                            // the phone that answers this member's paid calls
                            store.records("member-answer").removeIf(x -> x.get("member-id").equals(r.get("member-id")));
                            Map<String, String> x = new LinkedHashMap<>();
                            x.put("member-id", r.get("member-id"));
                            x.put("answer-number", r.get("answer-number"));
                            store.records("member-answer").add(x);
                        }
                    }
                    if ("improve-profile".equals(op.attr("ser"))) {
                        a.improved = "1";
                    }
                    return reply.add(new Xml("item").attr("status", "200"));
                }
                case "add-feedback": {
                    Map<String, String> r = new LinkedHashMap<>();
                    r.put("profile-id", me);
                    r.put("text", first(req, "text"));
                    store.records("feedback").add(r);
                    return reply.add(new Xml("item").attr("status", "200"));
                }
                case "get-vc": {
                    // the SMS the phone would get (a 4-digit code, as the app reads it): kept in records("sms")
                    Map<String, String> sms = new LinkedHashMap<>();
                    sms.put("mobile", mobile);
                    sms.put("vc", String.format("%04d", new java.util.Random().nextInt(10000)));
                    sms.put("confirmed", "0");
                    store.records("sms").add(sms);
                    return reply.add(new Xml("item").attr("status", "200"));
                }
                case "confirm-vc": {
                    Map<String, String> sms = store.lastCode(mobile);
                    if (sms == null) {
                        // no code sent (or none left): the app reads an empty code as expired
                        return reply.attr("status", "400");
                    }
                    if (!sms.get("vc").equals(first(req, "vc"))) {
                        return reply.attr("status", "400").attr("code", "wrong-vc");
                    }
                    sms.put("confirmed", "1");
                    return reply.add(new Xml("item").attr("status", "200"));
                }
                case "get-captcha": {
                    // no image captcha here; a number that got 5 codes may get no more
                    int sent = 0;
                    for (Map<String, String> r : store.records("sms")) {
                        sent += r.get("mobile").equals(mobile) ? 1 : 0;
                    }
                    Map<String, String> m = new LinkedHashMap<>();
                    m.put("image-code", "");
                    m.put("exceeded", sent >= 5 ? "1" : "0");
                    return reply.add(item(one(m)));
                }
                case "add-profile": {
                    if (!store.codeConfirmed(mobile) || store.findAccount(mobile) != null) {
                        return reply.attr("status", "400").attr("code", store.findAccount(mobile) != null ? "registered" : "");
                    }
                    Store.Account a = new Store.Account();
                    a.profileId = store.newId();
                    a.phone = mobile;
                    a.password = first(req, "password");
                    a.name = first(req, "name") == null ? "" : first(req, "name");
                    a.sex = first(req, "sex") == null ? "1" : first(req, "sex");
                    a.email = "";
                    a.improved = first(req, "improved") == null ? "0" : first(req, "improved");
                    store.accounts.put(a.profileId, a);
                    Map<String, String> m = new LinkedHashMap<>();
                    m.put("profile-id", a.profileId);
                    return reply.add(item(one(m)));
                }
                case "get-is-in-same-org":
                    return reply.add(item(one(sameOrg(req))));
                case "get-version":
                    return reply.add(item(new ArrayList<>()));
                default:
                    return new Membership(store, this).answer(me, oper, req, reply);
            }
        }
    }
}
