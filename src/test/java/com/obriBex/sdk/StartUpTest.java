/*
 * Checks start-up under Robolectric: the application brings up the ad, push and attribution stubs;
 * starting the game loads the server address, registers the game on the default EventBus and logs
 * start-up events; and start-up fails once Sdk_ApiHost is removed from the manifest meta-data.
 */
package com.obriBex.sdk;

import com.obriBex.sdk.core.ApiConfig;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartUpTest extends SdkTestBase {

    @Test
    public void applicationStartsLibrariesFromTheManifest() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof SdkApplication);
        assertTrue(logged("Adjust", "onCreate token=sdkapptoken01 environment=sandbox"));
        // The token is left out because the FirebaseInstanceId stub makes a random one each run.
        assertTrue(logged("Adjust", "pushToken="));
        assertTrue(logged("OneSignal", "init inFocusDisplaying=Notification true"));
        assertTrue(logged("MobileAds", "initialize ca-app-pub-0000000000000000~0000000000"));
        assertEquals(RuntimeEnvironment.getApplication(), SdkApplication.getAppContext());
    }

    @Test
    public void initLoadsConfigAndRegistersTheGame() {
        startGame();
        assertTrue(logged("GameActivity", "init ok http://127.0.0.1:47123"));
        assertEquals("http://127.0.0.1:47123/user/guestLogin", ApiConfig.loginUrl);
        assertTrue(EventBus.getDefault().isRegistered(game));
        // The Adjust stub logs events only after onCreate and setEnabled(true), so this also shows
        // that tracking was switched on.
        assertTrue(logged("Adjust", "event 9fxqv9"));
        assertTrue(logged("FirebaseAnalytics", "start_up"));
    }

    @Test
    public void initFailsWithoutTheServerAddress() {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // Removing the entry before startGame is what makes start-up miss Sdk_ApiHost.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(pkg).applicationInfo.metaData.remove("Sdk_ApiHost");
        startGame();
        assertTrue(logged("GameActivity", "init failed Sdk_ApiHost is missing from the manifest meta-data"));
    }
}
