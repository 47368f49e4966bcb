/*
 * Starts an interstitial ad load and puts the outcome in the shared static
 * MyApplicationClass.interstitialAd_admob: the loaded ad on success, null on failure. The
 * constructor keeps nothing, so nothing loads until the void method of the same name is called on
 * the instance.
 */
package com.lanvirel.blendmephotoeditor;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * Loads an interstitial ad into MyApplicationClass.interstitialAd_admob, or leaves null there when
 * the load fails.
 */
public class AdmobFullScreenAd {

    // Google's published test unit for interstitial ads.
    static final String AD_UNIT_ID = "ca-app-pub-3940256099942544/1033173712";

    public AdmobFullScreenAd(Context context) {
    }

    /**
     * Each call starts a fresh load, and the callback that comes back overwrites the shared slot,
     * so a failed reload drops any ad stored earlier.
     */
    public void AdmobFullScreenAd(Context context) {
        InterstitialAd.load(context, AD_UNIT_ID, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                MyApplicationClass.interstitialAd_admob = interstitialAd;
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                MyApplicationClass.interstitialAd_admob = null;
                Log.d("TAG", "The ad failed to load: " + loadAdError.getMessage());
            }
        });
    }
}
