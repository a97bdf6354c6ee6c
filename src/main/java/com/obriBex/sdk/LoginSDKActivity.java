/*
 * Screen that starts the SDK login flow. On creation it sets up the SDK and an event logger, then
 * reads the last saved uid and token from preferences. A "changeAccount" type extra opens the
 * login dialog directly; otherwise a saved uid triggers token login and an empty one shows the
 * dialog. The activity registers itself on a shared activity stack, forwards activity results to
 * the Facebook callback manager, and asks for confirmation before leaving the app on back press.
 */
package com.obriBex.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.facebook.appevents.AppEventsLogger;
import com.obriBex.sdk.core.FacebookLoginManager;
import com.obriBex.sdk.jsbridge.AppActivityStack;
import com.obriBex.sdk.jsbridge.BridgeConfig;
import com.obriBex.sdk.jsbridge.BridgeUtils;
import com.obriBex.sdk.jsbridge.PrefsHelper;
import com.obriBex.sdk.jsbridge.SdkSetup;
import com.obriBex.sdk.jsbridge.SdkUtils;
import com.obriBex.sdk.login.LoginDialog;

public class LoginSDKActivity extends Activity {

    private final String logTag = BridgeConfig.logTag;

    String message = "";

    private FacebookLoginManager facebookManager = FacebookLoginManager.getInstance();

    String loginUid;
    String loginToken;
    AppEventsLogger appEventsLogger;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Started only to bring an existing task to the front
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) > 0) {
            // Close this instance
            this.finish();
            // Returning here skips layout, SDK setup and login, so a launch that only brings the
            // task to the front does nothing else.
            return;
        }
        // Registered on the shared stack so exitApp can reach it; onDestroy removes it again.
        AppActivityStack.getInstance().push(this);
        // The layout resource is looked up by name at runtime rather than through R.layout.
        View view = LayoutInflater.from(getApplicationContext()).inflate(BridgeUtils.getLayoutId(getApplicationContext(), "sdk_login_activity"), null);
        setContentView(view);

        SdkSetup.setup(this);
        //统计事件
        appEventsLogger = AppEventsLogger.newLogger(this);

        PrefsHelper.init(this);
        // Both reads default to an empty string, so a first launch yields an empty uid and token.
        loginUid = (String) PrefsHelper.get(this, "loginUid", "");
        PrefsHelper.init(this);
        loginToken = (String) PrefsHelper.get(this, "loginToken", "");
        String type = getIntent().getStringExtra("type");
        // An account switch always shows the login dialog, even when a uid is saved, so automatic
        // login is skipped.
        if("changeAccount".equals(type)){
            LoginDialog.getInstance(this).show();
            SdkUtils.log(logTag, "SDKLoginMain.getInstance");
        }else{
            checkAutoLogin();
        }
    }

    /**
     * 自动登录
     */
    private void checkAutoLogin() {
        SdkUtils.log(logTag, "loginUid=LoginSDKActivity=" + loginUid);

        // An empty uid means no earlier login was saved, so the user must log in by hand;
        // otherwise the saved uid and token are sent for token login.
        if (TextUtils.isEmpty(loginUid)) {
            LoginDialog.getInstance(this).show();
        } else {
            SdkUtils.log(logTag, "自动登录");
            LoginDialog.getInstance(this).tokenLogin(loginUid, loginToken);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        SdkUtils.log(logTag, "LoginActivity===== onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        SdkUtils.log(logTag, "LoginActivity===== onPause");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SdkUtils.log(logTag, "LoginActivity===== onRestart");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the shared login dialog so it is not left attached to a destroyed activity.
        LoginDialog.getInstance(this).dismiss();
        AppActivityStack.getInstance().remove(this);
        SdkUtils.log(logTag, "LoginActivity===== onDestroy");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Facebook login returns its result through this activity, so the callback manager must
        // receive it to finish the login; both null checks avoid a crash when Facebook is not set
        // up.
        if (null != facebookManager && null != facebookManager.callbackManager)
            facebookManager.callbackManager.onActivityResult(requestCode, resultCode, data);

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shared by both dialog buttons; only the positive button closes this screen and exits the
     * app, and the negative button just dismisses the dialog.
     */
    DialogInterface.OnClickListener exitListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON1:
                    LoginSDKActivity.this.finish();
                    AppActivityStack.getInstance().exitApp();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * super is not called, so back never closes the screen directly; the user must confirm in the
     * dialog.
     */
    @Override
    public void onBackPressed() {
        final String mesg = getString(R.string.sdk_onKeyDown_message);
        final String ok = getString(R.string.sdk_confirm);
        final String cancel = getString(R.string.sdk_cancel);
        AlertDialog exitDialog = new AlertDialog.Builder(this).create();
        exitDialog.setTitle(R.string.sdk_onKeyDown_title);
        exitDialog.setMessage(mesg);
        // setButton sets the positive button (BUTTON1) and setButton2 the negative one, which is
        // how exitListener tells them apart.
        exitDialog.setButton(ok, exitListener);
        exitDialog.setButton2(cancel, exitListener);
        exitDialog.show();
    }
}
