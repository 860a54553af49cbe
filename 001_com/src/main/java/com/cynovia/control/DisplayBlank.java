package com.cynovia.control;

/**
 * Screen/display blanking manager
 */
public final class DisplayBlank {

    /** Blanks display */
    public static void blank() {
        // Writing 1 to the fb0 blank node through the root shell blanks the display; unblank
        // writes 0.
        ShellRunner.exec("echo 1 > /sys/class/graphics/fb0/blank");
    }

    /** Unblanks display */
    public static void unblank() {
        ShellRunner.exec("echo 0 > /sys/class/graphics/fb0/blank");
    }
}
