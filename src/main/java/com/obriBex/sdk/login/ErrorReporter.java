package com.obriBex.sdk.login;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * The loading dialog shown while an order is made and paid.
 */
public class ErrorReporter {
    private static ProgressDialog dialog;

    public static void show(Activity activity, String message) {
        // Only one loading dialog exists at a time; a new one closes the previous one.
        dismiss();
        dialog = ProgressDialog.show(activity, null, message);
    }

    public static void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // The reference is dropped even when the dialog is no longer showing.
        dialog = null;
    }

    /** Ends the loading dialog when the payment call fails. */
    public static void report() {
        // A failed payment only closes the loading dialog.
        dismiss();
    }
}
