/*
 * Stand-in company server (stubs/server): not part of the app. The organisation membership
 * operations of <operate xmlns="jabber:iq:group" app="org">: create an organisation (its creator
 * becomes its first member, in a root department named after it), join one with its key code or
 * apply to one, list one's applications, and leave one (its creator may not).
 */
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Membership {
    /** The app's codes: the creator may not leave; a wrong key code; an application already waits. */
    static final String CREATOR_CANNOT_LEAVE = "0070703", WRONG_KEY = "0070716", ALREADY_APPLIED = "0070709";

    private final Store store;
    private final CommonInfo info;

    Membership(Store store, CommonInfo info) {
        this.store = store;
        this.info = info;
    }

    /** The reply for a membership operation, or null when the operation is not one of these. */
    Xml answer(String me, String oper, List<Map<String, String>> req, Xml reply) {
        switch (oper) {
            case "add-org-join":
                return reply.add(CommonInfo.item(CommonInfo.one(create(me, req.isEmpty() ? new LinkedHashMap<>() : req.get(0)))));
            case "add-member-join": {
                Map<String, String> r = req.isEmpty() ? new LinkedHashMap<>() : req.get(0);
                Store.Org o = store.orgs.get(r.get("org-id"));
                if (o == null || !o.orgId.equals(r.get("key-code"))) {
                    return reply.attr("status", "400").attr("code", WRONG_KEY).add(new Xml("item").attr("status", "400").attr("code", WRONG_KEY));
                }
                if (!store.orgsOf(r.get("profile-id")).contains(o.orgId)) {
                    join(o.orgId, rootDept(o.orgId), r.get("profile-id"), "3");
                }
                return reply.add(new Xml("item").attr("status", "200"));
            }
            case "add-member-apply": {
                Map<String, String> r = req.isEmpty() ? new LinkedHashMap<>() : req.get(0);
                for (Map<String, String> a : store.records("member-apply")) {
                    if (a.get("org-id").equals(r.get("org-id")) && a.get("profile-id").equals(r.get("profile-id"))) {
                        return reply.attr("status", "400").attr("code", ALREADY_APPLIED).add(new Xml("item").attr("status", "400").attr("code", ALREADY_APPLIED));
                    }
                }
                Store.Account a = store.account(r.get("profile-id"));
                Map<String, String> apply = new LinkedHashMap<>();
                apply.put("member-apply-id", store.newId());
                apply.put("org-id", r.get("org-id"));
                apply.put("profile-id", r.get("profile-id"));
                apply.put("user-name", r.get("profile-id"));
                apply.put("name", a == null ? "" : a.name);
                apply.put("email", a == null ? "" : a.email);
                apply.put("join-status", "0");
                apply.put("create-time", XmppServer.now());
                store.records("member-apply").add(apply);
                return reply.add(new Xml("item").attr("status", "200"));
            }
            case "get-member-apply-info": {
                Map<String, String> r = req.isEmpty() ? new LinkedHashMap<>() : req.get(0);
                List<String> statuses = java.util.Arrays.asList(String.valueOf(r.get("join-status")).split(";"));
                List<Map<String, String>> applies = new ArrayList<>();
                for (Map<String, String> a : store.records("member-apply")) {
                    if (a.get("profile-id").equals(r.get("profile-id")) && statuses.contains(a.get("join-status"))) {
                        applies.add(a);
                    }
                }
                return reply.add(CommonInfo.item(applies));
            }
            case "remove-member-join": {
                String memberId = CommonInfo.first(req, "member-id");
                for (Store.Member mb : new ArrayList<>(store.members)) {
                    if (CommonInfo.memberId(mb).equals(memberId)) {
                        if ("1".equals(mb.role)) {
                            return reply.attr("status", "400").attr("code", CREATOR_CANNOT_LEAVE)
                                    .add(new Xml("item").attr("status", "400").attr("code", CREATOR_CANNOT_LEAVE));
                        }
                        store.members.remove(mb);
                        return reply.add(new Xml("item").attr("status", "200"));
                    }
                }
                return reply.attr("status", "404").add(new Xml("item").attr("status", "404"));
            }
            default:
                return null;
        }
    }

    /** A new organisation of the row's name, with a root department, and the creator in it. */
    private Map<String, String> create(String creator, Map<String, String> r) {
        long id = 0;
        for (String orgId : store.orgs.keySet()) {
            id = Math.max(id, Long.parseLong(orgId));
        }
        Store.Org o = new Store.Org();
        o.orgId = String.valueOf(id + 1);
        o.name = r.get("name");
        o.creator = creator;
        store.orgs.put(o.orgId, o);
        long deptId = 0;
        for (Store.Dept d : store.depts) {
            deptId = Math.max(deptId, Long.parseLong(d.deptId));
        }
        Store.Dept d = new Store.Dept();
        d.orgId = o.orgId;
        d.deptId = String.valueOf(deptId + 1);
        d.parentId = "0";
        d.name = o.name;
        store.depts.add(d);
        Store.Member mb = join(o.orgId, d.deptId, creator, "1");
        Map<String, String> m = info.member(mb);
        Map<String, String> out = new LinkedHashMap<>();
        out.put("org-id", o.orgId);
        out.put("dept-id", d.deptId);
        out.put("member-id", m.get("member-id"));
        out.put("dept-member-id", m.get("member-dept-id"));
        return out;
    }

    private String rootDept(String orgId) {
        for (Store.Dept d : store.depts) {
            if (d.orgId.equals(orgId) && "0".equals(d.parentId)) {
                return d.deptId;
            }
        }
        return "0";
    }

    private Store.Member join(String orgId, String deptId, String profileId, String role) {
        Store.Member mb = new Store.Member();
        mb.orgId = orgId;
        mb.deptId = deptId;
        mb.profileId = profileId;
        mb.position = "";
        mb.role = role;
        store.members.add(mb);
        return mb;
    }
}
