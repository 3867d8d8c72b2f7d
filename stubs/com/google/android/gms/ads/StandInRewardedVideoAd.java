/* Stand-in for the Google Mobile Ads SDK, which no registry here serves: only what the app calls. */
package com.google.android.gms.ads;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

/** The rewarded video; show() plays a user who watches it to the end. Each load is shown once. */
final class StandInRewardedVideoAd implements RewardedVideoAd {

    private RewardedVideoAdListener listener;
    private boolean loaded;

    @Override
    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void loadAd(String adUnitId, AdRequest adRequest) {
        MobileAds.post(() -> {
            loaded = true;
            listener.onRewardedVideoAdLoaded();
        });
    }

    @Override
    public void show() {
        if (!loaded) return;
        loaded = false;
        MobileAds.post(() -> {
            listener.onRewardedVideoAdOpened();
            listener.onRewardedVideoStarted();
            listener.onRewarded(new RewardItem() {
            });
            listener.onRewardedVideoCompleted();
            listener.onRewardedVideoAdClosed();
        });
    }
}
