/*
 * Runs shell commands through a root shell. Each call starts su in a working directory, writes the
 * command and a closing line to its stdin, reads stdout and then stderr, and waits for the process
 * to end. exec and execAll both go through execInDir, and execAll joins the outputs in order.
 */
package com.cynovia.control;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ShellRunner {

    public static String exec(String cmd) {
        return execInDir(cmd, null);
    }

    /**
     * Execute command line as root in particular working directory
     *
     * @param cmd command line to execute
     * @param path working directory
     * @return standard output, or null on failure
     */
    public static String execInDir(String cmd, File path) {
        // Null, empty or whitespace-only commands return null without starting a process.
        if (cmd == null || cmd.trim().length() == 0) {
            return null;
        }
        if (path == null) {
            path = new File("/");
        }
        String SU = "su";
        Process process = null;
        StringBuffer output = new StringBuffer();
        StringBuffer err = new StringBuffer();
        OutputStream os = null;
        InputStream is = null;
        InputStream es = null;
        try {
            process = Runtime.getRuntime().exec(SU, null, path);
            os = process.getOutputStream();
            String command = cmd.trim();
            // The shell runs a line only once it is terminated, so "ls" is sent as "ls\n".
            if (!command.endsWith("\n")) {
                command += "\n";
            }
            os.write(command.getBytes());

            // "exit\n"
            byte[] tmpArr = { 101, 120, 105, 116, 10 };
            os.write(tmpArr);
            os.flush();
            is = process.getInputStream();
            es = process.getErrorStream();

            // Read to the end, then wait, so the command has finished when this returns.
            int c;
            // Only stdout is returned. stderr is read into err so the process can finish, and is
            // then dropped.
            while ((c = is.read()) != -1) {
                output.append((char) c);
            }
            while ((c = es.read()) != -1) {
                err.append((char) c);
            }
            process.waitFor();
            return output.toString();
        } catch (Exception ex) {
        } finally {
            closeQuietly(os);
            closeQuietly(is);
            closeQuietly(es);
        }
        // Reached only after an exception, which is swallowed, so any failure gives null.
        return null;
    }

    public static String execAll(String... commands) {
        StringBuilder sb = new StringBuilder();
        // Commands run one after another, each in its own su process rooted at "/".
        for (String cmd : commands) {
            sb.append(execInDir(cmd, null));
        }
        return sb.toString();
    }


    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
