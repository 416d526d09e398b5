/*
 * Gathers connection settings in two parts: each Builder setter other than setLoadBalanceServers
 * forwards to a Smack TCP configuration builder, and the load-balance list is held beside it.
 * build() makes Smack build its part and stores the result together with the list. Nothing here
 * reads the list or relates it to the host and port.
 */
package com.torvodex.umtv.simplexmpp.connection;

import com.torvodex.umtv.simplexmpp.connection.entity.LoadBalanceInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;

/**
 * The settings of a UXMPPTCPConnection: Smack's TCP configuration plus the load-balance servers
 * asked before connecting. With no load-balance server the configured host and port are used.
 */
public class UXMPPTCPConnectionConfiguration {
    private final XMPPTCPConnectionConfiguration tcpConfiguration;
    /**
     * The builder's own list object, not a copy. The getter returns it as it is, so edits made
     * through the returned list show in the configuration.
     */
    private final List<LoadBalanceInfo.ServerInfo> loadBalanceServers;

    private UXMPPTCPConnectionConfiguration(Builder builder) {
        this.tcpConfiguration = builder.tcpBuilder.build();
        this.loadBalanceServers = builder.loadBalanceServers;
    }

    public static Builder builder() {
        return new Builder();
    }

    public XMPPTCPConnectionConfiguration getTcpConfiguration() {
        return tcpConfiguration;
    }

    public List<LoadBalanceInfo.ServerInfo> getLoadBalanceServers() {
        return loadBalanceServers;
    }

    public static class Builder {
        /**
         * Setters return this so calls chain. build() may run more than once, each time from the
         * builder's current state.
         */
        private final XMPPTCPConnectionConfiguration.Builder tcpBuilder = XMPPTCPConnectionConfiguration.builder();
        /**
         * Starts empty, so the configuration never holds null here.
         */
        private List<LoadBalanceInfo.ServerInfo> loadBalanceServers = new ArrayList<>();

        public Builder setLoadBalanceServers(List<LoadBalanceInfo.ServerInfo> loadBalanceServers) {
            // Null becomes a new empty list and any other list is copied. For example, clearing a
            // two-server list after this call still leaves two servers here.
            this.loadBalanceServers = loadBalanceServers == null
                    ? new ArrayList<LoadBalanceInfo.ServerInfo>() : new ArrayList<>(loadBalanceServers);
            return this;
        }

        public Builder setSecurityMode(ConnectionConfiguration.SecurityMode securityMode) {
            tcpBuilder.setSecurityMode(securityMode);
            return this;
        }

        public Builder setServiceName(String serviceName) {
            tcpBuilder.setServiceName(serviceName);
            return this;
        }

        public Builder setHost(String host) {
            tcpBuilder.setHost(host);
            return this;
        }

        public Builder setPort(int port) {
            tcpBuilder.setPort(port);
            return this;
        }

        public Builder setDebuggerEnabled(boolean debuggerEnabled) {
            tcpBuilder.setDebuggerEnabled(debuggerEnabled);
            return this;
        }

        public Builder setSendPresence(boolean sendPresence) {
            tcpBuilder.setSendPresence(sendPresence);
            return this;
        }

        public UXMPPTCPConnectionConfiguration build() {
            return new UXMPPTCPConnectionConfiguration(this);
        }
    }
}
