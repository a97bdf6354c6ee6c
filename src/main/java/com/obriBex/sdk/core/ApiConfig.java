package com.obriBex.sdk.core;

import android.app.Activity;
import android.text.TextUtils;

import com.obriBex.sdk.callback.ResultCallback;
import com.obriBex.sdk.jsbridge.SdkUtils;

/**
 * Addresses of the game's server, built from the manifest meta-data "Sdk_ApiHost".
 */
public class ApiConfig {
    public static String loginUrl = "";
    /**
     * loginUrl is the guest login path; this one is the account login.
     */
    public static String platformLoginUrl = "";
    public static String autoLoginUrl = "";
    public static String facebookLoginUrl = "";
    public static String registerUrl = "";
    public static String bindUrl = "";
    public static String createOrderUrl = "";
    public static String payOrderUrl = "";
    public static String cancelOrderUrl = "";
    public static String reportUrl = "";
    public static String forgotPasswordUrl = "";
    public static String extraUrl = "";
    public static String oneSignalId = "";
    public static String gpsAdid = "";

    /**
     * The callback is called exactly once, synchronously, before this method returns.
     */
    public static void loadConfig(Activity activity, ResultCallback callback) {
        String host = SdkUtils.getMetaData(activity, "Sdk_ApiHost");
        if (TextUtils.isEmpty(host)) {
            callback.onFailure("Sdk_ApiHost is missing from the manifest meta-data");
            return;
        }
        loginUrl = host + "/user/guestLogin";
        platformLoginUrl = host + "/user/login";
        autoLoginUrl = host + "/user/tokenLogin";
        facebookLoginUrl = host + "/user/facebookLogin";
        registerUrl = host + "/user/register";
        bindUrl = host + "/user/bindFacebook";
        createOrderUrl = host + "/order/create";
        payOrderUrl = host + "/order/pay";
        cancelOrderUrl = host + "/order/cancel";
        reportUrl = host + "/report";
        forgotPasswordUrl = host + "/page/forgotPassword.html";
        extraUrl = host + "/page/agreement.html";
        // Success is reported only after every address is set, so the callback can use them at
        // once.
        callback.onSuccess(host);
    }
}
