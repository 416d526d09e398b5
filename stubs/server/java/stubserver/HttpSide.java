/*
 * Stand-in company server (stubs/server): not part of the app. Its HTTP side: the load-balance
 * reply LoadBalance reads, getValidCode, and the file server on a local folder.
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
    /** Valid codes handed out, by jid, for signing file requests (sign = md5(token + code)). */
    final Map<String, String> validCodes = new LinkedHashMap<>();

    public HttpSide(Store store, String host, Path files) {
        this.store = store;
        this.host = host;
        this.files = files;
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
            if (path.equals("/loadbalance")) {
                int port = http.getAddress().getPort();
                reply(ex, 200, "{\"xmpp\":{\"ip\":\"" + host + "\",\"port\":" + xmppPort + "},\"file\":{\"ip\":\""
                        + host + "\",\"port\":" + port + "}}");
            } else if (path.endsWith("/getValidCode.do")) {
                String code = store.newId();
                synchronized (validCodes) {
                    validCodes.put(Store.bare(q.getOrDefault("jid", "")), code);
                }
                reply(ex, 200, "{\"code\":\"0\",\"msg\":\"\",\"data\":{\"validToken\":\"" + code
                        + "\",\"validCode\":\"" + code + "\",\"expireTime\":\"600000\"}}");
            } else if (path.equals("/upload") || path.equals("/download") || path.equals("/list")
                    || path.equals("/delete") || path.equals("/search")) {
                fileServer(ex, path.substring(1), q);
            } else {
                reply(ex, 404, "{\"code\":\"404\",\"msg\":\"not found\"}");
            }
        } catch (RuntimeException e) {
            reply(ex, 500, "{\"code\":\"500\",\"msg\":\"" + e + "\"}");
        }
    }

    /** Whether the request is signed with md5(token + the code given to that jid). */
    private boolean signed(Map<String, String> q) {
        Store.Account a = store.account(Store.local(q.getOrDefault("jid", "")));
        String code;
        synchronized (validCodes) {
            code = validCodes.get(Store.bare(q.getOrDefault("jid", "")));
        }
        return a != null && code != null && code.equals(q.get("code")) && md5(a.token + code).equalsIgnoreCase(q.getOrDefault("sign", ""));
    }

    private void fileServer(HttpExchange ex, String action, Map<String, String> q) throws IOException {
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
                Files.write(dir.resolve(id + "_" + safe(name)), multipartFile(ex));
                String url = "http://" + host + ":" + http.getAddress().getPort() + "/download?fileId=" + id
                        + "&fileName=" + name + "&category=" + q.getOrDefault("category", "pri") + "&type=" + q.getOrDefault("type", "other");
                reply(ex, 200, "{\"result\":200,\"msg\":\"\",\"fileId\":\"" + id + "\",\"url\":\"" + url + "\"}");
                break;
            }
            case "download": {
                Path f = find(dir, q.get("fileId"));
                if (f == null) {
                    reply(ex, 404, "{\"code\":\"404\",\"msg\":\"no such file\"}");
                } else {
                    byte[] data = Files.readAllBytes(f);
                    ex.sendResponseHeaders(200, data.length);
                    try (OutputStream out = ex.getResponseBody()) {
                        out.write(data);
                    }
                }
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
                StringBuilder sb = new StringBuilder("{\"result\":200,\"msg\":\"\",\"updateTime\":\"" + XmppServer.now()
                        + "\",\"delList\":[],\"" + ("search".equals(action) ? "searchList" : "addList") + "\":[");
                boolean first = true;
                try (java.util.stream.Stream<Path> list = Files.list(dir)) {
                    for (Path f : (Iterable<Path>) list::iterator) {
                        String n = f.getFileName().toString();
                        String id = n.substring(0, n.indexOf('_'));
                        String name = n.substring(n.indexOf('_') + 1);
                        if (!name.contains(search)) {
                            continue;
                        }
                        sb.append(first ? "" : ",").append("{\"fileId\":\"").append(id).append("\",\"fileName\":\"")
                                .append(name).append("\",\"fileSize\":").append(Files.size(f)).append(",\"updateTime\":\"")
                                .append(Files.getLastModifiedTime(f).toMillis()).append("\"}");
                        first = false;
                    }
                }
                reply(ex, 200, sb.append("]}").toString());
            }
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
    private static byte[] multipartFile(HttpExchange ex) throws IOException {
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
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
