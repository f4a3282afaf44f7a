// Stand-in for the AdMob SDK's AdSize: the two banner sizes that the app picks from.
package com.google.android.gms.ads;

public class AdSize {

    /** 320x50. */
    public static final AdSize BANNER = new AdSize();
    /** 320x100. */
    public static final AdSize LARGE_BANNER = new AdSize();

    private AdSize() {
    }
}
