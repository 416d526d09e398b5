/*
 * Checks that LoadBalance skips a server it cannot reach and takes its XMPP and file addresses
 * from the one that answers. A port freed right after binding serves as the unreachable entry,
 * listed first. An in-process HttpServer answers /loadbalance with a fixed JSON reply. A second
 * test feeds parseReply three replies: one without an XMPP entry, one with an empty XMPP ip, and
 * one without a file entry.
 */
package com.torvodex.umtv.simplexmpp.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.torvodex.umtv.simplexmpp.connection.entity.LoadBalanceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LoadBalanceTest {

    @Test
    public void firstAnsweringServerGivesXmppAndFileServer() throws Exception {
        int deadPort;
        // Binding port 0 and closing the socket at once gives a port with nothing listening on it,
        // so connecting to it is refused.
        try (ServerSocket s = new ServerSocket(0)) {
            deadPort = s.getLocalPort();
        }
        // A one-element array lets the anonymous handler record the query, since it can only
        // capture effectively final locals.
        final String[] asked = new String[1];
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/loadbalance", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                asked[0] = exchange.getRequestURI().getQuery();
                byte[] body = "{\"xmpp\":{\"ip\":\"127.0.0.1\",\"port\":5222},\"file\":{\"ip\":\"127.0.0.1\",\"port\":8080}}".getBytes("UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        try {
            LoadBalanceInfo.ServerInfo live = new LoadBalanceInfo.ServerInfo("127.0.0.1", server.getAddress().getPort());
            LoadBalance loadBalance = new LoadBalance(Arrays.asList(new LoadBalanceInfo.ServerInfo("127.0.0.1", deadPort), live));

            // The domain passed to query is sent as the domain query parameter.
            LoadBalanceInfo info = loadBalance.query("y");

            assertEquals("domain=y", asked[0]);
            assertEquals("127.0.0.1", info.getXmppServerInfo().getIp());
            assertEquals(5222, info.getXmppServerInfo().getPort());
            assertEquals(8080, info.getFileServerInfo().getPort());
            // The dead entry comes first in the list, but the live entry that answered is the one
            // reported.
            assertEquals(live, loadBalance.getLoadServerInfo());
        } finally {
            // Stopped in finally, so a failed assertion does not leave the port held.
            server.stop(0);
        }
    }

    @Test
    public void replyWithoutXmppServerIsUnusable() throws Exception {
        // No xmpp entry, or an xmpp entry with an empty ip, gives null. A reply with a usable xmpp
        // entry but no file entry still gives info, only with no file server.
        assertNull(LoadBalance.parseReply("{\"file\":{\"ip\":\"127.0.0.1\",\"port\":8080}}"));
        assertNull(LoadBalance.parseReply("{\"xmpp\":{\"ip\":\"\",\"port\":5222}}"));
        assertNull(LoadBalance.parseReply("{\"xmpp\":{\"ip\":\"127.0.0.1\",\"port\":5222}}").getFileServerInfo());
    }
}
