/*
 * Checks that the JavaScript bridge reports device settings and memory as the system holds them.
 * Each test launches MainActivity and takes the bridge registered on its WebView. It then changes
 * Robolectric's system state after launch, so passing asserts show that the bridge reads live
 * values.
 */
package com.VelteDor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Arrays;

/** Device status and memory, as the page reads them from the bridge. */
@RunWith(RobolectricTestRunner.class)
public class DeviceStatusTest {

    private MainActivity activity;
    private JsInterface bridge;

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(MainActivity.class).create().start().resume().get();
        WebView webView = activity.findViewById(R.id.webview);
        // Fetched under the name the page uses, "JSInterface".
        bridge = (JsInterface) shadowOf(webView).getJavascriptInterface("JSInterface");
    }

    @Test
    public void deviceStatusFollowsTheSystemSettings() {
        ((WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 120);
        Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 30000);

        assertFalse(bridge.getWifiStatus());
        assertTrue(bridge.getGPSStatus());
        // No Bluetooth state is set up here, so the bridge is expected to report it as off.
        assertFalse(bridge.getBluetooth());
        assertEquals(120, bridge.getScreenLevel());
        // The setting holds 30000 ms, and the bridge is expected to give seconds: 30000 / 1000 =
        // 30.
        assertEquals(30, bridge.getLockTimeout());
        // Robolectric's default locale is English, which the bridge is expected to report as "en".
        assertEquals("en", bridge.getDeviceLanguage());
    }

    @Test
    public void mobileDataIsOnOnlyWhenTheActiveNetworkIsMobileAndConnected() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        // A mobile network that is active and connected counts as data on.
        assertTrue(bridge.getDataStatus());
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The same connected state on a Wi-Fi network counts as off, since only the mobile type
        // qualifies.
        assertFalse(bridge.getDataStatus());
    }

    @Test
    public void memoryUseInPercentAndMBAndClearingKillsOtherApps() {
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // Sets 1000 MB available out of 4000 MB total.
        info.availMem = 1000L * 1048576;
        info.totalMem = 4000L * 1048576;
        shadowOf(am).setMemoryInfo(info);

        // 4000 - 1000 = 3000 MB in use, and 3000 / 4000 = 75%.
        assertEquals(75, bridge.MemoryUsageP());
        // avMemory is expected to give the MB in use, 3000, not the 1000 MB available.
        assertEquals(3000, bridge.avMemory());
        assertEquals(4000, bridge.getTotalRAM());

        // The app's own package comes last, so if it were killed it would be the last package
        // recorded.
        shadowOf(am).setProcesses(Arrays.asList(process("com.other.app"), process(activity.getPackageName())));
        bridge.ClearMemory();
        // getBackgroundPackage holds the last package passed to killBackgroundProcesses, so
        // reading the other app here shows that the app's own package was skipped.
        assertEquals("com.other.app", shadowOf(am).getBackgroundPackage());
    }

    /**
     * Builds a process entry that carries only a package list, the one field
     * ClearMemory.clearMemory reads from each entry.
     */
    private static ActivityManager.RunningAppProcessInfo process(String packageName) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.pkgList = new String[] {packageName};
        return process;
    }
}
