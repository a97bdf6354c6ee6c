package com.obriBex.sdk.login;

import android.app.Dialog;
import android.content.Context;

/**
 * Base of the SDK's dialogs.
 */
public class BaseDialog extends Dialog {

    /**
     * themeResId is a style resource id, such as one from BridgeUtils.getStyleId.
     */
    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
