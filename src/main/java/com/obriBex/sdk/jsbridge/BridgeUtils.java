/*
 * Static helpers that look up app resources by name, hash strings to lowercase hex MD5 for request
 * signing, and read the device's preferred language as a language-country tag.
 */
package com.obriBex.sdk.jsbridge;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class BridgeUtils {

    /**
     * getIdentifier returns 0 when no layout has that name, so callers get 0 rather than an
     * exception.
     */
    public static int getLayoutId(Context ctx, String layoutName) {
        return ctx.getResources().getIdentifier(layoutName, "layout", ctx.getPackageName());
    }

    public static int getStyleId(Context context,String styleName){
        return  context.getResources().getIdentifier(styleName,"style",context.getPackageName());
    }


    /**
     * Returns 0 when the dimen is missing: getIdentifier yields 0 for an unknown name,
     * getDimensionPixelSize then throws NotFoundException, and that exception is caught.
     */
    public static int getDimenSize(Context cxt,String dimenName){
        int size=0;
        try{
            Resources res=cxt.getResources();
            int dimenId=res.getIdentifier(dimenName,"dimen",cxt.getPackageName());
            size=res.getDimensionPixelSize(dimenId);
        }catch (Resources.NotFoundException e){
            e.printStackTrace();
        }
        return size;
    }

    /**
     * Returns "" for null or empty input and when MD5 is unavailable; otherwise returns 32
     * lowercase hex chars. The bytes come from the platform default charset.
     */
    public static String md5(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        try {
            MessageDigest instance = MessageDigest.getInstance("MD5");
            byte[] digest = instance.digest(str.getBytes());
            String result = "";
            for (byte b : digest) {
                // Masking turns a negative byte such as -1 into 255, so toHexString gives "ff"
                // instead of the sign-extended "ffffffff".
                int temp = b & 0xFF;
                String hexString = Integer.toHexString(temp);

                // Pads single-digit values, e.g. 10 -> "a" -> "0a", so every byte takes exactly
                // two chars.
                if (hexString.length() == 1) {
                    result+= "0" + hexString;
                } else {
                    result+=hexString;
                }
            }
            return result;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getSystemLanguage(){
        Locale lan;
        // On API 24+ the first entry of the user's locale list is used; older releases only have
        // the single default locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            lan = LocaleList.getDefault().get(0);
        }else {
            lan = Locale.getDefault();
        }

        final String language = lan.getLanguage();
        final String country = lan.getCountry();
        // Gives e.g. "en-US"; a locale without a country gives a trailing dash, as in "en-".
        return language + "-" + country;
    }
}
