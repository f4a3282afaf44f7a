/*
 * Hosts the app's WebView UI and manages the ads and the background battery service. onCreate sets
 * up the banner and interstitial, registers JsInterface under the name "JSInterface" and loads the
 * battery page. It then asks for notification permission and the battery-optimization exemption,
 * and turns the service on through setNotfStat("1"). The service is kept alive by starting it
 * directly and by a repeating alarm to MyBroadcastReceiverBattery, which checks the closeApp
 * preference that the Close menu item writes before the process is killed. JsInterface reads
 * several fields here, so their names and visibility matter.
 */
package com.VelteDor;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.androidlibproject.HardwareSettingsUtil;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.lang.reflect.Field;

public class MainActivity extends myTrackedActivity implements ActivityCompat.OnRequestPermissionsResultCallback  {
    private WebView webView;
    public String curUrl="file:///android_asset/battery.html";
   private  String curIndUrl="file:///android_asset/index.html";
    public String waitingUrl="file:///android_asset/pleaseWait.html";

    public String saveChangesWait="file:///android_asset/saveChangesWait.html";
    private AdView adView=null;
    public boolean  closeApp=false;
    public final  Activity curActivity=this;



    /**
     * Set by tryToStartServiceIntent and used by JsInterface and the Close menu to stop the
     * service; it stays null until a start is attempted.
     */
    Intent serviceIntent=null;

    /**
     * Lets AddAdMob rebuild the banner at most once after onCreate.
     */
    boolean lastAdFlag=true;

    AdmobInterstital admobInterstital=new AdmobInterstital();
    /**
     * Static, so it counts permission requests across activity instances in the same process.
     */
    public static int notifcationPrmDialogCounter=0;
int REQUEST_OVERLAY_PERMISSIONS=100;
    /**
     * Request code shared by setAlarmManagerForStartingServiceInBG and CancelAlarmService; both
     * must build the same PendingIntent for cancel to match.
     */
    int ALARM1_ID = 10000;
    /** Called when the activity is first created. */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_main);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON ,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        CookieManager.getInstance().setAcceptCookie(true);

        AddAdMob(true);


        // Loading starts now so that an interstitial may be ready by the time pages call
        // CheckIfLoaded.
        admobInterstital.LoadIntAd(this);


        // Set before the page loads, so it is in place before any page script reaches the
        // HardwareSettingsUtil calls in JsInterface.
        HardwareSettingsUtil.context=this;
          webView = this.findViewById(R.id.webview);

        final JsInterface ji = new JsInterface(this, webView);

        webView.addJavascriptInterface(ji, "JSInterface");

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());

        webView.setWebViewClient(
                new WebViewClient()
                {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url)
                    {
                        // Both branches load the URL in this WebView, and returning true keeps the
                        // system from handling it, so every link opens inside this WebView.
                        if (!isNetworkAvailable()) {
                            view.loadUrl(url);
                        }
                        else
                        {
                            view.loadUrl(url);
                        }
                        return true;
                    }


                    @Override
                    public void onPageStarted(WebView view, String url,  android.graphics.Bitmap favicon) {

                         LinearLayout AdMobLayout =
                                 findViewById(R.id.linearLayoutAdMob);




                        // The banner is hidden on the index page and shown on every other page.
                        if(url.contains(curIndUrl))
                        {
                            AdMobLayout.setVisibility(View.GONE);
                        }
                        else
                        {
                            AdMobLayout.setVisibility(View.VISIBLE);
                        }
                    }

                });

        if (!isNetworkAvailable()) {
            webView.loadUrl(curUrl);
        }
        else {
            webView.loadUrl(curUrl);
        }


        // On Android 13 and later the permission result calls startAlarmMngr again through
        // onRequestPermissionsResult, in addition to the start made by setNotfStat here.
        allowNotifications();
        ji.setNotfStat("1");
        allowAppInBackground();
    }


    private void allowAppInBackground()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
                Intent intent = new Intent();
                String packageName = this.getPackageName();
                PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
                // The exemption screen is opened only while the app is still subject to battery
                // optimization, so it is not shown again once granted.
                if (!pm.isIgnoringBatteryOptimizations(packageName))  {
                    intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                    intent.setData(Uri.parse("package:" + packageName));
                    this.startActivity(intent);
            }
          }
    }

    private void allowNotifications()
    {


        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.TIRAMISU)
        {
            if(ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)!= PackageManager.PERMISSION_GRANTED)
            {
                // The first and second requests show only the system dialog. From the third
                // request on a toast also appears and the counter is held at 3, so it stays
                // bounded.
                notifcationPrmDialogCounter++;
                ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.POST_NOTIFICATIONS},101);

                if(notifcationPrmDialogCounter>2) {
                    Toast.makeText(this,"App needs notification permission to create notifcations",Toast.LENGTH_LONG).show();
                    notifcationPrmDialogCounter=3;
                }
            }

      }


    }

   @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
     {
       super.onRequestPermissionsResult(requestCode, permissions, grantResults);

       // Starts the service and the alarm whatever the request code and whether or not the
       // permission was granted.
       startAlarmMngr();

      }


    /// Starts the service and sets the alarm that restarts it through the broadcast receiver.
     public void startAlarmMngr()
    {
        tryToStartServiceIntent();
        setAlarmManagerForStartingServiceInBG();
    }

    private void  tryToStartServiceIntent()
    {
        try {
            serviceIntent = new Intent(curActivity,
                    MyService.class);
            startService(serviceIntent);
        }
        catch (Exception ex)
        {
            Log.e("StartServiceIntent", "Service didn't start, " + ex.getMessage());
        }
    }



    public void setAlarmManagerForStartingServiceInBG()
    {

        CancelAlarmService();

        Intent intent = new Intent(this, MyBroadcastReceiverBattery.class);

        PendingIntent sender;

        // Android 12 and later require an explicit mutability flag on a PendingIntent; older
        // versions update an existing one with the same request code instead.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.S)
        {
            sender = PendingIntent.getBroadcast(this, ALARM1_ID, intent, PendingIntent.FLAG_MUTABLE);
        }
        else
        {
            sender = PendingIntent.getBroadcast(this, ALARM1_ID, intent,PendingIntent.FLAG_UPDATE_CURRENT);

        }

        AlarmManager am=(AlarmManager)getSystemService(Activity.ALARM_SERVICE);


        am.set(AlarmManager.RTC_WAKEUP,1000, sender);
         // In RTC mode, trigger time 4000 is an absolute wall-clock time in the past, so the alarm
         // fires at once and then recurs roughly every 120000 ms (2 minutes).
         am.setRepeating(AlarmManager.RTC_WAKEUP,
                 4000, 120000, sender);



    }


    public void CancelAlarmService()
    {
        AlarmManager am=(AlarmManager) getSystemService(ALARM_SERVICE);
        Intent intent1 = new Intent(this, MyBroadcastReceiverBattery.class);
        PendingIntent sender;
        // Built exactly as in setAlarmManagerForStartingServiceInBG, since AlarmManager.cancel
        // only removes alarms whose PendingIntent matches.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.S)
        {
            sender = PendingIntent.getBroadcast(this, ALARM1_ID, intent1, PendingIntent.FLAG_MUTABLE);
        }
        else
        {
            sender = PendingIntent.getBroadcast(this, ALARM1_ID, intent1,PendingIntent.FLAG_UPDATE_CURRENT);

        }

        try {

            am.cancel(sender);
        }
        catch (Exception ex)
        {
            Log.e("AlarmMng",ex.toString());
        }

    }

    public void startServiceThread()
    {


        // Used below Android 6 instead of the alarm: it starts the service once, then keeps a
        // thread sleeping in a loop.
        Thread t = new Thread() {

            @Override
            public void run() {
                tryToStartServiceIntent();

                // keeps the thread alive, also after an interrupt
                while (true) {
                    try {
                        sleep(2000);
                    } catch (InterruptedException e) {

                        e.printStackTrace();
                    }
                }
            }
        };

        t.start();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Rebuilds the banner so its size follows the new orientation, subject to the lastAdFlag
        // limit in AddAdMob.
        AddAdMob(false);

    }

private  void AddAdMob( boolean pfInit)
{

    // Flag trace: onCreate passes true and leaves the flag true. The first configuration change
    // passes false, rebuilds the banner and sets the flag false, so every later call returns here.
    if (!lastAdFlag)
    {
        return;
    }

    lastAdFlag=pfInit;


    LinearLayout AdMobLayout = findViewById(R.id.linearLayoutAdMob);

    if(adView!=null)
    {
        AdMobLayout.removeView(adView);
    }

    adView = new AdView(this);
    adView.setAdUnitId("YOUR_ADMOB_BANNER_UNIT_ID");

    Display display = getWindowManager().getDefaultDisplay();
    int height = display.getHeight();

    // Portrait screens shorter than 500 px get the standard banner and taller ones the large
    // banner; landscape always gets the standard banner.
    if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT)
    {
        if(height<500) {
            adView.setAdSize(AdSize.BANNER);
        }
        else
        {
            adView.setAdSize(AdSize.LARGE_BANNER);
        }
    }
    else
    {
        adView.setAdSize(AdSize.BANNER);
    }



    AdMobLayout.addView(adView);

    AdRequest adRequest = new AdRequest.Builder().build();
    adView.loadAd(adRequest);
}


private  boolean isNetworkAvailable() {
    ConnectivityManager connectivityManager
            = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    // Reports true for any active network, without checking that it reaches the internet.
    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
    return activeNetworkInfo != null;
}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add("Close");
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {

        String title = item.getTitle().toString();

        if (title.equals("Close"))
        {
            closeApp=true;
            // MyBroadcastReceiverBattery reads the closeApp preference and stops restarting the
            // service once it is set. commit writes synchronously, so the value is stored before
            // the process is killed below.
            SharedPreferences.Editor editor = this.getSharedPreferences("closeApp",Context.MODE_PRIVATE).edit();
            editor.putBoolean("closeApp",closeApp);
            editor.commit();
        /// close the app and its services

          if(serviceIntent!=null) {
              stopService(serviceIntent);
          }

          // The receiver may have started the service with its own intent, so both are stopped.
          if(MyBroadcastReceiverBattery.startServiceIntent!=null) {
              stopService( MyBroadcastReceiverBattery.startServiceIntent);
          }

            NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

            // Removes the notification posted under id 1.
            notificationManager.cancel(1);


            // Ends the whole process, including any thread from startServiceThread.
            android.os.Process.killProcess(android.os.Process.myPid());

        }

      return true;
    }

    @Override
    protected void onPause() {

        super.onPause();
    }




    @Override
    protected void onResume() {

        super.onResume();
    }




    @Override
    public void onBackPressed() {

        String url = webView.getUrl();

        // Back from the battery page goes to the index page, back from the index page closes the
        // activity, and any other page steps back in WebView history. Pages are matched by
        // substring of the current URL.
        if(url.contains(curUrl))
        {
           webView.loadUrl(curIndUrl);
        }
        else if(url.contains(curIndUrl)) {
            super.onBackPressed();
        }
        else
        {

            webView.goBack();
        }

    }

    /**
     * Looks up a drawable id by field name through reflection on R.drawable; returns 0 if no such
     * field exists or it cannot be read.
     */
    public static  int getResId(String resName) {
        try {
            Field idField = R.drawable.class.getField(resName);
            return idField.getInt(null);
        } catch (Exception e) {
            Log.e("MyTag", "Failure to get drawable id.", e);
            return 0;
        }
    }


    /**
     * Returns null when decoding throws; BitmapFactory.decodeResource itself also returns null
     * when the resource cannot be decoded.
     */
    public  static Bitmap getDrawableBitmap(Resources res, int id)
    {

        try {
            return BitmapFactory.decodeResource(res, id);
        }
        catch (Exception ex)
        {
            return null;
        }
    }



}
