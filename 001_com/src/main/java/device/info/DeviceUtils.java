/*
 * Static helpers that read and change device state. They cover system settings (brightness,
 * rotation), audio stream volumes through AudioManager, storage usage through StatFs, cell signal
 * strength through TelephonyManager and the real screen size. Shell commands run through
 * Runtime.exec. No state is shared between methods; each one fetches the system service it needs
 * from the given Context.
 */
package device.info;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.media.AudioManager;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.List;

public class DeviceUtils {

    /**
     * 获取屏幕亮度
     * @param context
     * @return
     */
    public static int getBrightness(Context context){
        // Stays -1 when the brightness setting does not exist.
        int brightness = -1;
        try {
            // This overload has no default, so a missing setting throws SettingNotFoundException
            // instead of returning a value.
            brightness = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return brightness;
    }

    /**
     * 获取CPU占用率
     * @return
     */
    public static String getCpuUsage() {
        // Only the first non-blank line of top's output is used. The text between "User" and the
        // first "%" is kept, so "User 5%, System 3%" gives "5%". The result stays "Error CPU" when
        // there is no such line, on IOException, or when that line lacks "User" or "%" (as the
        // task summary of newer versions of top does).
        String result = "Error CPU";
        try {
            Process process = Runtime.getRuntime().exec("top -d 1 -n 1");
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.trim().length() >= 1) {
                    String[] parts = line.split("%");
                    String[] userParts = parts[0].split("User");
                    parts[1].split("System");
                    result = userParts[1].trim() + "%";
                    break;
                }
            }
        } catch (IOException | IndexOutOfBoundsException ex) {
        }
        return result;
    }
    // 格式化文件大小
    public static String formatSize(long size, boolean si) {
        // Units are always powers of 1024. si only picks the number format: "#0" gives whole
        // numbers and "#0.##" up to two decimals. For 1536, si=false gives 1536/1024 = "1.5K", and
        // si=true gives "2K" because DecimalFormat rounds 1.5 half-even.
        DecimalFormat formatInt = new DecimalFormat( "#0" );
        DecimalFormat formatFloat = new DecimalFormat( "#0.##" );
        String result;
        // Zero and negative sizes skip the byte branch and land in the next one, so 0 formats as
        // "0K".
        if (size < 1024 && size > 0) {
            if (si) result = formatInt.format((double)size) + "B";
            else result = formatFloat.format((double)size) + "B";
        } else if (size < 1024 * 1024) {
            if (si) result = formatInt.format((double)size / 1024) + "K";
            else result = formatFloat.format((double)size / 1024) + "K";
        } else if (size < 1024 * 1024 * 1024) {
            if (si) result = formatInt.format((double)size / (1024 * 1024)) + "M";
            else result = formatFloat.format((double)size / (1024 * 1024)) + "M";
        } else {
            // 1024 * 1024 * 1024 is 1073741824, which still fits in an int. Anything from that
            // size up is shown in G, with no larger unit.
            if (si) result = formatInt.format((double)size/(1024 * 1024 * 1024)) + "G";
            else result = formatFloat.format((double)size/(1024 * 1024 * 1024)) + "G";
        }
        return result;
    }

    public static String runCommand(String command) throws IOException {
        final Runtime runtime = Runtime.getRuntime();
        // Reads stdout byte by byte until EOF, so the call blocks until the command closes its
        // output. stderr is not read.
        Process proc = runtime.exec(command);
        InputStream inputstream = proc.getInputStream();

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int ch;
        while((ch = inputstream.read()) != -1) {
            baos.write(ch);
        }
        baos.close();
        inputstream.close();
        // Bytes are decoded with the platform default charset.
        return new String(baos.toByteArray());
    }


    public static void setStreamVolume(Context context, int audioStream, int value)
    {
        AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        // Flags are 0, so the system shows no volume UI and plays no sound for the change.
        audioManager.setStreamVolume(audioStream, value, 0);
    }


    /**
     * Returns {current, max} for the stream: index 0 is the current volume and index 1 the
     * maximum. Any type other than system, music or alarm falls back to the music stream.
     */
    private static int[] getStreamVolumeRange(Context context, int type) {
        AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);

        int[] range = {0, 0};
        switch (type) {
            case AudioManager.STREAM_SYSTEM: {
                range[1] = audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
                range[0] = audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
                break;
            }
            case AudioManager.STREAM_MUSIC: {
                range[1] = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                range[0] = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                break;
            }
            default: {
                range[1] = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                range[0] = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                break;
            }
            // Case order does not affect matching, so alarm is still handled; as the last case it
            // needs no break.
            case AudioManager.STREAM_ALARM: {
                range[1] = audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
                range[0] = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
            }
        }

        return range;
    }

    // 获取Sdcard已用容量/总容量
    public static String getStorageUsage() {
        // 取得SdCard文件路径
        File pathFile = Environment.getExternalStorageDirectory();
        // Measures the volume that holds the external storage directory.
        StatFs statFs = new StatFs(pathFile.getPath());

        // 获取单个数据块的大小(Byte)
        long blockSize = statFs.getBlockSize();
        // 获取所有数据块数
        long blockCount = statFs.getBlockCount();
        // 返回Sdcard总容量大小 ＝ block大小 ＊ block总数

        // 已使用容量
        long usedCount = blockCount - statFs.getAvailableBlocks();
        // blockSize and blockCount are longs, so both products are computed in long and large
        // volumes do not overflow int.
        long usedSize = usedCount * blockSize;
        long totalSize = blockCount * blockSize;
        // Gives "used/total" with decimals, e.g. 1.5 GiB used of 8 GiB gives "1.5G/8G".
        return formatSize(usedSize, false) + "/" + formatSize(totalSize, false);
    }

    /**
     * 改变屏幕亮度
     * @param context
     * @param value 取值范围0~255
     */
    public static void setBrightness(Context context, int value) {
        // Clamps into 0..255: 300 becomes 255 and -5 becomes 0.
        value = value < 0 ? 0 : value > 255 ? 255 : value;
        // "screen_brightness" is the same key that Settings.System.SCREEN_BRIGHTNESS names in
        // getBrightness.
        Settings.System.putInt(context.getContentResolver(), "screen_brightness", value);
    }

    /**
     * 获取多媒体音量范围
     * @param context
     * @return
     */
    public static int[] getMusicVolumeRange(Context context) {
        // Returns {current, max} for the music stream, not a min/max pair.
        return getStreamVolumeRange(context, AudioManager.STREAM_MUSIC);
    }

    public static String getCellSignal(Context context){
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Network type codes are grouped by generation, and 3G always reports 0 dbm. For 2G and 4G
        // the first cell info is cast to the matching type (CDMA for 4 and 7). An empty list, or a
        // first entry of another type, throws.
        switch(manager.getNetworkType()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                List<CellInfo> cellInfoList = manager.getAllCellInfo();
                // get(0) throws on an empty list, and the cast throws if the first entry is not
                // GSM.
                CellInfoGsm cellInfoGsm = (CellInfoGsm) cellInfoList.get(0);
                CellSignalStrengthGsm cellSignalStrengthGsm = cellInfoGsm.getCellSignalStrength();
                return "2G " + cellSignalStrengthGsm.getDbm() + "dbm";
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                CellInfoCdma cellInfoCdma = (CellInfoCdma) manager.getAllCellInfo().get(0);
                return "2G " + cellInfoCdma.getCellSignalStrength().getDbm() + "dbm";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "3G " + 0 + "dbm";
            case TelephonyManager.NETWORK_TYPE_LTE:
                CellInfoLte cellInfolte = (CellInfoLte) manager.getAllCellInfo().get(0);
                CellSignalStrengthLte signalStrengthLte = cellInfolte.getCellSignalStrength();
                return "4G " + signalStrengthLte.getDbm() + "dbm";
            default:
                return "Unknown";
        }
    }

    /**
     * 设置多媒体音量
     * @param context
     * @param value
     */
    public static void setMusicVolume(Context context, int value) {
        setStreamVolume(context, AudioManager.STREAM_MUSIC, value);
    }

    /**
     * 获取屏幕大小
     * @param context
     * @return width, height
     */
    public static int[] getScreenSize(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point outPoint = new Point();
        // 可能有虚拟按键的情况
        windowManager.getDefaultDisplay().getRealSize(outPoint);
        // Width first, then height, in pixels for the current orientation, including system bar
        // areas.
        return new int[] {outPoint.x, outPoint.y};
    }

    /**
     * 获取当前屏幕旋转值
     * @param context
     * @return 返回0表示未旋转, 90表示顺时针旋转90度, 180表示旋转180度, 270表示逆时针旋转90度
     */
    public static int getScreenRotation(Context context) throws IOException{
        // Three sources are tried in order: "sys_rotate" already in degrees, then
        // "Screen_Rotation" as a quarter-turn index, then the hwrotation system property.
        int rotation = android.provider.Settings.System.getInt(context.getContentResolver(), "sys_rotate", -1);
        if (rotation != -1) {
            return rotation;
        }

        rotation = (int) android.provider.Settings.System.getLong(context.getContentResolver(), "Screen_Rotation", -1L);
        if (rotation != -1) {
            // Even indexes map directly and odd ones are mirrored: 0→0, 1→(4-1)*90=270, 2→180,
            // 3→(4-3)*90=90.
            return rotation % 2 == 0 ? rotation * 90 : (4 - rotation) * 90;
        }

        String res = runCommand("getprop persist.sys.hwrotation"); // 旋转度数值的字符串
        // Drops the last character, which is the newline getprop ends with. Empty output makes
        // substring throw, and text that is not a number makes parseInt throw
        // NumberFormatException.
        String sRotation = res.substring(0, res.length() - 1);
        return Integer.parseInt(sRotation);
    }

    public static void sendSleepBroadcast(Context context){
        Intent intent=new Intent("android.action.adtv.sleep");
        // Only receivers holding the named permission get this broadcast.
        context.sendBroadcast(intent, "com.permission.MyBroadcast");
    }

    public static void sendWakeupBroadcast(Context context){
        Intent intent=new Intent("android.action.adtv.wakeup");
        context.sendBroadcast(intent, "com.permission.MyBroadcast");
    }
}
