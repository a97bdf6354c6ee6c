/*
 * Process-wide static settings the bridge reads: signing key, game and channel ids, log tag, and
 * the isProcessing flag that gates purchase requests.
 */
package com.obriBex.sdk.jsbridge;

public class BridgeConfig {
    public static String secretKey = "YOUR_SECRET_KEY";
    public static String gameId = "YOUR_GAME_ID";
    public static String channelGP = "GP";
    public static String channelGP2 = "GP";
    public static String channelGP3 = "GP";
    public static String signKey = "YOUR_SIGN_KEY";
    public static boolean isProcessing = false;
    public static String logTag = "obriBexSDK";
}
