/*
 * Keeps all SDK values as strings in one private preferences file. init must run first, because
 * get and put use the file opened by the last init rather than the context they are passed.
 */
package com.obriBex.sdk.jsbridge;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's saved values (login, language, purchase), all strings in one preferences file.
 */
public class PrefsHelper {
    private static final String FILE_NAME = "obriBex_sdk";
    private static SharedPreferences prefs;

    public static void init(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The default is cast to String, so a non-String default throws ClassCastException.
     */
    public static Object get(Context context, String key, Object defaultValue) {
        return prefs.getString(key, (String) defaultValue);
    }

    public static void put(Context context, String key, Object value) {
        // apply updates the in-memory value at once and writes to disk in the background.
        prefs.edit().putString(key, (String) value).apply();
    }
}
