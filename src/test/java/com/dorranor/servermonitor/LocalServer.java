/*
 * Runs a JDK HttpServer on a loopback port that the system picks by binding port 0. One handler
 * answers every path: it counts the request, chooses the status from the path and sends no body.
 * url builds addresses on the bound port, closedUrl gives a port that nothing listens on, and
 * waitFor pumps the Robolectric main looper until a condition holds or ten seconds pass.
 */
package com.dorranor.servermonitor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

/**
 * An HTTP server on 127.0.0.1 for the tests: /ok answers 200, /slow 200 after half a second,
 * /missing 404 and /down 503.
 */
class LocalServer {
    final HttpServer http;
    final AtomicInteger requests = new AtomicInteger();

    LocalServer() throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            requests.incrementAndGet();
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/slow")) {
                // Parking half a second holds the answer, so a check is still running while a test
                // acts on its row.
                LockSupport.parkNanos(500_000_000L);
            }
            // Any other path, "/" included, gets 503; a length of -1 sends headers with no body.
            exchange.sendResponseHeaders(path.equals("/ok") || path.equals("/slow") ? 200 : path.equals("/missing") ? 404 : 503, -1);
            exchange.close();
        });
        http.start();
    }

    String url(String path) {
        return "http://127.0.0.1:" + http.getAddress().getPort() + path;
    }

    /** A port that nothing listens on. */
    static String closedUrl() throws Exception {
        // The socket is bound to a free port and closed on return, so the port is free but unused
        // when the URL is handed out.
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort() + "/";
        }
    }

    /** Ion answers on the main thread: runs its looper until the condition holds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 10,000,000,000 ns is ten seconds.
        long deadline = System.nanoTime() + 10_000_000_000L;
        while (!condition.getAsBoolean() && System.nanoTime() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Fails the test if the condition still does not hold at the deadline.
        assertTrue(condition.getAsBoolean());
    }
}
