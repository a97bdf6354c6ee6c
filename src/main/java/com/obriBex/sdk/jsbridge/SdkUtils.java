/*
 * Static helpers for the bridge: reading manifest meta-data, debug-gated logging, a persistent
 * guest id built from device or Adjust ids and hashed with MD5, MD5 and HMAC-SHA1 hex digests, the
 * app version code, a one-button alert and opening the app's store page. Most helpers catch their
 * own exceptions and fall back to a default value instead of throwing.
 */
package com.obriBex.sdk.jsbridge;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.obriBex.sdk.R;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SdkUtils {

    private static final String logTag = BridgeConfig.logTag;


    /**
     * 获取Android MetaData配置信息
     * @param name 配置信息的名字
     * @return 成功返回配置信息的值，失败返回空串
     */
    public static String getMetaData(Context context, String name) {
        // Stays empty when the app has no meta-data bundle, the key is missing or the lookup
        // throws; non-string values come back through toString, so an integer 5 yields "5".
        String metaData = "";
        try {
            ApplicationInfo appInfo = context.getApplicationContext().getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (null != appInfo.metaData) {
                Object data = appInfo.metaData.get(name);
                if (null != data) {
                    metaData = data.toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return metaData;
    }

    /**
     * Off by default, so log prints nothing until setDebugEnabled(true) is called.
     */
    private static boolean debugEnabled = false;

    public static boolean setDebugEnabled(boolean mode) {
        debugEnabled = mode;
        return debugEnabled;
    }


    public static void log(String tag, String content) {
        if (debugEnabled) {
            Log.d(tag, "" + content);
        }
    }


    /**
     * 获取游客id
     */
    public static String getGuestId(Context context) {
        // Returns the id stored under "guestId" when there is one, so after the first successful
        // call the same value comes back; only an empty stored value triggers the derivation
        // below.
        try {
            PrefsHelper.init(context);
            String guestId = (String) PrefsHelper.get(context, "guestId", "");
            if (TextUtils.isEmpty(guestId)) {
                // ANDROID_ID is read first, but on Android P and later it is overwritten by the
                // Adjust ad id, so it is used only on older versions, with Build.SERIAL appended.
                String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    id = Adjust.getAdid();
                    log(logTag, "Adjust.getAdid()===" + Adjust.getAdid());
                } else {
                    id += Build.SERIAL;
                    log(logTag, "id===" + id);
                }

                // When no device or ad id is available, a random UUID is used, which ties the id
                // to this stored value rather than to the device.
                if (TextUtils.isEmpty(id))
                    id = UUID.randomUUID().toString();
                // Hashing gives the stored id a fixed 32-character hex form whatever the source.
                String finalUid = md5(id);
                log(logTag, "finalUid===" + finalUid);

                PrefsHelper.init(context);
                PrefsHelper.put(context, "guestId", finalUid);
                return finalUid;
            }
            return guestId;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Fallback when anything above throws; not cached, so the result may differ from the
        // stored id. A random UUID stands in while the ad id is not available.
        String adid = Adjust.getAdid();
        return md5(TextUtils.isEmpty(adid) ? UUID.randomUUID().toString() : adid);
    }


    public static String md5(String string) {
        byte[] hash;
        try {
            // getBytes() uses the platform default charset, whereas hmacSha1 encodes as UTF-8.
            hash = MessageDigest.getInstance("MD5").digest(string.getBytes());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return string;
        }
        StringBuilder hex = new StringBuilder();
        for (byte aHash : hash) {
            // Masking keeps negative bytes from sign-extending: byte -1 becomes 255 and prints
            // "ff", while byte 10 prints "a" and is padded to "0a" below.
            int hi = (aHash & 0xFF);
            String tmp = Integer.toHexString(hi);
            if (tmp.length() < 2) {
                hex.append(0);
            }
            hex.append(tmp);
        }
        return hex.toString();
    }

    /***
     * 算法
     * @param encryptData
     * @param key
     */
    public static String hmacSha1(String encryptData, String key) {
        // Stays empty on any failure, such as a null key or data throwing inside the try.
        String result = "";
        try {
            byte[] keyBytes = key.getBytes("UTF-8");
            SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "HmacSHA1");
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(keySpec);
            byte[] doFinal = mac.doFinal(encryptData.getBytes("UTF-8"));
            result = toHex(doFinal); // 此处返回16进制
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /***
     * bytesToHexString
     * byte 转换16进制
     * @param src
     * @return
     */
    public static String toHex(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder();
        // Returns null rather than an empty string for null or zero-length input.
        if (src == null || src.length <= 0) {
            return null;
        }

        for (int i = 0; i < src.length; i++) {
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    public static int getVersionCode(Context context) {
        // Stays 0 if the package lookup fails.
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }


    public static void showAlert(Context context, int message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.sdk_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // The context must be an Activity or the cast throws ClassCastException; no dialog is
        // shown on an activity that is already finishing.
        if (!((Activity) context).isFinishing()) {
            builder.show();
        }
    }

    /***
     * open google play for this app's own package
     * @param context
     * @param packageName unused
     *
     */
    public static void openMarket(Context context, String packageName) {
        try {
            // Targets the context's own package; the packageName argument is not read.
            String addr = context.getPackageName();
            if (TextUtils.isEmpty(addr)) {
                return;
            }
            Uri uri = Uri.parse("market://details?id=" + addr);
            Intent it = new Intent(Intent.ACTION_VIEW, uri);

            // Limits the intent to the store app; if it is absent, startActivity throws and the
            // catch below absorbs it.
            it.setPackage("com.android.vending");
            // Lets the intent start even when the context is not an Activity.
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(it);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
