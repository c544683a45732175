/*
 * Two static checks on device network state made through system services. isNetWorkConnected
 * returns true as soon as any entry from getAllNetworkInfo is connected, and false when the array
 * is null or none is connected. isWifiEnabled reports only whether Wi-Fi is switched on, not
 * whether it is connected.
 */
package org.brisarex.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

public class NetworkUtil {
    private static final boolean DEBUG = false;
    private static final String TAG = "NetworkUtil";

    public static boolean isNetWorkConnected(Context context) {
        boolean connected = false;
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] nis = cm.getAllNetworkInfo();
        if (nis != null) {
            for (NetworkInfo ni : nis) {
                // Null entries are skipped and the scan goes on.
                if (ni != null && ni.isConnected()) {
                    connected = true;
                    break;
                }
            }
        }
        return connected;
    }

    public static boolean isWifiEnabled(Context context) {
        WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        return wifiMgr.isWifiEnabled();
    }

}
