/*
 * Reads the connection state and the operator name from the system services of SdkApplication's
 * app context.
 */
package com.obriBex.sdk.jsbridge;

import android.content.Context;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import com.obriBex.sdk.SdkApplication;

/**
 * The device's connection, sent with payments and failure reports.
 */
public class NetworkInfo {

    /** WIFI, MOBILE or NONE. */
    public static String getNetworkType() {
        // No active network, or one that is not connected, gives NONE; Wi-Fi gives WIFI, and every
        // other connected type, such as ethernet, gives MOBILE.
        ConnectivityManager manager = (ConnectivityManager) SdkApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo info = manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE";
    }

    public static String getOperator() {
        TelephonyManager manager = (TelephonyManager) SdkApplication.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
        return manager.getNetworkOperatorName();
    }
}
