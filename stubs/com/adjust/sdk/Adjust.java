// Stand-in for the Adjust attribution SDK (not available here): events and sessions are written to
// android.util.Log under the tag "Adjust"; the device id is made on this device.
package com.adjust.sdk;

import android.content.Context;
import android.util.Log;

import java.util.UUID;

public class Adjust {
    static final String TAG = "Adjust";
    private static AdjustConfig config;
    /**
     * Starts false, dropping events until setEnabled(true); Adjust is enabled by default.
     */
    private static boolean enabled;
    private static String adid;

    public static void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
        adid = UUID.randomUUID().toString().replace("-", "");
        Log.i(TAG, "onCreate token=" + config.appToken + " environment=" + config.environment);
    }

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    /** Null until onCreate, as the id comes from the first session. */
    public static String getAdid() {
        return adid;
    }

    public static void setPushToken(String token, Context context) {
        Log.i(TAG, "pushToken=" + token);
    }

    public static void onResume() {
        Log.i(TAG, "onResume");
    }

    public static void onPause() {
        Log.i(TAG, "onPause");
    }

    public static void trackEvent(AdjustEvent event) {
        if (config != null && enabled) {
            Log.i(TAG, "event " + event);
        }
    }
}
