package com.torvodex.umtv.simplexmpp.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.util.stringencoder.Base64;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UXMPPTCPConnectionTest {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private static String readUntil(InputStream in, String marker) throws Exception {
        StringBuilder sb = new StringBuilder();
        int c;
        while (sb.indexOf(marker) < 0 && (c = in.read()) != -1) {
            sb.append((char) c);
        }
        return sb.toString();
    }

    @Test
    public void refusedLoginThrowsTheServersErrorCode() throws Exception {
        final ServerSocket serverSocket = new ServerSocket(0);
        final String[] authPayload = new String[1];
        Thread server = new Thread(new Runnable() {
            @Override
            public void run() {
                try (Socket socket = serverSocket.accept()) {
                    InputStream in = socket.getInputStream();
                    OutputStream out = socket.getOutputStream();
                    readUntil(in, "version=");
                    readUntil(in, ">");
                    out.write(("<?xml version='1.0'?><stream:stream xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams'"
                            + " id='s1' from='y' version='1.0'><stream:features><mechanisms xmlns='urn:ietf:params:xml:ns:xmpp-sasl'>"
                            + "<mechanism>UAUTH</mechanism></mechanisms></stream:features>").getBytes(UTF8));
                    out.flush();
                    String auth = readUntil(in, "</auth>");
                    authPayload[0] = auth.substring(auth.lastIndexOf('>', auth.length() - 8) + 1, auth.length() - 7);
                    out.write("<failure xmlns='urn:ietf:params:xml:ns:xmpp-sasl'><not-authorized/><text>0210101</text></failure>".getBytes(UTF8));
                    out.flush();
                    readUntil(in, "</stream:stream>");
                } catch (Exception ignored) {
                }
            }
        });
        server.start();
        UXMPPTCPConnection connection = new UXMPPTCPConnection(UXMPPTCPConnectionConfiguration.builder()
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
                .setServiceName("y").setHost("127.0.0.1").setPort(serverSocket.getLocalPort())
                .setSendPresence(false).build());
        try {
            connection.connect();
            connection.login("13800000000", "wrong", "android", "1");
            fail("the server refused the login");
        } catch (UXMPPTCPConnection.LoginFailedException e) {
            assertEquals("0210101", e.getMessage());
        } finally {
            connection.disconnect();
            serverSocket.close();
        }
        assertEquals("1\u000013800000000\u0000wrong", new String(Base64.decode(authPayload[0]), UTF8));
    }
}
