/*
 * Reads Android system properties by reflection and runs commands in a root shell. getBoardName
 * builds on getSystemProperty: it takes the first six characters of the build description, and
 * BacklightController uses the result to pick a sysfs path.
 */
package hardware.control;

public class ShellUtils {

    public static String getBoardName() {
        String version = getSystemProperty("ro.build.description");
        // Throws StringIndexOutOfBoundsException when the description is shorter than six
        // characters, including the "" that a failed property read returns.
        String boardName = version.substring(0, 6);
        if (boardName.contains("312x")) {
            // A six-character prefix containing "312x", such as "rk312x", is normalised to
            // "rk3128".
            boardName = "rk3128";
        }
        return boardName;
    }

    // 运行shell(root权限)
    public static void runRootCommand(String cmd) {
        try {
            Process process = Runtime.getRuntime().exec("su");
            // The trailing "exit" ends the su shell after the command, so waitFor can return.
            String sb_cmd = cmd + "\nexit\n";
            process.getOutputStream().write(sb_cmd.getBytes());
            process.getOutputStream().flush();
            if (process.waitFor() != 0) {
                System.out.println("cmd=" + cmd + " error!");
                // This exception is caught right below, so a failed command is only printed and
                // the caller never sees it.
                throw new SecurityException();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 获取系统属性
     */
    public static String getSystemProperty(String propName) {
        String value = "";
        try {
            Class systemProperties = Class.forName("android.os.SystemProperties");
            // get is static, so the receiver passed to invoke is ignored. Any reflection failure
            // leaves the value as "".
            value = (String) systemProperties.getDeclaredMethod("get", String.class).invoke(systemProperties, propName);
        } catch (Exception e) {
        }
        return value;
    }
}
