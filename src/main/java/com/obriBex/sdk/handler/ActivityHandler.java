/*
 * Base class for lifecycle and SDK hooks that host activities forward to; every method is an empty
 * default, so a subclass overrides only the events it handles.
 */
package com.obriBex.sdk.handler;

import android.app.Activity;
import android.content.Intent;

import com.obriBex.sdk.callback.PayCallback;
import com.obriBex.sdk.callback.ResultCallback;

public abstract class ActivityHandler {

    public void onCreate(final Activity activity) {
    }

    public void onActivityResult(final Activity activity, final int requestCode, final int resultCode,
                                 final Intent data, PayCallback payCallback) {
    }

    public void onExit(Activity activity, final String oid) {
    }

    public void login(Activity activity, final String oid, String... args) {
    }

    public void init(ResultCallback resultCallback, Activity activity, final String oid) {
    }

    public void onDestroy(final Activity activity) {
    }

    public void onResume(final Activity activity, String oid) {
    }

    public void onStop(Activity activity, String oid) {
    }

    public void onPause(final Activity activity, String oid) {
    }
}
