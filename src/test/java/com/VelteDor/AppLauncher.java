/*
 * Runs the app once under Robolectric and prints what a user would see after a battery update.
 * MainActivity launches and starts MyService, and the test builds that service from the started
 * Intent. It then broadcasts a battery change and drains the main looper so the receivers run.
 * Last, it reads the WebView's page, notification 1 and the values the page's bridge returns.
 */
package com.VelteDor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start, with Robolectric as its Android host: launches MainActivity, creates the
 * MyService that it started, delivers a battery broadcast and prints what the user would see.
 * Kept out of the plain test run by its name; see README.md for the command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().start().resume().get();
        // Passing the Intent that MainActivity started gives the service the same extras it would
        // get on a device.
        Robolectric.buildService(MyService.class, shadowOf(activity.getApplication()).getNextStartedService()).create();

        // Integer.getInteger reads the JVM system properties "level" and "plug", so -Dlevel=20
        // sends a 20% battery; without them, 57% unplugged is sent.
        activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, Integer.getInteger("level", 57))
                .putExtra(BatteryManager.EXTRA_PLUGGED, Integer.getInteger("plug", 0))
                .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD));
        // The broadcast waits on the paused main looper, and idling it delivers the broadcast
        // before anything is read.
        shadowOf(Looper.getMainLooper()).idle();

        WebView webView = activity.findViewById(R.id.webview);
        System.out.println("Page: " + shadowOf(webView).getLastLoadedUrl());

        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 1 is the id that NotificationUtil posts under.
        Notification notification = shadowOf(manager).getNotification(1);
        System.out.println("Notification: " + shadowOf(notification).getContentText()
                + " (icon " + activity.getResources().getResourceEntryName(notification.getSmallIcon().getResId()) + ")");

        // "JSInterface" is the name under which the bridge is exposed to the page's JavaScript.
        JsInterface bridge = (JsInterface) shadowOf(webView).getJavascriptInterface("JSInterface");
        System.out.println("Level: " + bridge.getBatteryLevel() + "%, charging: " + bridge.getIsChanrging()
                + ", health: " + bridge.getBatteryHealth() + ", time left: " + bridge.getBatteryEstimatedTimeToWork()
                + ", since last charge: " + bridge.getBatteryLastCharged());
    }
}
