package com.obriBex.sdk;

import com.obriBex.sdk.jsbridge.PrefsHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends SdkTestBase {

    @Test
    public void guestLoginSendsTheGameItsPage() throws Exception {
        startGame();
        LoginSDKActivity login = openLoginScreen();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        click("guest_login_image");
        waitFor(login::isFinishing);
        String uid = (String) PrefsHelper.get(game, "loginUid", "");
        assertEquals("http://127.0.0.1:47123/game.html?uid=" + uid, shadowOf(game.webView).getLastLoadedUrl());
        assertEquals("guest", PrefsHelper.get(game, "loginMethod", ""));
    }
}
