/*
 * Starts a JDK HttpServer on a free loopback port and points the HTTP module's base URL at it
 * through ClientManager. Requests go through HttpManager's request service, and each test blocks
 * on the returned observable. The handler records the query and body it received and answers with
 * whatever replyCode and replyBody the test set beforehand. One test checks the sign, code, from
 * and tokenType query parameters, the JSON body, and the parsed data. The other checks that an
 * error status turns into a RetrofitException. That exception carries the reply's statusCode and
 * message, or the HTTP status when the body is not JSON.
 */
package com.torvodex.common.httpmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.torvodex.common.basecommon.ClientManager;
import com.torvodex.common.httpmodule.entity.APIResult;
import com.torvodex.common.httpmodule.entity.request.GetClassReq;
import com.torvodex.common.httpmodule.entity.response.ClassInfo;
import com.torvodex.common.httpmodule.retrofit.RetrofitException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * The HTTP module set up from its settings: the Moos class request goes out signed to the
 * configured server, and an error reply reaches the subscriber as a RetrofitException.
 */
public class HttpModuleManagerTest {

    private HttpServer server;
    /**
     * Written on the server's handler thread and read by the test after the blocking call has
     * returned.
     */
    private String seenQuery;
    private String seenBody;
    /**
     * Set by each test before it sends a request. The handler reads them on every exchange, so a
     * null replyBody would throw inside the handler.
     */
    private int replyCode;
    private String replyBody;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system choose a free port, and a backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/Moos/complex/getClass.do", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                seenQuery = exchange.getRequestURI().getQuery();
                seenBody = read(exchange.getRequestBody());
                byte[] reply = replyBody.getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().add("Content-Type", "application/json");
                // Passing the exact byte length makes the server send a Content-Length header
                // instead of chunked encoding.
                exchange.sendResponseHeaders(replyCode, reply.length);
                OutputStream out = exchange.getResponseBody();
                out.write(reply);
                // Closing the response body ends the exchange; without it the client would keep
                // waiting for more of the reply.
                out.close();
            }
        });
        server.start();
        HttpConfig config = new HttpConfig();
        // The URL uses the port the server actually bound, so it can only be built after create.
        config.setBaseUrl("http://127.0.0.1:" + server.getAddress().getPort());
        ClientManager clientManager = ClientManager.getInstance();
        clientManager.setModuleConfig("httpmodule", config);
        // The settings must be stored under the module key before initial runs. No context is
        // passed; the module gets the ClientManager that holds those settings.
        HttpModuleManager.getInstance().initial(null, clientManager);
    }

    @After
    public void stopServer() {
        // A delay of 0 stops the server at once, without waiting for open exchanges.
        server.stop(0);
    }

    @Test
    public void classRequestCarriesSignAndBody() {
        replyCode = 200;
        replyBody = "{\"statusCode\":200,\"data\":{\"schoolId\":\"s1\",\"classId\":\"c1\",\"name\":\"Class one\",\"count\":3}}";
        // toBlocking().single() waits for the one emitted result and rethrows an error as an
        // exception, which is what the error test catches.
        APIResult<ClassInfo> result = HttpManager.createRequestService()
                .getClass("sig", "code1", "u1@y/android", "0", new GetClassReq("c1"))
                .toBlocking().single();
        // The four string arguments appear as the sign, code, from and tokenType query parameters,
        // in that order. The request object becomes the JSON body.
        assertEquals("sign=sig&code=code1&from=u1@y/android&tokenType=0", seenQuery);
        assertEquals("{\"classId\":\"c1\"}", seenBody);
        assertTrue(result.isSuccess());
        assertEquals("Class one", result.data.getName());
        assertEquals(3, result.data.getCount());
    }

    @Test
    public void errorReplyBecomesRetrofitException() {
        replyCode = 500;
        replyBody = "{\"statusCode\":4003,\"message\":\"no such class\"}";
        try {
            HttpManager.createRequestService().getClass("sig", "code1", "u1@y/android", "0", new GetClassReq("c9"))
                    .toBlocking().single();
            fail("an error reply must fail the request");
        } catch (RetrofitException e) {
            assertEquals(4003, e.getCode());
            assertEquals("no such class", e.getMessage());
        }
        // The status stays 500, but this body cannot supply a statusCode. The exception's code
        // then falls back to the HTTP status.
        replyBody = "not json";
        try {
            HttpManager.createRequestService().getClass("sig", "code1", "u1@y/android", "0", new GetClassReq("c9"))
                    .toBlocking().single();
            fail("an error reply must fail the request");
        } catch (RetrofitException e) {
            assertEquals(500, e.getCode());
        }
    }

    /**
     * Copies the stream in 4096-byte chunks until read returns -1 or 0. The whole buffer is
     * decoded as UTF-8 at the end, so multibyte characters split across chunks stay intact.
     */
    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
