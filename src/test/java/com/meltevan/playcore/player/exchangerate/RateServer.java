/*
 * Answers exchange-rate requests over HTTP on a loopback port the system picks. Each body posted
 * to /geter/ is decoded as UTF-16LE and recorded in requests. It is then answered with an
 * Exchange_Rate XML built from the constructor's rows, or with 400 and no body. The server runs
 * from construction until close, so tests open it in try-with-resources and pass port() to the
 * client.
 */
package com.meltevan.playcore.player.exchangerate;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Loopback stand-in for the rate server: POST /geter/ with a UTF-16LE request of protocol 1155
 * answers, in UTF-16LE, an Exchange_Rate reply holding the rows the run gives it (each row the
 * seven fields Name … PublishTime). Other requests get 400.
 */
public class RateServer implements AutoCloseable {
    /**
     * Every request is recorded, including those answered with 400. A copy-on-write list lets test
     * threads read it while the handler thread adds.
     */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public RateServer(List<String[]> rows) throws IOException {
        // Port 0 lets the system choose a free port, which port() reads back.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/geter/", exchange -> {
            String request = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_16LE);
            requests.add(request);
            byte[] reply = request.contains("<p v='1155'/>") && "POST".equals(exchange.getRequestMethod())
                    ? reply(rows).getBytes(StandardCharsets.UTF_16LE) : new byte[0];
            // A length of -1 makes the 400 go out with no body.
            exchange.sendResponseHeaders(reply.length > 0 ? 200 : 400, reply.length > 0 ? reply.length : -1);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(reply);
            }
        });
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /**
     * Each row needs at least seven fields, matched to the tags by position; extra fields are
     * ignored. An empty list gives a document with no ER element.
     */
    private static String reply(List<String[]> rows) {
        String[] tags = {"Name", "BuyingRate", "BuyingPrice", "SellingRate", "SellingPrice", "DiscountRate", "PublishTime"};
        StringBuilder xml = new StringBuilder("<Exchange_Rate dt='2024-05-06 09:30:00'>\n<Remark>stand-in</Remark>\n");
        for (String[] row : rows) {
            xml.append("<ER>");
            for (int i = 0; i < tags.length; i++) {
                xml.append('<').append(tags[i]).append('>').append(row[i]).append("</").append(tags[i]).append('>');
            }
            xml.append("</ER>\n");
        }
        return xml.append("</Exchange_Rate>").toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
