/*
 * Hosts the game page in a JavaScript-enabled WebView and forwards the activity's lifecycle calls
 * and results to the shared SDK handler. onCreate initialises the SDK, starts login only when init
 * succeeds, and then exposes the web bridge to the page under the name "android". Game URL events
 * either load a page address into the WebView or, for the two ad names, load a rewarded video. The
 * ad listener shows the video once it has loaded and reports "1" (rewarded) or "0" (failed to
 * load) back to the page through the bridge. Purchase answers arrive in onActivityResult and go to
 * the SDK with payCallback, which only logs them.
 */
package com.obriBex.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

import com.google.android.gms.ads.reward.RewardItem;
import com.obriBex.sdk.callback.PayCallback;
import com.obriBex.sdk.callback.ResultCallback;
import com.obriBex.sdk.callback.RewardAdListener;
import com.obriBex.sdk.event.GameUrlEvent;
import com.obriBex.sdk.handler.SdkActivityHandler;
import com.obriBex.sdk.jsbridge.WebBridge;
import com.obriBex.sdk.pay.SdkManager;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Example game: the game's part of using the SDK, and no more.
 */
public class GameActivity extends Activity {
    static final String TAG = "GameActivity";
    /**
     * One singleton instance receives init, login and every lifecycle call below, so SDK state is
     * shared with any other code that asks for it.
     */
    private final SdkActivityHandler sdk = SdkActivityHandler.getInstance();
    /**
     * Public so other code can reach the page; AccountTest passes it to the bridge.
     */
    public WebView webView;

    /**
     * Given to the SDK on each onActivityResult; both outcomes carry the server's code and message
     * and are only logged here.
     */
    private final PayCallback payCallback = new PayCallback() {
        @Override
        public void onResult(int code, String message) {
            Log.i(TAG, "pay result " + code + " " + message);
        }

        @Override
        public void onFail(int code, String message) {
            Log.i(TAG, "pay failed " + code + " " + message);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        // Without JavaScript the page could not call the interface added at the end of onCreate.
        webView.getSettings().setJavaScriptEnabled(true);
        setContentView(webView);
        sdk.init(new ResultCallback() {
            @Override
            public void onSuccess(String value) {
                Log.i(TAG, "init ok " + value);
                // Runs only from the success callback, so no login is attempted when the manifest
                // host is missing; StartExample picks up the login screen this starts for result.
                sdk.login(GameActivity.this, "");
            }

            @Override
            public void onFailure(String value) {
                Log.i(TAG, "init failed " + value);
            }
        }, this, "");
        // After init: the bridge reads the server addresses that init loads.
        webView.addJavascriptInterface(WebBridge.getInstance(this, webView), "android");
    }

    /**
     * Delivered on the main thread because the WebView below must be used from that thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGameUrlEvent(GameUrlEvent event) {
        // Both ad names load the same rewarded video; any other value is taken as a page address
        // for the WebView.
        if ("playVideo".equals(event.getUrl()) || "playGoogleAD".equals(event.getUrl())) {
            SdkManager.getInstance().loadRewardedVideo(this, "ca-app-pub-0000000000000000/0000000000", "", rewardListener);
        } else {
            webView.loadUrl(event.getUrl());
        }
    }

    /**
     * An instance field, so it is built with the activity and is set before any event can reach
     * onGameUrlEvent.
     */
    private final RewardAdListener rewardListener = new RewardAdListener() {
        @Override
        public void onAdLoaded() {
            Log.i(TAG, "ad onAdLoaded");
            // Showing right after loading makes load and show one step as seen from the page.
            SdkManager.getInstance().showRewardedVideo();
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            Log.i(TAG, "ad onAdFailedToLoad " + errorCode);
            // "0" tells the page the video failed to load and no reward was given.
            WebBridge.getInstance(GameActivity.this, webView).googleADJavascript(webView, "0");
        }

        @Override
        public void onRewarded(RewardItem reward) {
            Log.i(TAG, "ad onRewarded " + reward.getAmount());
            // "1" tells the page the reward was earned; the amount is only logged.
            WebBridge.getInstance(GameActivity.this, webView).googleADJavascript(webView, "1");
        }

        @Override
        public void onAdOpened() {
            Log.i(TAG, "ad onAdOpened");
        }

        @Override
        public void onAdStarted() {
            Log.i(TAG, "ad onAdStarted");
        }

        @Override
        public void onAdClosed() {
            Log.i(TAG, "ad onAdClosed");
        }

        @Override
        public void onVideoCompleted() {
            Log.i(TAG, "ad onVideoCompleted");
        }

        @Override
        public void onAdLeftApplication() {
            Log.i(TAG, "ad onAdLeftApplication");
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded, including the purchase screen's answer with request code
        // 10001 from OrderCache.pay.
        sdk.onActivityResult(this, requestCode, resultCode, data, payCallback);
    }

    @Override
    protected void onResume() {
        super.onResume();
        sdk.onResume(this, "");
    }

    @Override
    protected void onPause() {
        super.onPause();
        sdk.onPause(this, "");
    }

    @Override
    protected void onStop() {
        super.onStop();
        sdk.onStop(this, "");
    }

    @Override
    protected void onDestroy() {
        // The SDK is told before the activity's own teardown runs.
        sdk.onDestroy(this);
        super.onDestroy();
    }
}
