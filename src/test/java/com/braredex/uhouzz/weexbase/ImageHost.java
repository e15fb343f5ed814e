/*
 * Runs a local HTTP server on a free port on 127.0.0.1. It answers every request with a 6x4 image,
 * a GIF when the path ends in .gif and a PNG otherwise, and records each request's path and query
 * in order. Tests build URLs from address(), call waitFor to wait for loads that finish on other
 * threads, and close the server with try-with-resources.
 */
package com.braredex.uhouzz.weexbase;

import static com.braredex.uhouzz.weexbase.PageSide.idle;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/** A small image host on this machine: answers every path with a 6x4 image (a gif for *.gif) and keeps the requests. */
public final class ImageHost implements AutoCloseable {
    /** Path and query of each request, in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final HttpServer server;

    public ImageHost() throws IOException {
        byte[] png = image("png");
        byte[] gif = image("gif");
        // Port 0 lets the system choose a free port, and a backlog of 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The handler runs on the server's threads while the test reads the list, which is why
            // the list is synchronized.
            requests.add(exchange.getRequestURI().toString());
            // Only the path decides the format; the query is recorded but ignored here.
            byte[] body = exchange.getRequestURI().getPath().endsWith(".gif") ? gif : png;
            // The body length is known in advance, so it is sent as a fixed Content-Length.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        });
        server.start();
    }

    /** host:port */
    public String address() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    public static byte[] image(String format) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(6, 4, BufferedImage.TYPE_INT_RGB), format, out);
        return out.toByteArray();
    }

    /** Runs the main looper until done (loads finish on Glide's threads), at most 10 s. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 200 rounds of idling plus 50 ms sleep, which gives the 10 s limit.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(50);
        }
        // If the condition still fails after the last round, this assertion fails the test.
        assertTrue(done.getAsBoolean());
    }

    @Override
    public void close() {
        // A delay of 0 stops the server at once, without waiting for open exchanges.
        server.stop(0);
    }
}
