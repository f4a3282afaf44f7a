/*
 * Receives the repeating alarm set by MainActivity and restarts MyService unless the user closed
 * the app from its menu, which MainActivity records in the closeApp preference. On Android 8 and
 * later it also schedules a job for the service, and starts the service in the foreground only
 * when it is not already running. Older versions call startService every time. The intent used is
 * kept in a static field so that MainActivity can stop that service.
 */
package com.VelteDor;

import android.app.ActivityManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

public class MyBroadcastReceiverBattery extends BroadcastReceiver {


    public static Intent startServiceIntent;

    @Override
    public void onReceive(Context context, Intent intent)
    {


            try {
                tryToStartService(context,intent);
          } catch (Exception e) {
                Log.e("StartService", "Service didn't start, " + e.getMessage());
            }

    }


    private  void tryToStartService(Context context, Intent intent)
    {
        SharedPreferences sharedPreferences = context.getSharedPreferences("closeApp",Context.MODE_PRIVATE);


        boolean closeMyApp=false;
        try {
            // A missing preference means the app was not closed, so the service is started.
            closeMyApp = sharedPreferences.getBoolean("closeApp", false);
        }
        catch (Exception ex){}

        if(!closeMyApp) {
            startServiceIntent = new Intent(context, MyService.class);

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                scheduleJob(context);
                if(!isServiceRunning(MyService.class,context))
                {
                    context.startForegroundService(startServiceIntent);
                }

            }
            else
            {
                context.startService(startServiceIntent);
            }

        }
    }

    private static void scheduleJob(Context context)
    {

        JobScheduler js= null;

        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ComponentName serviceComponent = new ComponentName(context, MyService.class);

            // Job id 0 is fixed, so each schedule call replaces the pending job instead of adding
            // another.
            JobInfo.Builder builder = new JobInfo.Builder(0, serviceComponent);

            builder.setMinimumLatency(60000); // wait at least

            builder.setOverrideDeadline(180000); // maximum delay

            js = context.getSystemService(JobScheduler.class);

            js.schedule(builder.build());
        }


    }


    private boolean isServiceRunning(Class<?> serviceClass,Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Since Android 8 getRunningServices returns only the caller's own services, which is
        // enough here because only this app's MyService is looked up by class name.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
