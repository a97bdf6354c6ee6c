/*
 * A lazily created singleton whose init turns on Firebase Analytics collection for the context's
 * app; calling it again just sets collection on again.
 */
package com.obriBex.sdk.jsbridge;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Switches analytics collection on for the app.
 */
public class TrackerManager {
    private static TrackerManager instance;

    public static TrackerManager getInstance() {
        if (instance == null) {
            instance = new TrackerManager();
        }
        return instance;
    }

    public void init(Context context) {
        FirebaseAnalytics.getInstance(context).setAnalyticsCollectionEnabled(true);
    }
}
