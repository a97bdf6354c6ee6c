/*
 * Tests call the WebBridge methods directly, as the page would, on a GameActivity hosted by
 * Robolectric. Results are read from the last script evaluated in the game's WebView, from started
 * intents and toasts, and from the Robolectric log buffer. Tracking checks read the log lines
 * tagged "Adjust", "FirebaseAnalytics" and "AppEventsLogger": tracked compares the Adjust line
 * exactly and the Firebase line as a set of words. Each test calls startGame first, because
 * bridge() and answered() read the game field that it sets.
 */
package com.obriBex.sdk;

import android.content.Intent;

import com.facebook.AccessToken;
import com.obriBex.sdk.handler.SdkActivityHandler;
import com.obriBex.sdk.jsbridge.BridgeUtils;
import com.obriBex.sdk.jsbridge.EventTracker;
import com.obriBex.sdk.jsbridge.WebBridge;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BridgeTest extends SdkTestBase {
    /**
     * The role fields carry no braces, so a test can wrap them in "{" and "}" and add more fields.
     * The Adjust maps expected below list these three keys first, in this order.
     */
    private static final String ROLE = "\"uid\":\"u1\",\"serverid\":\"s1\",\"playerid\":\"p1\"";

    /**
     * Called afresh for each use, so it is passed whatever activity and WebView the game field
     * holds at that moment, including after a recreate.
     */
    private WebBridge bridge() {
        return WebBridge.getInstance(game, game.webView);
    }

    private String answered() {
        // Runs tasks queued on the main looper, so a callback the bridge posted has been evaluated
        // before the last script is read.
        idle();
        return shadowOf(game.webView).getLastEvaluatedJavascript();
    }

    private static List<String> messages(String tag) {
        // Gives only the message text of every entry under the tag, in the order it was logged.
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.toList());
    }

    /** Adjust got exactly this event; Firebase got the named event with exactly these parameters. */
    private static void tracked(String adjust, String firebase) {
        // Exact match on "event <token> <map>", so the order of the map's entries matters, e.g.
        // {uid=u1, serverid=s1, playerid=p1, level=5}.
        assertTrue(adjust, messages("Adjust").contains("event " + adjust));
        List<String> words = Arrays.asList(firebase.split(" "));
        // The first word must be the event name, and the two sets of words must be equal, so
        // parameter order is ignored. For example, "entry level=5 uid=u1 serverid=s1 playerid=p1"
        // matches, but a "sign_up" line with the same parameters does not.
        assertTrue(firebase, messages("FirebaseAnalytics").stream().map(m -> Arrays.asList(m.split(" ")))
                .anyMatch(w -> w.get(0).equals(words.get(0)) && new HashSet<>(w).equals(new HashSet<>(words))));
    }

    private static int sent() {
        // Counts every line under the three tracker tags, so comparing a count from before and
        // after a call shows whether that call tracked anything.
        return messages("Adjust").size() + messages("FirebaseAnalytics").size() + messages("AppEventsLogger").size();
    }

    @Test
    public void languageIsSavedAndReadBackAlsoAfterTheGameIsRecreated() throws Exception {
        startGame();
        bridge().hwGetLanguage("{}");
        // Nothing has been saved yet, so the answer is the system language, quoted inside the
        // callback call.
        assertEquals("hwGetLanguageCallBacked(\"" + BridgeUtils.getSystemLanguage() + "\")", answered());
        bridge().hwSetLanguage("{\"type\":\"fr\"}");
        // The chosen language is kept in preferences under "lanType", which is why it survives the
        // recreate below.
        assertEquals("fr", saved("lanType"));
        bridge().hwGetLanguage("{}");
        assertEquals("hwGetLanguageCallBacked(\"fr\")", answered());
        gameController.recreate(); // rotation: the page asks from the new WebView
        // Without reassigning game, bridge() would keep passing the destroyed activity and its
        // WebView, and answered() would read the old view.
        game = gameController.get();
        bridge().hwGetLanguage("{}");
        assertEquals("hwGetLanguageCallBacked(\"fr\")", answered());
    }

    @Test
    public void pageAndPayEventsReachAdjustFirebaseAndFacebook() {
        startGame();
        bridge().enterGameSuccess("{" + ROLE + ",\"level\":\"5\"}");
        tracked("lkek9s {uid=u1, serverid=s1, playerid=p1, level=5}", "entry uid=u1 serverid=s1 playerid=p1 level=5");
        bridge().onRegisterSuccess("{" + ROLE + "}");
        tracked("lewrko {uid=u1, serverid=s1, playerid=p1}", "sign_up uid=u1 serverid=s1 playerid=p1");
        // Facebook receives only these two names, in this order, for the two calls. Role and level
        // do not appear in the Facebook lines.
        assertEquals(Arrays.asList("new_entry", "sign_up"), messages("AppEventsLogger"));
        bridge().hwAssetChange("{" + ROLE + ",\"level\":\"5\",\"change_num\":\"-20\",\"action_type\":\"buy\"}");
        tracked("awgwes {uid=u1, serverid=s1, playerid=p1, level=5, change_num=-20, action_type=buy}",
                "asset_change uid=u1 serverid=s1 playerid=p1 level=5 change_num=-20 action_type=buy");
        bridge().hwLoginTrack("{\"uid\":\"u1\",\"type\":\"guest\"}");
        // The page's "type" field reaches the trackers renamed to login_type.
        tracked("g0mji9 {uid=u1, login_type=guest}", "login uid=u1 login_type=guest");
        // Called on EventTracker itself and not through the bridge.
        EventTracker.getInstance(game).onEventPay("4.99");
        // The amount is parsed as a float, so Adjust gets 4.99f widened to a double.
        assertTrue(messages("Adjust").contains("event 6yaaif revenue=" + (double) 4.99f + " USD {}"));
    }

    @Test
    public void levelsAndAchievementsSendOnlyTheirMilestones() {
        startGame();
        // Each pair is a milestone level and its Adjust token. The level events carry only the
        // three role keys, not the level, and Facebook gets level_<n>.
        for (String[] level : new String[][]{{"10", "ncesbx"}, {"40", "mav4m8"}, {"80", "xcbw0l"}}) {
            bridge().onRoleLevelUp("{" + ROLE + ",\"level\":\"" + level[0] + "\"}");
            tracked(level[1] + " {uid=u1, serverid=s1, playerid=p1}", "level_" + level[0] + " uid=u1 serverid=s1 playerid=p1");
            assertTrue(messages("AppEventsLogger").contains("level_" + level[0]));
        }
        // Achievement types 1 to 3 map to an Adjust token and to the Firebase suffixes sr, mr and
        // lr.
        for (String[] type : new String[][]{{"1", "9k8hxz", "sr"}, {"2", "ewkoxd", "mr"}, {"3", "4gviwr", "lr"}}) {
            bridge().hwAchieve("{" + ROLE + ",\"level\":\"5\",\"type\":\"" + type[0] + "\"}");
            tracked(type[1] + " {uid=u1, serverid=s1, playerid=p1, level=5}", "achieve_" + type[2] + " uid=u1 serverid=s1 playerid=p1 level=5");
        }
        // Level 11 and type 4 are not milestones, so the tracker count must stay at this value.
        int before = sent();
        bridge().onRoleLevelUp("{" + ROLE + ",\"level\":\"11\"}");
        bridge().hwAchieve("{" + ROLE + ",\"level\":\"5\",\"type\":\"4\"}");
        assertEquals(before, sent());
    }

    @Test
    public void facebookShareAnswersThePage() {
        startGame();
        // Holds every field after andLink, closing brace included, so each call below swaps only
        // the link.
        String share = ",\"dsp\":\"Come play\"," + ROLE + ",\"share_id\":\"7\"}";
        // Neither the description nor the link is among the tracked parameters.
        String params = "{uid=u1, serverid=s1, playerid=p1, share_id=7}";
        String firebase = " uid=u1 serverid=s1 playerid=p1 share_id=7";
        // With a current Facebook access token the share completes: both events are tracked, a
        // "Shared" toast appears and the page gets code "0".
        AccessToken.setCurrentAccessToken(new AccessToken("token1", "fb1"));
        bridge().facebookShare("{\"andLink\":\"https://game.example/share\"" + share);
        tracked("gnygms " + params, "share_show" + firebase);
        tracked("pso34q " + params, "share_success" + firebase);
        assertEquals("Shared", ShadowToast.getTextOfLatestToast());
        assertEquals("hwShareCallBacked(\"0\")", answered());

        // With no token the share counts as cancelled, and the page gets "2".
        AccessToken.setCurrentAccessToken(null);
        bridge().facebookShare("{\"andLink\":\"https://game.example/share\"" + share);
        assertEquals("Sharing cancelled", ShadowToast.getTextOfLatestToast());
        assertEquals("hwShareCallBacked(\"2\")", answered());

        AccessToken.setCurrentAccessToken(new AccessToken("token1", "fb1"));
        // A token is present but the link is not http(s), so the share fails and the page gets
        // "1".
        bridge().facebookShare("{\"andLink\":\"ftp://game.example/share\"" + share);
        assertEquals("Sharing failed", ShadowToast.getTextOfLatestToast());
        assertEquals("hwShareCallBacked(\"1\")", answered());
        // share_show is tracked on all three attempts, but share_success only on the first.
        assertEquals(3, messages("Adjust").stream().filter(m -> m.startsWith("event gnygms")).count());
        assertEquals(1, messages("Adjust").stream().filter(m -> m.startsWith("event pso34q")).count());
    }

    @Test
    public void ratingOpensThePlayStoreAndStoreLinksTheBrowser() {
        startGame();
        // Drops the activities started during startup, so getNextStartedActivity returns only what
        // the rating calls start.
        shadowOf(game).clearNextStartedActivities();
        bridge().hwGoToRating("{}");
        assertPlayStore(shadowOf(game).getNextStartedActivity());
        // Type "0" with an empty url goes to the Play Store like hwGoToRating and also tracks
        // rate_show.
        bridge().hwStorePRoduct("{\"type\":\"0\",\"url\":\"\"," + ROLE + "}");
        assertPlayStore(shadowOf(game).getNextStartedActivity());
        tracked("8pzw9b {uid=u1, serverid=s1, playerid=p1}", "rate_show uid=u1 serverid=s1 playerid=p1");
        // Type "1" opens the given url in a browser intent.
        bridge().hwStorePRoduct("{\"type\":\"1\",\"url\":\"https://game.example/shop\"}");
        Intent browser = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://game.example/shop", browser.getDataString());
        assertTrue(browser.hasCategory(Intent.CATEGORY_BROWSABLE));
        // Nothing else was started, so each call started exactly one activity.
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    private static void assertPlayStore(Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The market URI names this package's id, and the intent is pinned to the Play Store app
        // package.
        assertEquals("market://details?id=com.obriBex.sdk", intent.getDataString());
        assertEquals("com.android.vending", intent.getPackage());
    }

    @Test
    public void pageRewardedVideoPlaysInTheGameAndAnswersThePage() {
        startGame();
        // The order in which the game logs its rewarded-ad callbacks, each prefixed "ad ". The
        // reward amount is 1.
        List<String> adEvents = Arrays.asList("ad onAdLoaded", "ad onAdOpened", "ad onAdStarted",
                "ad onVideoCompleted", "ad onRewarded 1", "ad onAdClosed");
        bridge().hwPlayVideo("{}");
        assertEquals(adEvents, messages("GameActivity").stream().filter(m -> m.startsWith("ad ")).collect(Collectors.toList()));
        // After the ad, the page is told "1".
        assertEquals("hwGetGoogleADCallBacked(\"1\")", answered());
        // Clears the log so the second call's events are not appended to the first list.
        ShadowLog.clear();
        bridge().hwPlayGoogleAD("{}");
        assertEquals(adEvents, messages("GameActivity").stream().filter(m -> m.startsWith("ad ")).collect(Collectors.toList()));

        ShadowLog.clear();
        // stop is in the chain but logs nothing under MobileAds, so the expected list has pause,
        // resume, pause and destroy only.
        gameController.pause().resume().pause().stop().destroy();
        assertEquals(Arrays.asList("pause", "resume", "pause", "destroy"), messages("MobileAds"));
    }

    @Test
    public void gameEndIsPassedOnAndCleansUp() {
        startGame();
        SdkActivityHandler sdk = SdkActivityHandler.getInstance();
        // The game registers with the default EventBus once started.
        assertTrue(EventBus.getDefault().isRegistered(game));
        gameController.pause().stop();
        sdk.onExit(game, "");
        // onExit leaves the WebView attached; detaching it is left to clearWebView.
        assertTrue(game.webView.getParent() != null);
        sdk.clearWebView(game.webView);
        assertNull(game.webView.getParent());
        // clearWebView both detaches the view and loads about:blank in it.
        assertEquals("about:blank", shadowOf(game.webView).getLastLoadedUrl());
        gameController.destroy();
        // Destroying the game unregisters it from the EventBus.
        assertFalse(EventBus.getDefault().isRegistered(game));
    }

    @Test
    public void debugSwitchSilencesAndRestoresSdkLogs() {
        startGame();
        // With debug off, a bridge call writes nothing under the SDK tag; switching it back on
        // restores the log line.
        SdkActivityHandler.getInstance().setDebugEnabled(false);
        bridge().hwGetLanguage("{}");
        assertFalse(logged("obriBexSDK", "hwGetLanguage"));
        SdkActivityHandler.getInstance().setDebugEnabled(true);
        bridge().hwGetLanguage("{}");
        assertTrue(logged("obriBexSDK", "hwGetLanguage"));
    }
}
