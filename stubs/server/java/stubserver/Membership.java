/*
 * Stand-in company server (stubs/server): not part of the app. The organisation membership
 * operations of <operate xmlns="jabber:iq:group" app="org">: create an organisation (its creator
 * becomes its first member, in a root department named after it), join one with its key code or
 * apply to one (its creator and admins get the helper's card and see it in their application
 * list; their agree-member adds the member, reject-member refuses), list one's applications, and
 * leave one (its creator may not).
 */
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Membership {
    /** The app's codes: the creator may not leave; a wrong key code; an application already waits. */
    static final String CREATOR_CANNOT_LEAVE = "0070703", WRONG_KEY = "0070716", ALREADY_APPLIED = "0070709";
    /** Only an organisation's creator or admins answer its applications. */
    static final String NOT_ALLOWED = "0001002";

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
                if (o == null || o.keyCode.isEmpty() || !o.keyCode.equals(r.get("key-code"))) {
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
                for (String admin : admins(apply.get("org-id"))) {
                    card(admin, apply, "1000021", " \u7533\u8bf7\u52a0\u5165");
                }
                return reply.add(new Xml("item").attr("status", "200"));
            }
            case "modify-member-join":
            case "modify-member-apply": {
                // an admin's answer to an application: agree-member adds the member, reject-member refuses
                Map<String, String> apply = null;
                for (Map<String, String> a : store.records("member-apply")) {
                    if (a.get("member-apply-id").equals(CommonInfo.first(req, "member-apply-id"))) {
                        apply = a;
                    }
                }
                if (apply == null || !"0".equals(apply.get("join-status")) || !admins(apply.get("org-id")).contains(me)) {
                    return reply.attr("status", "400").attr("code", NOT_ALLOWED).add(new Xml("item").attr("status", "400").attr("code", NOT_ALLOWED));
                }
                boolean agree = oper.equals("modify-member-join");
                apply.put("join-status", agree ? "1" : "-1");
                if (agree && !store.orgsOf(apply.get("profile-id")).contains(apply.get("org-id"))) {
                    join(apply.get("org-id"), rootDept(apply.get("org-id")), apply.get("profile-id"), "3");
                }
                card(apply.get("profile-id"), apply, agree ? "1001005" : "1001006", agree ? " \u5df2\u52a0\u5165" : " \u88ab\u62d2\u7edd\u52a0\u5165");
                return reply.add(new Xml("item").attr("status", "200"));
            }
            case "get-member-apply-info": {
                Map<String, String> r = req.isEmpty() ? new LinkedHashMap<>() : req.get(0);
                List<String> statuses = java.util.Arrays.asList(String.valueOf(r.get("join-status")).split(";"));
                List<Map<String, String>> applies = new ArrayList<>();
                for (Map<String, String> a : store.records("member-apply")) {
                    // one's own applications, and those waiting in an organisation one administers
                    boolean mine = a.get("profile-id").equals(r.get("profile-id"))
                            || "0".equals(a.get("join-status")) && admins(a.get("org-id")).contains(r.get("profile-id"));
                    if (mine && statuses.contains(a.get("join-status"))) {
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

    /** The creator and admins of an organisation. */
    private List<String> admins(String orgId) {
        List<String> out = new ArrayList<>();
        for (Store.Member mb : store.membersOf(orgId)) {
            if ("1".equals(mb.role) || "2".equals(mb.role)) {
                out.add(mb.profileId);
            }
        }
        return out;
    }

    /** The helper's card about an application (action code: 1000021 waiting, 1001005 agreed, 1001006 refused). */
    private void card(String to, Map<String, String> apply, String code, String what) {
        Store.Account a = store.account(apply.get("profile-id"));
        Store.Org o = store.orgs.get(apply.get("org-id"));
        if (info.helper == null || a == null || o == null) {
            return;
        }
        Xml notify = new Xml("notify").attr("xmlns", "jabber:iq:group");
        notify.child("item").attr("action-code", code).attr("thread", apply.get("member-apply-id")).attr("profile-id", a.profileId)
                .attr("profile-name", a.name).attr("profile-mobile", a.phone).attr("profile-sex", a.sex).attr("profile-avatar", a.avatar)
                .attr("info", a.name + what + o.name);
        info.helper.card(to, "group", notify);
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
        o.type = r.getOrDefault("type", "0");
        o.agreeType = "1";
        o.keyCode = String.format("%06d", new java.util.Random().nextInt(1000000));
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
