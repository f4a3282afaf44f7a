/*
 * Answers questions about Wi-Fi, mobile data, GPS, brightness and screen timeout, each through a
 * system service or settings table reached from the shared static context. That context must be
 * assigned before any method runs, or the first call throws NullPointerException.
 */
package com.androidlibproject;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

/**
 * The device's radio and screen settings, read through the context that the activity sets.
 */
public class HardwareSettingsUtil {

    /**
     * Shared by every method here and holds whatever Context was last assigned.
     */
    public static Context context;

    public static boolean IsWifiOn() {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifi.isWifiEnabled();
    }

    public static boolean IsDataNetworkOn() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // True only when the active network is mobile and connected; no active network, or Wi-Fi
        // as the active one, gives false.
        return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE && info.isConnected();
    }

    public static boolean IsGPSOn() {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static int GetScreenLevel() {
        // Falls back to 0 when the brightness setting is absent.
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0);
    }

    /** The screen-off timeout in seconds. */
    public static int getScreenLockTimeout() {
        // The setting is in milliseconds, so 30000 becomes 30; a missing setting gives 0.
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 0) / 1000;
    }
}
