/*
 * Runs a background service that listens for battery-change and screen-on broadcasts, keeps the
 * latest battery level, charging state and health in static fields, and shows them in a status
 * notification. onCreate first tries to enter the foreground, then registers the receiver. Each
 * broadcast carrying a level updates those fields and the saved last-charge preferences. Every
 * broadcast then calls createNotifiation, which posts the notification or stops the service.
 * onDestroy drops the foreground state, cancels the notification and unregisters the receiver.
 */
package com.VelteDor;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ServiceInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.androidlibproject.ApplicationData;
import com.androidlibproject.NotificationUtil;
import com.androidlibproject.SettingsOnFile;

import java.util.Date;

public class MyService extends Service {


    /**
     * Label for the last health code; it keeps its previous value when the code matches none of
     * the seven handled constants.
     */
    public static String healthStr = "";

    /**
     * Last reported level as a decimal string, used inside the icon resource name.
     */
    public static String BatLevel = "1";
    public static boolean isCharged = false;
    public static Date LastCharged = null;

    /**
     * Notification body, for example "Battery: 80%, Charging".
     */
    String myText = "";



    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // Kept in its own try block so a failure to enter the foreground does not skip
            // receiver registration below.
            TryToCreateNotification();
        } catch (Exception e) {
            Log.e("registerReceiver", "Error in registerReceiver: " + e.getMessage());
        }

        try {
            IntentFilter batteryIf = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            // Screen-on intents carry no level extra, so they only refresh the notification and
            // the closeApp flag.
            batteryIf.addAction(Intent.ACTION_SCREEN_ON);
            // ACTION_BATTERY_CHANGED is sticky, so the receiver gets the current battery state
            // right after registering.
            this.registerReceiver(this.batteryInfoReceiver, batteryIf);
        } catch (Exception e) {
            Log.e("registerReceiver", "Error in registerReceiver: " + e.getMessage());
        }
    }

    /**
     * Only called from API 26 upward, where NotificationChannel exists; the channel must be
     * created before the builder uses its id.
     */
    private Notification create26Notification() {

        String NOTIFICATION_CHANNEL_ID = "my_channel_01";
        String channelName = "Title";
        NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_DEFAULT);

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(chan);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
        return notificationBuilder.setContentTitle("Title")
                .setContentText("Title")
                .build();
    }

    private void TryToCreateNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification notf = create26Notification();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                Log.i("StartService", "Notification Starts...");

                // On API 34 and above the service starts as a short foreground service and then
                // leaves the foreground state while keeping the notification shown; older versions
                // stay in the foreground.
                startForeground(1, notf, ServiceInfo.FOREGROUND_SERVICE_TYPE_SHORT_SERVICE);
                stopForeground(false);
            } else
                startForeground(1, notf);
        }
    }


    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    public void GetBatteryHealth(int health){
        if(health == BatteryManager.BATTERY_HEALTH_GOOD)healthStr = "Good";
        else if(health == BatteryManager.BATTERY_HEALTH_OVERHEAT)healthStr = "Overheat";
        else if(health == BatteryManager.BATTERY_HEALTH_COLD)healthStr = "Cold";
        else if(health == BatteryManager.BATTERY_HEALTH_DEAD)healthStr = "Dead";
        else if(health == BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE)healthStr = "Over Voltage";
        else if(health == BatteryManager.BATTERY_HEALTH_UNKNOWN)healthStr = "Unknown";
        else if(health == BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE)healthStr = "Unspecified Failure";
    }

    /**
     * An empty stored index means 0, and the index must be 0 to 3. For example, index "1" while
     * charging at level 57 gives "battery_2_57_chr".
     */
    private String getIconTypeName(){
        String[] icons_name = {"battery_1", "battery_2","battery_3","battery_48x48"};
        String[] charge_icons = {"chr","chr","chr","charge"};
        String Ico = "";

        String iconTypeInt_Str = ApplicationData.Load_pref(this,"iconTypeBat");
        int iconTypeInt = 0;
        if (iconTypeInt_Str.length() > 0)iconTypeInt = Integer.parseInt(iconTypeInt_Str);

        if (isCharged)
            Ico = "_"+charge_icons[iconTypeInt];

        Ico = icons_name[iconTypeInt] +"_"+BatLevel+Ico;

        return Ico;
    }

    public void createNotifiation() {
        int id = MainActivity.getResId(getIconTypeName());
        // The setting is read on every call; any value other than "1" stops the service.
        if (new SettingsOnFile().ReadFromFile(this,"noftStat.txt").equals("1"))
        {
            NotificationUtil.setNotification(this,myText,myText
                    ,id, MainActivity.class);
        }
        else stopSelf();
    }

    @Override
    public void onDestroy() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopForeground(true);
        }
        NotificationUtil.CancelNotification(MyService.this);
        try {
            // Throws if the receiver is not registered, for example when registration failed in
            // onCreate. That exception is swallowed.
            this.unregisterReceiver(this.batteryInfoReceiver);
        }catch (Exception e){e.getMessage();}
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes the service start-only; clients cannot bind to it.
        return null;
    }

    private BroadcastReceiver batteryInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
		// The -1 default only detects a missing level extra, which screen-on intents lack.
		if(intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) != -1) {
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
            int health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);

            BatLevel = String.valueOf(level);

            // Seeds the last-charge time and level on the first reading when neither memory nor
            // preferences hold one.
            if (LastCharged == null && ApplicationData.Load_pref(context, "LastChargedTime").length() == 0){
                LastCharged = new Date();
                ApplicationData.Save_pref(context, "LastChargedTime", String.valueOf(LastCharged.getTime()));
                ApplicationData.Save_pref(context, "LastChargedLevel", String.valueOf(level));
            }

            // Any nonzero plugged value counts as charging. Time and level are overwritten on each
            // such broadcast, so the saved values reflect the most recent plugged-in reading.
            if (plugged != 0){
                isCharged = true;
                LastCharged = new Date();
                ApplicationData.Save_pref(context, "LastChargedTime", String.valueOf(LastCharged.getTime()));
                ApplicationData.Save_pref(context, "LastChargedLevel", String.valueOf(level));
            }else isCharged = false;

            myText = "Battery: "+level+"%";
            if (isCharged)myText += ", Charging";

            GetBatteryHealth(health);
		}

            // Runs for every broadcast, including those without a level, using the last stored
            // values.
            createNotifiation();

            // Resets the closeApp flag to false on each broadcast; commit writes synchronously on
            // the calling thread.
            SharedPreferences sharedPreferences = MyService.this.getSharedPreferences("closeApp", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("closeApp", false);
            editor.commit();
        }
    };

}
