// Stand-in for Google Play billing and its purchase screen (not available here). The screen answers
// unpaid (RESULT_CANCELED) unless setPaid(true) was called; a paid answer carries the purchase data,
// with the developer payload it was given, and its signature.
package com.android.vending.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.Currency;
import java.util.Locale;
import java.util.UUID;

public class BillingService {
    private static boolean paid;
    private final Context context;

    private BillingService(Context context) {
        this.context = context;
    }

    public static void setPaid(boolean pay) {
        paid = pay;
    }

    public static BillingService connect(Context context) {
        return new BillingService(context);
    }

    public Intent getBuyIntent(String productId, String developerPayload) {
        return new Intent(context, PurchaseActivity.class)
                .putExtra("productId", productId)
                .putExtra("developerPayload", developerPayload);
    }

    /** Play prices every product in the currency of the device's country. */
    public String getPriceCurrencyCode(String productId) {
        return Currency.getInstance(Locale.getDefault()).getCurrencyCode();
    }

    /** The signature that Play gives to purchase data, as a server checks it. */
    public static String sign(String purchaseData) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(purchaseData.getBytes("UTF-8"));
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static class PurchaseActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (!paid) {
                setResult(RESULT_CANCELED);
            } else {
                try {
                    JSONObject purchase = new JSONObject()
                            .put("orderId", "GPA." + UUID.randomUUID())
                            .put("packageName", getPackageName())
                            .put("productId", getIntent().getStringExtra("productId"))
                            .put("purchaseTime", System.currentTimeMillis())
                            .put("developerPayload", getIntent().getStringExtra("developerPayload"));
                    String data = purchase.toString();
                    setResult(RESULT_OK, new Intent().putExtra("INAPP_PURCHASE_DATA", data)
                            .putExtra("INAPP_DATA_SIGNATURE", sign(data)));
                } catch (Exception e) {
                    setResult(RESULT_FIRST_USER);
                }
            }
            finish();
        }
    }
}
