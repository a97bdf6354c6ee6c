/*
 * Application entry point that starts the third-party services the SDK relies on when the process
 * starts. onCreate initializes xUtils, Adjust, OneSignal, the shared app context, the tracker
 * manager, the Firebase push token and Google Mobile Ads, in that order. The Firebase token is
 * sent to Adjust asynchronously, and a lifecycle listener reports each activity's resume and pause
 * to Adjust.
 */
package com.obriBex.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAttributionChangedListener;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.obriBex.sdk.jsbridge.BridgeConfig;
import com.obriBex.sdk.jsbridge.SdkUtils;
import com.obriBex.sdk.jsbridge.TrackerManager;
import com.onesignal.OneSignal;

import org.xutils.x;

public class SdkApplication extends Application {
    /**
     * Set in onCreate and returned by getAppContext; it is null until the application has been
     * created.
     */
    private static Context appContext;

    private final String logTag = BridgeConfig.logTag;

    @Override
    public void onCreate() {
        super.onCreate();
        x.Ext.init(this);
        initAdjust();
        initOneSignal();
        // Assigned before initPushToken, whose async callback passes this context to Adjust.
        appContext = getApplicationContext();
        TrackerManager.getInstance().init(appContext);
        initPushToken();
        initAds();
    }
    public static Context getAppContext() {
        return appContext;
    }

    private void initOneSignal() {
        OneSignal.startInit(this)
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .unsubscribeWhenNotificationsAreDisabled(true)
                .init();
    }

    /**
     * The token arrives asynchronously; on failure only the error is logged and Adjust gets no
     * push token. Exceptions thrown while registering the listener are caught and printed so
     * startup continues.
     */
    private void initPushToken() {
        try {
            //获取adjust的pushtoken
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                        @Override
                        public void onComplete(@NonNull Task<InstanceIdResult> task) {
                            if (!task.isSuccessful()) {
                                SdkUtils.log(logTag, "getInstanceId failed==" + task.getException());
                                return;
                            }

                            // Get new Instance ID token
                            String token = task.getResult().getToken();
                            SdkUtils.log(logTag, "token===" + token);
                            // Gives Adjust the Firebase instance token so it can be used for
                            // push-related attribution.
                            Adjust.setPushToken(token, appContext);
                        }
                    });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void initAds() {
        // The AdMob app id comes from manifest meta-data and is passed on as read.
        String adsGoogleID = SdkUtils.getMetaData(this, "com.google.android.gms.ads.APPLICATION_ID");
        SdkUtils.log(logTag, "adsGoogleID==" + adsGoogleID);

        MobileAds.initialize(this, adsGoogleID);

    }

    private void initAdjust() {
        String appToken = SdkUtils.getMetaData(getApplicationContext(), "Adjust_AppToken");
        // Only the exact value "production" selects the production environment; any other value,
        // such as "sandbox" or a misspelling, falls back to sandbox.
        String environment = SdkUtils.getMetaData(getApplicationContext(), "Adjust_Enviroment");
        String adjustEnvironment;
        if (environment.equals("production")) {
            adjustEnvironment = AdjustConfig.ENVIRONMENT_PRODUCTION;
        } else {
            adjustEnvironment = AdjustConfig.ENVIRONMENT_SANDBOX;
        }

        AdjustConfig config = new AdjustConfig(this, appToken, adjustEnvironment);
        // Attribution changes are only logged; nothing else reacts to them.
        config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
            @Override
            public void onAttributionChanged(AdjustAttribution attribution) {
                SdkUtils.log(logTag, "归因回传===" + attribution.toString());
            }
        });

        // Adjust app secret (placeholder values)
        config.setAppSecret(0L, 0L, 0L, 0L, 0L);
        // Verbose logging applies in both environments.
        config.setLogLevel(LogLevel.VERBOSE);
        Adjust.onCreate(config);
        Adjust.setEnabled(true);
        // Adjust needs onResume and onPause for every activity, so a lifecycle callback is
        // registered app-wide instead of calling them from each screen.
        registerActivityLifecycleCallbacks(new ActivityTracker());
    }

    /**
     * Only resume and pause do work; the other callbacks are empty because Adjust needs no other
     * lifecycle events.
     */
    private static final class ActivityTracker
            implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            Adjust.onResume();
            SdkUtils.log(BridgeConfig.logTag, "currentactivity===" + activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Adjust.onPause();
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(
                Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }

        @Override
        public void onActivityStarted(Activity activity) {

        }
    }
}
