/*
 * Reads the device's Wi-Fi hotspot SSID, pre-shared key and authentication type by calling
 * WifiManager and WifiConfiguration methods through reflection, and formats them into one string.
 * The calls share static state: isApEnabled stores the WifiManager used by getWifiApState and
 * getWifiConfig, and getWifiConfig stores the configuration read by getWifiMD5Type. getKey
 * therefore runs them in that order. Results stay in static fields, so getKey returns the last
 * string it built, or null if none has been built yet.
 */
package com.meltevan.playcore.player.two_dimension_code;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.text.format.Time;
import android.util.Log;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 获取Wifi热点设备的信息
 */
public class WifiConfigUtils {

    /**
     * isApEnabled counts only ENABLING and ENABLED as on; FAILED is also what getWifiApState
     * returns when the reflective call throws.
     */
    public static final int WIFI_AP_STATE_DISABLING = 10;
    public static final int WIFI_AP_STATE_DISABLED = 11;
    public static final int WIFI_AP_STATE_ENABLING = 12;
    public static final int WIFI_AP_STATE_ENABLED = 13;
    public static final int WIFI_AP_STATE_FAILED = 14;

    private static WifiConfiguration wifiConfiguration;
    private static WifiManager wifiManager;
    private static String ssid;
    private static String preSharedKey;
    private static String type = "NONE";
    private static String key;

    public static String getTerminalNumber() {
        return null;
    }

    /**
     * 获取当前热点的SSID、密码和加密方式信息
     *
     * @param context 上下文
     * @return 热点信息，未开启热点或读不到热点配置时返回上次获取的结果
     */

    public static String getKey(Context context) {
        // Each getWifiConfig call repeats the reflective lookup and overwrites the stored
        // configuration, which getWifiMD5Type reads next.
        if (isApEnabled(context) && getWifiConfig(context) != null) {
            Log.i("", "开启了热点");
            //获取热点名称和密码
            ssid = getWifiConfig(context).SSID;

            preSharedKey = getWifiConfig(context).preSharedKey;

            //返回热点加密方式
            type = getWifiMD5Type();

            // Example: SSID "ap", key "pw" and auth type 4 give "SSID:ap  preSharedKey:pw
            // authType:WPA2_PSK", with two spaces between fields.
            key = "SSID:" + ssid + "  preSharedKey:" + preSharedKey + "  authType:" + type;

            Log.e("------------热点的信息：", "SSID:" + ssid + "  authType:" + type);

        } else {
            // key is left as it was, so the previous result, or null, is returned.
            Log.i("", "未开启热点!");
        }
        return key;
    }

    public static boolean isApEnabled(Context mContext) {
        wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        int state = getWifiApState(mContext);
        return (WIFI_AP_STATE_ENABLING == state || WIFI_AP_STATE_ENABLED == state);
    }

    //反射调用方法
    public static int getWifiApState(Context mContext) {
        try {
            // Any failure here, including a null wifiManager when isApEnabled has not run, lands
            // in the catch and yields WIFI_AP_STATE_FAILED.
            Method method = wifiManager.getClass().getMethod("getWifiApState");
            int state = ((Integer) method.invoke(wifiManager)).intValue();
            Log.i("getWifiApState()", "wifi state:\u00a0 " + state);
            return state;
        } catch (Exception e) {
            Log.e("getWifiApState()", ("Cannot get WiFi AP state" + e));
        }
        return WIFI_AP_STATE_FAILED;
    }

    public static WifiConfiguration getWifiConfig(Context mContext) {
        try {
            Method method = wifiManager.getClass().getMethod("getWifiApConfiguration");
            wifiConfiguration = (WifiConfiguration) method
                    .invoke(wifiManager);
            return wifiConfiguration;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getWifiMD5Type() {
        int authType = 0;
        try {
            Method method = wifiConfiguration.getClass()
                    .getMethod("getAuthType");
            authType = (Integer) method.invoke(wifiConfiguration);
            // An authType outside 0 to 4, or an exception, leaves type at its previous value,
            // which starts as NONE.
            switch (authType) {
                case 0:
                    type = "NONE";
                    break;
                case 1:
                    type = "WAP_PSK";
                    break;
                case 2:
                    type = "WAP_WEP";
                    break;
                case 3:
                    type = "IEEE8021X ";
                    break;
                case 4:
                    type = "WPA2_PSK";
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return type;
    }

    public static String getCurrentTime() {

        Time t = new Time("GMT+8"); // 加上时区
        t.setToNow(); // 取得系统时间。
        int year = t.year;
        int month = t.month;
        int day = t.monthDay;
        int hour = t.hour; // 0-23
        int minute = t.minute;
        int second = t.second;

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss ");
        Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
        return formatter.format(curDate);
    }
}
