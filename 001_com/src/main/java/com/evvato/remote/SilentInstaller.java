package com.evvato.remote;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Installs packages without asking the user, through the device's package manager in the shell.
 * The results are the texts "true" and "false", as the init screen shows them.
 */
public class SilentInstaller {

    private static final String TAG = "SilentInstaller";

    /** Copies a raw resource (a bundled package) to path; false when that fails. */
    public static boolean copyRawResourceToFile(Context context, int rawId, String path) {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (InputStream in = context.getResources().openRawResource(rawId);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return true;
        } catch (IOException e) {
            Log.e(TAG, "copy " + path + " failed", e);
            return false;
        }
    }

    /** pm install -r as root (su -c). */
    public static String installSilently(String path) {
        return run("su", "-c", "pm install -r " + path);
    }

    /** pm install -r as the app itself. */
    public static String runPmInstall(String path) {
        return run("pm", "install", "-r", path);
    }

    /** "true" when pm reports Success. */
    private static String run(String... command) {
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            StringBuilder output = new StringBuilder();
            try (InputStream in = process.getInputStream()) {
                byte[] buffer = new byte[1024];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    output.append(new String(buffer, 0, len));
                }
            }
            process.waitFor();
            Log.i(TAG, String.join(" ", command) + ": " + output.toString().trim());
            return String.valueOf(output.indexOf("Success") >= 0);
        } catch (IOException | InterruptedException e) {
            Log.e(TAG, "install failed", e);
            return "false";
        }
    }
}
