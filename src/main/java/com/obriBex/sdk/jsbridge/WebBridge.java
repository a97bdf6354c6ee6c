/*
 * Exposes methods that JavaScript in a WebView calls through @JavascriptInterface, turning each
 * JSON string argument into a native action: purchase, event tracking, Facebook share, rating,
 * language and currency lookup. A purchase enters at hwApplePay, which copies the order fields
 * onto the shared UserInfo and calls getOrderNumber. That method posts a signed form to the order
 * URL and, on code 0, hands the built pay info to OrderCache. BridgeConfig.isProcessing is a
 * static lock shared by these steps, and delayed handlers or the error path clear it. Results go
 * back to the page by posting a call to a named global JS function onto the WebView:
 * evaluateJavascript on API 19+, a javascript: URL below that.
 */
package com.obriBex.sdk.jsbridge;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.obriBex.sdk.Javabean.UserInfo;
import com.obriBex.sdk.R;
import com.obriBex.sdk.event.GameUrlEvent;
import com.obriBex.sdk.callback.CurrencyCallback;
import com.obriBex.sdk.core.ApiConfig;
import com.obriBex.sdk.core.FacebookLoginManager;
import com.obriBex.sdk.core.OrderCache;
import com.obriBex.sdk.login.AccountDialog;
import com.obriBex.sdk.login.ErrorReporter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * One cached instance per Activity/WebView pair. Fields such as serverId, uid and playerId are
 * overwritten by each bridge call and read later by async callbacks.
 */
public class WebBridge {
    static final String TAG = BridgeConfig.logTag;

    private Activity activity;
    private WebView webView;
    private String productId;
    private String serverId;
    private String shopId;
    private String roleId;
    private String amount;
    private String loadingText;
    /**
     * The OrderCache singleton, captured when the bridge is built; hwApplePay prepares it and the
     * order callback pays through it.
     */
    private OrderCache payManager = OrderCache.getInstance();
    /**
     * These defaults are copied from ApiConfig and BridgeConfig when the instance is constructed,
     * so reassigning those statics later does not reach an existing instance.
     */
    private String orderUrl = ApiConfig.createOrderUrl;
    private String channel = BridgeConfig.channelGP2;
    private String secretKey = BridgeConfig.secretKey;
    private String gameId = BridgeConfig.gameId;
    private String platformId = BridgeConfig.channelGP;
    private static WebBridge instance;
    private String language;

    /**
     * Last share outcome sent to the page, as set by the facebookShare listener.
     */
    String shareResult = "";
    private String uid = "";
    private String shareId;
    private String playerId = "";
    //加上Facebook的event log
    private static AppEventsLogger facebookLogger;

    /**
     * Rebuilt on every getOrderNumber call; the LinkedHashMap's insertion order fixes the order of
     * fields in the signed string.
     */
    Map<String, String> orderParams;
    List<String> paramKeys;

    /**
     * Starts true, and only checkPlayServices sets it to false. Nothing sets it back to true on
     * this instance.
     */
    boolean googleServicesAvailable = true;

    /**
     * Reuses the cached bridge only while both the Activity and the WebView are the same objects;
     * any change builds a new one. The Facebook logger is recreated on every call, so events log
     * against the activity most recently passed.
     */
    public static WebBridge getInstance(Activity activity, WebView webView) {
        if (instance == null || instance.activity != activity || instance.webView != webView) {
            instance = new WebBridge(activity, webView);
        }
        facebookLogger = AppEventsLogger.newLogger(activity);
        return instance;
    }

    /**
     * The language starts as the system tag, e.g. "en-US", unless hwSetLanguage earlier saved a
     * "lanType" in prefs.
     */
    private WebBridge(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;

        String lan = BridgeUtils.getSystemLanguage();
        SdkUtils.log(TAG,"lan="+lan);

        // In this class, every PrefsHelper read or write is preceded by init with the activity.
        PrefsHelper.init(activity);
        language = (String) PrefsHelper.get(activity, "lanType", lan);
    }

    /**
     * Ignores its argument and only posts a "playGoogleAD" GameUrlEvent on the EventBus.
     */
    @JavascriptInterface
    public void hwPlayGoogleAD(String json) {
        SdkUtils.log(TAG, "hwPlayGoogleAD");
        EventBus.post(new GameUrlEvent("playGoogleAD"));
    }

    /**
     * Purchase entry point. If isProcessing is already set, it only shows a wait toast. Otherwise
     * it sets the flag, shows the loading indicator, and reads the order fields; any missing key
     * throws JSONException and ends the attempt. It then copies the fields onto UserInfo and
     * requests an order number.
     */
    @JavascriptInterface
    public void hwApplePay(String json) {
        if (!BridgeConfig.isProcessing) {
            BridgeConfig.isProcessing = true;
            SdkUtils.log(TAG, "hwApplePay=json:===" + json);
            try {
                loadingText = activity.getString(R.string.sdk_loading);
                ErrorReporter.show(activity, loadingText);
                JSONObject data = new JSONObject(json);
                productId = data.getString("productId");
                serverId = data.getString("serverid");
                String uid = data.getString("uid");
                shopId = data.getString("shopid");
                roleId = data.getString("roleid");
                String roleLevel = data.getString("level");
                amount = data.getString("amount");
                int optorId = data.getInt("optorid");
                // The value is not kept, but the call still throws if gameId is absent or not
                // numeric, which stops the purchase.
                data.getInt("gameId");
                UserInfo.getUserinfoInstance().setProductId(productId);
                UserInfo.getUserinfoInstance().setServerId(serverId);
                UserInfo.getUserinfoInstance().setOrderMoney(amount);
                UserInfo.getUserinfoInstance().setUserId(uid);
                UserInfo.getUserinfoInstance().setRoleId(roleId);
                UserInfo.getUserinfoInstance().setPayId(shopId);
                UserInfo.getUserinfoInstance().setRoleLevel(roleLevel);
                // optorid is read as an int and stored on UserInfo as its decimal string, e.g. 3
                // -> "3".
                UserInfo.getUserinfoInstance().setOptorId(optorId + "");

                // prepare runs before the network request whose success callback calls pay on the
                // same OrderCache.
                payManager.prepare();
                // productId is passed twice: once as the signed product field and once as the
                // callbackId handed to pay.
                getOrderNumber(serverId, roleId, productId, amount, productId);

            } catch (Exception e) {
                e.printStackTrace();
                ErrorReporter.dismiss();
            } finally {
                // Runs whether or not the request was sent. The flag clears 3 s after this method
                // returns even if the order call has not answered yet, so a new purchase can start
                // then.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        BridgeConfig.isProcessing = false;
                    }
                }, 3000);
            }
        } else {
            ToastUtils.show(activity, "Please wait while the order is processed");
        }
    }

    /**
     * Builds a sign over the order fields and posts them as a form. Example: the keys in insertion
     * order give
     * "uid=U&gameId=G&channel=C&serverId=S&roleId=R&productId=P&price=9.99&createTime=T&" with its
     * trailing "&", and sign is the MD5 of that string followed by BridgeConfig.secretKey. version
     * is sent but not signed.
     */
    private void getOrderNumber(String serverId, String roleId, String productId, String price, final String callbackId) {
        PrefsHelper.init(activity);
        // The order uses the uid saved in prefs under "loginUid" ("" if none was stored), not the
        // uid from the purchase JSON that hwApplePay put on UserInfo.
        final String loginUid = (String) PrefsHelper.get(activity, "loginUid", "");
        // Unix time in whole seconds; the int cast holds values up to 2147483647.
        int timeStamp = (int) (System.currentTimeMillis() / 1000);
        int version = SdkUtils.getVersionCode(activity);
        orderParams = new LinkedHashMap<>();
        orderParams.put("uid", loginUid);
        orderParams.put("gameId", gameId + "");
        orderParams.put("channel", channel);
        orderParams.put("serverId", serverId);
        orderParams.put("roleId", roleId);
        orderParams.put("productId", productId);
        orderParams.put("price", price);
        orderParams.put("createTime", timeStamp + "");
        // The keys are copied into a list so the loop below walks them in the same insertion
        // order.
        paramKeys = new ArrayList<>();
        for (String key : orderParams.keySet()) {
            paramKeys.add(key);
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < paramKeys.size(); i++) {
            String key = paramKeys.get(i);
            sb.append(key + "=" + orderParams.get(key) + "&");
        }
        SdkUtils.log(TAG, "getOrderNumber:===" + sb.toString());

        // Reads the static BridgeConfig.secretKey at call time, not the secretKey field copied at
        // construction.
        String sign = BridgeUtils.md5(sb.toString() + BridgeConfig.secretKey);
        RequestParams params = new RequestParams(orderUrl);
        params.addHeader("Content-Type", "application/x-www-form-urlencoded");
        // The body repeats the signed fields with the same values, then adds sign and version.
        params.addBodyParameter("uid", loginUid);
        params.addBodyParameter("gameId", gameId + "");
        params.addBodyParameter("channel", channel);
        params.addBodyParameter("serverId", serverId);
        params.addBodyParameter("roleId", roleId);
        params.addBodyParameter("productId", productId);
        params.addBodyParameter("price", price);
        params.addBodyParameter("createTime", timeStamp + "");
        params.addBodyParameter("sign", sign);
        params.addBodyParameter("version", version + "");
        // The xUtils POST is asynchronous. Its callbacks arrive after hwApplePay's finally block
        // has already scheduled the 3-second flag reset.
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                // Expects JSON with an int code, a string msg and, on code 0, a data object
                // holding orderId. A value of another type, e.g. code sent as a string, throws
                // ClassCastException, which is caught below.
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = (int) jsonObject.get("code");
                    String msg = (String) jsonObject.get("msg");
                    // Stores orderId, hides the loader, builds payInfo from the UserInfo fields
                    // set in hwApplePay plus this orderId, and starts payment keyed by callbackId.
                    if (code == 0) {//订单号创建成功
                        JSONObject data = (JSONObject) jsonObject.get("data");
                        String orderId = data.getString("orderId");
                        UserInfo.getUserinfoInstance().setOrderId(orderId);
                        ErrorReporter.dismiss();
                        //拼接下单参数
                        String payInfo = OrderSigner.buildPayInfo(UserInfo.getUserinfoInstance());
                        SdkUtils.log(TAG, "payInfo====" + payInfo);
                        payManager.pay(callbackId, payInfo);
                    } else if (code == 100302) {
                        ToastUtils.show(activity, R.string.code100300_creat_order_error);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // For every response that reaches onSuccess, the flag and the loader are
                    // cleared 1.5 s later, even if parsing failed.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            BridgeConfig.isProcessing = false;
                            ErrorReporter.dismiss();
                        }
                    }, 1500);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                SdkUtils.log(TAG, "getOrderNumber_ex:===" + throwable.toString());
                BridgeConfig.isProcessing = false;
                ErrorReporter.dismiss();
            }

            // A cancelled request leaves isProcessing to the 3-second reset scheduled in
            // hwApplePay.
            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Returns false when Play services are missing or unusable, and shows a tip toast only when
     * the error is one the user can resolve. Because the field is never reset, later calls keep
     * returning false.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(activity);
        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                ToastUtils.show(activity, R.string.google_tip);
            }
            googleServicesAvailable = false;
        }
        if (!googleServicesAvailable) {
            SdkUtils.log(TAG, "该设备不支持google服务");
        }

        return googleServicesAvailable;
    }

    /**
     * Opens the store page through SdkUtils with a null second argument; the JSON is not read.
     */
    @JavascriptInterface
    public void hwGoToRating(String json) {
        SdkUtils.openMarket(activity, null);
    }

    //进入游戏成功
    @JavascriptInterface
    public void enterGameSuccess(String json) {
        // "new_entry" is logged before parsing, so it is sent even when the JSON is bad. The
        // tracker needs uid, serverid, playerid and level, and a missing key skips only the
        // tracker call.
        facebookLogger.logEvent("new_entry");
        try {
            JSONObject data = new JSONObject(json);
            String uid = data.getString("uid");
            String serverId = data.getString("serverid");
            String playerId = data.getString("playerid");
            String level = data.getString("level");
            EventTracker.getInstance(activity).trackEntry(uid,serverId,level,playerId);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    //注册成功
    @JavascriptInterface
    public void onRegisterSuccess(String json) {
        SdkUtils.log(TAG,"onRegisterSuccess json="+json);
        // As in enterGameSuccess, "sign_up" is logged before the JSON is parsed.
        facebookLogger.logEvent("sign_up");
        try {
            JSONObject data = new JSONObject(json);
            String uid = data.getString("uid");
            String serverId = data.getString("serverid");
            String playerId = data.getString("playerid");
            EventTracker.getInstance(activity).trackSignUp(uid,serverId,playerId);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    //账号设置
    @JavascriptInterface
    public void hwAccountSetEvent(String json) {
        // Opens the account dialog; the JSON is not read.
        AccountDialog.create(activity).show();
    }

    //角色升级
    @JavascriptInterface
    public void onRoleLevelUp(String json) {
        try {
            // Every level change is tracked. A Facebook event is added only when level reads
            // exactly "10", "40" or "80"; getString turns a numeric 10 into "10", so it matches,
            // while "11" logs nothing extra.
            JSONObject data = new JSONObject(json);
            String uid = data.getString("uid");
            String serverId = data.getString("serverid");
            String playerId= data.getString("playerid");
            String level= data.getString("level");
            EventTracker.getInstance(activity).trackRoleLevel(uid,serverId,level,playerId);
            if("10".equals(level)){
                facebookLogger.logEvent("level_10");
            }else if("40".equals(level)){
                facebookLogger.logEvent("level_40");
            }else if("80".equals(level)){
                facebookLogger.logEvent("level_80");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    //资产变更
    @JavascriptInterface
    public void hwAssetChange(String json) {
        try {
            // All six keys are required; change_num and action_type pass through as strings
            // without parsing.
            JSONObject data = new JSONObject(json);
            String uid = data.getString("uid");
            String serverId = data.getString("serverid");
            String level = data.getString("level");
            String playerId = data.getString("playerid");
            String changeNum = data.getString("change_num");
            String actionType = data.getString("action_type");
            EventTracker.getInstance(activity).trackAssetChange(uid,serverId,level,playerId,changeNum,actionType);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    //播放视频
    @JavascriptInterface
    public void hwPlayVideo(String json) {
        // Like hwPlayGoogleAD, only posts a "playVideo" GameUrlEvent; the JSON is not read.
        SdkUtils.log(TAG, "hwPlayVideo");
        EventBus.post(new GameUrlEvent("playVideo"));
    }

    //语言设置
    @JavascriptInterface
    public void hwSetLanguage(String json) {
        SdkUtils.log(TAG, "hwSetLanguage=" + json );
        try {
            // Saves the type under "lanType" so later instances start with it, and updates the
            // field hwGetLanguage returns. A bad JSON leaves both unchanged.
            JSONObject data = new JSONObject(json);
            String languageType = data.getString("type");

            PrefsHelper.init(activity);
            PrefsHelper.put(activity, "lanType", languageType);
            language = languageType;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    //获取语言设置
    @JavascriptInterface
    public void hwGetLanguage(String json) {
        // Answers asynchronously by calling the page's hwGetLanguageCallBacked with the current
        // language; the JSON is not read.
        SdkUtils.log(TAG, "hwGetLanguage");
        languageCall(language);
    }

    /**
     * KITKAT is API 19, where WebView.evaluateJavascript first appeared; older devices get the
     * call through a javascript: URL instead.
     */
    private void languageCall(String result) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            languageJavascript(webView, result);
        } else {
            languageMethod(webView, result);
        }
    }

    //登录埋点数据
    @JavascriptInterface
    public void hwLoginTrack(String json) {
        SdkUtils.log(TAG, "hwLoginTrack");
        try {
            // Both uid and type are required; the login type passes to the tracker as a string.
            JSONObject data = new JSONObject(json);
            String uid = data.getString("uid");
            String loginType = data.getString("type");
            EventTracker.getInstance(activity).trackLogin(uid, loginType);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //成就数据,参数：type 1、2、3 分别上报
    @JavascriptInterface
    public void hwAchieve(String json) {
        SdkUtils.log(TAG, "hwAchieve");
        try {
            JSONObject data = new JSONObject(json);
            String uid =data.getString("uid") ;
            String serverId = data.getString("serverid") ;
            String level = data.getString("level");
            String playerId = data.getString("playerid");
            // type "1", "2" or "3" picks one of three trackers; any other value tracks nothing and
            // reports no error.
            String type = data.getString("type");
            if("1".equals(type)){
                EventTracker.getInstance(activity).trackAchieveSr(uid,serverId,level,playerId);
            }else if("2".equals(type)){
                EventTracker.getInstance(activity).trackAchieveMr(uid,serverId,level,playerId);
            }else if("3".equals(type)){
                EventTracker.getInstance(activity).trackAchieveLr(uid,serverId,level,playerId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //获取商品币种
    @JavascriptInterface
    public void hwGetCurrency(String json) {
        try {
            SdkUtils.log(TAG, "hwGetCurrency");
            // Only the currency callback sends anything back. If productId is missing, the
            // exception is caught and the page gets no answer.
            JSONObject data = new JSONObject(json);
            String productId = data.getString("productId");

            OrderCache.getInstance().queryCurrency(productId, new CurrencyCallback() {
                @Override
                public void onResult(String currency) {
                    SdkUtils.log(TAG, "currency==" + currency);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        currencyJavascript(webView, currency);
                    } else {
                        currencyMethod(webView, currency);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void hwStorePRoduct(String json) {
        try {
            JSONObject data = new JSONObject(json);
            // url is read before type is checked, so it must be present even for type "0". Type
            // "0" opens the store and tracks the rating prompt; type "1" opens a non-empty url;
            // other types do nothing.
            String type = data.getString("type");
            String url = data.getString("url");

            if ("0".equals(type)) {
                String uid = data.getString("uid");
                String playerId = data.getString("playerid");
                String serverId = data.getString("serverid");
                SdkUtils.openMarket(activity, null);
                EventTracker.getInstance(activity).trackRateShow(uid, serverId, playerId);
            } else if ("1".equals(type)) {
                if (!TextUtils.isEmpty(url)) {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    // With component and selector cleared, the system resolves the intent only by
                    // action, category and data.
                    intent.setComponent(null);
                    intent.setSelector(null);
                    activity.startActivity(intent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //facebook 分享 参数：andLink:分享到的地址，dsp:分享的文案，uid:登陆SDK的uid，serverid:服务器ID，playerid:角色ID
    @JavascriptInterface
    public void facebookShare(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            String andLink = jsonObject.getString("andLink");
            String dsp = jsonObject.getString("dsp");
            // These go into instance fields rather than locals because the share listener reads
            // them later. A second share before the first finishes replaces them, and serverId is
            // the same field hwApplePay uses.
            uid = jsonObject.getString("uid");
            serverId = jsonObject.getString("serverid");
            playerId = jsonObject.getString("playerid");
            shareId = jsonObject.getString("share_id");

            EventTracker.getInstance(activity).trackShareShow(uid, serverId, playerId,shareId);
            // Only the success branch reports trackShareSuccess; each branch shows a toast, sets
            // shareResult and sends it to the page.
            FacebookLoginManager.getInstance().share(activity, andLink, dsp ,new FacebookLoginManager.ShareListener() {
                @Override
                public void onSuccess(String result) {
                    ToastUtils.show(activity, R.string.sdk_share_success);

                    shareResult = "0";
                    EventTracker.getInstance(activity).trackShareSuccess(uid, serverId, playerId, shareId);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        callEvaluateJavascript(webView, shareResult);
                    } else {
                        callMethod(webView, shareResult);
                    }
                }

                @Override
                public void onCancel() {
                    ToastUtils.show(activity, R.string.sdk_share_cancel);
                    shareResult = "2";
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        callEvaluateJavascript(webView, shareResult);
                    } else {
                        callMethod(webView, shareResult);
                    }
                }

                @Override
                public void onError(String result) {
                    ToastUtils.show(activity, R.string.sdk_share_fail);
                    shareResult = "1";
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        callEvaluateJavascript(webView, shareResult);
                    } else {
                        callMethod(webView, shareResult);
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //分享 shareCode 0：成功 1：失败 2：取消分享
    public void callMethod(final WebView webView, final String result) {
        // Posting to the WebView makes the call run on its UI thread, because @JavascriptInterface
        // methods arrive on a different thread.
        webView.post(new Runnable() {
            @Override
            public void run() {
                // JSONObject.quote wraps and escapes the value, so "0" becomes the JS call
                // hwShareCallBacked("0").
                String methodInvocation = "hwShareCallBacked(" + JSONObject.quote(result) + ")";
                webView.loadUrl("javascript:" + methodInvocation);
            }
        });
    }

    /**
     * Same call as callMethod, but through evaluateJavascript. The value the JS returns reaches an
     * empty handleResult and is discarded.
     */
    public void callEvaluateJavascript(final WebView webView, final String result) {
        SdkUtils.log(TAG, "shareCode==callEvaluateJavascript==" + result);
        webView.post(new Runnable() {
            @Override
            public void run() {
                String methodInvocation = "hwShareCallBacked(" + JSONObject.quote(result) + ")";
                webView.evaluateJavascript(methodInvocation, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        handleResult(value);
                    }

                    public void handleResult(String jsonResult) {
                    }
                });
            }
        });
    }

    /**
     * Pre-KITKAT path that delivers the currency string to the page's hwGetCurrencyCallBacked.
     */
    public void currencyMethod(final WebView webView, final String result) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                String methodInvocation = "hwGetCurrencyCallBacked(" + JSONObject.quote(result) + ")";
                webView.loadUrl("javascript:" + methodInvocation);
            }
        });
    }

    /**
     * Same target as currencyMethod, called through evaluateJavascript; the JS return value is
     * ignored.
     */
    public void currencyJavascript(final WebView webView, final String result) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                String methodInvocation = "hwGetCurrencyCallBacked(" + JSONObject.quote(result) + ")";
                webView.evaluateJavascript(methodInvocation, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        handleResult(value);
                    }

                    public void handleResult(String jsonResult) {
                    }
                });
            }
        });
    }

    /**
     * Same pattern for the page's hwGetGoogleADCallBacked, through a javascript: URL.
     */
    public void googleADMethod(final WebView webView, final String result) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                String methodInvocation = "hwGetGoogleADCallBacked(" + JSONObject.quote(result) + ")";
                webView.loadUrl("javascript:" + methodInvocation);
            }
        });
    }

    /**
     * evaluateJavascript version of googleADMethod; the JS return value is ignored.
     */
    public void googleADJavascript(final WebView webView, final String result) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                String methodInvocation = "hwGetGoogleADCallBacked(" + JSONObject.quote(result) + ")";
                webView.evaluateJavascript(methodInvocation, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        handleResult(value);
                    }

                    public void handleResult(String jsonResult) {
                    }
                });
            }
        });
    }

    /**
     * Pre-KITKAT path to hwGetLanguageCallBacked, chosen by languageCall.
     */
    public void languageMethod(final WebView webView, final String result) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                String methodInvocation = "hwGetLanguageCallBacked(" + JSONObject.quote(result) + ")";
                webView.loadUrl("javascript:" + methodInvocation);
            }
        });
    }

    /**
     * API 19+ path to hwGetLanguageCallBacked, chosen by languageCall; the JS return value is
     * ignored.
     */
    public void languageJavascript(final WebView webView, final String result) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                String methodInvocation = "hwGetLanguageCallBacked(" + JSONObject.quote(result) + ")";
                webView.evaluateJavascript(methodInvocation, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        handleResult(value);
                    }

                    public void handleResult(String jsonResult) {
                    }
                });
            }
        });
    }
}
