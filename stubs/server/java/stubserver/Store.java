/*
 * Stand-in company server (stubs/server): not part of the app. What the server knows: accounts,
 * organisations, departments, members, groups and friends seeded from data.txt, and everything
 * clients send while it runs (messages, notices, posts, files, orders ...), kept in memory.
 */
package stubserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

public class Store {
    public static class Account {
        public String profileId, phone, password, name, sex, email, token = "", avatar = "";
        /** "0" until a newly registered user completes the profile. */
        public String improved = "1";
        /** The person type the profile carries: 0 a person, 1 a student or device (the app opens its voice chat). */
        public String type = "0";
    }

    public static class Org {
        /** type: 0 a company, 1 a school, 2 a family; agreeType: 1 joined with the key code, 0 by an approved application. */
        public String orgId, name, creator, type = "0", agreeType = "0", keyCode = "";
    }

    public static class Dept {
        public String orgId, deptId, parentId, name;
    }

    public static class Member {
        public String orgId, deptId, profileId, position, role;
        /** The member's own e-mail and office phone in this organisation (as the member sets them). */
        public String email = "", telOffice = "";
    }

    public static class Group {
        /** type: 0 a discussion group, 2 a named group (created with a name and a join verification choice). */
        public String roomId, name, owner, type = "0";
        public final Set<String> members = new LinkedHashSet<>();
    }

    /** A stored chat message: the stanza as delivered, with its conversation sequence. */
    public static class Stored {
        public String conversation, from, to;
        public long sequence;
        public Xml stanza;
        /** The copy each receiver was sent (its notify and unread count), by profile id. */
        public final Map<String, Xml> sent = new LinkedHashMap<>();
    }

    public final String domain;
    /** The HTTP side's address, http://host:port; seed URLs may start with {http}. */
    public String httpBase = "";
    public final Map<String, Account> accounts = new LinkedHashMap<>();
    public final Map<String, Org> orgs = new LinkedHashMap<>();
    public final List<Dept> depts = new ArrayList<>();
    public final List<Member> members = new ArrayList<>();
    public final Map<String, Group> groups = new LinkedHashMap<>();
    public final Set<String> friends = new LinkedHashSet<>();
    public final List<Stored> history = new ArrayList<>();
    public final Map<String, List<Xml>> offline = new LinkedHashMap<>();
    /** Per-area records clients create (work-circle posts, notices, orders ...), by area name. */
    public final Map<String, List<Map<String, String>>> records = new LinkedHashMap<>();
    private final AtomicLong ids = new AtomicLong(System.currentTimeMillis() % 100000 * 10);

    /** Seed records kept as they are in records(type): server-side data no client creates. */
    static final Map<String, String[]> SEEDS = new LinkedHashMap<>();

    static {
        SEEDS.put("product", new String[] {"product_id", "product_name", "product_category", "display_area", "selling_price",
                "promotion_flag", "promotion_price", "stock_quantity", "account_limit_quantity", "content_abstract", "content",
                "promotion_begin_date", "promotion_end_date"});
        SEEDS.put("service", new String[] {"serviceID", "serviceName", "androidUrl", "iconUrl", "sortIndex", "remark"});
        SEEDS.put("ad", new String[] {"location", "adPicId", "adUrl", "forwardUrl", "sortIndex"});
        SEEDS.put("helper", new String[] {"name", "sex", "avatar"});
        SEEDS.put("school", new String[] {"schoolId", "orgId", "name", "introduction", "type"});
        SEEDS.put("class", new String[] {"classId", "schoolId", "name"});
        SEEDS.put("classmember", new String[] {"classMemberId", "classId", "profileId", "name", "role"});
        SEEDS.put("release", new String[] {"configId", "version", "upgradeMode", "desc", "fileName"});
    }

    public Store(String domain) {
        this.domain = domain;
    }

    public static Store load(Path data, String domain) throws IOException {
        Store s = new Store(domain);
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\\|", -1);
            switch (f[0]) {
                case "account": {
                    Account a = new Account();
                    a.profileId = f[1]; a.phone = f[2]; a.password = f[3]; a.name = f[4]; a.sex = f[5]; a.email = f[6];
                    a.type = f.length > 7 && !f[7].isEmpty() ? f[7] : a.type;
                    s.accounts.put(a.profileId, a);
                    break;
                }
                case "org": {
                    Org o = new Org();
                    o.orgId = f[1]; o.name = f[2]; o.creator = f[3]; o.type = f[4]; o.agreeType = f[5]; o.keyCode = f[6];
                    s.orgs.put(o.orgId, o);
                    break;
                }
                case "dept": {
                    Dept d = new Dept();
                    d.orgId = f[1]; d.deptId = f[2]; d.parentId = f[3]; d.name = f[4];
                    s.depts.add(d);
                    break;
                }
                case "member": {
                    Member m = new Member();
                    m.orgId = f[1]; m.deptId = f[2]; m.profileId = f[3]; m.position = f[4]; m.role = f[5];
                    s.members.add(m);
                    break;
                }
                case "group": {
                    Group g = new Group();
                    g.roomId = f[1]; g.name = f[2]; g.owner = f[3];
                    Collections.addAll(g.members, f[4].split(","));
                    g.type = f.length > 5 && !f[5].isEmpty() ? f[5] : g.type;
                    s.groups.put(g.roomId, g);
                    break;
                }
                case "friend":
                    s.friends.add(f[1] + ":" + f[2]);
                    s.friends.add(f[2] + ":" + f[1]);
                    break;
                default:
                    String[] cols = SEEDS.get(f[0]);
                    if (cols == null) {
                        throw new IOException("unknown record: " + line);
                    }
                    Map<String, String> r = new LinkedHashMap<>();
                    for (int i = 0; i < cols.length; i++) {
                        r.put(cols[i], i + 1 < f.length ? f[i + 1] : "");
                    }
                    s.records(f[0]).add(r);
            }
        }
        return s;
    }

    public synchronized String newId() {
        return String.valueOf(ids.incrementAndGet());
    }

    /** The account a login names: by phone, e-mail or profile id. */
    public synchronized Account findAccount(String user) {
        for (Account a : accounts.values()) {
            if (!user.isEmpty() && (user.equals(a.phone) || user.equals(a.email) || user.equals(a.profileId))) {
                return a;
            }
        }
        return null;
    }

    public synchronized Account account(String profileId) {
        return accounts.get(profileId);
    }

    public String jid(String profileId) {
        return profileId + "@" + domain;
    }

    public static String local(String jid) {
        if (jid == null) {
            return null;
        }
        int at = jid.indexOf('@');
        int slash = jid.indexOf('/');
        return at >= 0 ? jid.substring(0, at) : slash >= 0 ? jid.substring(0, slash) : jid;
    }

    public static String bare(String jid) {
        if (jid == null) {
            return null;
        }
        int slash = jid.indexOf('/');
        return slash >= 0 ? jid.substring(0, slash) : jid;
    }

    public synchronized List<Member> membersOf(String orgId) {
        List<Member> out = new ArrayList<>();
        for (Member m : members) {
            if (m.orgId.equals(orgId)) {
                out.add(m);
            }
        }
        return out;
    }

    public synchronized List<String> orgsOf(String profileId) {
        Set<String> out = new LinkedHashSet<>();
        for (Member m : members) {
            if (m.profileId.equals(profileId)) {
                out.add(m.orgId);
            }
        }
        return new ArrayList<>(out);
    }

    /** Stores a chat message under its conversation and gives it the next sequence there. */
    public synchronized Stored storeMessage(String conversation, String from, String to, Xml stanza) {
        long seq = 0;
        for (Stored s : history) {
            if (s.conversation.equals(conversation)) {
                seq = Math.max(seq, s.sequence);
            }
        }
        Stored s = new Stored();
        s.conversation = conversation; s.from = from; s.to = to; s.sequence = seq + 1; s.stanza = stanza;
        history.add(s);
        return s;
    }

    /** The conversation key of two users (the same both ways) or of a room. */
    public static String conversation(String a, String b) {
        return a.compareTo(b) < 0 ? a + "|" + b : b + "|" + a;
    }

    public synchronized List<Stored> historyOf(String conversation) {
        List<Stored> out = new ArrayList<>();
        for (Stored s : history) {
            if (s.conversation.equals(conversation)) {
                out.add(s);
            }
        }
        return out;
    }

    /**
     * A user's unread messages in a conversation (peer: the jid the app registers it by): none while
     * the user has it open (publish.star action 1 and online), else the others' messages stored
     * since the user last opened or closed it (records "read-marks", "at": the history size then).
     */
    public synchronized int unread(String profileId, String peer, String conversation) {
        int from = 0;
        for (Map<String, String> r : records("read-marks")) {
            if (profileId.equals(r.get("profileId")) && peer.equals(r.get("jid"))) {
                from = "1".equals(r.get("action")) && r.get("online") != null ? Integer.MAX_VALUE : Integer.parseInt(r.get("at"));
            }
        }
        int count = 0;
        for (int i = from; i < history.size(); i++) {
            Stored s = history.get(i);
            count += s.conversation.equals(conversation) && !s.from.equals(jid(profileId)) ? 1 : 0;
        }
        return count;
    }

    /** The last SMS code sent to a phone (records "sms": mobile, vc, confirmed), or null. */
    public synchronized Map<String, String> lastCode(String mobile) {
        Map<String, String> last = null;
        for (Map<String, String> r : records("sms")) {
            if (r.get("mobile").equals(mobile)) {
                last = r;
            }
        }
        return last;
    }

    /** Whether the last code sent to the phone was confirmed with confirm-vc. */
    public synchronized boolean codeConfirmed(String mobile) {
        Map<String, String> last = lastCode(mobile);
        return last != null && "1".equals(last.get("confirmed"));
    }

    public synchronized List<Map<String, String>> records(String area) {
        return records.computeIfAbsent(area, k -> new ArrayList<>());
    }

    public synchronized void queueOffline(String bareJid, Xml stanza) {
        offline.computeIfAbsent(bareJid, k -> new ArrayList<>()).add(stanza);
    }

    public synchronized List<Xml> takeOffline(String bareJid) {
        List<Xml> out = offline.remove(bareJid);
        return out == null ? new ArrayList<>() : out;
    }
}
