// Stand-in for Google Mobile Ads' rewarded video (not available here): loading succeeds, and
// show() plays the ad through opened, started, completed, rewarded and closed.
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {
    public final Context context;
    private RewardedVideoAdListener listener;
    private String unitId;
    private boolean loaded;

    public RewardedVideoAd(Context context) {
        this.context = context;
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String unitId, AdRequest request) {
        this.unitId = unitId;
        loaded = true;
        Log.i("MobileAds", "loaded " + unitId + " testDevices=" + request.testDevices);
        // The listener hears that the ad loaded before loadAd returns, whereas Google Mobile Ads
        // loads asynchronously and calls back later.
        listener.onRewardedVideoAdLoaded();
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;
        listener.onRewardedVideoAdOpened();
        listener.onRewardedVideoStarted();
        listener.onRewardedVideoCompleted();
        listener.onRewarded(new RewardItem(unitId, 1));
        listener.onRewardedVideoAdClosed();
    }

    public void resume(Context context) {
        Log.i("MobileAds", "resume");
    }

    public void pause(Context context) {
        Log.i("MobileAds", "pause");
    }

    public void destroy(Context context) {
        loaded = false;
        listener = null;
        Log.i("MobileAds", "destroy");
    }
}
