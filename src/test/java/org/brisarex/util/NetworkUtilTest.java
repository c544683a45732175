/*
 * Checks NetworkUtil's answers against network and wifi states set through Robolectric's shadows
 * of ConnectivityManager and WifiManager. The shadows stand in for the system, so each test sets
 * the states it needs before calling NetworkUtil with the application context.
 */
package org.brisarex.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkUtilTest {
    private final Context mContext = RuntimeEnvironment.getApplication();

    @Test
    public void connectedWhileAnyNetworkIsConnected() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only wifi is marked disconnected, and the answer is still true because the shadow's
        // mobile network stays connected.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, false));
        assertTrue(NetworkUtil.isNetWorkConnected(mContext));

        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, false));
        // Once mobile is marked disconnected too, no network is connected and the answer turns
        // false.
        assertFalse(NetworkUtil.isNetWorkConnected(mContext));
    }

    @Test
    public void wifiEnabledFollowsTheRadio() {
        WifiManager wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        // The shadow keeps the state given to setWifiEnabled, and isWifiEnabled reads it back.
        wifi.setWifiEnabled(true);
        assertTrue(NetworkUtil.isWifiEnabled(mContext));
        wifi.setWifiEnabled(false);
        assertFalse(NetworkUtil.isWifiEnabled(mContext));
    }
}
