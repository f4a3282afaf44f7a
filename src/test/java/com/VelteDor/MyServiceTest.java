/*
 * Drives MyService through battery broadcasts and saved preferences and checks what the page's
 * bridge and the notification show. @Before resets the static last-charge value, launches
 * MainActivity and builds MyService from the Intent it started, so each test has a live service.
 * One helper sends a battery change and drains the main looper. Another saves a last-charge time
 * and level directly.
 */
package com.VelteDor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.webkit.WebView;

import com.androidlibproject.ApplicationData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/** Battery state, time left, the notification and its settings. */
@RunWith(RobolectricTestRunner.class)
public class MyServiceTest {

    private Application app;
    private JsInterface bridge;
    private NotificationManager notifications;
    private ServiceController<MyService> service;

    @Before
    public void launch() {
        // A static field outlives a single test in the same class loader, so it is cleared first
        // to keep last-charge state from leaking between tests.
        MyService.LastCharged = null;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().start().resume().get();
        app = activity.getApplication();
        WebView webView = activity.findViewById(R.id.webview);
        bridge = (JsInterface) shadowOf(webView).getJavascriptInterface("JSInterface");
        service = Robolectric.buildService(MyService.class, shadowOf(app).getNextStartedService()).create();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private void battery(int level, int plugged) {
        // Always reports overheat health, so getBatteryHealth reads "Overheat".
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged)
                .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_OVERHEAT));
        // Delivers the queued broadcast before the caller reads anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void lastCharged(long minutesAgo, int level) {
        // The time is stored as epoch milliseconds in a string, so 30 minutes ago is now minus
        // 1800000.
        ApplicationData.Save_pref(app, "LastChargedTime", String.valueOf(System.currentTimeMillis() - minutesAgo * 60000));
        ApplicationData.Save_pref(app, "LastChargedLevel", String.valueOf(level));
    }

    private String icon(Notification notification) {
        return app.getResources().getResourceEntryName(notification.getSmallIcon().getResId());
    }

    @Test
    public void batteryBroadcastGivesThePageLevelChargingAndHealth() {
        battery(40, 0);
        assertEquals("40", bridge.getBatteryLevel());
        assertEquals("false", bridge.getIsChanrging());
        assertEquals("Overheat", bridge.getBatteryHealth());
        // An unplugged update saves its level as the last charged level.
        assertEquals("40", ApplicationData.Load_pref(app, "LastChargedLevel"));

        battery(41, BatteryManager.BATTERY_PLUGGED_AC);
        assertEquals("true", bridge.getIsChanrging());
        // When plugged in, the level is saved as well, so 41 replaces 40.
        assertEquals("41", ApplicationData.Load_pref(app, "LastChargedLevel"));
    }

    @Test
    public void lastChargedIsEmptyUntilSavedThenMinutesOrHours() {
        // With nothing saved yet, the bridge gives "".
        assertEquals("", bridge.getBatteryLastCharged());
        lastCharged(30, 90);
        assertEquals("30 minutes", bridge.getBatteryLastCharged());
        lastCharged(150, 90);
        // 150 minutes is 2.5 hours, shown as whole hours: "2 hours".
        assertEquals("2 hours", bridge.getBatteryLastCharged());
    }

    @Test
    public void timeLeftNeedsDataThenKeepsARunningMean() {
        battery(50, BatteryManager.BATTERY_PLUGGED_USB);
        // While the battery is plugged in, no estimate is made.
        assertEquals("Charging...", bridge.getBatteryEstimatedTimeToWork());
        battery(50, 0);
        // Unplugged but with no saved last charge, there is nothing to measure from.
        assertEquals("Calculating Data", bridge.getBatteryEstimatedTimeToWork());

        lastCharged(120, 70);
        // A drop from 70 to 50 over 120 minutes is 7200 seconds over 20 levels.
        assertEquals("5+ hours", bridge.getBatteryEstimatedTimeToWork());
        // 7200 / 20 = 360 per level, with 0.5 allowed either way.
        assertEquals(360, Double.parseDouble(ApplicationData.Load_pref(app, "TimePerBatLevel")), 0.5);

        ApplicationData.Save_pref(app, "TimePerBatLevel", "300");
        ApplicationData.Save_pref(app, "TimePerBatCount", "2");
        bridge.getBatteryEstimatedTimeToWork();
        // The running mean over count + 1 samples is (300 × 2 + 360) / 3 = 320.
        assertEquals(320, Double.parseDouble(ApplicationData.Load_pref(app, "TimePerBatLevel")), 0.5);
        assertEquals("3", ApplicationData.Load_pref(app, "TimePerBatCount"));
    }

    @Test
    public void notificationShowsLevelWithTheIconOfItsTypeAndState() {
        battery(57, BatteryManager.BATTERY_PLUGGED_AC);
        Notification notification = shadowOf(notifications).getNotification(1);
        assertEquals("Battery: 57%, Charging", shadowOf(notification).getContentText());
        // The icon name for the icon type in effect after launch, at level 57 while charging.
        assertEquals("battery_1_57_chr", icon(notification));

        // Type 3 at the same level, unplugged, picks a different icon and drops ", Charging" from
        // the text.
        bridge.SetIconType(3);
        battery(57, 0);
        notification = shadowOf(notifications).getNotification(1);
        assertEquals("Battery: 57%", shadowOf(notification).getContentText());
        assertEquals("battery_48x48_57", icon(notification));

        notifications.cancel(1);
        // Screen-on re-posts the notification after it was cancelled, with the current icon.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("battery_48x48_57", icon(shadowOf(notifications).getNotification(1)));
    }

    @Test
    public void notificationsOffTearDownNotificationAlarmAndService() {
        battery(57, 0);
        bridge.setNotfStat("0");
        assertEquals("0", bridge.getNotfStat());
        // Turning notifications off cancels the scheduled alarm and stops MyService.
        assertTrue(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());
        assertEquals(MyService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        battery(58, 0);
        // Once notifications are off, the still-created service stops itself on the next battery
        // update.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        // Destroying the service removes notification 1.
        assertNull(shadowOf(notifications).getNotification(1));
    }

    @Test
    public void iconTypeIsSavedRestartsNotificationsAndFallsBackToZero() {
        bridge.setNotfStat("0");
        bridge.SetIconType(2);
        assertEquals(2, bridge.GetIconType());
        // Setting an icon type turns notifications back on, to "1".
        assertEquals("1", bridge.getNotfStat());

        ApplicationData.Save_pref(app, "iconTypeBat", "x");
        // A saved type that cannot be parsed falls back to 0.
        assertEquals(0, bridge.GetIconType());
    }
}
