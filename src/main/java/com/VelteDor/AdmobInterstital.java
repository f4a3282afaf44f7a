/*
 * Holds a single AdMob interstitial. LoadIntAd requests one asynchronously and stores it in
 * mInterstitialAd when the load succeeds, and CheckIfLoaded and ShowAd read that field. The field
 * is cleared again when the ad is dismissed or a load fails. Nothing here reloads after a
 * dismissal, so after one show CheckIfLoaded returns false until LoadIntAd is called again.
 */
package com.VelteDor;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class AdmobInterstital {

    public InterstitialAd mInterstitialAd = null;
    static String adId="YOUR_ADMOB_INTERSTITIAL_UNIT_ID";

    /**
     * Returns immediately and the result arrives later on the callbacks, so callers must not
     * expect mInterstitialAd to be set when this returns.
     */
    public void LoadIntAd(Context c)
    {
        AdRequest adRequestInterstitial =  new AdRequest.Builder().build();

        InterstitialAd.load(c,adId, adRequestInterstitial,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        // The mInterstitialAd reference will be null until
                        // an ad is loaded.
                        mInterstitialAd = interstitialAd;
                        Log.i("Ad", "onAdLoaded");

                        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {

                                // An interstitial object can be shown only once, so dropping it
                                // makes CheckIfLoaded report false and ShowAd do nothing
                                // afterwards.
                                mInterstitialAd=null;


                            }

                        });
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // Handle the error
                        Log.d("Ad", loadAdError.toString());
                        mInterstitialAd = null;
                    }
                });

        }

    public boolean CheckIfLoaded()
    {


                    if (mInterstitialAd != null) {
                return  true;
            } else
            {
                return false;

            }
    }

    public void ShowAd(Activity c)
    {

        if (mInterstitialAd != null) {

            mInterstitialAd.show(c);

        }

    }

}
