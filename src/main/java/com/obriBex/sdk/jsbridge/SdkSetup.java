/*
 * Hides the status bar of the given activity by setting the full-screen window flag.
 */
package com.obriBex.sdk.jsbridge;

import android.app.Activity;
import android.view.WindowManager;

public class SdkSetup {

    /** Shows the login activity full screen. */
    public static void setup(Activity activity) {
        // The flag appears as both value and mask, so only this bit changes.
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
