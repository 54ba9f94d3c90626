package com.mitetro.taiwanmrt;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;

import org.robolectric.shadows.ShadowLog;

/**
 * Answers the app's Parse query at the address in res/values, so that every started tab gets its
 * answer at once: the given number of "Number" rows, or an error. Between hold() and release() (or
 * the next answer) the answers wait.
 */
final class LocalParseServer {

    private static HttpServer server;
    private static volatile int rows;
    private static volatile boolean error;
    private static volatile CountDownLatch held = new CountDownLatch(0);

    static void hold() {
        held = new CountDownLatch(1);
    }

    static void release() {
        held.countDown();
    }

    static synchronized void answer(int rowCount, boolean fail) throws IOException {
        rows = rowCount;
        error = fail;
        release();
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 1337), 0);
        server.createContext("/parse/classes/Number", exchange -> {
            try {
                held.await();
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            StringBuilder body = new StringBuilder();
            if (error) {
                body.append("{\"code\":119,\"error\":\"Permission denied\"}");
            } else {
                body.append("{\"results\":[");
                for (int i = 0; i < rows; i++) {
                    body.append(i == 0 ? "" : ",").append("{\"objectId\":\"row").append(i)
                            .append("\",\"string\":\"downloadParse\"}");
                }
                body.append("]}");
            }
            byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(error ? 400 : 200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    static void awaitAnswer(String logged) throws InterruptedException {
        awaitAnswers(logged, 1);
    }

    /**
     * Runs the main looper until the tabs have logged the given number of the query's answers
     * starting with the given text. With no server the SDK retries for up to about 30 s before it
     * answers with an error.
     */
    static void awaitAnswers(String logged, int answers) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 40000;
        while (System.currentTimeMillis() < deadline && ShadowLog.getLogsForTag("score").stream()
                .filter(log -> log.msg.startsWith(logged)).count() < answers) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
