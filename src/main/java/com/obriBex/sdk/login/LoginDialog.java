/*
 * Shows a fixed-size login dialog that the player cannot cancel. It offers guest login, email and
 * password login and Facebook login, and it can also log in silently with a stored uid and token.
 * Each server login puts its fields into an ordered map and joins them into a "key=value&" string.
 * It appends BridgeConfig.secretKey to that string and hashes it with BridgeUtils.md5 to get the
 * sign field, then posts the same values plus device, attribution and version fields as a form
 * body. On a zero result code, every path saves the returned account fields through PrefsHelper,
 * reports the login to EventTracker, posts a GameUrlEvent with the returned gameUrl and finishes
 * the host activity. One dialog is kept in a static field: getInstance creates it and dismiss
 * clears it, and the Facebook path runs in a fixed order of SDK callback, server login, then
 * profile and avatar fetch.
 */
package com.obriBex.sdk.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.adjust.sdk.Adjust;
import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginResult;
import com.obriBex.sdk.ChangePwdActivity;
import com.obriBex.sdk.R;
import com.obriBex.sdk.event.GameUrlEvent;
import com.obriBex.sdk.core.ApiConfig;
import com.obriBex.sdk.core.FacebookLoginManager;
import com.obriBex.sdk.jsbridge.BridgeConfig;
import com.obriBex.sdk.jsbridge.BridgeUtils;
import com.obriBex.sdk.jsbridge.EventBus;
import com.obriBex.sdk.jsbridge.EventTracker;
import com.obriBex.sdk.jsbridge.InputValidator;
import com.obriBex.sdk.jsbridge.PrefsHelper;
import com.obriBex.sdk.jsbridge.SdkUtils;
import com.obriBex.sdk.jsbridge.ToastUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Serves as the click listener for every button wired in onCreate; onClick tells the buttons apart
 * only by their view tag strings, so the tags in the layout and the literals here must stay
 * identical.
 */
public class LoginDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Held until dismiss sets it back to null; while it is held, getInstance hands out this same
     * dialog no matter which activity is passed.
     */
    private static LoginDialog instance;
    private EditText emailInput;
    private EditText passwordInput;
    /**
     * The endpoint URLs are copied from ApiConfig when the dialog is constructed, so changing
     * ApiConfig later does not affect a dialog that already exists.
     */
    String facebookLoginUrl = ApiConfig.facebookLoginUrl;
    /**
     * Set by the Facebook login callback before facebookLogin runs; facebookLogin both signs and
     * posts this field and fbAccessToken, so calling it first sends empty strings.
     */
    String fbId = "";
    String fbAccessToken = "";
    private Activity activity = null;
    WebView webView = null;
    RelativeLayout rootLayout = null;
    private final String logTag = BridgeConfig.logTag;
    /**
     * Refreshed from Adjust.getAdid() right before each request and sent unsigned as the adid body
     * field.
     */
    private String adid;
    String placeholderUrl = "";
    String deviceId = "";
    String googleWebId = "";
    String autoLoginUrl = ApiConfig.autoLoginUrl;
    String platformLoginUrl = ApiConfig.platformLoginUrl;
    String extraUrl = ApiConfig.extraUrl;
    String loginUrl = ApiConfig.loginUrl;
    String pendingText = "";
    /**
     * Rebuilt by every login method; LinkedHashMap keeps insertion order, and that order fixes the
     * order of the pairs in the signed string.
     */
    Map<String, String> paramMap;
    /**
     * Copy of paramMap's keys in insertion order, walked by index to build the string that is
     * hashed into the sign field.
     */
    List<String> paramKeys;
    String userName = "";
    String tempValue = "";
    /**
     * Sent as the channel body field and included in every signed string.
     */
    String channel = BridgeConfig.channelGP2;
    String sdkFlavor = BridgeConfig.channelGP3;
    private String savedUserName;//登陆页面保存的用户名
    /**
     * Read from "platformUserPassword", which the login button overwrites with an empty string, so
     * after any validated login attempt this is empty and the password box is left blank.
     */
    private String savedPassword;//登陆页面保存的密码
    /**
     * A single manager shared by login, profile lookup, avatar loading and clearing the Facebook
     * session.
     */
    private FacebookLoginManager facebookManager = FacebookLoginManager.getInstance();
    private Button facebookButton;
    private Button loginButton;
    AppEventsLogger analyticsLogger;

    /**
     * Private, so dialogs come only from getInstance; the dialog style is looked up by name at
     * runtime and the Facebook event logger is bound to the host activity.
     */
    private LoginDialog(Activity activity) {
        super(activity, BridgeUtils.getStyleId(activity, "sdkOverseaDialogStyle"));
        this.activity = activity;
        analyticsLogger = AppEventsLogger.newLogger(this.activity);
    }

    /**
     * Builds the dialog only when none is held; only that new dialog receives act, and it is set
     * so that neither touches outside it nor the back key close it.
     */
    public static LoginDialog getInstance(Activity act) {
        if (instance == null) {
            instance = new LoginDialog(act);
            instance.setCanceledOnTouchOutside(false);
            instance.setCancelable(false);
        }
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SdkUtils.log(logTag, "SDKLoginMain===== onCreate+mActivity==" + activity.toString());
        // Must run before setContentView below, because Android rejects window feature requests
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        int layoutViewId = BridgeUtils.getLayoutId(getContext(), "sdk_userlogin_v2");
        View loginView = LayoutInflater.from(getContext()).inflate(layoutViewId, null);
        // Width and height come from the layout_dialog_width and layout_login_main_dialog_height
        // dimension resources rather than from the content.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(BridgeUtils.getDimenSize(getContext(), "layout_dialog_width"), BridgeUtils.getDimenSize(getContext(), "layout_login_main_dialog_height"));
        setContentView(loginView, layoutParams);

        //初始化sp
        PrefsHelper.init(activity);
        //初始化谷歌clientid
        googleWebId = (String) PrefsHelper.get(activity, "googleWebId", "");

        //准备控件
        emailInput = (EditText) loginView.findViewWithTag("sdk_edit_name");
        passwordInput = (EditText) loginView.findViewWithTag("sdk_edit_pwd");

        loginView.findViewWithTag("sdk_lost_pwd").setOnClickListener(this); //忘记密码
        loginView.findViewWithTag("tv_register_account").setOnClickListener(this); //立即注册
        loginButton = (Button) loginView.findViewWithTag("sdk_login_btn");//登录
        loginButton.setOnClickListener(this);
        loginView.findViewWithTag("guest_login_image").setOnClickListener(this); //游客登陆
        facebookButton = (Button) loginView.findViewWithTag("facebook_login_img");//facebook登陆
        facebookButton.setOnClickListener(this);

        // Only cached here; every login method reads the adid again just before posting.
        adid = Adjust.getAdid();

    }

    @Override
    public void onClick(View v) {

        if (v.getTag().equals("sdk_google_login")) { //谷歌登陆
            googleLogin(googleWebId, "googleLogin");
        } else if (v.getTag().equals("facebook_login_img")) { //facebook登陆
            startFacebookLogin(facebookButton, activity, "facebookLogin");
        } else if (v.getTag().equals("sdk_lost_pwd")) { //修改密码
            // Opens ChangePwdActivity with the forgot-password URL in the mHomeUrl extra; this
            // dialog is not dismissed and stays underneath.
            String forgetUrl = ApiConfig.forgotPasswordUrl;
            Intent intent = new Intent(activity, ChangePwdActivity.class);
            intent.putExtra("mHomeUrl", forgetUrl);
            activity.startActivity(intent);
        } else if (v.getTag().equals("sdk_login_btn")) { //登陆  //保存用户名密码到sp
            String userName = emailInput.getText().toString();
            String userPwd = passwordInput.getText().toString();
            // Both checks run before branching; when both fail only the email message appears,
            // because the name branch is tested first.
            boolean resultName = InputValidator.isValidEmail(userName);
            boolean resultPwd = InputValidator.isValidPassword(userPwd);
            if (resultName && resultPwd) {
                PrefsHelper.init(activity);
                // The email is saved as soon as both inputs pass validation, before the server
                // answers, so onStart refills it even when this login is then rejected.
                PrefsHelper.put(activity, "platformUserName", userName); //保存用户名
                PrefsHelper.init(activity);
                PrefsHelper.put(activity, "platformUserPassword", ""); // the password is not kept: clears one saved before
                emailLogin(userName, userPwd); // platformLoginUrl
            } else if (!resultName) {
                ToastUtils.show(activity, R.string.sdk_text_email_error);
            } else if (!resultPwd) {
                ToastUtils.show(activity, R.string.register_user_pwd_error);
            }
        } else if (v.getTag().equals("tv_register_account")) { //立即注册
            // The register dialog is shown on top of this one, which stays open.
            RegisterDialog registerDialog = RegisterDialog.getInstance(activity);
            registerDialog.show();
        } else if (v.getTag().equals("guest_login_image")) { //游客登陆
            guestLogin();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        SdkUtils.log(logTag, "SDKLoginMain===== onStart");
        //获取保存的内容用于显示,email (the password is no longer saved)
        PrefsHelper.init(activity);
        savedUserName = (String) PrefsHelper.get(activity, "platformUserName", "");
        PrefsHelper.init(activity);
        savedPassword = (String) PrefsHelper.get(activity, "platformUserPassword", "");
        if (!TextUtils.isEmpty(savedUserName)) {//第一次登陆不显示
            emailInput.setText(savedUserName);
        }
        if (!TextUtils.isEmpty(savedPassword)) {//第一次登陆不显示
            passwordInput.setText(savedPassword);
        }
    }

    /**
     * Logs in by device alone: the guest id from SdkUtils.getGuestId is both signed and sent, and
     * on success the returned account fields replace the saved ones.
     */
    public void guestLogin() { //游客登陆
        EventTracker.getInstance(activity).trackClickGuest();
        adid = Adjust.getAdid();
        int appVersionCode = SdkUtils.getVersionCode(activity);
        // 获取用户名
        PrefsHelper.init(activity);
        userName = (String) PrefsHelper.get(activity, "userName", "");
        //获取设备号
        deviceId = SdkUtils.getGuestId(activity);
        // Only gameId, channel and deviceId are signed, in this order; onesignalId, adid, gps_adid
        // and version are posted but left out of the hash.
        paramMap = new LinkedHashMap<>();
        paramMap.put("gameId", "" + BridgeConfig.gameId);
        paramMap.put("channel", channel);
        paramMap.put("deviceId", deviceId);
        //再开始拼接字符串
        paramKeys = new ArrayList<>();
        for (String key : paramMap.keySet()) {
            paramKeys.add(key);
        }
        // With gameId 7, channel gp and deviceId abc the loop builds
        // "gameId=7&channel=gp&deviceId=abc&", trailing ampersand included, and the secret key is
        // appended directly after that before hashing.
        StringBuffer stringBuffer = new StringBuffer();
        String key = null;
        for (int i = 0; i < paramKeys.size(); i++) {
            key = paramKeys.get(i);
            stringBuffer.append(key + "=" + paramMap.get(key) + "&");
        }
        // Any change to the put order, a value or the trailing ampersand gives a different hash.
        String sign = BridgeUtils.md5(stringBuffer.toString() + BridgeConfig.secretKey);
        SdkUtils.log(logTag, "stringBuffer:===" + stringBuffer.toString());
        SdkUtils.log(logTag, "loginUrl:===" + loginUrl);
        RequestParams params = new RequestParams(loginUrl);
        params.addHeader("Content-Type", "application/x-www-form-urlencoded");
        params.addBodyParameter("gameId", BridgeConfig.gameId);
        params.addBodyParameter("channel", channel);
        params.addBodyParameter("deviceId", deviceId);
        params.addBodyParameter("sign", sign);
        params.addBodyParameter("onesignalId", ApiConfig.oneSignalId);
        params.addBodyParameter("adid", adid);
        params.addBodyParameter("gps_adid", ApiConfig.gpsAdid);
        params.addBodyParameter("version", "" + appVersionCode);
        // The reply reaches onSuccess as a string; a parse failure, a missing key or a non-integer
        // code there lands in the catch and shows the generic login-failure toast.
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                SdkUtils.log(logTag, "result:===" + result);
                try {
                    JSONObject resultObj = new JSONObject(result);
                    // The cast throws ClassCastException if code arrives as another JSON type,
                    // which the catch turns into the failure toast; codes other than 0 and 100111
                    // show nothing.
                    Integer codeInteger = (Integer) resultObj.get("code");
                    if (codeInteger == 0) { //游客登陆成功
                        analyticsLogger.logEvent("login");
                        JSONObject dataJsonObj = (JSONObject) resultObj.get("data");
                        // getString throws when a key is absent, so a success reply missing any of
                        // these ends in the catch before anything is saved.
                        String fbBind = dataJsonObj.getString("fbBind");
                        String loginUid = dataJsonObj.getString("uid");
                        String userName = dataJsonObj.getString("username");
                        String email = dataJsonObj.getString("email");
                        String loginToken = dataJsonObj.getString("token");
                        String publicFans = dataJsonObj.getString("publicFans"); //粉丝
                        String publicEmail = dataJsonObj.getString("publicEmail"); //反馈信箱

                        PrefsHelper.init(activity);
                        PrefsHelper.put(activity, "publicFans", publicFans);
                        PrefsHelper.init(activity);
                        PrefsHelper.put(activity, "publicEmail", publicEmail);
                        // The second argument differs for each path: "0" for guest, "2" for email,
                        // "6" for token and "1" for Facebook.
                        EventTracker.getInstance(activity).trackLogin(loginUid, "" + 0);
                        SdkUtils.log(logTag, "dataJsonObj===" + dataJsonObj);
                        //保存用户名到sp
                        PrefsHelper.init(activity);
                        PrefsHelper.put(activity, "userName", userName);

                        PrefsHelper.init(activity);
                        PrefsHelper.put(activity, "loginToken", loginToken);
                        PrefsHelper.init(activity);
                        PrefsHelper.put(activity, "loginUid", loginUid);
                        PrefsHelper.init(activity);
                        PrefsHelper.put(activity, "fbBind", fbBind);
                        PrefsHelper.init(activity);
                        PrefsHelper.put(activity, "email", email);//保存邮箱
                        PrefsHelper.init(activity);
                        // loginMethod records the path that succeeded: guest here, emailMethod and
                        // facebookLogin in the other interactive paths, while tokenLogin leaves it
                        // unchanged.
                        PrefsHelper.put(activity, "loginMethod", "guest");//保存登陆方式
                        String gameUrl = dataJsonObj.getString("gameUrl");
                        // The game address goes out on EventBus before the host activity is
                        // finished.
                        EventBus.post(new GameUrlEvent(gameUrl));
                        activity.finish();
                    } else if (codeInteger == 100111) {//请检查 用户名或者密码是否正确
                        ToastUtils.show(activity, R.string.code100111_account_error);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.show(activity, R.string.sdk_login_fail);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                SdkUtils.log(logTag, "ex:===" + ex.toString());
                ToastUtils.show(activity, R.string.sdk_login_fail);
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    //邮箱登陆
    private void emailLogin(String authName, String authPwd) {
        EventTracker.getInstance(activity).trackClickLogin();
        deviceId = SdkUtils.getGuestId(activity);
        // 开始md5 处理
        String hmacPwd = SdkUtils.hmacSha1(authPwd, BridgeConfig.signKey);
        String md5Pwd = SdkUtils.md5(hmacPwd);
        adid = Adjust.getAdid();
        int appVersionCode = SdkUtils.getVersionCode(activity);
        paramMap = new LinkedHashMap<>();
        paramMap.put("email", authName);
        paramMap.put("password", md5Pwd);
        paramMap.put("gameId", BridgeConfig.gameId);
        paramMap.put("channel", channel);
        paramMap.put("deviceId", deviceId);
        //再开始拼接字符串
        paramKeys = new ArrayList<>();
        for (String key : paramMap.keySet()) {
            paramKeys.add(key);
        }
        StringBuffer stringBuffer = new StringBuffer();
        String key = null;
        for (int i = 0; i < paramKeys.size(); i++) {
            key = paramKeys.get(i);
            stringBuffer.append(key + "=" + paramMap.get(key) + "&");
        }
        String sign = BridgeUtils.md5(stringBuffer.toString() + BridgeConfig.secretKey);
        SdkUtils.log(logTag, "stringBuffer:===" + stringBuffer.toString());
        SdkUtils.log(logTag, "platformLoginUrl:===" + platformLoginUrl);
        RequestParams params = new RequestParams(platformLoginUrl);
        params.addHeader("Content-Type", "application/x-www-form-urlencoded");
        params.addBodyParameter("email", authName);
        params.addBodyParameter("password", md5Pwd);
        params.addBodyParameter("gameId", BridgeConfig.gameId);
        params.addBodyParameter("channel", channel);
        params.addBodyParameter("deviceId", deviceId);
        params.addBodyParameter("sign", sign);
        params.addBodyParameter("onesignalId", ApiConfig.oneSignalId);
        params.addBodyParameter("adid", adid);
        params.addBodyParameter("gps_adid", ApiConfig.gpsAdid);
        params.addBodyParameter("version", "" + appVersionCode);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                SdkUtils.log(logTag, "result:===" + result);
                try {
                    JSONObject resultObj = new JSONObject(result);
                    // Besides 0, this path has toasts for 300004 and 100111; other codes are
                    // silent.
                    Integer codeInteger = (Integer) resultObj.get("code");
                    if (codeInteger == 0) {//登陆成功
                        analyticsLogger.logEvent("login");
                        JSONObject dataJsonObj = (JSONObject) resultObj.get("data");
                        String fbBind = dataJsonObj.getString("fbBind");
                        String loginUid = dataJsonObj.getString("uid");
                        String userName = dataJsonObj.getString("username");
                        String email = dataJsonObj.getString("email");
                        String loginToken = dataJsonObj.getString("token");
                        String publicFans = dataJsonObj.getString("publicFans"); //粉丝
                        String publicEmail = dataJsonObj.getString("publicEmail"); //反馈信箱

                        PrefsHelper.init(activity);
                        PrefsHelper.put(activity, "publicFans", publicFans);
                        PrefsHelper.init(activity);
                        PrefsHelper.put(activity, "publicEmail", publicEmail);
                        EventTracker.getInstance(activity).trackLogin(loginUid, "" + 2);
                        SdkUtils.log(logTag, "dataJsonObj=" + dataJsonObj.toString());
                        PrefsHelper.init(activity);
                        PrefsHelper.put(activity, "fbBind", fbBind);
                        PrefsHelper.init(activity);
                        PrefsHelper.put(activity, "loginToken", loginToken);
                        PrefsHelper.init(activity);
                        PrefsHelper.put(activity, "loginUid", loginUid);
                        PrefsHelper.init(activity);
                        PrefsHelper.put(activity, "userName", userName);
                        PrefsHelper.init(activity);
                        PrefsHelper.put(activity, "email", email);//保存邮箱
                        PrefsHelper.init(activity);
                        PrefsHelper.put(activity, "loginMethod", "emailMethod");//保存登陆方式
                        String gameUrl = dataJsonObj.getString("gameUrl");
                        EventBus.post(new GameUrlEvent(gameUrl));
                        // Unlike the Facebook path, dismiss is not called before finishing, so the
                        // static instance is still held.
                        activity.finish();
                    } else if (codeInteger == 300004) {//登陆失败=====
                        ToastUtils.show(activity, R.string.code300004_login_error);
                    } else if (codeInteger == 100111) {
                        ToastUtils.show(activity, R.string.code100111_account_error);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.show(activity, R.string.sdk_login_fail);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                SdkUtils.log(logTag, "ex:===" + ex.toString());
                ToastUtils.show(activity, R.string.sdk_login_fail);
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    //自动登陆
    public void tokenLogin(String loginUid, String loginToken) {
        adid = Adjust.getAdid();
        deviceId = SdkUtils.getGuestId(activity);
        int appVersionCode = SdkUtils.getVersionCode(activity);
        // Signed order here is gameId, uid, channel, deviceId, token, giving for example
        // "gameId=7&uid=42&channel=gp&deviceId=abc&token=t&" before the key is appended.
        paramMap = new LinkedHashMap<>();
        paramMap.put("gameId", BridgeConfig.gameId);
        paramMap.put("uid", loginUid);
        paramMap.put("channel", channel);
        paramMap.put("deviceId", deviceId);
        paramMap.put("token", loginToken);
        //再开始拼接字符串
        paramKeys = new ArrayList<>();
        for (String key : paramMap.keySet()) {
            paramKeys.add(key);
        }
        StringBuffer stringBuffer = new StringBuffer();
        String key = null;
        for (int i = 0; i < paramKeys.size(); i++) {
            key = paramKeys.get(i);
            stringBuffer.append(key + "=" + paramMap.get(key) + "&");
        }
        String sign = BridgeUtils.md5(stringBuffer.toString() + BridgeConfig.secretKey);
        SdkUtils.log(logTag, "stringBuffer:===" + stringBuffer.toString());
        SdkUtils.log(logTag, "autologinUrl:===" + autoLoginUrl);
        RequestParams params = new RequestParams(autoLoginUrl);
        params.addHeader("Content-Type", "application/x-www-form-urlencoded");
        params.addBodyParameter("gameId", BridgeConfig.gameId);
        params.addBodyParameter("uid", loginUid);
        params.addBodyParameter("channel", channel);
        params.addBodyParameter("deviceId", deviceId);
        params.addBodyParameter("token", loginToken);
        params.addBodyParameter("sign", sign);
        params.addBodyParameter("onesignalId", ApiConfig.oneSignalId);
        params.addBodyParameter("adid", adid);
        params.addBodyParameter("gps_adid", ApiConfig.gpsAdid);
        params.addBodyParameter("version", "" + appVersionCode);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                SdkUtils.log(logTag, "result:===" + result);
                try {
                    JSONObject resultObj = new JSONObject(result);
                    Integer codeInteger = (Integer) resultObj.get("code");
                    // This if stands apart from the chain below; for 100101 or 100110 the dialog
                    // and the token-invalid toast appear, and then neither later branch matches.
                    if (codeInteger == 100101 || codeInteger == 100110) {//无效tokenpassword
                        // Returns the held dialog, or builds a new one if dismiss has cleared the
                        // static field.
                        LoginDialog.getInstance(activity).show();
                        ToastUtils.show(activity, R.string.sdk_login_token_invalid);
                    }
                    if (codeInteger == 0) {//自动登陆成功
                        JSONObject dataJsonObj = (JSONObject) resultObj.get("data");
                        String fbBind = dataJsonObj.getString("fbBind");
                        String loginUid = dataJsonObj.getString("uid");
                        String userName = dataJsonObj.getString("username");
                        String email = dataJsonObj.getString("email");
                        String loginToken = dataJsonObj.getString("token");
                        // The values are discarded, but getString still throws if either key is
                        // missing, so a success reply without them ends in the catch.
                        dataJsonObj.getString("gameSign");
                        dataJsonObj.getString("loginTime");

                        String publicFans = dataJsonObj.getString("publicFans"); //粉丝
                        String publicEmail = dataJsonObj.getString("publicEmail"); //反馈信箱
                        PrefsHelper.init(activity);
                        PrefsHelper.put(activity, "publicFans", publicFans);
                        PrefsHelper.init(activity);
                        PrefsHelper.put(activity, "publicEmail", publicEmail);
                        EventTracker.getInstance(activity).trackLogin(loginUid, "" + 6);
                        analyticsLogger.logEvent("login");
                        SdkUtils.log(logTag, "dataJsonObj=" + dataJsonObj.toString());
                        PrefsHelper.init(activity);
                        PrefsHelper.put(activity, "loginToken", loginToken);
                        PrefsHelper.init(activity);
                        PrefsHelper.put(activity, "loginUid", loginUid);
                        PrefsHelper.init(activity);
                        PrefsHelper.put(activity, "userName", userName);
                        PrefsHelper.init(activity);
                        PrefsHelper.put(activity, "fbBind", fbBind);
                        PrefsHelper.init(activity);
                        PrefsHelper.put(activity, "email", email);//保存邮箱
                        // No loginMethod is written on this path, so the value from the last
                        // interactive login remains.
                        String gameUrl = dataJsonObj.getString("gameUrl");
                        EventBus.post(new GameUrlEvent(gameUrl));
                        activity.finish();
                    } else if (codeInteger == 100111) {//请检查 用户名或者密码是否正确
                        ToastUtils.show(activity, R.string.code100111_account_error);
                        LoginDialog.getInstance(activity).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                SdkUtils.log(logTag, "ex:===" + ex.toString());
                ToastUtils.show(activity, R.string.sdk_login_fail);
                LoginDialog.getInstance(activity).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    public void googleLogin(String googleWebId, String tag) {
    }

    /**
     * Passes the button and activity to FacebookLoginManager.login; the result returns through the
     * callback, and tag decides whether a server login follows. Inside the callback, activity
     * means this method's parameter, while PrefsHelper.init uses the dialog's field; when called
     * from onClick the two are the same object.
     */
    public void startFacebookLogin(Button button, Activity activity, String tag) {
        facebookManager.login(button, activity, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                handleLoginResult(loginResult);
            }

            // Order matters: fbAccessToken and fbId are set before facebookLogin runs, because
            // that method signs and posts them. With tag startBindFacebook the token and id are
            // only stored and logged, and no server login is made.
            public void handleLoginResult(LoginResult loginResult) {
                SdkUtils.log(logTag, "facebook登录成功");
                analyticsLogger.logEvent("login");
                if (loginResult != null) {
                    AccessToken accessToken = AccessToken.getCurrentAccessToken();
                    fbAccessToken = accessToken.getToken();
                    fbId = accessToken.getUserId();
                    PrefsHelper.init(LoginDialog.this.activity);
                    PrefsHelper.put(activity, "facebookToken", fbAccessToken);
                    PrefsHelper.init(LoginDialog.this.activity);
                    PrefsHelper.put(activity, "facebookId", fbId);
                    if ("startBindFacebook".equals(tag)) {
                        SdkUtils.log(logTag, "tag=startBindFacebook");
                    } else if ("facebookLogin".equals(tag)) {
                        SdkUtils.log(logTag, "tag=facebookLogin");
                        facebookLogin();
                    }
                    // Only "***" is logged for a non-empty token, so the token itself stays out of
                    // the log.
                    SdkUtils.log(logTag, "token是====" + (TextUtils.isEmpty(fbAccessToken) ? "" : "***"));
                    SdkUtils.log(logTag, "fbUid是====" + fbId);
                    for (String string : loginResult.getRecentlyGrantedPermissions()) {
                        SdkUtils.log(logTag, "被授予的权限是::" + string);
                    }
                    // The profile fetch runs for either tag, right after the server login request
                    // has been issued.
                    fetchFacebookProfile();
                }
            }

            @Override
            public void onCancel() {
                SdkUtils.log(logTag, "facebook登录被取消");
            }

            @Override
            public void onError(FacebookException error) {
                SdkUtils.log(logTag, "facebook登录出现异常" + error);
            }
        });
    }

    /**
     * Public, but it depends on fbId and fbAccessToken having been filled by the Facebook callback
     * first.
     */
    public void facebookLogin() {
        EventTracker.getInstance(activity).trackClickFacebook();
        adid = Adjust.getAdid();
        deviceId = SdkUtils.getGuestId(activity);
        int appVersionCode = SdkUtils.getVersionCode(activity);
        // Signed order is gameId, channel, deviceId, fbId, fbAccessToken; the Facebook token is
        // therefore part of the hashed string as well as the body.
        paramMap = new LinkedHashMap<>();
        paramMap.put("gameId", BridgeConfig.gameId);
        paramMap.put("channel", channel);
        paramMap.put("deviceId", deviceId);
        paramMap.put("fbId", fbId);
        paramMap.put("fbAccessToken", fbAccessToken);
        //再开始拼接字符串
        paramKeys = new ArrayList<>();
        for (String key : paramMap.keySet()) {
            paramKeys.add(key);
        }
        StringBuffer stringBuffer = new StringBuffer();
        String key = null;
        for (int i = 0; i < paramKeys.size(); i++) {
            key = paramKeys.get(i);
            stringBuffer.append(key + "=" + paramMap.get(key) + "&");
        }
        String sign = BridgeUtils.md5(stringBuffer.toString() + BridgeConfig.secretKey);
        SdkUtils.log(logTag, "stringBuffer:facebookLogin===" + stringBuffer.toString());
        SdkUtils.log(logTag, "facebookloginUrl:===" + facebookLoginUrl);
        RequestParams params = new RequestParams(facebookLoginUrl);
        params.addHeader("Content-Type", "application/x-www-form-urlencoded");
        params.addBodyParameter("gameId", BridgeConfig.gameId);
        params.addBodyParameter("channel", channel);
        params.addBodyParameter("deviceId", deviceId);
        params.addBodyParameter("fbId", fbId);
        params.addBodyParameter("fbAccessToken", fbAccessToken);
        params.addBodyParameter("sign", sign);
        params.addBodyParameter("onesignalId", ApiConfig.oneSignalId);
        params.addBodyParameter("adid", adid);
        params.addBodyParameter("gps_adid", ApiConfig.gpsAdid);
        params.addBodyParameter("version", "" + appVersionCode);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {

                SdkUtils.log(logTag, "result:===" + result);
                try {
                    JSONObject resultObj = new JSONObject(result);
                    Integer codeInteger = (Integer) resultObj.get("code");
                    if (codeInteger == 0) { //facebook登陆成功
                        JSONObject dataJsonObj = (JSONObject) resultObj.get("data");
                        String fbBind = dataJsonObj.getString("fbBind");
                        String uid = dataJsonObj.getString("uid");
                        String username = dataJsonObj.getString("username");
                        String email = dataJsonObj.getString("email");
                        String token = dataJsonObj.getString("token");
                        String publicFans = dataJsonObj.getString("publicFans"); //粉丝
                        String publicEmail = dataJsonObj.getString("publicEmail"); //反馈信箱
                        PrefsHelper.init(activity);
                        PrefsHelper.put(activity, "publicFans", publicFans);
                        PrefsHelper.init(activity);
                        PrefsHelper.put(activity, "publicEmail", publicEmail);
                        EventTracker.getInstance(activity).trackLogin(uid, "" + 1);
                        analyticsLogger.logEvent("login");
                        SdkUtils.log(logTag, "dataJsonObj=" + dataJsonObj.toString());
                        PrefsHelper.init(activity);
                        PrefsHelper.put(activity, "loginToken", token);
                        PrefsHelper.init(activity);
                        PrefsHelper.put(activity, "loginUid", uid);
                        PrefsHelper.init(activity);
                        PrefsHelper.put(activity, "userName", username);
                        PrefsHelper.init(activity);
                        PrefsHelper.put(activity, "fbBind", fbBind);
                        PrefsHelper.init(activity);
                        PrefsHelper.put(activity, "email", email);//保存邮箱
                        PrefsHelper.init(activity);
                        PrefsHelper.put(activity, "loginMethod", "facebookLogin");//保存登陆方式
                        // Only this path shows a success toast before leaving.
                        ToastUtils.show(activity, R.string.sdk_login_success);
                        String gameUrl = dataJsonObj.getString("gameUrl");
                        EventBus.post(new GameUrlEvent(gameUrl));
                        // dismiss also sets the static instance to null, so a later getInstance
                        // builds a new dialog.
                        dismiss();
                        activity.finish();
                    } else if (codeInteger == 100111) {//请检查 用户名或者密码是否正确
                        ToastUtils.show(activity, R.string.code100111_account_error);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.show(activity, R.string.sdk_login_fail);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                SdkUtils.log(logTag, "ex:===" + ex.toString());
                ToastUtils.show(activity, R.string.sdk_login_fail);
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Runs after a Facebook login result; a loaded profile passes its avatar URL to
     * downloadAvatar, and a failure clears the Facebook session through the manager.
     */
    private void fetchFacebookProfile() {
        facebookManager.fetchProfile(new FacebookLoginManager.FacebookProfileCallback() {
            @Override
            public void onProfileLoaded(FacebookLoginManager.FacebookProfile profile) {
                SdkUtils.log(logTag, "获取到的facebook用户信息是:::" + profile);
                downloadAvatar(profile.avatarUrl);
            }

            @Override
            public void onProfileFailed(String errorMessage) {
                SdkUtils.log(logTag, "获取facebook用户信息失败::" + errorMessage);
                facebookManager.clearSession();
            }
        });
    }

    /**
     * A successful load only logs the URL; an error clears the Facebook session before logging the
     * message.
     */
    private void downloadAvatar(String avatarUrl) {
        facebookManager.loadAvatar(avatarUrl, new FacebookLoginManager.AvatarCallback() {
            @Override
            public void onDownloadUrl(String url) {
                SdkUtils.log(logTag, "用户高清头像的下载url是" + url);
            }

            @Override
            public void onDownloadError(String error) {
                facebookManager.clearSession();
                SdkUtils.log(logTag, error);
            }
        });
    }
    
    @Override
    public void dismiss() {
        if (instance != null) {
            instance = null;
        }
        super.dismiss();
    }
}
