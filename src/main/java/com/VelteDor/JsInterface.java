/*
 * Exposes device status and battery statistics to JavaScript running in the app's WebView, and
 * lets page scripts toggle the battery notification service, open system screens and drive the
 * interstitial flow. Hardware and memory values come from helper classes, while battery level,
 * charge state and health come from static fields of MyService. Charge history lives in
 * preferences under LastChargedTime, LastChargedLevel, TimePerBatLevel and TimePerBatCount.
 * Methods annotated with JavascriptInterface run on a WebView background thread, so the ones that
 * touch the WebView post their work to the activity's UI thread.
 */
package com.VelteDor;

import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.androidlibproject.ApplicationData;
import com.androidlibproject.ClearMemory;
import com.androidlibproject.HardwareSettingsUtil;
import com.androidlibproject.SettingsOnFile;

import java.util.Date;
import java.util.Locale;

public class JsInterface
{


    private WebView webView;
    private MainActivity context;

    public JsInterface(MainActivity activity, WebView w) {
        webView = w;
        context=activity;

    }

    @JavascriptInterface
    public boolean getWifiStatus() {
       return (HardwareSettingsUtil.IsWifiOn());
    }


    @JavascriptInterface
    public boolean getDataStatus() {
        return   (HardwareSettingsUtil.IsDataNetworkOn());
    }

    @JavascriptInterface
    public boolean getGPSStatus() {
        return HardwareSettingsUtil.IsGPSOn();
    }

    @JavascriptInterface
    public boolean getBluetooth() {
        boolean blueToothOn=false;
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // getDefaultAdapter returns null on devices without Bluetooth, in which case false is
        // reported.
        if (mBluetoothAdapter != null) {
             blueToothOn = mBluetoothAdapter.isEnabled();
        }
        return blueToothOn;
    }

    @JavascriptInterface
    public int getScreenLevel() {
        return (HardwareSettingsUtil.GetScreenLevel());
    }


    @JavascriptInterface
    public int getLockTimeout() {
        return (HardwareSettingsUtil.getScreenLockTimeout());
    }





    @JavascriptInterface
    public String getBatteryLevel() {
        return (MyService.BatLevel);
    }

    @JavascriptInterface
    public String getIsChanrging() {
        return (String.valueOf(MyService.isCharged));
    }

    @JavascriptInterface
    public void OpenPowerUsage() {
        Intent intent = new Intent(Intent.ACTION_POWER_USAGE_SUMMARY);
        context.startActivity(intent);
    }

    @JavascriptInterface
    public String  getDeviceLanguage() {
        return Locale.getDefault().getLanguage();
    }

    @JavascriptInterface
    public String  getPackName() {
         return(context.getPackageName());
    }

    @JavascriptInterface
    public void  openMarket(String packName) {
        // Tries the Play Store app through the market scheme first; if no installed activity
        // handles that, falls back to the web store page for the same package.
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packName)));
        } catch (ActivityNotFoundException anfe) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("http://play.google.com/store/apps/details?id="+ packName)));
        }
    }


    @JavascriptInterface
    public int  MemoryUsageP() {

        // Percentage of RAM in use, in whole percent by integer division: total 4000 and available
        // 1000 give 100*3000/4000 = 75.
        int avalable = (int)(ClearMemory.avalableMemory(context));
        int totalRAM = (ClearMemory.getTotalRAM(context));
        return 100*((totalRAM-avalable) )/totalRAM;
    }

    @JavascriptInterface
    public int  avMemory() {


        int totalRAM = (ClearMemory.getTotalRAM(context));
        int avalable = (int)(ClearMemory.avalableMemory(context));

        // Returns used memory (total minus available), not available memory, in the units
        // ClearMemory reports.
        return (totalRAM- avalable );
    }
    @JavascriptInterface
    public int  getTotalRAM() {



        return (ClearMemory.getTotalRAM(context));
    }

    @JavascriptInterface
    public void  ClearMemory() {
        ClearMemory.clearMemory(context);

    }


    @JavascriptInterface
    public String  getBatteryLastCharged() {

        String val =  ApplicationData.Load_pref(context,"LastChargedTime");

        String retVal="";


        // With no recorded charge time an empty string is returned.
        if(!(val.length()>0))
        {
            return retVal;
        }

        // Elapsed milliseconds since the stored epoch time, shown in whole hours, or in minutes
        // under an hour: 5,400,000 ms gives "1 hours", and 1,800,000 ms gives 0 hours and so "30
        // minutes".
        long diff = new Date().getTime() - Long.parseLong(val);
        int hours = (int) (diff / 3600000L);

        if(hours==0) {

            retVal = (int) (diff / 60000L) + " minutes";
        }
        else
        {
            retVal = hours + " hours";
        }

        return retVal;
    }


    @JavascriptInterface
    public String  getBatteryHealth() {

        return MyService.healthStr;
    }


    @JavascriptInterface
    public void  setNotfStat(String stat) {

        // The flag is persisted first, so getNotfStat returns it even if starting or stopping the
        // service throws afterwards.
        new SettingsOnFile().WriteToFile(stat,"noftStat.txt",context);

        // "1" turns notifications on: Android 6 and later use the repeating alarm plus a service
        // start, and older versions start the service from a background thread. Any other value
        // cancels the alarm where one is used and stops the service.
        if(stat.equals("1")) {

            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
                context.startAlarmMngr();
            }
            else
            {
                context.startServiceThread();
            }
        }
        else
        {
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M)
            {
                context.CancelAlarmService();
            }
            context.stopService(context.serviceIntent);

        }
    }


    @JavascriptInterface
    public String getNotfStat() {


        return new SettingsOnFile().ReadFromFile(context,"noftStat.txt");
    }


    @JavascriptInterface
    public String getBatteryEstimatedTimeToWork() {



        String estimatedTime="";

        String value_TimePerBatLevel =  ApplicationData.Load_pref(context,"TimePerBatLevel");



        // While charging no new rate is measured: the stored seconds-per-percent is applied to the
        // current level, or "Charging..." is shown if none has been stored yet.
        if(MyService.isCharged)
        {

            if(value_TimePerBatLevel.length() != 0)
            {

                estimatedTime = getTimeToBattery(Double.parseDouble(value_TimePerBatLevel));
            }
            else
            {
                estimatedTime = "Charging...";

            }

            return estimatedTime;

        }

        String  value_LastChargedTime=  ApplicationData.Load_pref(context,"LastChargedTime");

        String  value_LastChargedLevel=  ApplicationData.Load_pref(context,"LastChargedLevel");

        long MillisecondsFromTheLastCharge =0;

        // Without a recorded charge time there is nothing to measure against, so only the
        // placeholder text is returned.
        if(value_LastChargedTime.length()>0)
        {
            MillisecondsFromTheLastCharge = new Date().getTime() - Long.parseLong(value_LastChargedTime);



            int currBatLevel=Integer.parseInt(MyService.BatLevel);

            int LevelDiff=0;

                // Percent dropped since the last charge: 0 falls back to the stored rate, a
                // negative value (the level rose) gives the placeholder, and only a positive drop
                // measures a new rate.
                LevelDiff = Integer.parseInt(value_LastChargedLevel) - currBatLevel;





            if(LevelDiff==0) {



                if (value_TimePerBatLevel.length() != 0) {
                    estimatedTime = getTimeToBattery(Double.parseDouble(value_TimePerBatLevel));
                }
                else
                {
                    estimatedTime ="Calculating Data";
                }



             }

             else  {


                if(LevelDiff>0) {

                    // SecPerLevel is seconds per percent. For example, 7200 s over 20 percent
                    // gives 360.
                    double sec = (int) (MillisecondsFromTheLastCharge / 1000);

                    double SecPerLevel = sec / LevelDiff;

                    // The first measurement is stored as is, and later ones are folded into a
                    // running mean weighted by TimePerBatCount. If that count is missing or not a
                    // number, WatchCount stays 0 and the new value replaces the saved one.
                    if (value_TimePerBatLevel.length() == 0) {
                        ApplicationData.Save_pref(context, "TimePerBatLevel", String.valueOf(SecPerLevel));
                    } else {
                        int WatchCount = 0;
                        try {
                            WatchCount = Integer.parseInt(ApplicationData.Load_pref(context, "TimePerBatCount"));
                        } catch (Exception ex) {


                        }

                        double SavedTimePerLevel = Double.parseDouble(value_TimePerBatLevel);


                        // Running mean: a saved 300 over 2 samples plus a new 360 gives
                        // (300*2+360)/3 = 320, and the count is saved as 3.
                        double newTime = ((SavedTimePerLevel * WatchCount) + SecPerLevel) / (WatchCount + 1);


                        ApplicationData.Save_pref(context, "TimePerBatCount", String.valueOf(WatchCount + 1));

                        ApplicationData.Save_pref(context, "TimePerBatLevel", String.valueOf(newTime));
                    }

                    estimatedTime = getTimeToBattery(Double.parseDouble(ApplicationData.Load_pref(context, "TimePerBatLevel")));

                }
                else
                {
                    estimatedTime ="Calculating Data";
                }
            }

        }
        else
        {
            estimatedTime ="Calculating Data";
        }

        return estimatedTime;
    }

    /**
     * Estimates time as seconds-per-percent times the current level from MyService.BatLevel: 360 s
     * at 50 percent gives 18000 s, which is 5 hours, shown as "5+ hours"; 360 s at 5 percent gives
     * 1800 s, which is 0 hours, so "30 minutes".
     */
    private String getTimeToBattery(double secondsForOnePercent){

        String timeStr;

        double BatLevel =  Integer.parseInt(MyService.BatLevel);

        double timeInSeconds=secondsForOnePercent*BatLevel;


         int hours = (int)timeInSeconds/3600;

         if(hours==0)
          timeStr= ((int)timeInSeconds/60)+" minutes";
         else
          timeStr =  hours+"+ hours";

        return timeStr ;
    }


    @JavascriptInterface
    public void  SetIconType(int val) {



        try {
            ApplicationData.Save_pref(context, "iconTypeBat", String.valueOf(val));

            // Switching notifications off and then on stops and restarts the service path, so it
            // runs again after the new icon type is saved; any failure is ignored.
            setNotfStat("0");
            setNotfStat("1");
        }
        catch (Exception ex)
        {

        }

    }

    @JavascriptInterface
    public int  GetIconType()
    {
        String str="0";
        int retval=0;
        try {
            str=ApplicationData.Load_pref(context, "iconTypeBat");
            // A missing or non-numeric preference leaves the default 0.
            if(str.length()>0) {
                retval = Integer.parseInt(str);
            }
        }
        catch (Exception ex)
        {

        }

        return(retval);
    }


    @JavascriptInterface
    public void StartIntIfLoaded() {


        // WebView methods must be called on the UI thread, while this method is called from the
        // WebView's JavaScript thread.
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Code after adload

                if(context.admobInterstital.CheckIfLoaded()) {
                    // With an interstitial ready the waiting page is shown; otherwise the battery
                    // page is loaded directly without an ad.
                    webView.loadUrl(context.waitingUrl);
                }
                else
                {
                    webView.loadUrl(context.curUrl);
                }

            }

        });

    }


    @JavascriptInterface
    public void SaveChangeIntIfLoaded() {


        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Code after adload

                if(context.admobInterstital.CheckIfLoaded()) {
                    webView.loadUrl(context.saveChangesWait);
                }


            }

        });

    }


    @JavascriptInterface
    public void startIntAfterWaiting(boolean backToBatteryPage) {

        try {
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // Code after adload
                    context.admobInterstital.ShowAd(context);
                    if(backToBatteryPage) {
                        webView.loadUrl(context.curUrl);
                    }
                    else
                    {
                        webView.loadUrl("file:///android_asset/BatterySettings.html");
                    }
                }

            });
        }
        catch (Exception ex)
        {
        }
    }

    @JavascriptInterface
    public void CloseAct() {
        try {
            context.finish();
        }
        catch (Exception ex)
        {
        }
    }

}
