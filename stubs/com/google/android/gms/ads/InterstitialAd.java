/* Stand-in for the Google Mobile Ads SDK, which no registry here serves: only what the app calls. */
package com.google.android.gms.ads;

import android.content.Context;

/** A full-screen ad; show() plays a user who opens it and closes it. Each load is shown once. */
public final class InterstitialAd {

    private AdListener adListener = new AdListener() {
    };
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        MobileAds.post(() -> {
            loaded = true;
            adListener.onAdLoaded();
        });
    }

    public void show() {
        if (!loaded) return;
        loaded = false;
        MobileAds.post(() -> {
            adListener.onAdOpened();
            adListener.onAdClosed();
        });
    }
}
