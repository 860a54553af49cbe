package com.wits.serialport;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

/**
 * Stand-in for the vendor's serial port library (JNI to a tty device such as /dev/ttyS7). It never
 * opens a device: what is written is kept in memory (written()), and what the far end answers is
 * fed in with answer(). One port per device path, so a later open sees the same line.
 */
public class SerialPort {

    private static final java.util.Map<String, SerialPort> ports = new java.util.HashMap<>();

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final PipedOutputStream feed = new PipedOutputStream();
    private final PipedInputStream in;

    public SerialPort(File device, int baudrate, int flags) throws SecurityException, IOException {
        in = new PipedInputStream(feed);
        synchronized (ports) {
            ports.put(device.getPath(), this);
        }
    }

    public InputStream getInputStream() {
        return in;
    }

    public OutputStream getOutputStream() {
        return out;
    }

    /** The last port opened on that path, or null. */
    public static SerialPort get(String path) {
        synchronized (ports) {
            return ports.get(path);
        }
    }

    /** Everything written to the port so far. */
    public byte[] written() {
        return out.toByteArray();
    }

    /** Bytes the device sends back, read from getInputStream(). */
    public void answer(byte[] bytes) throws IOException {
        feed.write(bytes);
        feed.flush();
    }
}
