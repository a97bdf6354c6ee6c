/*
 * Before each test, resetSdk sets the static singleton fields of the SDK classes, UserInfo and
 * EventBus to null by reflection. It also clears the Facebook token, marks billing unpaid, turns
 * debug logging on and calls GameServer.start with the port of the app's Sdk_ApiHost meta-data.
 * Tests then call startGame, whose game and controller the other helpers and the subclasses rely
 * on. idle and waitFor drive the paused main looper, save and saved go through PrefsHelper, and
 * tagged and click work on the latest dialog shown.
 */
package com.obriBex.sdk;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.android.vending.billing.BillingService;
import com.facebook.AccessToken;
import com.obriBex.example.GameActivity;
import com.obriBex.sdk.jsbridge.BridgeConfig;
import com.obriBex.sdk.jsbridge.PrefsHelper;
import com.obriBex.sdk.jsbridge.SdkUtils;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import gameserver.GameServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts each test with fresh SDK singletons, the stand-ins signed out and unpaid, and gives the
 * game's side: the example game activity and the login screen it opens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    /**
     * Both are null until startGame sets them.
     */
    protected ActivityController<GameActivity> gameController;
    protected GameActivity game;

    @Before
    public void resetSdk() throws Exception {
        // Each named class must declare a static field "instance", or getDeclaredField throws and
        // every test fails in setup. Nulling them stops objects bound to an earlier test's
        // activity from carrying over.
        for (String name : new String[]{"jsbridge.WebBridge", "login.LoginDialog", "login.RegisterDialog",
                "login.FacebookBindDialog", "login.AccountDialog", "pay.SdkManager", "jsbridge.EventTracker",
                "core.FacebookLoginManager", "core.OrderCache", "handler.SdkActivityHandler", "jsbridge.AppActivityStack"}) {
            setStatic(Class.forName("com.obriBex.sdk." + name), "instance", null);
        }
        setStatic(com.obriBex.sdk.Javabean.UserInfo.class, "mInstance", null);
        setStatic(org.greenrobot.eventbus.EventBus.class, "defaultInstance", null);
        // A static flag of the bridge, set back to false so each test starts from the same state.
        BridgeConfig.isProcessing = false;
        AccessToken.setCurrentAccessToken(null);
        BillingService.setPaid(false);
        SdkUtils.setDebugEnabled(true);
        // The port is parsed from the Sdk_ApiHost URI; Uri.getPort returns -1 if that URI gives no
        // port.
        GameServer.start(Uri.parse(SdkUtils.getMetaData(RuntimeEnvironment.getApplication(), "Sdk_ApiHost")).getPort());
    }

    protected static void setStatic(Class<?> type, String field, Object value) throws Exception {
        Field f = type.getDeclaredField(field);
        // Needed for private fields; the null target works because the field is static.
        f.setAccessible(true);
        f.set(null, value);
    }

    protected GameActivity startGame() {
        // setup runs create, start and resume. The idle below then runs posted work, such as the
        // login start that tests take with openLoginScreen.
        gameController = Robolectric.buildActivity(GameActivity.class).setup();
        game = gameController.get();
        idle();
        return game;
    }

    /** The login screen that the game's login call opened. */
    protected LoginSDKActivity openLoginScreen() {
        // Takes the intent out of the queue, so a second call needs a new login start or it throws
        // on the missing result.
        Intent intent = shadowOf(game).getNextStartedActivityForResult().intent;
        LoginSDKActivity login = Robolectric.buildActivity(LoginSDKActivity.class, intent).setup().get();
        idle();
        return login;
    }

    protected static void idle() {
        // Posted tasks run only when the paused looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; HTTP answers arrive from another thread. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 1000 rounds of 10 ms, about 10 s, before the final check fails with "condition
        // not reached".
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
        idle();
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    protected static void save(String key, String value) {
        // init comes before each put and get, so these helpers work even before the SDK has set up
        // PrefsHelper.
        PrefsHelper.init(RuntimeEnvironment.getApplication());
        PrefsHelper.put(RuntimeEnvironment.getApplication(), key, value);
    }

    protected static String saved(String key) {
        PrefsHelper.init(RuntimeEnvironment.getApplication());
        // Gives "" when the key is absent; the value is cast to String.
        return (String) PrefsHelper.get(RuntimeEnvironment.getApplication(), key, "");
    }

    protected static boolean logged(String tag, String text) {
        // Substring match on any line under the tag.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.contains(text));
    }

    protected static View tagged(String tag) {
        // Searches only the most recently shown dialog, and gives null when no view has the tag.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag(tag);
    }

    protected static void click(String tag) {
        tagged(tag).performClick();
        // Runs what the click posted before the test looks at the result.
        idle();
    }
}
