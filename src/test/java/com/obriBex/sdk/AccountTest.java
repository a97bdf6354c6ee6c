/*
 * Runs the account settings flow end to end against the game server, with Facebook sign-in faked
 * by setting the current access token. Users are made by guest login, registration or Facebook
 * login through LoginSDKActivity. The page's account call then opens AccountDialog and, from it,
 * FacebookBindDialog. The tests check that switching account shows the login dialog despite a
 * saved uid, and that a bind saves "fbBind" as "1" and closes both dialogs. They also check that
 * each refusal from the server maps to its own toast, that an already bound account raises an
 * alert instead, and that a recreated game builds the bind dialog on the new activity.
 */
package com.obriBex.sdk;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.obriBex.sdk.core.ApiConfig;
import com.obriBex.sdk.jsbridge.BridgeConfig;
import com.obriBex.sdk.jsbridge.WebBridge;
import com.obriBex.sdk.login.AccountDialog;
import com.obriBex.sdk.login.FacebookBindDialog;
import com.obriBex.sdk.login.LoginDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends SdkTestBase {

    /**
     * After a guest login a uid is saved; the changeAccount extra must still lead to the login
     * dialog.
     */
    @Test
    public void switchAccountOpensTheLoginDialogDespiteTheSavedUid() throws Exception {
        guestLogin();
        Dialog account = openAccountDialog();
        assertTrue(account instanceof AccountDialog);
        // Closing first checks the close button and that a second call shows a dialog again.
        clickIn(account, "sdk_account_close");
        assertFalse(account.isShowing());

        account = openAccountDialog();
        clickIn(account, "sdk_account_change");
        assertFalse(account.isShowing());
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(LoginSDKActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("changeAccount", intent.getStringExtra("type"));

        LoginSDKActivity screen = Robolectric.buildActivity(LoginSDKActivity.class, intent).setup().get();
        idle();
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown instanceof LoginDialog);
        assertTrue(shown.isShowing());
        // Not finishing means the screen did not log in by itself with the saved uid.
        assertFalse(screen.isFinishing());
    }

    @Test
    public void bindingFacebookSavesTheBindAndClosesBothDialogs() throws Exception {
        // nanoTime keeps the email unique, so registering does not clash with accounts left by
        // earlier runs on the same server.
        String email = "p" + System.nanoTime() + "@mail.example";
        startGame();
        LoginSDKActivity login = openLoginScreen();
        click("tv_register_account");
        ((EditText) tagged("sdk_register_name")).setText(email);
        ((EditText) tagged("sdk_register_pwd")).setText("abc123");
        ((EditText) tagged("register_confirm_pwd")).setText("abc123");
        click("sdk_user_register");
        // The login screen finishing is the sign that registration succeeded.
        waitFor(login::isFinishing);

        Dialog account = openAccountDialog();
        Dialog bind = openBindDialog(account);
        assertTrue(bind instanceof FacebookBindDialog);
        assertEquals(email, text(bind, "tv_platform_account"));
        assertEquals(game.getString(R.string.sdk_no_bind), text(bind, "tv_fb_state"));

        // A fresh token and Facebook id stand in for a real Facebook sign-in, so the id is not yet
        // bound on the server.
        AccessToken.setCurrentAccessToken(new AccessToken("t" + System.nanoTime(), "fb" + System.nanoTime()));
        clickIn(bind, "fb_bind_confirm");
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        assertEquals(game.getString(R.string.sdk_FBBindSuccess), ShadowToast.getTextOfLatestToast());
        assertEquals("1", saved("fbBind"));
        assertFalse(bind.isShowing());
        assertFalse(account.isShowing());
    }

    @Test
    public void bindAnswersOfTheServerAreShown() throws Exception {
        String fbId = "fb" + System.nanoTime();
        // Account bound to fbId: Facebook login through the game.
        startGame();
        AccessToken.setCurrentAccessToken(new AccessToken("t" + fbId, fbId));
        // Logging in with this token makes an account bound to fbId; its uid and token are kept
        // for the alert case at the end.
        logIn(shadowOf(game).getNextStartedActivityForResult().intent, "facebook_login_img");
        String boundUid = saved("loginUid"), boundToken = saved("loginToken");

        // Switch to a guest account, not bound.
        Dialog account = openAccountDialog();
        clickIn(account, "sdk_account_change");
        // The switch starts the login screen without asking for a result, unlike the first login.
        logIn(shadowOf(game).getNextStartedActivity(), "guest_login_image");
        String uid = saved("loginUid"), token = saved("loginToken");
        account = openAccountDialog();

        // Signed out of Facebook: cancelled, nothing sent.
        AccessToken.setCurrentAccessToken(null);
        ShadowToast.reset();
        Dialog bind = openBindDialog(account);
        clickIn(bind, "fb_bind_confirm");
        assertTrue(bind.isShowing());
        // The absence of the bind log line shows no request was sent.
        assertFalse(logged(BridgeConfig.logTag, "stringBuffer:BindFacebook"));
        assertEquals(0, ShadowToast.shownToastCount());

        // fbId is already bound to the first account, so the server refuses.
        assertEquals(toast(R.string.code100107_sdk_user_FBIDHasBind), bind(account, "t2", fbId));
        assertEquals(toast(R.string.code100106_sdk_user_invalidFB), bind(account, "", ""));
        // From here each case spoils one saved value of the valid pair: first the token, then the
        // uid.
        save("loginToken", "wrong" + token);
        assertEquals(toast(R.string.code100105_sdk_user_bindFBfaile), bind(account, "t3", "fb" + System.nanoTime()));
        save("loginUid", "no" + uid);
        assertEquals(toast(R.string.code100103_sdk_user_dot_exist), bind(account, "t4", "fb" + System.nanoTime()));

        save("loginUid", uid);
        save("loginToken", token);
        // An address where no server answers, so the request fails and the network toast is shown.
        ReflectionHelpers.setField(FacebookBindDialog.getInstance(game), "bindUrl", "http://127.0.0.1:1/x");
        assertEquals(toast(R.string.sdk_network_fail2), bind(account, "t5", "fb" + System.nanoTime()));
        // A failed bind leaves the saved state as not bound.
        assertEquals("0", saved("fbBind"));

        // Saved state says not bound, the server knows the account is: alert.
        ReflectionHelpers.setField(FacebookBindDialog.getInstance(game), "bindUrl", ApiConfig.bindUrl);
        save("loginUid", boundUid);
        save("loginToken", boundToken);
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        // null means an alert came instead of a toast; comparing with the alert from before proves
        // it is a new one.
        assertNull(bind(account, "t6", "fb" + System.nanoTime()));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert != before && alert.isShowing());
        assertEquals(game.getString(R.string.code100104_sdk_user_isBindFB), shadowOf(alert).getMessage().toString());
        // The account dialog stays open under the alert.
        assertTrue(account.isShowing());
    }

    @Test
    public void recreatedGameShowsTheBindDialogOnItsNewWindow() throws Exception {
        startGame();
        Dialog bind = openBindDialog(openAccountDialog());
        clickIn(bind, "sdk_fb_bind_back");
        gameController.recreate(); // rotation
        // recreate builds a new activity instance, so the field is read again from the controller.
        game = gameController.get();
        bind = openBindDialog(openAccountDialog());
        // The dialog's context wraps the new activity, so the bind dialog was not kept from the
        // old one.
        assertEquals(game, ((ContextWrapper) bind.getContext()).getBaseContext());
        assertTrue(bind.isShowing());
    }

    private void guestLogin() throws Exception {
        startGame();
        logIn(shadowOf(game).getNextStartedActivityForResult().intent, "guest_login_image");
    }

    /** Logs in on the login screen of the intent; once it has finished, the system destroys it. */
    private static void logIn(Intent intent, String button) throws Exception {
        ActivityController<LoginSDKActivity> screen = Robolectric.buildActivity(LoginSDKActivity.class, intent).setup();
        idle();
        click(button);
        waitFor(screen.get()::isFinishing);
        // Robolectric does not destroy a finishing activity by itself, so the lifecycle is driven
        // by hand.
        screen.pause().stop().destroy();
        idle();
    }

    /** The page's call to open the account settings. */
    private Dialog openAccountDialog() {
        // Calls the bridge method directly, as the page would, with an empty JSON object.
        WebBridge.getInstance(game, game.webView).hwAccountSetEvent("{}");
        idle();
        return ShadowDialog.getLatestDialog();
    }

    private static Dialog openBindDialog(Dialog account) {
        clickIn(account, "sdk_account_bind_fb");
        return ShadowDialog.getLatestDialog();
    }

    /** Binds from the account dialog, signed in to Facebook; returns the toast of the answer, or null for an alert. */
    private String bind(Dialog account, String fbToken, String fbId) throws Exception {
        AccessToken.setCurrentAccessToken(new AccessToken(fbToken, fbId));
        ShadowToast.reset();
        // Kept to tell a new alert from an older one by reference.
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        Dialog bind = openBindDialog(account);
        clickIn(bind, "fb_bind_confirm");
        // With a token set, the bind dialog closes on confirm, before the server answers.
        assertFalse(bind.isShowing());
        // Waits for either kind of answer: a toast or a new alert.
        waitFor(() -> ShadowToast.shownToastCount() > 0 || ShadowAlertDialog.getLatestAlertDialog() != alert);
        return ShadowToast.shownToastCount() > 0 ? ShadowToast.getTextOfLatestToast() : null;
    }

    private String toast(int id) {
        return game.getString(id);
    }

    private static void clickIn(Dialog dialog, String tag) {
        dialog.getWindow().getDecorView().findViewWithTag(tag).performClick();
        // Idle runs the work the click posted before the caller looks at the screen.
        idle();
    }

    private static String text(Dialog dialog, String tag) {
        return ((TextView) dialog.getWindow().getDecorView().findViewWithTag(tag)).getText().toString();
    }
}
