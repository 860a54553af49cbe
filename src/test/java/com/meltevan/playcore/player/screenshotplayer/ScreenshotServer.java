/*
 * Serves two routes from one fixed map of picture bytes, both on a background server thread:
 * /getimage/ decodes and records each request body, then answers for a name found in the map.
 * /pic/ returns that picture's bytes. Both routes answer 404 with no body for a name the map
 * lacks. The server starts in the constructor, so it is ready once built, and close stops it at
 * once.
 */
package com.meltevan.playcore.player.screenshotplayer;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Loopback stand-in for the screenshot server: POST /getimage/ with a UTF-16LE request of protocol
 * 1157 naming a page (n='NAME') answers, in UTF-16LE, &lt;img dt='…' c='http://…/pic/NAME'/&gt;;
 * GET /pic/NAME gives the picture the run gave for that name. Unknown names get 404.
 */
public class ScreenshotServer implements AutoCloseable {
    /**
     * Every decoded /getimage/ body in arrival order. It is a copy-on-write list because the
     * server thread appends while the test thread reads.
     */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public ScreenshotServer(Map<String, byte[]> pictures) throws IOException {
        // Port 0 lets the system pick a free port. port() reads the real one back, so every reply
        // links to the port actually in use.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/getimage/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            exchange.getRequestBody().transferTo(body);
            String request = body.toString(StandardCharsets.UTF_16LE);
            requests.add(request);
            // Only the first match counts. A request without the exact <p v='1157'/> element
            // directly before <img n='…'> falls through to 404.
            Matcher name = Pattern.compile("<p v='1157'/><img n='([^']*)'").matcher(request);
            byte[] reply = name.find() && pictures.containsKey(name.group(1))
                    ? ("<img dt='" + pictures.get(name.group(1)).length + "' c='http://127.0.0.1:" + port()
                    + "/pic/" + name.group(1) + "'/>").getBytes(StandardCharsets.UTF_16LE) : null;
            send(exchange, reply);
        });
        server.createContext("/pic/", exchange ->
                send(exchange, pictures.get(exchange.getRequestURI().getPath().substring(5))));
        server.start();
    }

    private static void send(com.sun.net.httpserver.HttpExchange exchange, byte[] body) throws IOException {
        // A length of -1 tells HttpServer there is no body, so a 404 sends headers only. Closing
        // the stream in both cases ends the exchange.
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            if (body != null) {
                os.write(body);
            }
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
