/*
 * Stand-in company server (stubs/server): not part of the app. Its HTTP side: the load-balance
 * reply LoadBalance reads, getValidCode, the file server on a local folder (reset to the seed at
 * each start: the system avatars of the settings' avatars folder), the WeChat-bound account's
 * phone binding and the easter egg page.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

public class HttpSide {
    private final Store store;
    private final String host;
    private final Path files;
    private HttpServer http;
    int xmppPort;
    private final Moos moos;
    /** The jid each valid code was handed out to, for signing file requests (sign = md5(token + code)); a user may hold several. */
    final Map<String, String> validCodes = new LinkedHashMap<>();

    public HttpSide(Store store, String host, Path files) {
        this.store = store;
        this.host = host;
        this.files = files;
        this.moos = new Moos(store);
    }

    public int start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(host, port), 0);
        http.createContext("/", this::handle);
        http.start();
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String path = ex.getRequestURI().getPath();
            // a POST may carry its parameters in the body, as a form or as the text parts of a multipart
            byte[] body = "POST".equals(ex.getRequestMethod()) ? readAll(ex.getRequestBody()) : new byte[0];
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.contains("x-www-form-urlencoded")) {
                query(new String(body, StandardCharsets.UTF_8)).forEach(q::putIfAbsent);
            } else if (type != null && type.contains("boundary=")) {
                multipart(body, type).forEach(q::putIfAbsent);
            }
            if (path.equals("/loadbalance")) {
                int port = http.getAddress().getPort();
                reply(ex, 200, "{\"xmpp\":{\"ip\":\"" + host + "\",\"port\":" + xmppPort + "},\"file\":{\"ip\":\""
                        + host + "\",\"port\":" + port + "}}");
            } else if (path.endsWith("/getValidCode.do")) {
                String code = store.newId();
                synchronized (validCodes) {
                    validCodes.put(code, Store.bare(q.getOrDefault("jid", "")));
                }
                reply(ex, 200, "{\"statusCode\":200,\"message\":\"\",\"code\":\"0\",\"msg\":\"\",\"data\":{\"validToken\":\"" + code
                        + "\",\"validCode\":\"" + code + "\",\"expireTime\":\"600000\"}}");
            } else if (path.equals("/upload") || path.equals("/download") || path.equals("/list")
                    || path.equals("/delete") || path.equals("/search")) {
                fileServer(ex, path.substring(1), q, body, type);
            } else if (path.equals("/move") || path.equals("/transmit") || path.equals("/share")) {
                copyFile(ex, path.substring(1), q);
            } else if (path.startsWith("/release/") && Files.isRegularFile(files.resolve("release").resolve(path.substring(9)))) {
                // a published release's file (Upgrade): a plain download
                byte[] data = Files.readAllBytes(files.resolve("release").resolve(path.substring(9)));
                ex.sendResponseHeaders(200, data.length);
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(data);
                }
            } else if (path.startsWith("/StarGateWay/wechat/")) {
                reply(ex, 200, weChatBind(path.substring(20), new String(body, StandardCharsets.UTF_8)));
            } else if (path.equals("/eggs")) {
                // the easter egg page (sysconfig eggs-url): who works here
                StringBuilder page = new StringBuilder("<html><body><h1>\u5f69\u86cb</h1>");
                for (Store.Account a : store.accounts.values()) {
                    page.append("<p>").append(Xml.escape(a.name)).append("</p>");
                }
                byte[] data = page.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8);
                ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
                ex.sendResponseHeaders(200, data.length);
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(data);
                }
            } else if (path.startsWith("/Moos/")) {
                // these name the user in "from"
                q.putIfAbsent("jid", q.getOrDefault("from", ""));
                reply(ex, 200, moos.answer(path, q, new String(body, StandardCharsets.UTF_8), signed(q)));
            } else {
                reply(ex, 404, "{\"code\":\"404\",\"msg\":\"not found\"}");
            }
        } catch (RuntimeException e) {
            reply(ex, 500, "{\"code\":\"500\",\"msg\":\"" + e + "\"}");
        }
    }

    /**
     * The phone binding of an account made by a WeChat sign-in (LoginService, JSON bodies): the SMS
     * code sent to a phone (kept in records("sms") as get-vc keeps it), its check, and binding the
     * checked phone to the account, which then logs in with that phone and code.
     */
    private String weChatBind(String action, String json) {
        String mobile = jsonField(json, "mobile");
        synchronized (store) {
            switch (action) {
                case "getVerificationCode.do": {
                    Map<String, String> sms = new LinkedHashMap<>();
                    sms.put("mobile", mobile);
                    sms.put("vc", String.format("%04d", new java.util.Random().nextInt(10000)));
                    sms.put("confirmed", "0");
                    store.records("sms").add(sms);
                    return "{\"statusCode\":200,\"message\":\"\",\"data\":{}}";
                }
                case "checkVerificationCode.do": {
                    Map<String, String> sms = store.lastCode(mobile);
                    boolean ok = sms != null && sms.get("vc").equals(jsonField(json, "code"));
                    if (ok) {
                        sms.put("confirmed", "1");
                    }
                    return "{\"statusCode\":200,\"message\":\"\",\"data\":" + ok + "}";
                }
                case "bindMobile.do": {
                    Store.Account a = store.account(jsonField(json, "profileId"));
                    Store.Account owner = store.findAccount(String.valueOf(mobile));
                    if (a == null || !store.codeConfirmed(mobile) || (owner != null && owner != a)) {
                        return "{\"statusCode\":400,\"message\":\"" + (owner != null && owner != a ? "\u8be5\u624b\u673a\u53f7\u5df2\u88ab\u4f7f\u7528" : "\u9a8c\u8bc1\u7801\u672a\u6821\u9a8c") + "\"}";
                    }
                    a.phone = mobile;
                    a.type = "0";
                    return "{\"statusCode\":200,\"message\":\"\",\"data\":{\"mobile\":\"" + mobile + "\",\"loginCode\":\""
                            + store.lastCode(mobile).get("vc") + "\"}}";
                }
                default:
                    return "{\"statusCode\":404,\"message\":\"not found\"}";
            }
        }
    }

    /** A string or number field of a flat JSON object, or null. */
    static String jsonField(String json, String name) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"" + name + "\"\\s*:\\s*\"?([^\",}]*)").matcher(json);
        return m.find() ? m.group(1) : null;
    }

    /** Whether the request is signed with md5(token + the code given to that jid). */
    private boolean signed(Map<String, String> q) {
        Store.Account a = store.account(Store.local(q.getOrDefault("jid", "")));
        String code = q.get("code");
        boolean issued;
        synchronized (validCodes) {
            issued = Store.bare(q.getOrDefault("jid", "")).equals(validCodes.get(code));
        }
        return a != null && issued && md5(a.token + code).equalsIgnoreCase(q.getOrDefault("sign", ""));
    }

    /** The folder of a category and type: the user's own (pri), else the organisation's. */
    private Path dir(String category, String type, Map<String, String> q) throws IOException {
        Path dir = files.resolve(category == null ? "pri" : category).resolve(type == null ? "other" : type)
                .resolve(category == null || "pri".equals(category) ? Store.local(q.get("jid")) : q.getOrDefault("orgId", "all"));
        Files.createDirectories(dir);
        return dir;
    }

    /**
     * move (srcCategory/srcType to tagCategory/tagType), share (the same, keeping the source) and
     * transmit (a file of category/type into the user's own files of that type).
     */
    private void copyFile(HttpExchange ex, String action, Map<String, String> q) throws IOException {
        if (!signed(q)) {
            reply(ex, 200, "{\"result\":401,\"msg\":\"sign error\"}");
            return;
        }
        boolean transmit = action.equals("transmit");
        Path src = transmit ? dir(q.get("category"), q.get("type"), q) : dir(q.get("srcCategory"), q.get("srcType"), q);
        Path f = find(src, transmit ? q.get("fileId") : q.get("srcFileId"));
        if (f == null) {
            reply(ex, 200, "{\"result\":404,\"msg\":\"no such file\"}");
            return;
        }
        Path tag = transmit ? dir("pri", q.get("type"), q) : dir(q.get("tagCategory"), q.get("tagType"), q);
        String id = store.newId();
        String name = f.getFileName().toString();
        Path to = tag.resolve(id + name.substring(name.indexOf('_')));
        if (transmit && f.getParent().equals(tag)) {
            id = name.substring(0, name.indexOf('_'));  // already one of the user's own files: sent as it is
        } else if (action.equals("move")) {
            Files.move(f, to);
            Files.setLastModifiedTime(to, java.nio.file.attribute.FileTime.fromMillis(System.currentTimeMillis()));
        } else {
            Files.copy(f, to);
        }
        // the copy's address, as an upload's: a transmitted file is sent on in a chat message
        reply(ex, 200, "{\"result\":200,\"msg\":\"\",\"fileId\":\"" + id + "\",\"url\":\"" + url(id, name.substring(name.indexOf('_') + 1),
                transmit ? "pri" : q.get("tagCategory"), transmit ? q.get("type") : q.get("tagType")) + "\"}");
    }

    private String url(String id, String name, String category, String type) {
        return "http://" + host + ":" + http.getAddress().getPort() + "/download?fileId=" + id + "&fileName=" + name + "&category=" + category + "&type=" + type;
    }

    private void fileServer(HttpExchange ex, String action, Map<String, String> q, byte[] body, String type) throws IOException {
        if (action.equals("download")) {
            download(ex, q);
            return;
        }
        if (!signed(q)) {
            reply(ex, 200, "{\"result\":401,\"msg\":\"sign error\"}");
            return;
        }
        Path dir = files.resolve(q.getOrDefault("category", "pri")).resolve(q.getOrDefault("type", "other"))
                .resolve("pri".equals(q.get("category")) ? Store.local(q.get("jid")) : q.getOrDefault("orgId", "all"));
        Files.createDirectories(dir);
        switch (action) {
            case "upload": {
                String name = q.getOrDefault("fileName", "file");
                String id = store.newId();
                Files.write(dir.resolve(id + "_" + safe(name)), multipartFile(body, type));
                String url = url(id, name, q.getOrDefault("category", "pri"), q.getOrDefault("type", "other"));
                reply(ex, 200, "{\"result\":200,\"msg\":\"\",\"fileId\":\"" + id + "\",\"url\":\"" + url + "\"}");
                break;
            }
            case "delete": {
                Path f = find(dir, q.get("fileId"));
                if (f != null) {
                    Files.delete(f);
                }
                reply(ex, 200, "{\"result\":" + (f == null ? 404 : 200) + ",\"msg\":\"\"}");
                break;
            }
            default: {
                String search = "search".equals(action) ? q.getOrDefault("searchChars", "") : "";
                // the update time handed out holds one per kind (type=time;...): a client that keeps one for
                // several kinds is listed each kind since its own time
                String kind = q.getOrDefault("type", "other") + "=", since = "", tag = "";
                for (String held : q.getOrDefault("updateTime", "").split(";")) {
                    since = held.startsWith(kind) ? held.substring(kind.length()) : since;
                    tag += held.contains("=") && !held.startsWith(kind) ? held + ";" : "";
                }
                StringBuilder sb = new StringBuilder("{\"result\":200,\"msg\":\"\",\"updateTime\":\"" + tag + kind + XmppServer.now()
                        + "\",\"delList\":[],\"" + ("search".equals(action) ? "searchList" : "addList") + "\":[");
                boolean first = true;
                try (java.util.stream.Stream<Path> list = Files.list(dir)) {
                    for (Path f : (Iterable<Path>) list::iterator) {
                        String n = f.getFileName().toString();
                        String id = n.substring(0, n.indexOf('_'));
                        String name = n.substring(n.indexOf('_') + 1);
                        // a list names only what changed since the update time the client holds
                        String changed = new java.text.SimpleDateFormat("yyyyMMddHHmmssSSS").format(new java.util.Date(Files.getLastModifiedTime(f).toMillis()));
                        if (!name.contains(search) || changed.compareTo(since) <= 0) {
                            continue;
                        }
                        sb.append(first ? "" : ",").append("{\"fileId\":\"").append(id).append("\",\"fileName\":\"")
                                .append(name).append("\",\"fileSize\":").append(Files.size(f)).append(",\"updateTime\":\"")
                                .append(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(Files.getLastModifiedTime(f).toMillis()))).append("\"}");
                        first = false;
                    }
                }
                reply(ex, 200, sb.append("]}").toString());
            }
        }
    }

    /**
     * The address handed out with a file fetches it, signed or not (a chat's file message carries
     * only the address); the id is the server's own, so whoever keeps the file, it is found.
     */
    private void download(HttpExchange ex, Map<String, String> q) throws IOException {
        Path kind = files.resolve(q.getOrDefault("category", "pri")).resolve(q.getOrDefault("type", "other"));
        Path f = null;
        if (Files.isDirectory(kind)) {
            try (java.util.stream.Stream<Path> owners = Files.list(kind)) {
                for (Path owner : (Iterable<Path>) owners::iterator) {
                    f = f != null ? f : find(owner, q.get("fileId"));
                }
            }
        }
        if (f == null) {
            reply(ex, 404, "{\"code\":\"404\",\"msg\":\"no such file\"}");
            return;
        }
        byte[] data = Files.readAllBytes(f);
        ex.sendResponseHeaders(200, data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    private static Path find(Path dir, String id) throws IOException {
        if (id == null) {
            return null;
        }
        try (java.util.stream.Stream<Path> list = Files.list(dir)) {
            return list.filter(f -> f.getFileName().toString().startsWith(id + "_")).findFirst().orElse(null);
        }
    }

    private static String safe(String name) {
        return name.replaceAll("[/\\\\]", "_");
    }

    /** The first part of a multipart body, or the whole body when it is not multipart. */
    private static byte[] multipartFile(byte[] body, String type) {
        if (type == null || !type.contains("boundary=")) {
            return body;
        }
        String s = new String(body, StandardCharsets.ISO_8859_1);
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        int part = s.indexOf(boundary);
        while (part >= 0) {
            int headersEnd = s.indexOf("\r\n\r\n", part);
            int next = s.indexOf(boundary, headersEnd);
            if (headersEnd < 0 || next < 0) {
                break;
            }
            String headers = s.substring(part, headersEnd);
            if (headers.contains("filename=") || headers.contains("name=\"file\"")) {
                return s.substring(headersEnd + 4, next - 2).getBytes(StandardCharsets.ISO_8859_1);
            }
            part = next;
        }
        return body;
    }

    /** The text parts of a multipart body, by name. */
    private static Map<String, String> multipart(byte[] body, String type) {
        Map<String, String> out = new LinkedHashMap<>();
        String s = new String(body, StandardCharsets.ISO_8859_1);
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        int part = s.indexOf(boundary);
        while (part >= 0) {
            int headersEnd = s.indexOf("\r\n\r\n", part);
            int next = headersEnd < 0 ? -1 : s.indexOf(boundary, headersEnd);
            if (next < 0) {
                break;
            }
            String headers = s.substring(part, headersEnd);
            int n = headers.indexOf("name=\"");
            if (n >= 0 && !headers.contains("filename=")) {
                String name = headers.substring(n + 6, headers.indexOf('"', n + 6));
                out.put(name, new String(s.substring(headersEnd + 4, next - 2).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
            part = next;
        }
        return out;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null) {
            return q;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                try {
                    q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (java.io.UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return q;
    }

    static String md5(String s) {
        try {
            byte[] d = java.security.MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void reply(HttpExchange ex, int status, String json) throws IOException {
        byte[] data = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }
}
