package com.lanvirel.blendmephotoeditor;

import android.app.Application;

import com.google.android.gms.ads.interstitial.InterstitialAd;

/**
 * The application. It loads the first interstitial ad at start; EditActivity shows it and has the
 * next one loaded.
 */
public class MyApplicationClass extends Application {

    // The loaded interstitial, or null when none is loaded.
    public static InterstitialAd interstitialAd_admob;
    // True while the interstitial is shown or clicked.
    public static boolean mInterstitialAd_showing;

    @Override
    public void onCreate() {
        super.onCreate();
        // The constructor does nothing; this second call starts the first load when the app
        // starts.
        new AdmobFullScreenAd(this).AdmobFullScreenAd(this);
    }
}
