/*
 * Reads the device's memory figures from the ActivityManager and turns them into whole megabytes.
 * It also frees memory by asking the system to kill the background processes of every package it
 * lists as running, except this app's own package.
 */
package com.androidlibproject;

import android.app.ActivityManager;
import android.content.Context;

/**
 * The device's memory, in MB, and freeing it by killing other apps' background processes.
 */
public class ClearMemory {

    private static ActivityManager.MemoryInfo memoryInfo(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        activityManager(context).getMemoryInfo(info);
        return info;
    }

    private static ActivityManager activityManager(Context context) {
        return (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    }

    public static long avalableMemory(Context context) {
        // Integer division by 1048576 bytes per MB drops the remainder, so 1.9 MB available reads
        // as 1.
        return memoryInfo(context).availMem / 1048576L;
    }

    public static int getTotalRAM(Context context) {
        // Total RAM is cut to int after the division, which fits any realistic memory size in MB.
        return (int) (memoryInfo(context).totalMem / 1048576L);
    }

    public static void clearMemory(Context context) {
        ActivityManager am = activityManager(context);
        for (ActivityManager.RunningAppProcessInfo process : am.getRunningAppProcesses()) {
            for (String packageName : process.pkgList) {
                // Skips the app's own package so that clearing never targets this app's processes.
                if (!packageName.equals(context.getPackageName())) {
                    am.killBackgroundProcesses(packageName);
                }
            }
        }
    }
}
