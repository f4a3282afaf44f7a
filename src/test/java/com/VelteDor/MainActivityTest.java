/*
 * Exercises MainActivity through Robolectric. It covers what launch sets up, how the restart
 * receiver and the Close menu item behave, which system screens the bridge opens, how the
 * interstitial and banner ads are handled, and how links and Back move between the bundled pages.
 * Every test starts from a fresh launch in @Before and reads the outcome through shadows of the
 * application, the WebView and the system services.
 */
package com.VelteDor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowProcess;

/** Launch, restart, system screens, ads, navigation and Close. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Base address of the pages bundled in the APK's assets folder.
     */
    private static final String ASSETS = "file:///android_asset/";

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private Application app;
    private WebView webView;
    private JsInterface bridge;

    @Before
    public void launch() {
        // Keeps the controller so that a test can later push configuration changes through it.
        controller = Robolectric.buildActivity(MainActivity.class).create().start().resume();
        activity = controller.get();
        app = activity.getApplication();
        webView = activity.findViewById(R.id.webview);
        // Null if MainActivity registered no interface under "JSInterface", which the first test
        // checks.
        bridge = (JsInterface) shadowOf(webView).getJavascriptInterface("JSInterface");
    }

    @Test
    public void launchLoadsBatteryPageStartsServiceAndAlarm() {
        // Launch shows battery.html.
        assertEquals(ASSETS + "battery.html", shadowOf(webView).getLastLoadedUrl());
        assertNotNull(bridge);
        // Launch is expected to have started MyService, and its Intent stays queued for other
        // tests to build the service from.
        assertEquals(MyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Notifications count as on, "1", straight after launch.
        assertEquals("1", bridge.getNotfStat());
        // At least one alarm is scheduled at launch.
        assertFalse(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());
        // Launch also keeps the screen on while the activity's window is shown.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // Launch asks for the notification permission and also opens the battery optimization
        // exemption screen.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, shadowOf(app).getNextStartedActivity().getAction());
        assertTrue(adLayout().getChildAt(0) instanceof AdView);
        // InterstitialAd.load reports success whenever an active network exists, and Robolectric's
        // default connectivity has one, so an ad is ready right after launch.
        assertTrue(activity.admobInterstital.CheckIfLoaded());
    }

    @Test
    public void restartReceiverSchedulesJobAndStartsService() {
        // Clears the service start from launch, so the assertion below sees only the receiver's
        // start.
        shadowOf(app).clearStartedServices();
        new MyBroadcastReceiverBattery().onReceive(app, new Intent());

        assertEquals(MyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Exactly one job is pending after the receiver runs.
        assertEquals(1, ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs().size());
    }

    @Test
    public void systemScreensOpenPowerUsageAndTheStoreOrItsWebAddress() {
        bridge.OpenPowerUsage();
        assertEquals(Intent.ACTION_POWER_USAGE_SUMMARY, shadowOf(app).getNextStartedActivity().getAction());

        shadowOf(app).clearNextStartedActivities();
        // From here on, startActivity throws ActivityNotFoundException for intents that no
        // registered activity resolves, so only resolvable addresses get through.
        shadowOf(app).checkActivities(true);
        String web = "http://play.google.com/store/apps/details?id=com.VelteDor";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(web)), new ResolveInfo());
        // With only the web address resolvable, openMarket falls back to it.
        bridge.openMarket(bridge.getPackName());
        assertEquals(web, shadowOf(app).getNextStartedActivity().getDataString());

        String market = "market://details?id=com.VelteDor";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(market)), new ResolveInfo());
        // Once the market: address resolves too, it is chosen over the web address.
        bridge.openMarket(bridge.getPackName());
        assertEquals(market, shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void interstitialWaitsThenShowsOnceAndMovesOn() {
        // While an ad is ready, each IfLoaded call shows a waiting page: saveChangesWait.html
        // here, pleaseWait.html for StartIntIfLoaded.
        bridge.SaveChangeIntIfLoaded();
        assertEquals(ASSETS + "saveChangesWait.html", shadowOf(webView).getLastLoadedUrl());
        bridge.StartIntIfLoaded();
        assertEquals(ASSETS + "pleaseWait.html", shadowOf(webView).getLastLoadedUrl());

        // Passing true shows the ad, and closing it returns to battery.html and uses up the loaded
        // ad.
        bridge.startIntAfterWaiting(true);
        assertEquals(ASSETS + "battery.html", shadowOf(webView).getLastLoadedUrl());
        assertFalse(activity.admobInterstital.CheckIfLoaded());

        // With no ad loaded, StartIntIfLoaded leaves the page unchanged.
        bridge.StartIntIfLoaded();
        assertEquals(ASSETS + "battery.html", shadowOf(webView).getLastLoadedUrl());
        // Passing false skips the ad and opens BatterySettings.html.
        bridge.startIntAfterWaiting(false);
        assertEquals(ASSETS + "BatterySettings.html", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-port")
    public void bannerSizeFollowsOrientationAndHeightAndIsRebuiltOnce() {
        // A 360x640 dp portrait screen gets the 320x100 banner.
        assertEquals(AdSize.LARGE_BANNER, ((AdView) adLayout().getChildAt(0)).getAdSize());

        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        // One child means the old banner was replaced, not added beside the new one.
        assertEquals(1, adLayout().getChildCount());
        assertEquals(AdSize.BANNER, ((AdView) adLayout().getChildAt(0)).getAdSize());

        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange();
        // Back in portrait the banner stays the standard size, so it is not rebuilt a second time.
        assertEquals(AdSize.BANNER, ((AdView) adLayout().getChildAt(0)).getAdSize());
    }

    @Test
    public void smallPortraitScreenGetsTheStandardBanner() {
        // Robolectric's default screen, 320x470 dp in portrait, gets the standard banner.
        assertEquals(AdSize.BANNER, ((AdView) adLayout().getChildAt(0)).getAdSize());
    }

    @Test
    public void pagesOpenFromAssets() throws Exception {
        for (String page : new String[] {"battery.html", "index.html", "BatterySettings.html", "pleaseWait.html", "saveChangesWait.html"}) {
            // read() returns -1 for an empty file and throws if the asset is missing, so a first
            // byte above 0 shows that each page exists and has content.
            assertTrue(page, activity.getAssets().open(page).read() > 0);
        }
    }

    @Test
    public void navigationStaysInWebViewAndBackFollowsThePages() {
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Returning true means the WebView handles the link itself instead of handing it to
        // another app, and the page is loaded in place.
        assertTrue(client.shouldOverrideUrlLoading(webView, ASSETS + "BatterySettings.html"));
        assertEquals(ASSETS + "BatterySettings.html", shadowOf(webView).getLastLoadedUrl());
        shadowOf(webView).setCanGoBack(true);
        // On a page other than battery.html or index.html, Back steps back through the WebView
        // history when there is any.
        activity.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());

        webView.loadUrl(ASSETS + "battery.html");
        // From battery.html, Back opens index.html instead of using history, even though canGoBack
        // is true.
        activity.onBackPressed();
        assertEquals(ASSETS + "index.html", shadowOf(webView).getLastLoadedUrl());
        client.onPageStarted(webView, ASSETS + "index.html", null);
        // index.html hides the banner row, and other pages show it again.
        assertEquals(View.GONE, adLayout().getVisibility());
        client.onPageStarted(webView, ASSETS + "battery.html", null);
        assertEquals(View.VISIBLE, adLayout().getVisibility());

        // On index.html, Back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closeActFinishesTheActivity() {
        bridge.CloseAct();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closeFromMenuStopsEverythingAndTheRestartReceiverStartsNothing() {
        // Builds the service that MainActivity started, so its notification 1 exists before Close
        // is used.
        Robolectric.buildService(MyService.class, shadowOf(app).getNextStartedService()).create();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(notifications).getNotification(1));

        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        // Item 0 of the options menu is Close.
        activity.onOptionsItemSelected(menu.getItem(0));

        // Close saves closeApp = true, stops MyService, removes notification 1 and kills the app's
        // process.
        assertTrue(app.getSharedPreferences("closeApp", Context.MODE_PRIVATE).getBoolean("closeApp", false));
        assertEquals(MyService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertNull(shadowOf(notifications).getNotification(1));
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));

        shadowOf(app).clearStartedServices();
        // With closeApp saved, the restart receiver starts no service.
        new MyBroadcastReceiverBattery().onReceive(app, new Intent());
        assertNull(shadowOf(app).getNextStartedService());
    }

    private LinearLayout adLayout() {
        // The row that holds the banner AdView.
        return activity.findViewById(R.id.linearLayoutAdMob);
    }
}
