/*
 * Tests the login screen that the game opens at start, LoginSDKActivity started for result with
 * request code 999. It covers guest, e-mail, Facebook and token login, registration, the help
 * pages and the back dialog. Views are found by their view tags in the latest dialog, filled with
 * fill and tapped with click. Server answers arrive on another thread, so waitFor and toast keep
 * running the main looper until a toast or a finishing screen appears. A successful login ends
 * with the game's WebView loading HOST + "/game.html?uid=" plus the saved uid, which
 * assertGamePage checks.
 */
package com.obriBex.sdk;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.text.method.HideReturnsTransformationMethod;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.test.platform.app.InstrumentationRegistry;

import com.facebook.AccessToken;
import com.obriBex.sdk.core.ApiConfig;
import com.obriBex.sdk.handler.SdkActivityHandler;
import com.obriBex.sdk.jsbridge.AppActivityStack;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Stack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends SdkTestBase {
    /**
     * Six characters of letters and digits pass the password rule. The three-letter "abc" used
     * below fails it.
     */
    private static final String PWD = "abc123";
    /**
     * The address that the expected game and help page URLs start with.
     */
    private static final String HOST = "http://127.0.0.1:47123";

    @Test
    public void gameLoginOpensTheLoginScreenWithItsDialog() {
        startGame();
        // Peeks and does not take, so openLoginScreen below can still take the same intent.
        ShadowActivity.IntentForResult started = shadowOf(game).peekNextStartedActivityForResult();
        assertEquals(LoginSDKActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(999, started.requestCode);
        // A second instance created with FLAG_ACTIVITY_BROUGHT_TO_FRONT must finish at once, while
        // still calling through onCreate.
        Intent front = new Intent(started.intent).addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        LoginSDKActivity behind = Robolectric.buildActivity(LoginSDKActivity.class, front).create().get();
        assertTrue(behind.isFinishing());
        // Android throws SuperNotCalledException when onCreate did not call through
        assertTrue(ReflectionHelpers.<Boolean>getField(behind, "mCalled"));
        // The real login screen, built from the queued intent, shows its dialog with the login
        // button.
        openLoginScreen();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(tagged("sdk_login_btn"));
    }

    @Test
    public void guestLoginSendsTheGameItsPage() throws Exception {
        startGame();
        LoginSDKActivity login = openLoginScreen();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Tapping the guest image is enough: no fields are needed, and the screen finishes once
        // the server answers.
        click("guest_login_image");
        waitFor(login::isFinishing);
        assertGamePage();
        assertEquals("guest", saved("loginMethod"));
        // Destroying the screen removes it from the private activityStack of AppActivityStack.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(login);
        assertFalse(((Stack<?>) ReflectionHelpers.getField(AppActivityStack.getInstance(), "activityStack")).contains(login));
    }

    @Test
    public void emailLoginChecksItsFieldsAndShowsTheSavedNameAgain() throws Exception {
        startGame();
        LoginSDKActivity login = openLoginScreen();
        // The account is made through the register dialog first, which also logs it in and
        // finishes the screen.
        click("tv_register_account");
        String email = registerAccount(login);
        save("loginUid", ""); // signed out: the next login shows the dialog
        login = loginAgain(login);
        // The checks run in this order: e-mail format, then the password rule, then the server's
        // answer. A well-formed but wrong password therefore comes back as 100111.
        emailLogin("not-an-email", PWD);
        toast(R.string.sdk_text_email_error);
        emailLogin(email, "abc");
        toast(R.string.register_user_pwd_error);
        emailLogin(email, "wrong123");
        toast(R.string.code100111_account_error);
        emailLogin(email, PWD);
        waitFor(login::isFinishing);
        assertGamePage();
        save("loginUid", "");
        loginAgain(login);
        // The name field is filled again from the saved e-mail, while the password field starts
        // empty.
        assertEquals(email, ((EditText) tagged("sdk_edit_name")).getText().toString());
        assertEquals("", ((EditText) tagged("sdk_edit_pwd")).getText().toString());
        assertEquals("", saved("platformUserPassword")); // the password is not kept
    }

    @Test
    public void autoLoginUsesTheSavedTokenAndShowsTheDialogWhenItIsInvalid() throws Exception {
        startGame();
        LoginSDKActivity login = openLoginScreen();
        click("guest_login_image");
        waitFor(login::isFinishing);
        // The token saved by the guest login is kept, so it can be put back after the next login
        // replaces it.
        String token = saved("loginToken");
        // With uid and token saved, logging in again needs no dialog: the screen finishes and the
        // game page loads.
        login = loginAgain(login);
        waitFor(login::isFinishing);
        assertGamePage();
        save("loginToken", token); // replaced on the server by the new login: invalid (100101)
        // The old token is rejected, so the dialog stays up and the screen stays open for a manual
        // login.
        login = loginAgain(login);
        toast(R.string.sdk_login_token_invalid);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(tagged("sdk_login_btn"));
        assertFalse(login.isFinishing());
        // the server is out of reach: the dialog is shown to log in again
        String url = ApiConfig.autoLoginUrl;
        // Port 1 on the loopback is taken to have no listener. autoLoginUrl is a static field that
        // resetSdk does not touch, so it is restored in finally to keep later tests unaffected.
        ApiConfig.autoLoginUrl = "http://127.0.0.1:1/x";
        try {
            login = loginAgain(login);
            toast(R.string.sdk_login_fail);
        } finally {
            ApiConfig.autoLoginUrl = url;
        }
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(tagged("sdk_login_btn"));
    }

    @Test
    public void facebookLoginSendsTheGameItsPageAndLogsTheProfile() throws Exception {
        startGame();
        LoginSDKActivity login = openLoginScreen();
        Dialog loginDialog = ShadowDialog.getLatestDialog();
        click("facebook_login_img"); // signed out: cancelled
        assertTrue(loginDialog.isShowing());
        // nanoTime makes the Facebook user id new on each run.
        String fbId = "fb" + System.nanoTime();
        AccessToken.setCurrentAccessToken(new AccessToken("token" + fbId, fbId));
        click("facebook_login_img");
        waitFor(login::isFinishing);
        // A successful Facebook login closes the dialog as well as finishing the screen.
        assertFalse(loginDialog.isShowing());
        assertGamePage();
        assertEquals("facebookLogin", saved("loginMethod"));
        toast(R.string.sdk_login_success);
        // The profile and a 720 by 720 picture URL built from the user id are logged under the SDK
        // tag.
        assertTrue(logged("obriBexSDK", "FacebookProfile{id='" + fbId + "'"));
        assertTrue(logged("obriBexSDK", "https://graph.facebook.com/" + fbId + "/picture?width=720&height=720"));
    }

    @Test
    public void registrationChecksItsFieldsAndLogsTheNewAccountIn() throws Exception {
        startGame();
        LoginSDKActivity login = openLoginScreen();
        Dialog loginDialog = ShadowDialog.getLatestDialog();
        click("tv_register_account");
        Dialog register = ShadowDialog.getLatestDialog();
        click("sdk_register_back");
        // Back in the register dialog closes only that dialog; the login dialog stays.
        assertFalse(register.isShowing());
        assertTrue(loginDialog.isShowing());
        // Goes through the login dialog's own decor view, because tagged() searches only the most
        // recently shown dialog, which is the register dialog.
        loginDialog.getWindow().getDecorView().findViewWithTag("tv_register_account").performClick();
        // Each case changes one thing, so the order of the checks shows. The password rule comes
        // first even with a bad e-mail, then the confirmation match, then the e-mail format.
        register("not-an-email", "abc", "abc");
        toast(R.string.register_user_pwd_error);
        register("not-an-email", PWD, "abc124");
        toast(R.string.text_confirm_password_error);
        register("not-an-email", PWD, PWD);
        toast(R.string.sdk_text_email_error);
        CheckBox agreement = (CheckBox) tagged("checkbox_xieyi");
        // The agreement box starts ticked. Unticked, a registration with valid fields is refused
        // with the agreement toast.
        assertTrue(agreement.isChecked());
        agreement.performClick();
        register("x@game.example", PWD, PWD);
        toast(R.string.text_user_agreement1_error);
        // Ticked again, so the real registration below can pass.
        agreement.performClick();
        String email = registerAccount(login);
        assertGamePage();
        // Registration saves the e-mail and marks the login method as "emailMethod".
        assertEquals(email, saved("email"));
        assertEquals("emailMethod", saved("loginMethod"));
        assertFalse(loginDialog.isShowing());
        save("loginUid", "");
        loginAgain(login);
        click("tv_register_account");
        // The e-mail registered above is used again, so the server answers 100212.
        register(email, PWD, PWD);
        toast(R.string.code100212_user_name_hasbind);
        // each eye shows its own password field; a second tap hides it again
        click("img_password_eyes3");
        click("img_password_eyes4");
        assertTrue(shown("sdk_register_pwd") && shown("register_confirm_pwd"));
        click("img_password_eyes3");
        click("img_password_eyes4");
        assertFalse(shown("sdk_register_pwd") || shown("register_confirm_pwd"));
    }

    @Test
    public void forgotPasswordAndAgreementPagesOpenInTheirActivity() {
        startGame();
        LoginSDKActivity login = openLoginScreen();
        click("sdk_lost_pwd");
        // The forgot-password link opens its page in ChangePwdActivity.
        assertEquals(HOST + "/page/forgotPassword.html", pageShown(login));
        click("tv_register_account");
        // The agreement link sits in the register dialog, so that dialog is opened first.
        click("text_xieyi");
        assertEquals(HOST + "/page/agreement.html", pageShown(login));
    }

    @Test
    public void backShowsTheExitDialogAndCancelKeepsTheLoginScreen() {
        startGame();
        LoginSDKActivity login = openLoginScreen();
        Dialog loginDialog = ShadowDialog.getLatestDialog();
        login.onBackPressed();
        idle();
        // Back does not finish the screen: it shows an alert with the exit title and message.
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(exit.isShowing());
        assertEquals(game.getString(R.string.sdk_onKeyDown_title), shadowOf(exit).getTitle().toString());
        assertEquals(game.getString(R.string.sdk_onKeyDown_message), shadowOf(exit).getMessage().toString());
        exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // never the confirm: it calls System.exit
        idle();
        // Cancel closes only the alert; the login screen and its dialog stay.
        assertFalse(exit.isShowing());
        assertFalse(login.isFinishing());
        assertTrue(loginDialog.isShowing());
    }

    @Test
    public void serverErrorsOfTheLoginClientsShowTheirToasts() throws Exception {
        save("loginUid", "unknown"); // a saved uid that the server does not know: 100111
        startGame();
        // Token login with the unknown uid fails as the screen opens, so the error toast and the
        // dialog both come up.
        LoginSDKActivity login = openLoginScreen();
        toast(R.string.code100111_account_error);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // A new address that was never registered is refused with 300004.
        emailLogin("nobody" + System.nanoTime() + "@game.example", PWD);
        toast(R.string.code300004_login_error);
        AccessToken.setCurrentAccessToken(new AccessToken("token", "")); // no Facebook user id
        click("facebook_login_img");
        // A token with an empty user id is refused with the same account error as the unknown uid.
        toast(R.string.code100111_account_error);
        assertTrue(ShadowDialog.getLatestDialog().isShowing()); // to try again
        assertFalse(login.isFinishing());
    }

    /** Android destroys the finished login screen; the game logs in again, showing no page until it gets one. */
    private LoginSDKActivity loginAgain(LoginSDKActivity finished) {
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(finished);
        // With about:blank loaded, a later assertGamePage proves that the new login loaded the
        // game page again.
        game.webView.loadUrl("about:blank");
        // The login call starts a new LoginSDKActivity for result, which openLoginScreen takes
        // from the queue.
        SdkActivityHandler.getInstance().login(game, "");
        idle();
        return openLoginScreen();
    }

    /** Registers a new e-mail account in the open register dialog; the login screen closes. */
    private static String registerAccount(LoginSDKActivity login) throws InterruptedException {
        // nanoTime makes the address new on each call, so it is taken only where a test registers
        // it a second time on purpose.
        String email = "p" + System.nanoTime() + "@game.example";
        register(email, PWD, PWD);
        waitFor(login::isFinishing);
        return email;
    }

    private static void register(String email, String password, String confirm) {
        // Name, password and confirmation are filled before the register button is tapped.
        fill("sdk_register_name", email, "sdk_register_pwd", password, "register_confirm_pwd", confirm);
        click("sdk_user_register");
    }

    private static void emailLogin(String email, String password) {
        fill("sdk_edit_name", email, "sdk_edit_pwd", password);
        click("sdk_login_btn");
    }

    private static void fill(String... tagsAndTexts) {
        // Takes tag and text in pairs, so the argument count must be even; the text at i + 1 goes
        // into the field tagged at i.
        for (int i = 0; i < tagsAndTexts.length; i += 2) {
            ((EditText) tagged(tagsAndTexts[i])).setText(tagsAndTexts[i + 1]);
        }
    }

    private static boolean shown(String tag) {
        // True when the field shows its text in plain form, which the eye buttons toggle.
        return ((EditText) tagged(tag)).getTransformationMethod() instanceof HideReturnsTransformationMethod;
    }

    private void toast(int id) throws InterruptedException {
        String text = game.getString(id);
        // Waits for the latest toast to show the string with this id.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        // Reset so the next toast call cannot match this same toast again.
        ShadowToast.reset();
    }

    private void assertGamePage() {
        // Compares against the uid saved by the login, so the page must carry the uid the SDK
        // stored.
        assertEquals(HOST + "/game.html?uid=" + saved("loginUid"), shadowOf(game.webView).getLastLoadedUrl());
    }

    /** The address that the ChangePwdActivity started next by the login screen loads in its WebView. */
    private static String pageShown(LoginSDKActivity login) {
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(ChangePwdActivity.class.getName(), intent.getComponent().getClassName());
        // setup runs create, start and resume, so the WebView has loaded its address. The WebView
        // is the first child of the content view.
        ChangePwdActivity page = Robolectric.buildActivity(ChangePwdActivity.class, intent).setup().get();
        return shadowOf((WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0)).getLastLoadedUrl();
    }
}
