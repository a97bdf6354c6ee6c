/*
 * Tests the pay flow that the page starts with hwApplePay. An order is created on the server, then
 * BillingService.PurchaseActivity is started for result with code 10001. Its answer is handed back
 * to the game, which verifies it and tracks revenue. BillingService.setPaid decides whether that
 * screen answers as paid; resetSdk sets it to unpaid before each test. A pay call stays busy for 3
 * s of main-looper time, so settle runs between attempts. The last two tests check the currency
 * answer to the page and a UserInfo round trip through a Parcel.
 */
package com.obriBex.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;

import com.android.vending.billing.BillingService;
import com.obriBex.sdk.Javabean.UserInfo;
import com.obriBex.sdk.core.ApiConfig;
import com.obriBex.sdk.jsbridge.WebBridge;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PurchaseTest extends SdkTestBase {

    /** Guest login through the login screen the game opened; returns the logged-in uid. */
    private String logIn() throws Exception {
        LoginSDKActivity login = openLoginScreen();
        click("guest_login_image");
        waitFor(login::isFinishing);
        // The guest login leaves the new uid in preferences, and the pay calls then pass it.
        return saved("loginUid");
    }

    /** The page's pay call. */
    private void applePay(String uid) {
        // Every field is a string except optorid and gameId, which are numbers. The amount 0.99 is
        // what Adjust later reports as revenue.
        WebBridge.getInstance(game, game.webView).hwApplePay("{\"productId\":\"gem_60\",\"serverid\":\"s1\",\"uid\":\"" + uid
                + "\",\"shopid\":\"shop1\",\"roleid\":\"r1\",\"level\":\"12\",\"amount\":\"0.99\",\"optorid\":3,\"gameId\":7}");
    }

    /** Lets the busy flag of the last pay call run out (3 s on the paused main looper). */
    private static void settle() {
        // Moves the paused looper's clock forward 3 s, running the delayed tasks that fall due,
        // without any real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /** Waits for the purchase screen that the created order starts; returns its intent. */
    private Intent purchaseScreen() throws Exception {
        // The order is created over HTTP on another thread, so the purchase screen starts only
        // later.
        waitFor(() -> shadowOf(game).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(10001, started.requestCode);
        return started.intent;
    }

    /** Runs the purchase screen and hands its answer to the game (signature replaced if given). */
    private Intent handBack(Intent started, String signature) {
        // Only create is run; the result code and intent are read straight after it.
        Activity screen = Robolectric.buildActivity(BillingService.PurchaseActivity.class, started).create().get();
        Intent result = shadowOf(screen).getResultIntent();
        if (signature != null) {
            // A replaced signature makes the server-side check fail, as the "tampered" case below
            // expects.
            result.putExtra("INAPP_DATA_SIGNATURE", signature);
        }
        // Delivers the screen's result to the game with the intent that started it, as Android
        // would on return.
        shadowOf(game).receiveResult(started, shadowOf(screen).getResultCode(), result);
        return result;
    }

    @Test
    public void paidPurchaseReachesTheGameWithRevenueEvents() throws Exception {
        startGame();
        String uid = logIn();
        BillingService.setPaid(true);
        applePay(uid);
        // A progress dialog is showing while the order is made.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Intent result = handBack(purchaseScreen(), null);
        // Waits for any "pay result 0 " line first, then checks that it ended in "paid".
        waitFor(() -> logged("GameActivity", "pay result 0 "));
        assertTrue(logged("GameActivity", "pay result 0 paid"));
        assertTrue(logged("Adjust", "event v5baa7"));
        assertTrue(logged("Adjust", "event qdlayv revenue=0.99"));
        assertTrue(logged("FirebaseAnalytics", "pay_user "));
        assertTrue(logged("FirebaseAnalytics", "revenue "));
        // The purchase data returned by the screen is kept in preferences under purchaseData.
        assertEquals(result.getStringExtra("INAPP_PURCHASE_DATA"), saved("purchaseData"));
    }

    @Test
    public void purchaseBranchesAreRefusedCancelledOrReported() throws Exception {
        startGame();
        // no logged-in uid: the server refuses the order
        applePay("");
        waitFor(() -> game.getString(R.string.code100300_creat_order_error).equals(ShadowToast.getTextOfLatestToast()));
        // Lets the refused call's busy time run out before the next pay call.
        settle();

        String uid = logIn();
        // a second tap while the first is in progress
        applePay(uid);
        applePay(uid);
        assertEquals("Please wait while the order is processed", ShadowToast.getTextOfLatestToast());
        // unpaid: the order is cancelled on the server
        handBack(purchaseScreen(), null);
        waitFor(() -> logged("obriBexSDK", "code===0message===cancelled: GOOGLE pay cancel"));

        // paid, but the server does not verify the purchase
        BillingService.setPaid(true);
        // Without settle, this call would be refused as busy.
        settle();
        applePay(uid);
        handBack(purchaseScreen(), "tampered");
        waitFor(() -> logged("GameActivity", "pay failed 100304"));

        // the order cannot be made: the server is out of reach, the loading dialog goes
        settle();
        // orderUrl is a private field of the WebBridge singleton; it is put back below, after the
        // check.
        ReflectionHelpers.setField(WebBridge.getInstance(game, game.webView), "orderUrl", "http://127.0.0.1:1/x");
        applePay(uid);
        Dialog loading = ShadowDialog.getLatestDialog();
        // When the order request fails, the loading dialog must be dismissed.
        waitFor(() -> !loading.isShowing());
        ReflectionHelpers.setField(WebBridge.getInstance(game, game.webView), "orderUrl", ApiConfig.createOrderUrl);

        // the pay call cannot reach the server
        settle();
        applePay(uid);
        Intent started = purchaseScreen();
        String payUrl = ApiConfig.payOrderUrl;
        // payOrderUrl is a static field that resetSdk does not reset, so it is restored in
        // finally.
        ApiConfig.payOrderUrl = "http://127.0.0.1:1/x";
        try {
            handBack(started, null);
            waitFor(() -> logged("obriBexSDK", "运营商:"));
        } finally {
            ApiConfig.payOrderUrl = payUrl;
        }
        // The failed pay call ends with the network failure toast.
        assertEquals(game.getString(R.string.sdk_network_fail2), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void currencyGoesBackToThePage() {
        startGame();
        WebBridge.getInstance(game, game.webView).hwGetCurrency("{\"productId\":\"p1\"}");
        idle();
        // The currency goes back to the page as a quoted argument.
        assertEquals("hwGetCurrencyCallBacked(\"USD\")", shadowOf(game.webView).getLastEvaluatedJavascript());
    }

    @Test
    public void userInfoKeepsEveryFieldThroughAParcel() {
        UserInfo info = new UserInfo();
        info.setProductId("gem_60");
        info.setOrderId("GO1001");
        info.setServerId("s1");
        // A millisecond timestamp, so a long field is part of the round trip.
        info.setPayTime(1700000000123L);
        info.setOrderMoney("0.99");
        info.setUserId("1000");
        info.setRoleId("r1");
        info.setPayId("shop1");
        info.setOptorId("3");
        info.setRoleLevel("12");
        Parcel parcel = Parcel.obtain();
        info.writeToParcel(parcel, 0);
        // Reading must start from the beginning of what was written.
        parcel.setDataPosition(0);
        UserInfo copy = UserInfo.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // The role level is compared on its own as well as through toString.
        assertEquals(info.toString() + info.getRoleLevel(), copy.toString() + copy.getRoleLevel());
    }
}
