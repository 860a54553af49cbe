/*
 * Reads connectivity from the system ConnectivityManager in two ways. isConnected scans every
 * known network for the CONNECTED state, while getNetworkState looks only at the active network
 * and names its type. check passes the isConnected result to NetWorkReceiver to show or hide the
 * no-network icon.
 */
package com.bratania;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.example.monitor.NetWorkReceiver;

/**
 * The network state as NetWorkReceiver sees it: connected when any network is CONNECTED.
 */
public class NetworkChecker {

    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            // One network in CONNECTED state is enough for true; a network that is still
            // connecting does not count.
            for (NetworkInfo info : cm.getAllNetworkInfo()) {
                if (info.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Shows the no-network icon when offline and hides it when connected. */
    public static void check(Context context) {
        if (isConnected(context)) {
            NetWorkReceiver.hideNoNetWorkIcon(context);
        } else {
            NetWorkReceiver.showNoNetWorkIcon(context);
        }
    }

    /** The kind of the active network: wifi, ethernet, mobile or other; "none" when offline. */
    public static String getNetworkState(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A network that exists but is not yet connected also yields "none", the same as having no
        // service or no active network.
        if (info == null || !info.isConnected()) {
            return "none";
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "wifi";
            case ConnectivityManager.TYPE_ETHERNET:
                return "ethernet";
            case ConnectivityManager.TYPE_MOBILE:
                return "mobile";
            // Any other type, for example bluetooth or VPN, is reported as "other".
            default:
                return "other";
        }
    }
}
