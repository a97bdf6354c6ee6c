/*
 * A themed message dialog with OK and Cancel, found by tag in a layout looked up by name. The
 * title and message are set in onCreate, so setTitle has effect only when called before the dialog
 * is first shown. Clicking either button calls the callback with the dialog and whether OK was
 * pressed.
 */
package com.obriBex.sdk.login;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.obriBex.sdk.jsbridge.BridgeUtils;

/**
 * A message with OK and Cancel; the callback gets the dialog and whether OK was pressed.
 */
public class ConfirmDialog extends Dialog implements View.OnClickListener {
    private final String message;
    private final ConfirmCallback callback;
    /**
     * Empty by default, so the title view shows nothing unless setTitle was called.
     */
    private String title = "";

    public ConfirmDialog(Context context, int theme, String message, ConfirmCallback callback) {
        super(context, theme);
        this.message = message;
        this.callback = callback;
    }

    /**
     * Returns this so it can be chained between the constructor and show.
     */
    public ConfirmDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(getContext()).inflate(BridgeUtils.getLayoutId(getContext(), "sdk_confirm_dialog"), null);
        setContentView(view);
        ((TextView) view.findViewWithTag("sdk_confirm_title")).setText(title);
        ((TextView) view.findViewWithTag("sdk_confirm_message")).setText(message);
        view.findViewWithTag("sdk_confirm_ok").setOnClickListener(this);
        view.findViewWithTag("sdk_confirm_cancel").setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any view without the OK tag counts as cancel.
        boolean confirmed = "sdk_confirm_ok".equals(v.getTag());
        callback.CallBack(this, confirmed);
        // OK leaves closing to the callback, which gets the dialog for that; cancel dismisses
        // after the callback has run.
        if (!confirmed) {
            dismiss();
        }
    }

    public interface ConfirmCallback {
        void CallBack(Dialog dialog, boolean flag);
    }
}
