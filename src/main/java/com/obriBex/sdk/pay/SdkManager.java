/*
 * Connects a game to its backend services on Android. It sets up networking, login, order caching
 * and event tracking, starts the login screen, turns in-app purchase results into signed server
 * calls, and loads and shows rewarded video ads. The host activity passes its results to
 * onActivityResult: for request 10001, a successful purchase is parsed and sent on to submitPay,
 * while a cancel, a failure or a parse error goes to cancelOrder. Both server calls build an
 * ordered key=value& string, append the secret key, and send the MD5 of that as sign. A pay
 * request that fails at the network level is followed by reportConnectionFailure. init must run
 * first, because every request goes through the xUtils HTTP client it sets up.
 */
package com.obriBex.sdk.pay;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.obriBex.sdk.Javabean.UserInfo;
import com.obriBex.sdk.LoginSDKActivity;
import com.obriBex.sdk.R;
import com.obriBex.sdk.callback.PayCallback;
import com.obriBex.sdk.callback.RewardAdListener;
import com.obriBex.sdk.core.ApiConfig;
import com.obriBex.sdk.core.FacebookLoginManager;
import com.obriBex.sdk.core.OrderCache;
import com.obriBex.sdk.jsbridge.BridgeConfig;
import com.obriBex.sdk.jsbridge.BridgeUtils;
import com.obriBex.sdk.jsbridge.EventTracker;
import com.obriBex.sdk.jsbridge.NetworkInfo;
import com.obriBex.sdk.jsbridge.PrefsHelper;
import com.obriBex.sdk.jsbridge.SdkUtils;
import com.obriBex.sdk.jsbridge.ToastUtils;
import com.obriBex.sdk.login.ErrorReporter;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class SdkManager {
    private final String logTag = BridgeConfig.logTag;
    /**
     * Created on the first getInstance call and returned unchanged after that, so all callers
     * share the fields below.
     */
    private static SdkManager instance;
    private OrderCache orderCache = OrderCache.getInstance();
    private FacebookLoginManager facebookManager = FacebookLoginManager.getInstance();
    /**
     * Stays null until loadRewardedVideo runs, which is why showRewardedVideo and the lifecycle
     * methods check it before use.
     */
    private RewardedVideoAd rewardedVideoAd;


    /**
     * These four are read once from BridgeConfig when the singleton is built. gameId and channel
     * go into every signed request, and paySource only goes into the failure report.
     */
    private String signKey = BridgeConfig.secretKey;
    private String gameId = BridgeConfig.gameId;
    private String paySource = BridgeConfig.channelGP;
    private String channel = BridgeConfig.channelGP2;
    /**
     * cancelOrder overwrites serverId, userId and roleId from UserInfo, and onActivityResult sets
     * operatorId, so these hold whatever the last of those calls left behind.
     */
    private String operatorId = "", serverId = "", userId = "", roleId = "";
    /**
     * Read from UserInfo at the start of each request-10001 result, so every cancel path can name
     * the order even when the purchase data cannot be parsed.
     */
    private String defaultOrderId = "";
    private String price = "";
    private String productId = "";
    /**
     * Overwritten by each cancelOrder or submitPay call with the MD5 signature it just computed.
     */
    private String sign = "";
    private int counter = 0;
    private Map<String, Integer> counters = new HashMap<>();
    Timer timer = new Timer();
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Shared scratch data for the signing loops in cancelOrder and submitPay. Each call replaces
     * both with new objects before it uses them.
     */
    Map<String, String> params;
    List<String> paramKeys;

    public static SdkManager getInstance() {
        if (instance == null) {
            instance = new SdkManager();
        }

        return instance;
    }

    /**
     * SDK初始化
     *
     * @param activity
     */
    public void init(final Activity activity) {
        // All setup runs on the UI thread. An exception at one step skips the steps after it and
        // is only printed.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    // The xUtils client set up here carries every x.http() call below, so this
                    // must happen before any pay, cancel or report request.
                    x.Ext.init((Application) activity.getApplicationContext());
                    facebookManager.init(activity);
                    orderCache.init(activity);
                    //初始化统计
                    EventTracker.getInstance(activity).trackStartUp();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 登录
     */
    public void login(final Activity activity, final String googleWebId, final String... permissions) {
        // Runs on the UI thread because it starts an activity for a result.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(activity, LoginSDKActivity.class);
                intent.putExtra("googleWebId", googleWebId);
                intent.putExtra("getPermissions", permissions);
                // Request code 999 sends the login screen's result back through the host's
                // onActivityResult, which the host must forward here.
                activity.startActivityForResult(intent, 999);
            }
        });
    }


    /**
     * 回调处理
     *
     * @param activity
     * @param requestCode
     * @param resultCode
     * @param intent
     * @param payCallback
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent, PayCallback payCallback) {
        // A result code of 998 from any request hands the "gameUrl" extra to the callback with
        // code 999, and the checks below still run.
        if (resultCode == 998) {
            payCallback.onResult(999, intent.getStringExtra("gameUrl"));
        }
        // Only request 997 goes to the manager's own handler, but every result is also offered to
        // its callbackManager just below.
        if (requestCode == 997) {
            facebookManager.onActivityResult(requestCode, resultCode, intent);
        }
        if (facebookManager != null && facebookManager.callbackManager != null) {
            facebookManager.callbackManager.onActivityResult(requestCode, resultCode, intent);
        }

        // 10001 is the request code of the purchase flow. The order id is read first so that each
        // failure branch below can cancel it.
        if (requestCode == 10001) {
            defaultOrderId = UserInfo.getUserinfoInstance().getOrderId();
            if (resultCode == Activity.RESULT_OK) {//支付成功
                try {
                    // These are the purchase JSON and its signature returned in the standard
                    // in-app billing result extras. They are kept in fields so the catch block can
                    // log them.
                    purchaseData = intent.getStringExtra("INAPP_PURCHASE_DATA");
                    dataSignature = intent.getStringExtra("INAPP_DATA_SIGNATURE");
                    String orderId = "", orderMoney = "", serverId = "", roleId = "", userId = "";
                    JSONObject purchaseDataJsonObject = new JSONObject(purchaseData);
                    purchaseDataJsonObject.getString("productId");
                    String payId = purchaseDataJsonObject.getString("orderId");
                    String purchaseTime = purchaseDataJsonObject.getString("purchaseTime");
                    // developerPayload is itself a JSON string. Its orderId, orderMoney, roleId,
                    // serverId and userId come from this inner object, not from UserInfo.
                    String developerPayload = purchaseDataJsonObject.getString("developerPayload");
                    JSONObject developerPayloadJsonObject = new JSONObject(developerPayload);
                    orderId = developerPayloadJsonObject.getString("orderId");
                    orderMoney = developerPayloadJsonObject.getString("orderMoney");
                    roleId = developerPayloadJsonObject.getString("roleId");
                    serverId = developerPayloadJsonObject.getString("serverId");
                    userId = developerPayloadJsonObject.getString("userId");

                    // Kept in fields; reportConnectionFailure later reports productId in its
                    // productid entry.
                    operatorId = UserInfo.getUserinfoInstance().getOptorId();
                    productId = UserInfo.getUserinfoInstance().getPayId();
                    // Any missing key or malformed JSON above throws before this call. That falls
                    // into the catch block, so the order is cancelled instead of submitted.
                    submitPay(activity,orderMoney, orderId, payId, purchaseTime, purchaseData, dataSignature, serverId, roleId, userId, payCallback);
                } catch (Exception e) {
                    // The cancel message carries the exception plus the raw purchase data and
                    // signature, so the server can see what failed to parse.
                    String message = "GOOGLE pay error:" + e.toString() + "\npurchaseData==" + purchaseData + "\ndataSignature==" + dataSignature;
                    cancelOrder(activity, defaultOrderId,message);
                    e.printStackTrace();
                }
            } else {
                // A user cancel and any other non-OK result both cancel the order; only the msg
                // text differs.
                if (resultCode == Activity.RESULT_CANCELED) {
                    try {
                        cancelOrder(activity, defaultOrderId,"GOOGLE pay cancel");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        SdkUtils.log(logTag, "GOOGLE支付失败");
                        cancelOrder(activity, defaultOrderId,"GOOGLE pay fail");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }


    private String purchaseData;
    private String dataSignature;

    /**
     * Tells the server that an order was abandoned. It signs uid, gameId, channel, orderId,
     * cancelTime and msg, and then posts them with the sign and version. The response is only
     * logged, and the caller gets no callback.
     */
    private void cancelOrder(Activity activity, String orderId, String msg) {

        String cancelUrl = ApiConfig.cancelOrderUrl;

        // Whole seconds: for example, 1234567890 ms becomes 1234567.
        int cancelTime = (int) (System.currentTimeMillis() / 1000);
        PrefsHelper.init(activity);
        // The uid sent here is the stored login id, not the userId read from UserInfo below.
        String id = (String) PrefsHelper.get(activity, "loginUid", "");
        int versionCode = SdkUtils.getVersionCode(activity);

        serverId = UserInfo.getUserinfoInstance().getServerId();
        userId = UserInfo.getUserinfoInstance().getUserId();
        roleId = UserInfo.getUserinfoInstance().getRoleId();

        // LinkedHashMap keeps insertion order, so the signed string lists the keys in exactly this
        // order, and the server must join them the same way.
        params = new LinkedHashMap<>();
        params.put("uid", id);
        params.put("gameId", gameId + "");
        params.put("channel", channel);
        params.put("orderId", orderId);
        params.put("cancelTime", cancelTime + "");
        params.put("msg", msg);
        paramKeys = new ArrayList<>();
        for (String key : params.keySet()) {
            paramKeys.add(key);
        }
        // With uid=42, gameId=7, channel=c, orderId=A1, cancelTime=1234567 and msg=m, this yields
        // "uid=42&gameId=7&channel=c&orderId=A1&cancelTime=1234567&msg=m&", trailing ampersand
        // included. The secret key is appended before hashing.
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < paramKeys.size(); i++) {
            String key = paramKeys.get(i);
            String value = params.get(key);
            stringBuffer.append(key + "=" + value + "&");
        }
        sign = BridgeUtils.md5(stringBuffer.toString() + BridgeConfig.secretKey);
        SdkUtils.log(logTag, "params:====" + stringBuffer.toString());
        SdkUtils.log(logTag, "MD5_sign:====" + sign);
        SdkUtils.log(logTag, "cancelorderUrl===" + cancelUrl);
        // The body repeats the signed fields and adds sign and version, so version is sent but not
        // covered by the signature.
        final RequestParams params = new RequestParams(cancelUrl);
        params.addHeader("Content-Type", "application/x-www-form-urlencoded");
        params.addBodyParameter("uid", id);
        params.addBodyParameter("gameId", gameId + "");
        params.addBodyParameter("channel", channel);
        params.addBodyParameter("orderId", orderId);
        params.addBodyParameter("cancelTime", cancelTime + "");
        params.addBodyParameter("msg", msg);
        params.addBodyParameter("sign", sign);
        params.addBodyParameter("version", versionCode + "");
        x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                SdkUtils.log(logTag, "result===" + result);
                try {
                    JSONObject object = new JSONObject(result);
                    // A non-integer code throws here and is caught, so the only effect of any
                    // reply is log output.
                    int code = (int) object.get("code");
                    String message = object.optString("message");

                    SdkUtils.log(logTag, "code===" + code + "message===" + message);
                } catch (Exception e) {

                    e.printStackTrace();
                }

            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network failures are only logged; nothing retries the cancel.
                SdkUtils.log(logTag, ex.getMessage());

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }
        });
    }

    /**
     * Kept as a field so the error callback can name the endpoint in its failure report.
     */
    private String payUrl;

    /**
     * 支付接口
     *
     * @param activity
     * @param payMoney            支付金额
     * @param cpsOrderId          生成的的订单号
     * @param googlePayId         google返回的订单号
     * @param googlePayTime       google返回的订单时间
     * @param purchaseData
     * @param dataSignature
     * @param payCallback
     */
    //独有参数dataSignature
    public void submitPay(Activity activity, String payMoney, String cpsOrderId, String googlePayId, String googlePayTime, String purchaseData, String dataSignature, String serverId, String roleId, String userId, PayCallback payCallback) {
        // Copied to a final local so the anonymous response callback can reach it.
        final PayCallback callback = payCallback;

        String networkType = NetworkInfo.getNetworkType();
        payUrl = ApiConfig.payOrderUrl;
        int versionCode = SdkUtils.getVersionCode(activity);
        // Normalises the purchase time to plain digits. "1.5E+12" becomes "1500000000000", while
        // plain digits stay the same. A non-numeric value throws here before any request, and from
        // onActivityResult that leads to cancelOrder.
        BigDecimal bigDecimal = new BigDecimal(googlePayTime);
        googlePayTime = bigDecimal.toPlainString();
        // The signed fields are uid, gameId, channel, serverId, roleId, orderId, sourceOrderId and
        // payTime, in this order, using the same key=value& format as cancelOrder.
        params = new LinkedHashMap<>();
        params.put("uid", userId);
        params.put("gameId", gameId + "");
        params.put("channel", channel);
        params.put("serverId", serverId);
        params.put("roleId", roleId);
        params.put("orderId", cpsOrderId);
        params.put("sourceOrderId", googlePayId);
        params.put("payTime", googlePayTime);
        paramKeys = new ArrayList<>();
        for (String key : params.keySet()) {
            paramKeys.add(key);
        }
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < paramKeys.size(); i++) {
            String key = paramKeys.get(i);
            String value = params.get(key);
            stringBuffer.append(key + "=" + value + "&");
        }
        sign = BridgeUtils.md5(stringBuffer.toString() + BridgeConfig.secretKey);

        final RequestParams params = new RequestParams(payUrl);
        params.addHeader("Content-Type", "application/x-www-form-urlencoded");
        params.addBodyParameter("uid", userId);
        params.addBodyParameter("gameId", gameId + "");
        params.addBodyParameter("channel", channel);
        params.addBodyParameter("serverId", serverId);
        params.addBodyParameter("roleId", roleId);
        params.addBodyParameter("orderId", cpsOrderId);
        params.addBodyParameter("sourceOrderId", googlePayId);
        params.addBodyParameter("payTime", googlePayTime);
        params.addBodyParameter("sign", sign);
        // packageName, the raw purchase data and signature, version and networkType are sent
        // unsigned after sign.
        params.addBodyParameter("packageName", activity.getPackageName());
        params.addBodyParameter("inAppPurchaseData", purchaseData);
        params.addBodyParameter("inAppDataSignature", dataSignature);
        params.addBodyParameter("version", "" + versionCode);
        params.addBodyParameter("networkType", networkType);
        // Final copies let the callbacks pass these values to tracking, to the cache and to the
        // failure report.
        final String finalGooglePayId = googlePayId;
        final String finalCpsOrderId = cpsOrderId;
        final String finalRoleId = roleId;
        final String finalServerId = serverId;
        final String finalUserId = userId;
        final String finalPurchaseData = purchaseData;
        final String finalDataSignature = dataSignature;
        final String finalPayMoney = payMoney;
        final String finalPayTime = googlePayTime;

        x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    int code = (int) object.get("code");
                    // Code 0 counts as success. The cache and tracking updates and the onResult
                    // callback happen only when the reply also has a non-empty message.
                    if (code == 0) {
                        String message = object.optString("message");
                        SdkUtils.log(logTag, "code==" + code + "message==" + message);
                        if (!TextUtils.isEmpty(message)) {
                            // The cache is cleared first, so it holds just this purchase and its
                            // signature afterwards.
                            orderCache.clear();
                            orderCache.save(finalPurchaseData, finalDataSignature);
                            String level = UserInfo.getUserinfoInstance().getRoleLevel();
                            EventTracker.getInstance(activity).trackPayUser(finalUserId, finalServerId, level, finalRoleId);
                            EventTracker.getInstance(activity).trackRevenue(finalUserId, finalServerId, finalGooglePayId, level, finalPayMoney, finalCpsOrderId, finalRoleId);
                            callback.onResult(code, message);
                        }
                    } else {
                        // A rejected payment still replaces the cached purchase before onFail
                        // reports it with the fixed text "pay fail".
                        orderCache.clear();
                        orderCache.save(finalPurchaseData, finalDataSignature);
                        callback.onFail(code, "pay fail");
                    }

                } catch (Exception e) {

                    e.printStackTrace();
                }
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A transport error: it is reported to ErrorReporter, a network-failure toast is
                // shown, and then every request field is posted through reportConnectionFailure.
                SdkUtils.log(logTag, "ex===" + ex.toString());
                ErrorReporter.report();
                ToastUtils.show(activity, R.string.sdk_network_fail2);
                reportConnectionFailure(payUrl, finalUserId, gameId + "", channel, finalServerId, finalRoleId, finalCpsOrderId, finalGooglePayId, finalPayTime, sign, activity.getPackageName(), finalPurchaseData, finalDataSignature, versionCode + "", ex.toString());

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }
        });

    }

    /**
     * Formats an epoch-millisecond time as year-month-day, using the device's default time zone
     * and locale.
     */
    public static String formatDate(long time) {
        final Date date = new Date(time);
        final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

        return formatter.format(date);
    }

    /**
     * 断网上报
     */
    public void reportConnectionFailure(String api, String userId, String gameId, String channel, String serverId, String roleId, String orderId, String sourceOrderId, String payTime, String sign, String packageName, String purchaseData, String dataSignature, String versionCode, String exception) {

        String reportUrl = ApiConfig.reportUrl;

        String operator = NetworkInfo.getOperator();
        String networkType = NetworkInfo.getNetworkType();
        SdkUtils.log(logTag, "运营商:" + operator + "网络状态：" + networkType);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", "connection failed");
            jsonObject.put("msg", "");
            jsonObject.put("api", api);
            jsonObject.put("ts", System.currentTimeMillis());
            JSONObject params = new JSONObject();
            params.put("gameID", gameId);
            params.put("packageName", packageName);
            params.put("serverId", serverId);
            // userid, productid and price come from this object's fields rather than from the
            // arguments, so they carry values left by earlier calls.
            params.put("userid", this.userId);
            params.put("roleId", roleId);
            params.put("ordernum", orderId);
            params.put("status", "1");
            params.put("paysource", paySource);
            params.put("sourceOrderId", sourceOrderId);
            params.put("productid", this.productId);
            params.put("price", this.price);
            params.put("payTime", payTime);
            // Here sign is the MD5 signature of the failed pay request, passed in so the server
            // can compare it.
            params.put("versionCode", versionCode);
            params.put("sign", sign);
            params.put("inAppPurchaseData", purchaseData);
            params.put("inAppDataSignature", dataSignature);
            params.put("exception", exception);
            JSONObject network = new JSONObject();
            network.put("type", networkType);
            network.put("operator", operator);
            jsonObject.put("params", params);
            jsonObject.put("network", network);

            RequestParams requestParams = new RequestParams(reportUrl);
            requestParams.addHeader("Content-Type", "application/x-www-form-urlencoded");
            // The report's own sign is a fixed prefix plus today's date from formatDate, with no
            // hash or secret key involved.
            requestParams.addBodyParameter("sign", "Android_" + "moyu" + formatDate(System.currentTimeMillis()));
            // The whole JSON document goes as one form field named content.
            requestParams.addBodyParameter("content", jsonObject.toString());
            // Every callback is empty, so a failed report is dropped without notice.
            x.http().post(requestParams, new org.xutils.common.Callback.CommonCallback<String>() {

                @Override
                public void onSuccess(String result) {

                }

                @Override
                public void onFinished() {

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {

                }

                @Override
                public void onCancelled(CancelledException cex) {

                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * Must be called before showRewardedVideo. It sets up the ad object on the UI thread and
     * starts loading the given ad unit, and results arrive through the listener.
     */
    public void loadRewardedVideo(final Activity activity, String unitId, String deviceID, final RewardAdListener listener) {
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // The ad object is fetched again and its listener replaced on each call, so only
                // the last listener passed in receives events.
                rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(activity);
                // Each ad event is logged and then forwarded to the matching RewardAdListener
                // method. onRewarded passes the reward item through.
                rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
                    @Override
                    public void onRewarded(RewardItem rewardItem) {
                        SdkUtils.log(logTag, "  amount: " + "onRewarded! currency: " + rewardItem.getType());
                        listener.onRewarded(rewardItem);
                    }

                    @Override
                    public void onRewardedVideoAdLeftApplication() {
                        SdkUtils.log(logTag, "onRewardedVideoAdLeftApplication");
                        listener.onAdLeftApplication();
                    }

                    @Override
                    public void onRewardedVideoAdClosed() {
                        SdkUtils.log(logTag, "onRewardedVideoAdClosed");
                        listener.onAdClosed();
                    }

                    @Override
                    public void onRewardedVideoAdFailedToLoad(int errorCode) {
                        SdkUtils.log(logTag, "onRewardedVideoAdFailedToLoad errorCode=" + errorCode);
                        listener.onAdFailedToLoad(errorCode);
                    }

                    @Override
                    public void onRewardedVideoAdLoaded() {
                        SdkUtils.log(logTag, "onRewardedVideoAdLoaded");
                        listener.onAdLoaded();
                    }

                    @Override
                    public void onRewardedVideoAdOpened() {
                        SdkUtils.log(logTag, "onRewardedVideoAdOpened");
                        listener.onAdOpened();
                    }

                    @Override
                    public void onRewardedVideoStarted() {
                        SdkUtils.log(logTag, "onRewardedVideoStarted");
                        listener.onAdStarted();
                    }

                    @Override
                    public void onRewardedVideoCompleted() {
                        SdkUtils.log(logTag, "onRewardedVideoCompleted");
                        listener.onVideoCompleted();
                    }
                });
                AdRequest adRequest = null;
                if (rewardedVideoAd != null) {
                    // A non-empty deviceID marks that device as a test device for the request;
                    // otherwise a plain request is built.
                    if (!TextUtils.isEmpty(deviceID)) {
                        adRequest = new AdRequest.Builder().addTestDevice(deviceID).build();
                        rewardedVideoAd.loadAd(unitId, adRequest);
                    } else {
                        adRequest = new AdRequest.Builder().build();
                        rewardedVideoAd.loadAd(unitId, adRequest);
                    }
                }
            }
        });
    }

    /**
     * Does nothing if loading has not finished or loadRewardedVideo was never called, so callers
     * should wait for onAdLoaded.
     */
    public void showRewardedVideo() {
        if (rewardedVideoAd != null && rewardedVideoAd.isLoaded()) {
            rewardedVideoAd.show();
        }
    }

    public void onCleanup() {

    }


    /**
     * Forward the host activity's onResume, onPause and onDestroy here so the ad object follows
     * its lifecycle.
     */
    public void onResume(Activity activity) {//恢复

        if (rewardedVideoAd != null) {
            rewardedVideoAd.resume(activity);
        }

    }

    public void onPause(Activity activity) {//暂停

        if (rewardedVideoAd != null) {
            rewardedVideoAd.pause(activity);
        }
    }


    public void onStop(Activity activity) {

    }

    public static boolean enabled = true;

    /**
     * Destroys the ad object if one exists and then always releases the order cache, which init
     * set up with an activity.
     */
    public void onDestroy(Activity activity) {//破坏

        if (rewardedVideoAd != null) {
            rewardedVideoAd.destroy(activity);
        }
        orderCache.release(activity);
    }

    public void onStart(Activity activity) {

    }

}
