/*
 * Singleton that passes host activity lifecycle events to SdkManager. init must run first: it
 * initializes SdkManager, loads the API config and reports the outcome to the callback, starts the
 * manager, and registers the activity on EventBus. onDestroy unregisters it again, and each other
 * lifecycle and result call is forwarded to the matching SdkManager method. clearWebView empties a
 * WebView and detaches it from its parent.
 */
package com.obriBex.sdk.handler;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;

import com.obriBex.sdk.callback.PayCallback;
import com.obriBex.sdk.callback.ResultCallback;
import com.obriBex.sdk.core.ApiConfig;
import com.obriBex.sdk.jsbridge.BridgeConfig;
import com.obriBex.sdk.jsbridge.EventBus;
import com.obriBex.sdk.jsbridge.SdkUtils;
import com.obriBex.sdk.pay.SdkManager;

public class SdkActivityHandler extends ActivityHandler {
    private static SdkActivityHandler instance;
    private String logTag = BridgeConfig.logTag;

    /**
     * Created lazily on first call; later calls return the same handler.
     */
    public static SdkActivityHandler getInstance() {
        if (instance == null) {
            instance = new SdkActivityHandler();
        }
        return instance;
    }

    /**
     * Only forwards the flag to SdkUtils, which controls SDK debug behaviour.
     */
    public void setDebugEnabled(boolean enable) {
        SdkUtils.setDebugEnabled(enable);
    }

    @Override
    public void init(ResultCallback callback, Activity activity, String oid) {
        super.init(callback, activity, oid);
        // SdkManager is initialized before the config load and onStart, which both follow it here.
        SdkManager.getInstance().init(activity);
        ApiConfig.loadConfig(activity, callback);
        SdkManager.getInstance().onStart(activity);
        // Paired with EventBus.unregister in onDestroy; skipping that call leaves the activity
        // registered.
        EventBus.register(activity);
        onCreate(activity);
    }

    @Override
    public void login(Activity activity, final String oid, final String... args) {
        super.login(activity, oid, args);
        SdkManager.getInstance().login(activity, oid, args);
    }

    @Override
    public void onCreate(Activity activity) {
        super.onCreate(activity);

    }

    @Override
    public void onExit(Activity activity, final String oid) {
        super.onExit(activity, oid);
        // Exit only asks SdkManager to clean up; it neither finishes the activity nor unregisters
        // from EventBus.
        SdkManager.getInstance().onCleanup();
    }

    @Override
    public void onResume(Activity activity, String oid) {
        super.onResume(activity, oid);
        SdkManager.getInstance().onResume(activity);
    }

    @Override
    public void onStop(Activity activity, String oid) {
        super.onStop(activity, oid);
        SdkManager.getInstance().onStop(activity);
    }

    @Override
    public void onPause(Activity activity, String oid) {
        super.onPause(activity, oid);
        SdkManager.getInstance().onPause(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        super.onDestroy(activity);
        SdkManager.getInstance().onDestroy(activity);
        EventBus.unregister(activity);
    }

    @Override
    public void onActivityResult(final Activity activity, int requestCode, final int resultCode, final Intent data, final PayCallback payCallback) {
        super.onActivityResult(activity, requestCode, resultCode, data, payCallback);
        SdkUtils.log(logTag, "onActivityResult");

        // Results, such as those from payment flows, reach SdkManager together with the payment
        // callback that reports them.
        SdkManager.getInstance().onActivityResult(activity, requestCode, resultCode, data, payCallback);

    }


    public void clearWebView(WebView webView) {
        // A null view is ignored.
        if (webView != null) {
            webView.clearHistory();
            // true also deletes the disk cache, not just the in-memory one.
            webView.clearCache(true);
            ViewParent parent = webView.getParent();
            // Removes the view from its layout; the parent is cast to ViewGroup, so the view is
            // expected to sit inside one.
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }
            // Loading a blank page after detaching stops the current page's content from keeping
            // on running.
            webView.loadUrl("about:blank");
        }
    }

}
