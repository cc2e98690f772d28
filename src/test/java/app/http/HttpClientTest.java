/*
 * A single HttpServer on a free loopback port serves four fixed paths for the whole class, and its
 * handler stores each request's query and uuid header in static fields that the tests read
 * afterwards. Each test calls init, sends a request through HttpClient with the callback of a
 * fresh Outcome, and blocks in Outcome.await until that callback counts down the latch. Each
 * request is awaited before the next is sent, so lastQuery and lastUuid hold the latest request
 * when they are checked.
 */
package app.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.meta.android.mpg.shared.data.model.ResponseResult;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Drives HttpClient against a real HTTP server on 127.0.0.1 and checks its rules: a 200 envelope is
 * parsed into the caller's type, other codes reach onError with that code, an empty body gives 566
 * and a body that is not JSON gives 477. The plain Application keeps the SDK's start out of it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpClientTest {

    /** The caller's model inside the envelope's data. */
    public static class Item {
        public String name;
        public int count;
    }

    private static HttpServer server;
    private static String base;
    /**
     * Volatile because the server's handler thread writes these and the test thread reads them
     * after await returns.
     */
    private static volatile String lastQuery;
    private static volatile String lastUuid;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system pick a free port, and base is built from the bound port after
        // start, so no fixed port is assumed; a backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            lastQuery = exchange.getRequestURI().getQuery();
            lastUuid = exchange.getRequestHeaders().getFirst("uuid");
            // The body is drained but not inspected; the tests only check the query and the uuid
            // header.
            exchange.getRequestBody().readAllBytes();
            int status = 200;
            String body;
            switch (path) {
                case "/ok": body = "{\"code\":200,\"message\":\"\",\"data\":{\"name\":\"apple\",\"count\":3}}"; break;
                case "/denied": body = "{\"code\":1001,\"message\":\"not allowed\",\"data\":null}"; break;
                case "/empty": body = ""; break;
                case "/bad": body = "this is not json"; break;
                default: status = 404; body = "not found"; break;
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells HttpServer that no body follows, which is how /empty sends a
            // zero-length response; the 404 default still sends its text body.
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @AfterClass
    public static void stopServer() {
        // A delay of 0 stops the server at once, without waiting for open exchanges.
        server.stop(0);
    }

    /** What one request ended with. */
    static class Outcome<T> {
        /**
         * Starts at 1, so the first of onSuccess or onError releases await.
         */
        final CountDownLatch done = new CountDownLatch(1);
        volatile T success;
        volatile int errorCode;
        volatile String errorMessage;

        JsonResponseCallback<T> callback;

        /** Runs the main looper until a callback came, at most 10 s. */
        Outcome<T> await() throws InterruptedException {
            // Under Robolectric the main looper only runs when the test drives it, so the loop
            // alternates idling it (running anything posted to the main thread, where the callback
            // may arrive) with a 10 ms wait on the latch; waiting on the latch alone could block
            // on a callback that never gets to run.
            long end = System.currentTimeMillis() + 10_000;
            while (done.getCount() > 0 && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                done.await(10, TimeUnit.MILLISECONDS);
            }
            // A last idle runs anything still queued on the main thread before the assertions.
            shadowOf(Looper.getMainLooper()).idle();
            // Fails with a clear message when no callback came in time, instead of failing later
            // on a null field.
            assertEquals("no callback within 10 s", 0, done.getCount());
            return this;
        }
    }

    /** The envelope-of-Item callback the API classes use, recording into an Outcome. */
    private static Outcome<ResponseResult<Item>> itemOutcome() {
        final Outcome<ResponseResult<Item>> outcome = new Outcome<>();
        // Typed as the full envelope ResponseResult<Item>, the type the ok test expects the body
        // to be parsed into, e.g. data becoming an Item with name apple and count 3.
        outcome.callback = new JsonResponseCallback<ResponseResult<Item>>() {
            @Override
            public void onSuccess(ResponseResult<Item> response) {
                outcome.success = response;
                outcome.done.countDown();
            }

            @Override
            public void onError(int code, String message) {
                outcome.errorCode = code;
                outcome.errorMessage = message;
                outcome.done.countDown();
            }
        };
        return outcome;
    }

    private static void init() {
        // As SdkCore.initComponents does.
        HttpClient.getInstance().init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void okEnvelopeIsParsedIntoCallersTypeWithQueryAndCommonHeaders() throws Exception {
        init();
        // The provider's uuid header is expected on the request; the handler records it as
        // lastUuid, checked below as u-1.
        CommonHeaders.getInstance().addProvider(() -> Collections.singletonMap("uuid", "u-1"));
        Map<String, Object> params = new HashMap<>();
        // With get, one entry becomes exactly the query pageNum=2.
        params.put("pageNum", 2);

        Outcome<ResponseResult<Item>> outcome = itemOutcome();
        HttpClient.getInstance().get(base + "/ok", params, outcome.callback);
        outcome.await();

        // The message carries the error code, so a wrong branch shows what came back.
        assertNotNull("onSuccess expected, got onError " + outcome.errorCode, outcome.success);
        assertEquals(200, outcome.success.code);
        assertEquals("apple", outcome.success.data.name);
        assertEquals(3, outcome.success.data.count);
        assertEquals("pageNum=2", lastQuery);
        assertEquals("u-1", lastUuid);
    }

    @Test
    public void failuresReachOnErrorWithTheirCode() throws Exception {
        init();
        Map<String, Object> params = new HashMap<>();
        params.put("id", "7");

        // A code other than 200 in the envelope: onError with that code and message.
        Outcome<ResponseResult<Item>> denied = itemOutcome();
        // postJson, post and get are each used once here, and all are expected to route failures
        // to onError.
        HttpClient.getInstance().postJson(base + "/denied", params, denied.callback);
        denied.await();
        assertEquals(1001, denied.errorCode);
        assertEquals("not allowed", denied.errorMessage);

        // An empty body: 566.
        Outcome<ResponseResult<Item>> empty = itemOutcome();
        HttpClient.getInstance().post(base + "/empty", params, empty.callback);
        empty.await();
        assertEquals(566, empty.errorCode);

        // A body that is not JSON: 477.
        Outcome<ResponseResult<Item>> bad = itemOutcome();
        // A null params map is accepted for a get without a query.
        HttpClient.getInstance().get(base + "/bad", null, bad.callback);
        bad.await();
        assertEquals(477, bad.errorCode);

        // An HTTP status other than 2xx: onError with that status.
        Outcome<ResponseResult<Item>> missing = itemOutcome();
        // /missing hits the handler's default branch: status 404 with a body that is not JSON, and
        // the test expects the status, not 477, to be reported.
        HttpClient.getInstance().get(base + "/missing", null, missing.callback);
        missing.await();
        assertEquals(404, missing.errorCode);
        // Also shows that onSuccess never ran for this request.
        assertTrue(missing.success == null);
    }
}
