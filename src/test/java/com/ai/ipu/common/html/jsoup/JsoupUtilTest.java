/*
 * Checks that JsoupUtil reads a select as its selected option's value, and that visit and conn use
 * the HTTP method they are given, against a local server that answers with the method name.
 */
package com.ai.ipu.common.html.jsoup;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.junit.Test;

public class JsoupUtilTest {

    @Test
    public void aSelectGivesItsSelectedOption() {
        String form = "<form><select name=city><option value=1>A</option><option value=2 selected>B</option></select></form>";
        // The second option is marked selected, so 2 is expected rather than the first option's 1.
        assertEquals("2", JsoupUtil.getDatas(Jsoup.parse(form)).get("city"));
    }

    @Test
    public void visitAndConnUseTheMethodAsked() throws Exception {
        // Port 0 lets the system pick a free port, which is read back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = exchange.getRequestMethod().getBytes("UTF-8");
            exchange.getResponseHeaders().set("Content-Type", "text/html");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            assertEquals("PUT", JsoupUtil.visit(url, 0, null, null, Connection.Method.PUT).body().text());
            // conn is checked only through the method on its request.
            assertEquals(Connection.Method.DELETE, JsoupUtil.conn(url, 0, null, null, Connection.Method.DELETE).request().method());
        } finally {
            server.stop(0);
        }
    }
}
