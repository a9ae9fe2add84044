/*
 * Runs HttpWrapper's get and post against a local JDK HttpServer. Each test points the
 * zhipin.server system property at that server, and the asserts show it replaces the request URL's
 * scheme, host and port while the path is kept. The handler records path, Content-Type and decoded
 * body in requests and answers a fixed JSON body. The callback puts each HttpResponse into
 * responses, so the tests block on the two queues with a timeout instead of sleeping.
 */
package com.obroro.zhipin.http.core;

import com.obroro.zhipin.http.HttpRequestParams;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class HttpWrapperTest {
    private HttpServer server;
    /**
     * Bounded to four entries: add throws if more than that pile up before the test polls.
     */
    private final BlockingQueue<String> requests = new ArrayBlockingQueue<>(4);
    private final BlockingQueue<HttpResponse> responses = new ArrayBlockingQueue<>(4);
    private final HttpCallback callback = new HttpCallback() {
        @Override
        public void onCallback(HttpResponse response) {
            responses.add(response);
        }
    };

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system choose a free port, which is read back from getAddress for
        // zhipin.server.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                InputStream in = ex.getRequestBody();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                int b;
                while ((b = in.read()) != -1) {
                    body.write(b);
                }
                // The body is decoded before it is recorded so the asserts compare plain text; the
                // encoded space and ampersand of p1_Name come back as "张三 & co".
                requests.add(ex.getRequestURI().getRawPath() + " " + ex.getRequestHeaders().getFirst("Content-Type")
                        + " " + URLDecoder.decode(body.toString("UTF-8"), "UTF-8"));
                byte[] out = "{\"code\":\"10000\"}".getBytes("UTF-8");
                ex.sendResponseHeaders(200, out.length);
                ex.getResponseBody().write(out);
                ex.close();
            }
        });
        server.start();
        System.setProperty("zhipin.server", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void stopServer() {
        // Cleared so that tests run afterwards don't send to a stopped server.
        System.clearProperty("zhipin.server");
        server.stop(0);
    }

    @Test
    public void postGoesToTheConfiguredServerAsAForm() throws Exception {
        HttpRequestParams params = new HttpRequestParams();
        params.put("p1_Name", "张三 & co");
        params.put("p2_Count", 3);
        params.put("p3_List", Arrays.asList(1, 2));
        HttpWrapper.post("https://app.service.example/home/login/login.html", params, callback);

        String request = requests.poll(10, TimeUnit.SECONDS);
        assertTrue(request, request.startsWith("/home/login/login.html application/x-www-form-urlencoded"));
        // The parameters arrive as p1, p2, p3, and a list is written as [1,2].
        assertTrue(request, request.endsWith(" p1_Name=张三 & co&p2_Count=3&p3_List=[1,2]"));
        HttpResponse response = responses.poll(10, TimeUnit.SECONDS);
        assertEquals(200, response.getStatusCode());
    }

    @Test
    public void getKeepsPathAndParams() throws Exception {
        HttpWrapper.get("https://app.service.example/home/a.html&p1=1", callback);
        // A GET sends no Content-Type, so the header reads null, and its body is empty; "&p1=1"
        // stays part of the raw path.
        assertEquals("/home/a.html&p1=1 null ", requests.poll(10, TimeUnit.SECONDS));
    }

    @Test
    public void unreachableServerAnswersMinusOne() throws Exception {
        // Port 1 on loopback normally refuses connections, so the callback still fires, with a
        // failed -1 response instead of an exception.
        System.setProperty("zhipin.server", "http://127.0.0.1:1");
        HttpWrapper.post("https://app.service.example/home/a.html", new HttpRequestParams(), callback);
        HttpResponse response = responses.poll(10, TimeUnit.SECONDS);
        assertFalse(response.isSuccessful());
        assertEquals(-1, response.getStatusCode());
    }
}
