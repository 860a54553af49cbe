/*
 * Switches the display backlight on or off by writing 0 or 1 to a pwr_bl sysfs file through a root
 * shell. The file path is chosen from the board name that ShellUtils derives; unknown boards use
 * the same path as rk3128.
 */
package hardware.control;

import java.io.File;

public class BacklightController {

    /**
     * 调整背光的开关
     * @param isPowerOn  "0"关闭, 其他值打开
     */
    public static void setBacklightPower(String isPowerOn){
        String boardName = ShellUtils.getBoardName();
        String cmd = "busybox echo 1 > /sys/devices/fb.9/graphics/fb0/pwr_bl";
        if ("rk3128".equals(boardName)) {
            cmd = "busybox echo 1 > /sys/devices/fb.9/graphics/fb0/pwr_bl";
        } else if ("rk3288".equals(boardName)) {
            cmd = "busybox echo 1 > /sys/devices/fb.8/graphics/fb0/pwr_bl";
        } else if ("rk3368".equals(boardName)) {
            cmd = "busybox echo 1 > /sys/class/graphics/fb0/pwr_bl";
        }

        int index = cmd.indexOf('>');
        // The target path is the text after '>' in the chosen command. The "1" in that command is
        // only a template and is replaced below.
        String path = (index > 0) ? cmd.substring(index + 1).trim() : "";
        File bl = new File(path);
        // These permission changes are made as the app's own process, before the root command
        // runs.
        bl.setExecutable(true);
        bl.setReadable(true);
        bl.setWritable(true);

        // Only the exact string "0" turns the backlight off; any other value turns it on, and null
        // throws.
        if(isPowerOn.equals("0")){
            cmd = "busybox echo 0 > " + path;
        }else {
            cmd = "busybox echo 1 > " + path;
        }

        ShellUtils.runRootCommand(cmd);
    }

}
