/*
 * Callbacks for a rewarded video ad's lifecycle, from load or load failure through opening,
 * reward, completion and close.
 */
package com.obriBex.sdk.callback;

import com.google.android.gms.ads.reward.RewardItem;

public interface RewardAdListener {
    void onAdLoaded();
    void onAdFailedToLoad(int errorCode);
    void onRewarded(RewardItem reward);
    void onAdOpened();
    void onAdStarted();
    void onAdClosed();
    void onVideoCompleted();
    void onAdLeftApplication();
}
