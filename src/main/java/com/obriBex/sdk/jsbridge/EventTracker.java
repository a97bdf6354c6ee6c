/*
 * Reports game and account events to Adjust and Firebase Analytics at once. Most methods build an
 * AdjustEvent from a fixed token, attach the caller's ids as callback parameters and send it, then
 * log a Firebase event of matching name with the same values in a Bundle. Callers get the shared
 * instance through getInstance, which also sets the static Firebase handle that every track method
 * reads, so it must run before any of them. Values pass through as strings, except that the
 * revenue methods parse an amount and trackRoleLevel chooses its token from the level.
 */
package com.obriBex.sdk.jsbridge;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.google.firebase.analytics.FirebaseAnalytics;

public class EventTracker {

    /**
     * Single shared instance, created by the first getInstance call and kept for the life of the
     * process.
     */
    private static EventTracker instance;
    /**
     * Holds the activity passed on the first getInstance call; later calls with another activity
     * do not replace it.
     */
    private Activity activity;
    /**
     * Static and reassigned on every getInstance call, so it follows the most recent activity
     * passed rather than the stored one.
     */
    private static FirebaseAnalytics firebaseAnalytics;
    /**
     * Tag handed to SdkUtils.log, which prints only while debug logging is turned on.
     */
    private String tag = BridgeConfig.logTag;


    /**
     * Adjust event tokens, one per tracked event, each passed unchanged to new AdjustEvent by the
     * method reporting that event; onEventPay and trackRoleLevel use literal tokens written in
     * place instead.
     */
    String revenueToken = "qdlayv";
    String startUpToken = "9fxqv9";
    String loginClickToken = "fz5y3y";
    String guestClickToken = "2aq3ry";
    String registerClickToken = "ulcsk4";
    String facebookClickToken = "h74p2l";
    String payToken = "v5baa7";//pay user
    String loginToken = "g0mji9";
    String signUpToken = "lewrko";
    String entryToken = "lkek9s";
    String rateShowToken = "8pzw9b";
    String shareShowToken = "gnygms";
    String shareSuccessToken = "pso34q";
    String assetChangeToken = "awgwes";
    String achieveSrToken = "9k8hxz";
    String achieveMrToken = "ewkoxd";
    String achieveLrToken = "4gviwr";


    /**
     * Private so the class is only built through getInstance.
     */
    private EventTracker(Activity activity) {
        this.activity = activity;
    }

    /**
     * Creates the instance only when none exists, but on every call fetches the FirebaseAnalytics
     * handle for the given activity and enables collection, so a later call with a new activity
     * updates Firebase but not the stored activity.
     */
    public static EventTracker getInstance(Activity activity) {
        if (instance == null) {
            instance = new EventTracker(activity);
        }
        firebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        firebaseAnalytics.setAnalyticsCollectionEnabled(true);
        return instance;
    }


    /**
     * Reports a purchase amount to Adjust only: the string is parsed with Float.valueOf, so "4.99"
     * becomes 4.99f sent as USD revenue, while null throws NullPointerException and non-numeric
     * text throws NumberFormatException before anything is sent; no order id, callback parameters
     * or Firebase event are added.
     */
    public void onEventPay(String amount) {
        float revenue = Float.valueOf(amount);
        AdjustEvent adjustEvent = new AdjustEvent("6yaaif");
        adjustEvent.setRevenue(revenue, "USD");
        Adjust.trackEvent(adjustEvent);
    }

    /**
     * Sends one purchase to both back ends; the amount is parsed as in onEventPay and fails the
     * same way, trade_number becomes the Adjust order id, and orderid travels only as a callback
     * parameter beside the ids, level and a fixed channelid of "GP".
     */
    public void trackRevenue(String uid, String serverid, String orderid, String level, String amount, String trade_number,String playerid) {
        float revenue = Float.valueOf(amount);
        AdjustEvent adjustEvent = new AdjustEvent(revenueToken);
        adjustEvent.setRevenue(revenue, "USD");
        adjustEvent.setOrderId(trade_number);
        adjustEvent.addCallbackParameter("uid", uid);
        adjustEvent.addCallbackParameter("serverid", serverid);
        adjustEvent.addCallbackParameter("playerid", playerid);
        adjustEvent.addCallbackParameter("orderid", orderid);
        adjustEvent.addCallbackParameter("level", level);
        adjustEvent.addCallbackParameter("channelid", "GP");
        Adjust.trackEvent(adjustEvent);
        // The Firebase revenue event repeats the ids, level and channel but carries neither the
        // amount nor the trade number.
        Bundle bundle = new Bundle();
        bundle.putString("uid", uid);
        bundle.putString("serverid", serverid);
        bundle.putString("playerid", playerid);
        bundle.putString("orderid", orderid);
        bundle.putString("level", level);
        bundle.putString("channelid", "GP");
        firebaseAnalytics.logEvent("revenue", bundle);

    }

    //Adjust:start_up
    public void trackStartUp() {
        // Reports app start with no parameters; the Firebase event gets an empty Bundle.
        AdjustEvent adjustEvent = new AdjustEvent(startUpToken);
        Adjust.trackEvent(adjustEvent);
        Bundle bundle = new Bundle();
        firebaseAnalytics.logEvent("start_up", bundle);
    }

    //Adjust:click_login
    public void trackClickLogin() {
        // Same pattern as trackStartUp, as are the next two click methods: a bare Adjust event and
        // an empty-Bundle Firebase event that differ only by token and event name.
        AdjustEvent adjustEvent = new AdjustEvent(loginClickToken);
        Adjust.trackEvent(adjustEvent);
        Bundle bundle = new Bundle();
        firebaseAnalytics.logEvent("click_login", bundle);
    }

    //Adjust:click_guest
    public void trackClickGuest() {
        AdjustEvent adjustEvent = new AdjustEvent(guestClickToken);
        Adjust.trackEvent(adjustEvent);
        Bundle bundle = new Bundle();
        firebaseAnalytics.logEvent("click_guest", bundle);
    }

    //Adjust:click_reg
    public void trackClickRegister() {
        AdjustEvent adjustEvent = new AdjustEvent(registerClickToken);
        Adjust.trackEvent(adjustEvent);
        Bundle bundle = new Bundle();
        firebaseAnalytics.logEvent("click_reg", bundle);
    }

    //Adjust:click_fb
    public void trackClickFacebook() {
        AdjustEvent adjustEvent = new AdjustEvent(facebookClickToken);
        Adjust.trackEvent(adjustEvent);
        Bundle bundle = new Bundle();
        firebaseAnalytics.logEvent("click_fb", bundle);
    }

    //Adjust:pay_user
    public void trackPayUser(String uid, String serverid, String level,String playerid) {
        // Marks a paying user with uid, serverid, playerid and level but no amount; the same four
        // values go to Adjust as callback parameters and to Firebase under the same keys.
        AdjustEvent adjustEvent = new AdjustEvent(payToken);
        adjustEvent.addCallbackParameter("uid", uid);
        adjustEvent.addCallbackParameter("serverid", serverid);
        adjustEvent.addCallbackParameter("playerid", playerid);
        adjustEvent.addCallbackParameter("level", level);
        Adjust.trackEvent(adjustEvent);

        Bundle bundle = new Bundle();
        bundle.putString("uid", uid);
        bundle.putString("serverid", serverid);
        bundle.putString("playerid", playerid);
        bundle.putString("level", level);
        firebaseAnalytics.logEvent("pay_user", bundle);
    }

    //Adjust:login
    public void trackLogin(String uid, String login_type) {
        // Only uid and login_type are sent; no server, player or level is attached to either
        // event.
        AdjustEvent adjustEvent = new AdjustEvent(loginToken);
        adjustEvent.addCallbackParameter("uid", uid);
        adjustEvent.addCallbackParameter("login_type", login_type);
        Adjust.trackEvent(adjustEvent);

        Bundle bundle = new Bundle();
        bundle.putString("uid", uid);
        bundle.putString("login_type", login_type);
        firebaseAnalytics.logEvent("login", bundle);
    }

    //Adjust:sign_up
    public void trackSignUp(String uid, String serverid, String playerid) {
        // Writes a log line only when SdkUtils debug logging is on; it is the only method here
        // that logs.
        SdkUtils.log(tag, "onRegister:sign_up");
        AdjustEvent adjustEvent = new AdjustEvent(signUpToken);
        adjustEvent.addCallbackParameter("uid", uid);
        adjustEvent.addCallbackParameter("serverid", serverid);
        adjustEvent.addCallbackParameter("playerid", playerid);
        Adjust.trackEvent(adjustEvent);

        Bundle bundle = new Bundle();
        bundle.putString("uid", uid);
        bundle.putString("serverid", serverid);
        bundle.putString("playerid", playerid);
        firebaseAnalytics.logEvent("sign_up", bundle);
    }


    //Adjust:entry
    public void trackEntry(String uid, String serverid, String level,String playerid) {
        // Sends the same four ids under the same keys as trackPayUser.
        AdjustEvent adjustEvent = new AdjustEvent(entryToken);
        adjustEvent.addCallbackParameter("uid", uid);
        adjustEvent.addCallbackParameter("serverid", serverid);
        adjustEvent.addCallbackParameter("playerid", playerid);
        adjustEvent.addCallbackParameter("level", level);
        Adjust.trackEvent(adjustEvent);
        Bundle bundle = new Bundle();
        bundle.putString("uid", uid);
        bundle.putString("serverid", serverid);
        bundle.putString("playerid", playerid);
        bundle.putString("level", level);
        firebaseAnalytics.logEvent("entry", bundle);
    }

    //Adjust:rolelevel10,40,80
    public void trackRoleLevel(String uid, String serverid, String level,String playerid) {
        // Builds a lookup key from the raw level string: level "40" gives "Adjust_RoleLevel40",
        // which matches the second branch, logs level_40 to Firebase and selects that branch's
        // token.
        String levelKey = "Adjust_RoleLevel" + level;
        // Stays empty unless level is exactly "10", "40" or "80"; any other value, such as "25", "
        // 40" or null (which yields "Adjust_RoleLevelnull"), sends nothing to either back end.
        String token = "";
        if (levelKey.equals("Adjust_RoleLevel10")) {
            token = "ncesbx";
            // Here the Firebase event is logged inside the branch and before the Adjust event, and
            // neither event carries the level itself, as the event name already encodes it.
            Bundle bundle = new Bundle();
            bundle.putString("uid", uid);
            bundle.putString("serverid", serverid);
            bundle.putString("playerid", playerid);
            firebaseAnalytics.logEvent("level_10", bundle);
        } else if (levelKey.equals("Adjust_RoleLevel40")) {
            token = "mav4m8";
            Bundle bundle = new Bundle();
            bundle.putString("uid", uid);
            bundle.putString("serverid", serverid);
            bundle.putString("playerid", playerid);
            firebaseAnalytics.logEvent("level_40", bundle);

        } else if (levelKey.equals("Adjust_RoleLevel80")) {
            token = "xcbw0l";
            Bundle bundle = new Bundle();
            bundle.putString("uid", uid);
            bundle.putString("serverid", serverid);
            bundle.putString("playerid", playerid);
            firebaseAnalytics.logEvent("level_80", bundle);
        }
        // Sends the Adjust event only when a branch above chose a token, keeping Adjust in step
        // with the Firebase events logged there.
        if (!TextUtils.isEmpty(token)) {
            AdjustEvent adjustEvent = new AdjustEvent(token);
            adjustEvent.addCallbackParameter("uid", uid);
            adjustEvent.addCallbackParameter("serverid", serverid);
            adjustEvent.addCallbackParameter("playerid", playerid);
            Adjust.trackEvent(adjustEvent);
        }
    }

    //Adjust:rate_show
    public void trackRateShow(String uid, String serverid,String playerid) {
        // Reports the rate prompt being shown, with uid, serverid and playerid on both events.
        AdjustEvent adjustEvent = new AdjustEvent(rateShowToken);
        adjustEvent.addCallbackParameter("uid", uid);
        adjustEvent.addCallbackParameter("serverid", serverid);
        adjustEvent.addCallbackParameter("playerid", playerid);
        Adjust.trackEvent(adjustEvent);
        Bundle bundle = new Bundle();
        bundle.putString("uid", uid);
        bundle.putString("serverid", serverid);
        bundle.putString("playerid", playerid);
        firebaseAnalytics.logEvent("rate_show", bundle);
    }

    //Adjust:share_show
    public void trackShareShow(String uid, String serverid,String playerid, String share_id) {
        // share_id is passed through unchanged; trackShareSuccess below sends the same four values
        // under its own token and event name, so the two events can be matched by share_id.
        AdjustEvent adjustEvent = new AdjustEvent(shareShowToken);
        adjustEvent.addCallbackParameter("uid", uid);
        adjustEvent.addCallbackParameter("serverid", serverid);
        adjustEvent.addCallbackParameter("playerid", playerid);
        adjustEvent.addCallbackParameter("share_id", share_id);
        Adjust.trackEvent(adjustEvent);
        Bundle bundle = new Bundle();
        bundle.putString("uid", uid);
        bundle.putString("serverid", serverid);
        bundle.putString("playerid", playerid);
        bundle.putString("share_id", share_id);
        firebaseAnalytics.logEvent("share_show", bundle);
    }

    //Adjust:share_success
    public void trackShareSuccess(String uid, String serverid,String playerid, String share_id) {
        AdjustEvent adjustEvent = new AdjustEvent(shareSuccessToken);
        adjustEvent.addCallbackParameter("uid", uid);
        adjustEvent.addCallbackParameter("serverid", serverid);
        adjustEvent.addCallbackParameter("playerid", playerid);
        adjustEvent.addCallbackParameter("share_id", share_id);
        Adjust.trackEvent(adjustEvent);
        Bundle bundle = new Bundle();
        bundle.putString("uid", uid);
        bundle.putString("serverid", serverid);
        bundle.putString("playerid", playerid);
        bundle.putString("share_id", share_id);
        firebaseAnalytics.logEvent("share_success", bundle);
    }


    //Adjust:asset_change
    public void trackAssetChange(String uid, String serverid, String level,String playerid, String change_num, String action_type) {
        // change_num and action_type are passed as strings without parsing, so whatever sign or
        // format the caller uses reaches both back ends as is.
        AdjustEvent adjustEvent = new AdjustEvent(assetChangeToken);
        adjustEvent.addCallbackParameter("uid", uid);
        adjustEvent.addCallbackParameter("serverid", serverid);
        adjustEvent.addCallbackParameter("playerid", playerid);
        adjustEvent.addCallbackParameter("level", level);
        adjustEvent.addCallbackParameter("change_num", change_num);
        adjustEvent.addCallbackParameter("action_type", action_type);
        Adjust.trackEvent(adjustEvent);
        Bundle bundle = new Bundle();
        bundle.putString("uid", uid);
        bundle.putString("serverid", serverid);
        bundle.putString("playerid", playerid);
        bundle.putString("level", level);
        bundle.putString("change_num", change_num);
        bundle.putString("action_type", action_type);
        firebaseAnalytics.logEvent("asset_change", bundle);
    }

    //Adjust:achieve_sr
    public void trackAchieveSr(String uid, String serverid, String level,String playerid) {
        // The three achieve methods send identical uid, serverid, playerid and level values and
        // differ only in Adjust token and Firebase event name.
        AdjustEvent adjustEvent = new AdjustEvent(achieveSrToken);
        adjustEvent.addCallbackParameter("uid", uid);
        adjustEvent.addCallbackParameter("serverid", serverid);
        adjustEvent.addCallbackParameter("playerid", playerid);
        adjustEvent.addCallbackParameter("level", level);
        Adjust.trackEvent(adjustEvent);
        Bundle bundle = new Bundle();
        bundle.putString("uid", uid);
        bundle.putString("serverid", serverid);
        bundle.putString("playerid", playerid);
        bundle.putString("level", level);
        firebaseAnalytics.logEvent("achieve_sr", bundle);

    }

    //Adjust:achieve_mr
    public void trackAchieveMr(String uid, String serverid, String level,String playerid) {
        AdjustEvent adjustEvent = new AdjustEvent(achieveMrToken);
        adjustEvent.addCallbackParameter("uid", uid);
        adjustEvent.addCallbackParameter("serverid", serverid);
        adjustEvent.addCallbackParameter("playerid", playerid);
        adjustEvent.addCallbackParameter("level", level);
        Adjust.trackEvent(adjustEvent);
        Bundle bundle = new Bundle();
        bundle.putString("uid", uid);
        bundle.putString("serverid", serverid);
        bundle.putString("playerid", playerid);
        bundle.putString("level", level);
        firebaseAnalytics.logEvent("achieve_mr", bundle);
    }

    //Adjust:achieve_lr
    public void trackAchieveLr(String uid, String serverid, String level,String playerid) {
        AdjustEvent adjustEvent = new AdjustEvent(achieveLrToken);
        adjustEvent.addCallbackParameter("uid", uid);
        adjustEvent.addCallbackParameter("serverid", serverid);
        adjustEvent.addCallbackParameter("playerid", playerid);
        adjustEvent.addCallbackParameter("level", level);
        Adjust.trackEvent(adjustEvent);
        Bundle bundle = new Bundle();
        bundle.putString("uid", uid);
        bundle.putString("serverid", serverid);
        bundle.putString("playerid", playerid);
        bundle.putString("level", level);
        firebaseAnalytics.logEvent("achieve_lr", bundle);

    }

}
