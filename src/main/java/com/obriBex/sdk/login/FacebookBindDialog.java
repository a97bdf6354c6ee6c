/*
 * Shows a full-screen dialog that lets a signed-in user link a Facebook account to their game
 * account. On start it reads the saved email and bind flag from PrefsHelper to decide whether the
 * bind button is live. Tapping bind runs a Facebook login through FacebookLoginManager. On success
 * the token and user id are saved to preferences, the dialog closes, and bindFacebookAccount reads
 * them back with the stored login uid and token, signs the fields and posts them to the bind
 * endpoint with xUtils. A success reply sets the bind flag to "1", so the next onStart shows the
 * account as bound.
 */
package com.obriBex.sdk.login;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.obriBex.sdk.R;
import com.obriBex.sdk.core.ApiConfig;
import com.obriBex.sdk.core.FacebookLoginManager;
import com.obriBex.sdk.jsbridge.BridgeConfig;
import com.obriBex.sdk.jsbridge.BridgeUtils;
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

public class FacebookBindDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Shared instance handed out by getInstance; it is rebuilt only when a different Activity asks
     * for it, so reopening from the same Activity reuses the views and field values of the last
     * session.
     */
    private static FacebookBindDialog instance;

    private final String tag = BridgeConfig.logTag;
    private Context context = null;
    private Activity activity = null;

    private FacebookLoginManager facebookLoginManager = FacebookLoginManager.getInstance();
    private TextView emailText, bindStateText;
    private Button bindButton;

    private FacebookBindDialog(Activity activity) {
        super(activity, BridgeUtils.getStyleId(activity, "sdkOverseaDialogStyle"));
        this.context = activity.getApplicationContext();
        this.activity = activity;
    }

    public static FacebookBindDialog getInstance(Activity activity) {
        // The Activity is compared by reference, so a recreated Activity gets a fresh dialog
        // attached to its own window.
        if (instance == null || instance.activity != activity) {
            instance = new FacebookBindDialog(activity);
            instance.setCanceledOnTouchOutside(false);
        }
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Together with the MATCH_PARENT layout set after setContentView, the fullscreen flag
        // makes the dialog cover the whole display.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        View view = LayoutInflater.from(getContext()).inflate(BridgeUtils.getLayoutId(getContext(), "sdk_facebook_bind"), null);
        setContentView(view);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // Views are found by their tag strings rather than ids, and onClick dispatches on the same
        // strings, so a tag renamed in the layout must be renamed in both places.
        emailText = view.findViewWithTag("tv_platform_account");
        bindStateText = view.findViewWithTag("tv_fb_state");
        bindButton = view.findViewWithTag("fb_bind_confirm");
        bindButton.setOnClickListener(this);
        view.findViewWithTag("img_close_big").setOnClickListener(this);
        view.findViewWithTag("sdk_fb_bind_back").setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        PrefsHelper.init(activity);
        String email = (String) PrefsHelper.get(activity, "email", "");
        if (!TextUtils.isEmpty(email)) {
            emailText.setText(email);
        }
        PrefsHelper.init(activity);
        // RegisterDialog stores the server's value here after registration, and a successful bind
        // below writes "1"; any other value, including the empty default, leaves the button as
        // inflated.
        String fbBind = (String) PrefsHelper.get(activity, "fbBind", "");
        if (fbBind.equals("0")) {
            bindStateText.setText(R.string.sdk_no_bind);
            bindButton.setBackgroundResource(R.drawable.sdk_button_selector);
            bindButton.setText(R.string.sdk_bind);
            bindButton.setClickable(true);
        } else if (fbBind.equals("1")) {
            bindStateText.setText(R.string.sdk_has_bind);
            bindButton.setBackgroundResource(R.drawable.sdk_btn_no_bg);
            bindButton.setText(R.string.sdk_has_bind);
            // A bound account gets an unclickable button, so the bind request cannot be started
            // again from here.
            bindButton.setClickable(false);
        }
    }


    /**
     * Filled by the login callback; bindFacebookAccount does not use these fields but reads the
     * copies saved to preferences.
     */
    String fbUid = "", fbToken = "";
    String bindUrl = ApiConfig.bindUrl, uid = "", loginToken = "", channel = BridgeConfig.channelGP, deviceId = "";

    @Override
    public void onClick(View v) {
        if (v.getTag().equals("fb_bind_confirm")) {
            startFacebookBind();
        } else if (v.getTag().equals("img_close_big")) {
            // The close icon also dismisses the account dialog underneath, while the back tag
            // closes only this dialog.
            AccountDialog.getInstance(activity).dismiss();
            dismiss();
        } else if (v.getTag().equals("sdk_fb_bind_back")) {
            dismiss();
        }
    }

    public void startFacebookBind() {
        SdkUtils.log(tag, "startBindFacebook=");
        facebookLoginManager.login(bindButton, activity, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                onLoginResult(loginResult);
            }

            public void onLoginResult(LoginResult loginResult) {
                SdkUtils.log(tag, "facebook登录成功");
                if (null != loginResult) {
                    // The token and user id come from the SDK's current AccessToken, which a
                    // successful Facebook login sets, not from loginResult itself.
                    AccessToken accessToken = AccessToken.getCurrentAccessToken();
                    fbToken = accessToken.getToken();
                    fbUid = accessToken.getUserId();
                    PrefsHelper.init(activity);
                    PrefsHelper.put(activity, "facebookToken", fbToken);
                    PrefsHelper.init(activity);
                    PrefsHelper.put(activity, "facebookId", fbUid);
                    // The dialog closes before the bind request is sent, so the outcome is
                    // reported only through toasts and alerts.
                    dismiss();
                    bindFacebookAccount();
                    SdkUtils.log(tag, "token是====***");
                    SdkUtils.log(tag, "fbUid是====" + fbUid);
                    for (String permission : loginResult.getRecentlyGrantedPermissions()) {//被授予的权限
                        SdkUtils.log(tag, "被授予的权限是::" + permission);
                    }
                }
            }

            @Override
            public void onCancel() {
                SdkUtils.log(tag, "facebook登录被取消");
            }

            @Override
            public void onError(FacebookException error) {
                SdkUtils.log(tag, "facebook登录出现异常" + error);
            }
        });
    }

    Map<String, String> params;
    List<String> paramKeys;

    /**
     * Missing preferences come back as empty strings, which are still sent and signed.
     */
    public void bindFacebookAccount() {
        PrefsHelper.init(activity);
        this.uid = (String) PrefsHelper.get(activity, "loginUid", "");
        PrefsHelper.init(activity);
        this.loginToken = (String) PrefsHelper.get(activity, "loginToken", "");
        deviceId = SdkUtils.getGuestId(activity);
        PrefsHelper.init(activity);
        String fbId = (String) PrefsHelper.get(activity, "facebookId", "");
        PrefsHelper.init(activity);
        String fbAccessToken = (String) PrefsHelper.get(activity, "facebookToken", "");
        deviceId = SdkUtils.getGuestId(activity);
        // LinkedHashMap keeps insertion order, which fixes the order of pairs in the signed
        // string; the sign covers exactly these seven pairs in this order.
        params = new LinkedHashMap<>();
        params.put("gameId", BridgeConfig.gameId);
        params.put("uid", this.uid);
        params.put("channel", this.channel);
        params.put("deviceId", deviceId);
        params.put("fbId", fbId);
        params.put("fbAccessToken", fbAccessToken);
        params.put("token", this.loginToken);
        paramKeys = new ArrayList<>();

        for (String key : params.keySet()) {
            paramKeys.add(key);
        }
        // Example with pairs a=1 and b=2: the buffer becomes "a=1&b=2&", trailing ampersand kept,
        // and the secret key is appended before MD5 hashing.
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < paramKeys.size(); i++) {
            String key = paramKeys.get(i);
            stringBuffer.append(key + "=" + params.get(key) + "&");
        }
        String sign = BridgeUtils.md5(stringBuffer.toString() + BridgeConfig.secretKey);
        SdkUtils.log(tag, "stringBuffer:BindFacebook===" + paramKeys);

        RequestParams entity = new RequestParams(bindUrl);
        entity.addHeader("Content-Type", "application/x-www-form-urlencoded");
        entity.addBodyParameter("gameId", BridgeConfig.gameId);
        entity.addBodyParameter("uid", this.uid);
        entity.addBodyParameter("channel", this.channel);
        entity.addBodyParameter("deviceId", deviceId);
        entity.addBodyParameter("fbId", fbId);
        entity.addBodyParameter("fbAccessToken", fbAccessToken);
        entity.addBodyParameter("token", this.loginToken);
        entity.addBodyParameter("sign", sign);

        x.http().post(entity, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                SdkUtils.log(tag, "result:===" + result);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(result);
                    // The cast needs code to arrive as a JSON integer; a missing key or a string
                    // value throws and ends in the network-failure toast in the catch.
                    int code = (int) jsonObject.get("code");
                    SdkUtils.log(tag, "code==" + code);
                    // Code 0 is success; each listed non-zero code maps to its own message, and
                    // any other code is ignored without feedback.
                    if (code == 0) {
                        PrefsHelper.init(activity);
                        // This write is what makes the next onStart show the account as bound and
                        // disable the button.
                        PrefsHelper.put(activity, "fbBind", "1");
                        // Both dialogs are closed only while the account dialog is showing;
                        // otherwise this dialog stays as it is and only the toast appears.
                        if (AccountDialog.getInstance(activity) != null && AccountDialog.getInstance(activity).isShowing()) {
                            dismiss();
                            AccountDialog.getInstance(activity).dismiss();
                        }
                        ToastUtils.show(activity, R.string.sdk_FBBindSuccess);

                    } else if (code == 100103) {
                        ToastUtils.show(activity, R.string.code100103_sdk_user_dot_exist);
                    } else if (code == 100104) {//当前账号已经绑定fb
                        SdkUtils.log(tag, "code==100104");
                        SdkUtils.showAlert(activity, R.string.code100104_sdk_user_isBindFB);
                    } else if (code == 100105) {//绑定fb失败
                        SdkUtils.log(tag, "code==100105");
                        ToastUtils.show(activity, R.string.code100105_sdk_user_bindFBfaile);
                    } else if (code == 100106) {//无效的FB
                        ToastUtils.show(activity, R.string.code100106_sdk_user_invalidFB);
                        SdkUtils.log(tag, "code==100106");
                    } else if (code == 100107) {//该FB已绑定其他账户
                        SdkUtils.log(tag, "code==100107");
                        ToastUtils.show(activity, R.string.code100107_sdk_user_FBIDHasBind);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    SdkUtils.log(tag, "e.printStackTrace()");
                    ToastUtils.show(activity, R.string.sdk_network_fail2);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                SdkUtils.log(tag, "ex:===" + ex.toString());
                // Transport failures share the message used for an unreadable reply.
                ToastUtils.show(activity, R.string.sdk_network_fail2);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });

    }
}
