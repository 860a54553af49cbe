/*
 * Stand-in for the vendor's JNI serial port com.CallaNex.RobotJni.SerialPortUtil. It never opens a
 * device: the port /dev/NAME reads the bytes a run writes to the file NAME in the folder given by
 * the system property stubs.serial (default <java.io.tmpdir>/stubs-serial), read in order as they
 * are appended, and what the project writes goes to NAME.out there. The baud rate and flags are
 * only logged.
 */
package com.CallaNex.RobotJni;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SerialPortUtil {

    private final FileInputStream in;
    private final FileOutputStream out;

    public SerialPortUtil(File device, int baudrate, int flags) throws IOException {
        File dir = new File(System.getProperty("stubs.serial",
                new File(System.getProperty("java.io.tmpdir"), "stubs-serial").getPath()));
        dir.mkdirs();
        File feed = new File(dir, device.getName());
        feed.createNewFile();
        System.out.println("SerialPortUtil stand-in: " + device + " at " + baudrate + " reads " + feed);
        in = new FileInputStream(feed);
        // Opened in append mode, so bytes from earlier runs stay ahead of new ones.
        out = new FileOutputStream(new File(dir, device.getName() + ".out"), true);
    }

    public InputStream getInputStream() {
        return in;
    }

    public OutputStream getOutputStream() {
        return out;
    }

    public void close() {
        try {
            in.close();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
