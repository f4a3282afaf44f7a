// Stand-in for the AdMob SDK's FullScreenContentCallback: told when a full-screen ad is closed.
package com.google.android.gms.ads;

public class FullScreenContentCallback {

    public void onAdDismissedFullScreenContent() {
    }
}
