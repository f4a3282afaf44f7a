package com.VelteDor;

import android.app.Activity;

/**
 * Base class of the app's activities.
 */
public class myTrackedActivity extends Activity {
}
