/*
 * Starts the example game under Robolectric with the local game server, then prints and pictures
 * the login screen. The server is started on the port of the manifest's "Sdk_ApiHost", which is
 * the same host the SDK builds its addresses from. Building GameActivity runs init and login, and
 * login starts LoginSDKActivity for result. That activity is then built from the captured intent.
 * The newest dialog's view tree is printed as text and drawn at 720 pixels wide into
 * target/login-screen.png.
 */
package com.obriBex.example;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obriBex.sdk.LoginSDKActivity;
import com.obriBex.sdk.jsbridge.SdkUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

import gameserver.GameServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the example game in its host (Robolectric) with the stand-in game server, prints what the
 * login screen shows and saves a picture of it to target/login-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void start() throws Exception {
        // Same meta-data key ApiConfig.loadConfig reads, so the server and the SDK agree on the
        // address.
        String host = SdkUtils.getMetaData(RuntimeEnvironment.getApplication(), "Sdk_ApiHost");
        GameServer.start(Uri.parse(host).getPort());
        // setup runs create, start and resume, so init and the login request happen here.
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        // Runs tasks posted to the main looper so the started activity is recorded before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent login = shadowOf(game).getNextStartedActivityForResult().intent;
        Robolectric.buildActivity(LoginSDKActivity.class, login).setup();
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        View screen = dialog.getWindow().getDecorView();
        System.out.println("Login screen (server " + host + "):");
        print(screen);
        // Exact width of 720 and unspecified height let the view take its natural height; layout
        // must follow, since createBitmap throws for a zero width or height.
        screen.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        screen.layout(0, 0, screen.getMeasuredWidth(), screen.getMeasuredHeight());
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // The dark grey shows through any transparent part of the dialog.
        picture.eraseColor(Color.DKGRAY);
        screen.draw(new Canvas(picture));
        // FileOutputStream fails when the target directory does not exist.
        try (FileOutputStream out = new FileOutputStream("target/login-screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/login-screen.png");
    }

    /**
     * Walks the tree depth first; EditText is tested before TextView because it is a TextView
     * subclass, and fields print their hint, not their text. Views that are neither text nor
     * groups print nothing.
     */
    private static void print(View view) {
        if (view instanceof EditText) {
            System.out.println("  [" + ((EditText) view).getHint() + "] (" + view.getTag() + ")");
        } else if (view instanceof TextView) {
            System.out.println("  " + ((TextView) view).getText() + " (" + view.getTag() + ")");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
