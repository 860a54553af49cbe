/*
 * Starts RemoteService for each test with its net and file-transfer bindings routed to net and
 * files, then lets tests inject command packets and read back what the app sent through net.
 * before() keeps a fixed order: the shell log offset is taken first so shellRan sees only this
 * test's lines, both bindings are registered before the service is created so its bind requests
 * resolve, and the main looper is idled so queued connection callbacks run. Sent packets are
 * parsed as an 18-byte little-endian head followed by length-prefixed bodies. Server is a loopback
 * HTTP endpoint that records what the app posts.
 */
package com.evvato.remote;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.evvato.netservice.FileTransferStandIn;
import com.evvato.netservice.NetServiceStandIn;
import com.meltevan.preference.StoragePaths;

import com.sun.net.httpserver.HttpServer;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * RemoteService running as BootStarter starts it, bound to the net service stand-ins; reads back
 * the packets the app sent.
 */
public class RemoteFixture extends ExternalResource {

    /**
     * Receives every packet the app sends; remotePackets polls its getSent() list.
     */
    final NetServiceStandIn net = new NetServiceStandIn();
    /**
     * Its transfers list is what the file list command answers with in RemoteCommandTest.
     */
    final FileTransferStandIn files = new FileTransferStandIn();
    Application app;
    /**
     * Byte length of the shell log when this test began; shellRan searches only what follows it.
     */
    private long shellLogStart;
    private ServiceController<RemoteService> service;

    @Override
    protected void before() {
        app = RuntimeEnvironment.getApplication();
        // Taken before the service starts, so commands the service runs during its creation count
        // as this test's.
        shellLogStart = shellLog().toFile().length();
        StoragePaths.initDirectories(app);
        // Robolectric connects a bindService call for an intent with this action and package to
        // the given binder, so the service reaches net.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.evvato.NiisNetService").setPackage("com.evvato.netservice"),
                new ComponentName("com.evvato.netservice", "com.evvato.netservice.NetService"), net);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.evvato.NiisFileTransferService").setPackage("com.evvato.netservice"),
                new ComponentName("com.evvato.netservice", "com.evvato.netservice.FileTransferService"), files);
        // Created only after both bindings are registered; creating it first would leave its bind
        // requests unresolved.
        service = Robolectric.buildService(RemoteService.class).create();
        idle();
    }

    @Override
    protected void after() {
        // Destroying the service here lets the next test's create() start from a fresh one.
        service.destroy();
    }

    void idle() {
        // Runs everything queued on the main looper, such as connection callbacks and broadcast
        // receivers, before the caller checks results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The command broadcast as the net service sends it, delivered. */
    void command(int context, int command, byte[]... params) {
        // Sent as protocol 0x116, the protocol remotePackets filters on, so the reply is looked
        // for in the same protocol.
        NetServiceStandIn.sendPacket(app, context, 0x116, command, 0, params);
        idle();
    }

    /**
     * The packets of protocol 0x116 sent within timeoutMs (the schedule's own request, which its
     * timer sends a minute after a start, is left out).
     */
    List<byte[]> remotePackets(long timeoutMs) throws InterruptedException {
        // Polls every 50 ms and returns as soon as at least one 0x116 packet is present, or the
        // empty list once the deadline passes, which the unanswered-command test relies on with
        // 1000 ms.
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            List<byte[]> packets = new ArrayList<>();
            for (byte[] packet : net.getSent()) {
                // head[1] is the protocol; a schedule request uses 0x0101 and so never counts.
                if (head(packet)[1] == 0x116) {
                    packets.add(packet);
                }
            }
            if (!packets.isEmpty() || System.currentTimeMillis() > end) {
                return packets;
            }
            Thread.sleep(50);
        }
    }

    /** The only remote packet sent within 20 s (fails when none or more came). */
    byte[] reply() throws InterruptedException {
        List<byte[]> sent = remotePackets(20000);
        // The count is taken at the first poll that finds any packet, so a packet arriving after
        // that first one is not seen here.
        if (sent.size() != 1) {
            throw new AssertionError(sent.size() + " packets sent");
        }
        return sent.get(0);
    }

    /** {Context, protocol, command, paramCount, dataSize, returnValue} of a packet's head. */
    static int[] head(byte[] packet) {
        // Reads int context, short protocol, short command, short paramCount, int dataSize, int
        // returnValue: 4+2+2+2+4+4 = 18 bytes, the offset bodies() starts at. getShort is signed,
        // so values above 0x7FFF come back negative.
        ByteBuffer b = ByteBuffer.wrap(packet).order(ByteOrder.LITTLE_ENDIAN);
        return new int[]{b.getInt(), b.getShort(), b.getShort(), b.getShort(), b.getInt(), b.getInt()};
    }

    /** The bodies after the 18-byte head, each read by its little-endian length. */
    static List<byte[]> bodies(byte[] packet) {
        ByteBuffer b = ByteBuffer.wrap(packet).order(ByteOrder.LITTLE_ENDIAN);
        // Each body is a 4-byte little-endian length followed by that many bytes; lengths that
        // overrun the packet make ByteBuffer throw BufferUnderflowException.
        b.position(18);
        List<byte[]> bodies = new ArrayList<>();
        while (b.hasRemaining()) {
            byte[] body = new byte[b.getInt()];
            b.get(body);
            bodies.add(body);
        }
        return bodies;
    }

    /** The shell stand-ins' log (the pom gives this build its own). */
    static Path shellLog() {
        // Paths.get throws NullPointerException when the STUBS_LOG environment variable is unset.
        return Paths.get(System.getenv("STUBS_LOG"));
    }

    /** Waits up to 20 s for the shell stand-ins (stubs/bin) to log a line ending in text since the start. */
    boolean shellRan(String text) throws InterruptedException, IOException {
        // 200 tries 100 ms apart give the 20 s wait; a log that does not exist yet counts as
        // empty.
        for (int i = 0; i < 200; i++) {
            byte[] log = Files.exists(shellLog()) ? Files.readAllBytes(shellLog()) : new byte[0];
            // Math.min keeps the offset inside a log that has become shorter than at the start, in
            // which case nothing is searched.
            int start = (int) Math.min(shellLogStart, log.length);
            // Appending the newline matches only a line that ends with text: "su reboot" would not
            // match a logged "su reboot -p".
            if (new String(log, start, log.length - start, StandardCharsets.UTF_8).contains(text + "\n")) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }

    /**
     * A loopback HTTP server (the log and firmware servers): answers every request with status and
     * the body files holds for its path, and keeps "METHOD path" and the body of each request.
     */
    static class Server implements AutoCloseable {
        /**
         * Synchronized because the handler adds to these lists on a server thread while the test
         * thread reads them.
         */
        final List<String> requests = Collections.synchronizedList(new ArrayList<>());
        final List<byte[]> bodies = Collections.synchronizedList(new ArrayList<>());
        private final HttpServer http;

        Server(int status, Map<String, byte[]> files) throws IOException {
            // Port 0 lets the system pick a free port, which url() reports.
            http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            http.createContext("/", exchange -> {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                try (InputStream in = exchange.getRequestBody()) {
                    // The whole request body is read before answering, so bodies holds complete
                    // uploads such as the posted zip.
                    in.transferTo(body);
                }
                bodies.add(body.toByteArray());
                requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath());
                byte[] answer = files.getOrDefault(exchange.getRequestURI().getPath(), new byte[0]);
                // A length of -1 tells HttpServer no body follows; writing the empty answer
                // afterwards adds nothing.
                exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
                exchange.getResponseBody().write(answer);
                exchange.close();
            });
            http.start();
        }

        String url() {
            // Ends with a slash; the log upload test sees its post arrive at /logfile/upload under
            // it.
            return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        }

        @Override
        public void close() {
            // A delay of 0 stops the server at once without waiting for open exchanges.
            http.stop(0);
        }
    }
}
