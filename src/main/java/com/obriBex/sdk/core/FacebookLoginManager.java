/*
 * Wraps the Facebook SDK for login, link sharing, the current profile and avatar addresses behind
 * a lazily created singleton. One CallbackManager is shared: init creates it, and both login and
 * share register their callbacks on it. The activity's results must be passed to onActivityResult,
 * because that is how the Facebook SDK delivers the outcomes of login and share. fetchProfile and
 * loadAvatar answer synchronously through their callbacks, and clearSession logs out.
 */
package com.obriBex.sdk.core;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.util.Arrays;

/**
 * Facebook login, share and profile for the SDK's dialogs and the web bridge.
 */
public class FacebookLoginManager {
    private static FacebookLoginManager instance;
    public CallbackManager callbackManager;

    /**
     * The first call creates the instance and later calls return the same one.
     */
    public static FacebookLoginManager getInstance() {
        if (instance == null) {
            instance = new FacebookLoginManager();
        }
        return instance;
    }

    /**
     * Each call replaces the manager, so callbacks registered on the previous one stop getting
     * results.
     */
    public void init(Activity activity) {
        callbackManager = CallbackManager.Factory.create();
    }

    /**
     * Results that arrive before init are dropped.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Asks for the public_profile and email read permissions; callback hears the outcome only once
     * the result has come through onActivityResult.
     */
    public void login(Button button, Activity activity, FacebookCallback<LoginResult> callback) {
        LoginManager.getInstance().registerCallback(callbackManager, callback);
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "email"));
    }

    public void share(Activity activity, String link, String text, final ShareListener listener) {
        ShareDialog shareDialog = new ShareDialog(activity);
        // Maps the share outcome: success passes the post id, cancel passes nothing, and an error
        // passes its message.
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                listener.onSuccess(result.getPostId());
            }

            @Override
            public void onCancel() {
                listener.onCancel();
            }

            @Override
            public void onError(FacebookException error) {
                listener.onError(error.getMessage());
            }
        });
        shareDialog.show(new ShareLinkContent.Builder().setContentUrl(Uri.parse(link)).setQuote(text).build());
    }

    public void fetchProfile(FacebookProfileCallback callback) {
        Profile profile = Profile.getCurrentProfile();
        if (profile == null) {
            callback.onProfileFailed("No Facebook user is logged in");
        } else {
            // The picture address is requested at 720 by 720.
            callback.onProfileLoaded(new FacebookProfile(profile.getId(), profile.getProfilePictureUri(720, 720).toString()));
        }
    }

    public void loadAvatar(String url, AvatarCallback callback) {
        String scheme = url == null ? null : Uri.parse(url).getScheme();
        if ("http".equals(scheme) || "https".equals(scheme)) {
            callback.onDownloadUrl(url);
        } else {
            callback.onDownloadError("No avatar address: " + url);
        }
    }

    public void clearSession() {
        LoginManager.getInstance().logOut();
    }

    public interface ShareListener {
        void onSuccess(String result);
        void onCancel();
        void onError(String result);
    }

    public interface FacebookProfileCallback {
        void onProfileLoaded(FacebookProfile profile);
        void onProfileFailed(String errorMessage);
    }

    public interface AvatarCallback {
        void onDownloadUrl(String url);
        void onDownloadError(String error);
    }

    /**
     * Immutable; its constructor is package-private, so only fetchProfile in this package builds
     * it.
     */
    public static class FacebookProfile {
        public final String id;
        public final String avatarUrl;

        FacebookProfile(String id, String avatarUrl) {
            this.id = id;
            this.avatarUrl = avatarUrl;
        }

        @Override
        public String toString() {
            return "FacebookProfile{id='" + id + "', avatarUrl='" + avatarUrl + "'}";
        }
    }
}
