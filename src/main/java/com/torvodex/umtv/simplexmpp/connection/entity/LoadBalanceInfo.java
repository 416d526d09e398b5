package com.torvodex.umtv.simplexmpp.connection.entity;

/**
 * 负载均衡结果: the XMPP server to log in to and the HTTP file server, as a load-balance server
 * hands them out.
 */
public class LoadBalanceInfo {

    private ServerInfo xmppServerInfo;
    private ServerInfo fileServerInfo;

    public LoadBalanceInfo(ServerInfo xmppServerInfo, ServerInfo fileServerInfo) {
        this.xmppServerInfo = xmppServerInfo;
        this.fileServerInfo = fileServerInfo;
    }

    public ServerInfo getXmppServerInfo() {
        return xmppServerInfo;
    }

    public ServerInfo getFileServerInfo() {
        return fileServerInfo;
    }

    /**
     * One server address: a load-balance server from the settings, or one named in its reply.
     */
    public static class ServerInfo {
        private String ip;
        private int port;

        public ServerInfo(String ip, int port) {
            this.ip = ip;
            this.port = port;
        }

        public String getIp() {
            return ip;
        }

        public int getPort() {
            return port;
        }

        @Override
        public String toString() {
            return ip + ":" + port;
        }
    }
}
