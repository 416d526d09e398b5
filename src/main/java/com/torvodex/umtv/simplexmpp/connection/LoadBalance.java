package com.torvodex.umtv.simplexmpp.connection;

import com.torvodex.umtv.simplexmpp.connection.entity.LoadBalanceInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 负载均衡: before the XMPP stream is opened, asks the load-balance servers of the settings (the
 * loadIp entries, in order) which XMPP server and file server to use.
 * <p>
 * Request: {@code GET http://<loadIp>:<port>/loadbalance?domain=<xmpp domain>}.<br>
 * Reply (JSON): {@code {"xmpp":{"ip":"…","port":50000},"file":{"ip":"…","port":8080}}}; "file"
 * may be left out. The first server that answers with an "xmpp" entry is used.
 */
public class LoadBalance {
    private static final int TIMEOUT = 5000;

    private Logger logger = Logger.getLogger(LoadBalance.class);
    private final List<LoadBalanceInfo.ServerInfo> loadBalanceServers;
    private LoadBalanceInfo loadBalanceInfo;
    private LoadBalanceInfo.ServerInfo loadServerInfo;

    public LoadBalance(List<LoadBalanceInfo.ServerInfo> loadBalanceServers) {
        this.loadBalanceServers = loadBalanceServers;
    }

    /**
     * Asks each server in turn; returns the first usable reply, or null when none answered.
     */
    public LoadBalanceInfo query(String domain) {
        if (loadBalanceServers == null) {
            return null;
        }
        for (LoadBalanceInfo.ServerInfo server : loadBalanceServers) {
            try {
                LoadBalanceInfo info = parseReply(request(server, domain));
                if (info != null) {
                    loadBalanceInfo = info;
                    loadServerInfo = server;
                    return info;
                }
            } catch (IOException | JSONException e) {
                logger.info("load balance " + server + " failed: " + e);
            }
        }
        return null;
    }

    private String request(LoadBalanceInfo.ServerInfo server, String domain) throws IOException {
        URL url = new URL("http://" + server.getIp() + ":" + server.getPort() + "/loadbalance?domain="
                + URLEncoder.encode(domain == null ? "" : domain, "UTF-8"));
        HttpURLConnection http = (HttpURLConnection) url.openConnection();
        http.setConnectTimeout(TIMEOUT);
        http.setReadTimeout(TIMEOUT);
        try {
            if (http.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("http " + http.getResponseCode());
            }
            InputStream in = http.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            http.disconnect();
        }
    }

    /**
     * Reads a load-balance reply; null when it names no XMPP server.
     */
    public static LoadBalanceInfo parseReply(String reply) throws JSONException {
        JSONObject json = new JSONObject(reply);
        LoadBalanceInfo.ServerInfo xmpp = parseServer(json.optJSONObject("xmpp"));
        if (xmpp == null) {
            return null;
        }
        return new LoadBalanceInfo(xmpp, parseServer(json.optJSONObject("file")));
    }

    private static LoadBalanceInfo.ServerInfo parseServer(JSONObject server) {
        if (server == null || server.optString("ip", "").isEmpty()) {
            return null;
        }
        return new LoadBalanceInfo.ServerInfo(server.optString("ip"), server.optInt("port"));
    }

    public LoadBalanceInfo getLoadBalanceInfo() {
        return loadBalanceInfo;
    }

    /**
     * The load-balance server that answered.
     */
    public LoadBalanceInfo.ServerInfo getLoadServerInfo() {
        return loadServerInfo;
    }
}
