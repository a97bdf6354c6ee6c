/*
 * Shows the email registration dialog, checks the form locally and posts a signed registration
 * request with xUtils. The password is sent only as the MD5 of its HMAC-SHA1 with the SDK sign
 * key. A success reply stores the session values in PrefsHelper, posts the game URL on EventBus
 * and closes the host Activity, this dialog and the login dialog. Eye icons toggle password
 * masking, the agreement link opens ChangePwdActivity, and a confirm path saves a picture of the
 * dialog to external storage on a background thread. getInstance keeps one dialog per Activity,
 * and dismiss drops it.
 */
package com.obriBex.sdk.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.adjust.sdk.Adjust;
import com.facebook.appevents.AppEventsLogger;
import com.obriBex.sdk.ChangePwdActivity;
import com.obriBex.sdk.R;
import com.obriBex.sdk.core.ApiConfig;
import com.obriBex.sdk.event.GameUrlEvent;
import com.obriBex.sdk.jsbridge.BridgeConfig;
import com.obriBex.sdk.jsbridge.BridgeUtils;
import com.obriBex.sdk.jsbridge.EventBus;
import com.obriBex.sdk.jsbridge.EventTracker;
import com.obriBex.sdk.jsbridge.InputValidator;
import com.obriBex.sdk.jsbridge.PrefsHelper;
import com.obriBex.sdk.jsbridge.SdkUtils;
import com.obriBex.sdk.jsbridge.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class RegisterDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Cleared by the dismiss override, so after every close getInstance builds a new dialog with
     * empty inputs and masked passwords.
     */
    private static RegisterDialog instance;
    /**
     * Fixed folder directly under the external storage root; saveScreenshot creates it and writes
     * into it.
     */
    public static final String SCREENSHOT_DIR = Environment.getExternalStorageDirectory()
            + File.separator + "账号注册";
    EditText emailInput, passwordInput, confirmPasswordInput;
    CheckBox agreementCheckBox;
    private Activity activity = null;
    AppEventsLogger analyticsLogger;
    private final String tag = BridgeConfig.logTag;
    String deviceId = "", channel = BridgeConfig.channelGP, registerUrl = ApiConfig.registerUrl;
    private LinearLayout dialogLayout;
    /**
     * Holds the image built by the latest capture; each capture replaces it.
     */
    private Bitmap screenshotBitmap;
    private ImageView passwordEyeIcon, confirmEyeIcon;
    /**
     * Track whether each password field currently shows plain text; both start false, meaning
     * masked.
     */
    private boolean isPasswordVisible = false;
    private boolean isConfirmVisible = false;

    private RegisterDialog(Activity activity) {
        super(activity, BridgeUtils.getStyleId(activity, "sdkOverseaDialogStyle"));
        this.activity = activity;
    }

    public static RegisterDialog getInstance(Activity activity) {
        if (instance == null || instance.activity != activity) {
            instance = new RegisterDialog(activity);
            instance.setCanceledOnTouchOutside(false);
        }
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        analyticsLogger = AppEventsLogger.newLogger(activity);
        View view = LayoutInflater.from(getContext()).inflate(BridgeUtils.getLayoutId(getContext(), "sdk_userregister_v2"), null);
        // Width and height come from dimension resources looked up by name, so this dialog is a
        // fixed-size box rather than full screen.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(BridgeUtils.getDimenSize(getContext(), "layout_dialog_width"), BridgeUtils.getDimenSize(getContext(), "layout_login_main_dialog_height"));
        setContentView(view, lp);
        // The root view is kept because saveScreenshot uses its width and height as the capture
        // area.
        dialogLayout = (LinearLayout) view;
        emailInput = (EditText) view.findViewWithTag("sdk_register_name");
        passwordInput = (EditText) view.findViewWithTag("sdk_register_pwd");
        confirmPasswordInput = (EditText) view.findViewWithTag("register_confirm_pwd");
        agreementCheckBox = (CheckBox) view.findViewWithTag("checkbox_xieyi");

        view.findViewWithTag("sdk_user_register").setOnClickListener(this);
        view.findViewWithTag("text_xieyi").setOnClickListener(this);
        view.findViewWithTag("sdk_register_back").setOnClickListener(this);

        passwordEyeIcon = view.findViewWithTag("img_password_eyes3");
        passwordEyeIcon.setOnClickListener(this);
        confirmEyeIcon = view.findViewWithTag("img_password_eyes4");
        confirmEyeIcon.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The box is ticked whenever the dialog starts, so the agreement check in onClick passes
        // unless the user unticks it.
        agreementCheckBox.setChecked(true);
    }

    @Override
    public void onClick(View v) {
        String screenshotMsg = activity.getString(R.string.register_jietuMsg);
        String alert = activity.getString(R.string.alert);

        if (v.getTag().equals("sdk_user_register")) {
            String email = emailInput.getText().toString();
            String password = passwordInput.getText().toString();
            String confirmPassword = confirmPasswordInput.getText().toString();
            // Email passes only when non-empty and accepted by InputValidator; the password rules
            // live in InputValidator.isValidPassword.
            boolean isEmailValid = !TextUtils.isEmpty(email) && InputValidator.isValidEmail(email);
            boolean isAgreementChecked = agreementCheckBox.isChecked();
            boolean isPasswordValid = InputValidator.isValidPassword(password);
            boolean isPasswordMatch = password.equals(confirmPassword);

            // 验证所有输入项
            if (isEmailValid && isPasswordValid && isAgreementChecked && isPasswordMatch) {
                register(email, password);
            } else {
                // 显示相应的错误提示
                if (!isPasswordValid) {
                    ToastUtils.show(activity, R.string.register_user_pwd_error);
                } else if (!isPasswordMatch) {
                    ToastUtils.show(activity, R.string.text_confirm_password_error);
                } else if (!isEmailValid) {
                    ToastUtils.show(activity, R.string.sdk_text_email_error);
                } else if (!isAgreementChecked) {
                    ToastUtils.show(activity, R.string.text_user_agreement1_error);
                }
            }
        } else if (v.getTag().equals("sdk_register_confirm_btn")) {
            new ConfirmDialog(activity, R.style.dialog, screenshotMsg, new ConfirmDialog.ConfirmCallback() {
                @Override
                public void CallBack(Dialog mdialog, boolean flag) {
                    // The capture starts only when the prompt's callback gets flag true.
                    if (flag) {
                        mdialog.dismiss();
                        //保存截屏
                        captureScreenshotAsync();
                    }
                }
            }).setTitle(alert).show();
            // This dialog and the login dialog are dismissed right after the prompt is shown,
            // without waiting for the user's answer.
            dismiss();
            LoginDialog.getInstance(activity).dismiss();
        } else if (v.getTag().equals("sdk_register_back")) {
            dismiss();
        } else if (v.getTag().equals("text_xieyi")) {
            // ApiConfig.extraUrl goes under the mHomeUrl extra, and FLAG_ACTIVITY_NEW_TASK starts
            // the page as a new task.
            Intent intent = new Intent(activity, ChangePwdActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("mHomeUrl", ApiConfig.extraUrl);
            activity.startActivity(intent);
        } else if (v.getTag().equals("img_password_eyes3")) {
            try {
                if (!isPasswordVisible) {
                    passwordEyeIcon.setSelected(true);
                    isPasswordVisible = true;
                    // HideReturnsTransformationMethod shows the typed characters; setSelected puts
                    // the eye icon into the matching state.
                    passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    passwordEyeIcon.setSelected(false);
                    isPasswordVisible = false;
                    passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (v.getTag().equals("img_password_eyes4")) {
            try {
                if (!isConfirmVisible) {
                    confirmEyeIcon.setSelected(true);
                    isConfirmVisible = true;
                    confirmPasswordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    confirmEyeIcon.setSelected(false);
                    isConfirmVisible = false;
                    confirmPasswordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void captureScreenshotAsync() {
        // Runs on a new thread so building and writing the PNG does not block the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                saveScreenshot();
            }
        }).start();
    }

    private void register(String email, String password) {
        // Adjust advertising id, sent in the body but not covered by sign.
        String adid = Adjust.getAdid();
        EventTracker.getInstance(activity).trackClickRegister();
        deviceId = SdkUtils.getGuestId(activity);
        // The password passes through HMAC-SHA1 keyed with BridgeConfig.signKey, then MD5 of that
        // result; the MD5 is both signed and sent as the password field.
        String pwdHmacSha1 = SdkUtils.hmacSha1(password, BridgeConfig.signKey);
        String md5 = SdkUtils.md5(pwdHmacSha1);
        // Insertion order fixes the signed string: email, password, gameId, channel, deviceId,
        // each pair followed by an ampersand.
        params = new LinkedHashMap<>();
        params.put("email", email);
        params.put("password", md5);
        params.put("gameId", BridgeConfig.gameId);
        params.put("channel", this.channel);
        params.put("deviceId", deviceId);

        paramKeys = new ArrayList<>();

        for (String key : params.keySet()) {
            paramKeys.add(key);
        }
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < paramKeys.size(); i++) {
            String key = paramKeys.get(i);
            stringBuffer.append(key + "=" + params.get(key) + "&");
        }
        String sign = BridgeUtils.md5(stringBuffer.toString() + BridgeConfig.secretKey);

        RequestParams entity = new RequestParams(this.registerUrl);
        entity.addHeader("Content-Type", "application/x-www-form-urlencoded");
        entity.addBodyParameter("email", email);
        entity.addBodyParameter("password", md5);
        entity.addBodyParameter("gameId", BridgeConfig.gameId);
        entity.addBodyParameter("channel", this.channel);
        entity.addBodyParameter("deviceId", deviceId);
        entity.addBodyParameter("sign", sign);
        // onesignalId, adid and gps_adid are added after sign is computed and are not part of it.
        entity.addBodyParameter("onesignalId", ApiConfig.oneSignalId);
        entity.addBodyParameter("adid" /* 唯一标识符 */, adid /* adjust */);
        entity.addBodyParameter("gps_adid", ApiConfig.gpsAdid);

        x.http().post(entity, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(result);
                    // As in the bind request, code must be a JSON integer; other types throw and
                    // show the network-failure toast.
                    int code = (int) jsonObject.get("code");
                    if (code == 0) {
                        analyticsLogger.logEvent("login");
                        // Each getString here throws if its field is missing, which skips every
                        // preference write below and shows the network-failure toast.
                        JSONObject data = (JSONObject) jsonObject.get("data");
                        String fbBind = data.getString("fbBind");
                        String uid = data.getString("uid");
                        String userName = data.getString("username");
                        String email = data.getString("email");
                        String token = data.getString("token");
                        String publicFans = data.getString("publicFans");
                        String publicEmail = data.getString("publicEmail");
                        PrefsHelper.init(activity);
                        PrefsHelper.put(activity, "publicFans", publicFans);
                        PrefsHelper.init(activity);
                        PrefsHelper.put(activity, "publicEmail", publicEmail);
                        // 登录成功 SDk打点
                        EventTracker.getInstance(activity).trackLogin(uid, "4");
                        // loginUid, loginToken, email and fbBind are read back by
                        // FacebookBindDialog for its bind request and button state.
                        PrefsHelper.init(activity);
                        PrefsHelper.put(activity, "userName", userName);
                        PrefsHelper.init(activity);
                        PrefsHelper.put(activity, "loginToken", token);
                        PrefsHelper.init(activity);
                        PrefsHelper.put(activity, "loginUid", uid);
                        PrefsHelper.init(activity);
                        PrefsHelper.put(activity, "fbBind", fbBind);
                        PrefsHelper.init(activity);
                        PrefsHelper.put(activity, "email", email);
                        // 记住之前登录的登录方式
                        PrefsHelper.init(activity);
                        PrefsHelper.put(activity, "loginMethod", "emailMethod");
                        // gameUrl is read only after the preferences are written, so a reply
                        // without it leaves the session saved but the dialogs open, with the
                        // network-failure toast shown.
                        String gameUrl = data.getString("gameUrl");
                        // The game URL is handed on through EventBus before the host Activity
                        // finishes.
                        EventBus.post(new GameUrlEvent(gameUrl));
                        // 释放资源
                        activity.finish();
                        dismiss();
                        LoginDialog.getInstance(activity).dismiss();
                    } else if (code == 100214) {
                        ToastUtils.show(activity, R.string.code100214_user_name_error);
                    } else if (code == 100213) {
                        ToastUtils.show(activity, R.string.code100213_email_error);
                    } else if (code == 100212) {// 用户名已经绑定
                        ToastUtils.show(activity, R.string.code100212_user_name_hasbind);
                    } else if (code == 100111) {// 用户名或者密码错误
                        ToastUtils.show(activity, R.string.code100111_account_error);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.show(activity, R.string.sdk_network_fail2);
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtils.show(activity, R.string.sdk_network_fail2);
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Rebuilt on every register call and read only inside it.
     */
    Map<String, String> params;
    List<String> paramKeys;

    /**
     * Called only from the worker thread started by captureScreenshotAsync.
     */
    private void saveScreenshot() {
        String capturingScreenshotMsg = activity.getString(R.string.register_jietuSeccess);
        View decor = this.getWindow().getDecorView();// 获取当前窗口的DecorView
        // Building the drawing cache yields a bitmap of the whole window as currently drawn; a
        // null cache skips the save entirely.
        decor.setDrawingCacheEnabled(true);
        decor.buildDrawingCache();
        Bitmap bitmap = decor.getDrawingCache();// 获得DecorView的缓存图片
        if (bitmap != null) {
            try {
                // The copy takes the top-left region sized to the dialog's root layout, using the
                // same rectangle for source and destination, so nothing is scaled; a 600x400 root
                // copies pixels 0..599 by 0..399.
                screenshotBitmap = Bitmap.createBitmap(dialogLayout.getWidth(), dialogLayout.getHeight(),
                        Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(screenshotBitmap);
                Paint paint = new Paint();
                // 将bitmap(DecorView的缓存图片)画在screenshotBitmap上
                canvas.drawBitmap(bitmap, new Rect(0, 0, dialogLayout.getWidth(), dialogLayout.getHeight()),
                        new Rect(0, 0, dialogLayout.getWidth(), dialogLayout.getHeight()), paint);
                String fileName = "screenshot.png";
                File dir = new File(SCREENSHOT_DIR);
                File outFile = null;
                // mkdir creates only the last folder, so the external storage root must already
                // exist.
                if (!dir.exists()) {// 判断文件目录是否存在
                    dir.mkdir();
                }
                outFile = new File(dir, fileName);
                try {
                    // Each save replaces the single screenshot.png left by the one before.
                    if (outFile.exists()) {
                        outFile.delete();
                    }
                    outFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                FileOutputStream fOut = new FileOutputStream(outFile);
                try {
                    // PNG is lossless, so the quality value 100 does not change the output.
                    screenshotBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                    fOut.flush();
                } finally {
                    // The stream is closed even if compressing or flushing throws.
                    fOut.close();
                }
                // insertImage adds the picture to the media store, and the scan broadcast asks the
                // media scanner to index the file at its own path.
                MediaStore.Images.Media.insertImage(activity.getContentResolver(), outFile.getAbsolutePath(), fileName,
                        null);
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(outFile));
                activity.sendBroadcast(intent);
                ToastUtils.show(activity, capturingScreenshotMsg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void dismiss() {
        // Dropping the shared instance here is what gives each later show a new dialog with empty
        // fields.
        super.dismiss();
        if (instance != null) {
            instance = null;
        }
    }

}
