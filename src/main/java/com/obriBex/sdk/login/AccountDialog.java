/*
 * The account settings dialog, kept as one shared instance: create always replaces it, while
 * getInstance creates one only when none exists. The theme and layout are looked up by name
 * through BridgeUtils, and the buttons are found by tag. Bind opens the Facebook bind dialog on
 * top of this one. Switch starts LoginSDKActivity with type "changeAccount" and closes this
 * dialog, and close only dismisses it.
 */
package com.obriBex.sdk.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.obriBex.sdk.LoginSDKActivity;
import com.obriBex.sdk.jsbridge.BridgeUtils;

/**
 * Account settings opened by the game page: bind Facebook, switch account, close.
 */
public class AccountDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Holds the activity given at creation; once set, getInstance ignores its argument, so a
     * caller that needs the current activity must use create.
     */
    private static AccountDialog instance;
    private final Activity activity;

    private AccountDialog(Activity activity) {
        super(activity, BridgeUtils.getStyleId(activity, "sdkOverseaDialogStyle"));
        this.activity = activity;
    }

    public static AccountDialog create(Activity activity) {
        instance = new AccountDialog(activity);
        return instance;
    }

    public static AccountDialog getInstance(Activity activity) {
        if (instance == null) {
            create(activity);
        }
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(getContext()).inflate(BridgeUtils.getLayoutId(getContext(), "sdk_account_dialog"), null);
        setContentView(view);
        view.findViewWithTag("sdk_account_bind_fb").setOnClickListener(this);
        view.findViewWithTag("sdk_account_change").setOnClickListener(this);
        view.findViewWithTag("sdk_account_close").setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the three tagged views get this listener, so the tag is never null here.
        if (v.getTag().equals("sdk_account_bind_fb")) {
            FacebookBindDialog.getInstance(activity).show();
        } else if (v.getTag().equals("sdk_account_change")) {
            Intent intent = new Intent(activity, LoginSDKActivity.class);
            intent.putExtra("type", "changeAccount");
            activity.startActivity(intent);
            // Closes once the login screen has been launched; AccountTest checks it is no longer
            // showing.
            dismiss();
        } else if (v.getTag().equals("sdk_account_close")) {
            dismiss();
        }
    }
}
