// Stands in for the app's backend (its HTTP front): a minimal HTTP/1.1 server on a loopback socket, one
// request per connection (answers carry Connection: close). Written out here rather than taken from
// com.sun.net.httpserver because that one rewrites response header names ("ETag" -> "Etag") and the
// OSS SDK reads its headers case-sensitively.
package stubserver;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Binds a loopback socket and runs an accept loop on a pool of daemon threads, handing each
 * connection to its own task that parses one request, passes it to the Handler and writes the
 * answer. Request header names are lower-cased, while response header names are written exactly as
 * the handler set them. A body is read either as chunked data or by Content-Length. A
 * RuntimeException from the handler becomes a 500 plain-text reply. stop() closes the socket,
 * which ends the accept loop, then interrupts the workers.
 */
final class Http {

    interface Handler {
        Response handle(Request request) throws IOException;
    }

    static final class Request {
        String method;
        /** Decoded path. */
        String path;
        String rawQuery;
        /** Header names in lower case. */
        final Map<String, String> headers = new LinkedHashMap<>();
        byte[] body;

        String header(String name) {
            return headers.getOrDefault(name.toLowerCase(), "");
        }
    }

    static final class Response {
        final int status;
        /** Header names written as given. */
        final Map<String, String> headers = new LinkedHashMap<>();
        final byte[] body;

        Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.body = body;
            headers.put("Content-Type", contentType);
        }

        Response header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    final ServerSocket socket;
    private final ExecutorService workers = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stubserver");
        t.setDaemon(true);
        return t;
    });

    Http(int port, Handler handler) throws IOException {
        socket = new ServerSocket();
        socket.setReuseAddress(true);
        socket.bind(new java.net.InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
        workers.execute(() -> {
            while (!socket.isClosed()) {
                try {
                    Socket client = socket.accept();
                    workers.execute(() -> serve(client, handler));
                } catch (IOException e) {
                    return;
                }
            }
        });
    }

    void stop() {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
        workers.shutdownNow();
    }

    private static void serve(Socket client, Handler handler) {
        try (Socket s = client) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            Request request = read(in);
            if (request == null) {
                return;
            }
            Response response;
            try {
                response = handler.handle(request);
            } catch (RuntimeException e) {
                e.printStackTrace();
                response = new Response(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
            write(s.getOutputStream(), request, response);
        } catch (IOException ignored) {
            // the client went away
        }
    }

    private static Request read(InputStream in) throws IOException {
        String line = line(in);
        if (line == null || line.isEmpty()) {
            return null;
        }
        String[] first = line.split(" ");
        Request r = new Request();
        r.method = first[0];
        URI uri = URI.create(first[1]);
        r.path = uri.getPath();
        r.rawQuery = uri.getRawQuery();
        for (String h; (h = line(in)) != null && !h.isEmpty(); ) {
            int colon = h.indexOf(':');
            if (colon > 0) {
                r.headers.put(h.substring(0, colon).trim().toLowerCase(), h.substring(colon + 1).trim());
            }
        }
        if (r.header("Transfer-Encoding").equalsIgnoreCase("chunked")) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            for (int size; (size = Integer.parseInt(line(in).split(";")[0].trim(), 16)) > 0; ) {
                body.write(in.readNBytes(size));
                line(in);
            }
            while (!line(in).isEmpty()) {
                // trailers
            }
            r.body = body.toByteArray();
        } else {
            String length = r.header("Content-Length");
            r.body = in.readNBytes(length.isEmpty() ? 0 : Integer.parseInt(length));
        }
        return r;
    }

    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int c; (c = in.read()) != -1; ) {
            if (c == '\n') {
                return b.toString(StandardCharsets.UTF_8).replaceFirst("\r$", "");
            }
            b.write(c);
        }
        return b.size() == 0 ? null : b.toString(StandardCharsets.UTF_8);
    }

    private static void write(OutputStream out, Request request, Response response) throws IOException {
        StringBuilder head = new StringBuilder("HTTP/1.1 ").append(response.status).append(' ')
                .append(response.status < 300 ? "OK" : response.status < 500 ? "Client Error" : "Server Error").append("\r\n");
        for (Map.Entry<String, String> h : response.headers.entrySet()) {
            head.append(h.getKey()).append(": ").append(h.getValue()).append("\r\n");
        }
        head.append("Content-Length: ").append(response.body.length).append("\r\nConnection: close\r\n\r\n");
        out.write(head.toString().getBytes(StandardCharsets.UTF_8));
        if (!request.method.equals("HEAD")) {
            out.write(response.body);
        }
        out.flush();
    }
}
