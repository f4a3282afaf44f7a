package com.androidlibproject;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's saved values, as strings in its shared preferences.
 */
public class ApplicationData {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("ApplicationData", Context.MODE_PRIVATE);
    }

    /** The saved value, or "" when nothing is saved under key. */
    public static String Load_pref(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static void Save_pref(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).commit();
    }
}
