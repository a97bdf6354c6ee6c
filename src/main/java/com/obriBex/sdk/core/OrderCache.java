package com.obriBex.sdk.core;

import android.app.Activity;

import com.android.vending.billing.BillingService;
import com.obriBex.sdk.callback.CurrencyCallback;
import com.obriBex.sdk.jsbridge.PrefsHelper;

/**
 * The Google Play side of a purchase: starts the purchase screen and keeps the last purchase.
 */
public class OrderCache {
    /**
     * Created on first use without locking; use it from the main thread.
     */
    private static OrderCache instance;
    private Activity activity;
    private BillingService billing;

    public static OrderCache getInstance() {
        if (instance == null) {
            instance = new OrderCache();
        }
        return instance;
    }

    /**
     * Must run before pay and queryCurrency. This activity receives the purchase result under
     * request code 10001.
     */
    public void init(Activity activity) {
        this.activity = activity;
    }

    /**
     * Connects once and reuses the connection until release.
     */
    public void prepare() {
        if (billing == null) {
            billing = BillingService.connect(activity);
        }
    }

    /**
     * Starts the purchase screen; its answer comes back to the game's onActivityResult with
     * request code 10001.
     */
    public void pay(String productId, String payInfo) {
        prepare();
        activity.startActivityForResult(billing.getBuyIntent(productId, payInfo), 10001);
    }

    public void queryCurrency(String productId, CurrencyCallback callback) {
        prepare();
        // The callback runs at once, on the caller's thread.
        callback.onResult(billing.getPriceCurrencyCode(productId));
    }

    public void save(String purchaseData, String signature) {
        // Initialising here lets save work even when nothing else has set up PrefsHelper.
        PrefsHelper.init(activity);
        PrefsHelper.put(activity, "purchaseData", purchaseData);
        PrefsHelper.put(activity, "purchaseSignature", signature);
    }

    public void clear() {
        // Overwrites both keys rather than removing them.
        save("", "");
    }

    /**
     * After release, init must run again before pay or queryCurrency.
     */
    public void release(Activity activity) {
        billing = null;
        this.activity = null;
    }
}
