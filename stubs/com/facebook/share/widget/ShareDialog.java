// Stand-in for the Facebook SDK's share dialog (not available here): a link that is not http(s)
// fails, a signed-out user cancels, a signed-in user's post is made at once.
package com.facebook.share.widget;

import android.app.Activity;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

import java.util.UUID;

public class ShareDialog {
    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    public void show(ShareLinkContent content) {
        String scheme = content.contentUrl == null ? null : content.contentUrl.getScheme();
        if (!"http".equals(scheme) && !"https".equals(scheme)) {
            callback.onError(new FacebookException("Invalid link: " + content.contentUrl));
        } else if (AccessToken.getCurrentAccessToken() == null) {
            callback.onCancel();
        } else {
            Log.i("ShareDialog", "shared " + content.contentUrl + " \"" + content.quote + "\"");
            callback.onSuccess(new Sharer.Result(UUID.randomUUID().toString()));
        }
    }
}
