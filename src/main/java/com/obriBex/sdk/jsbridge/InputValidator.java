/*
 * Pattern checks for the email and password fields; null fails both checks instead of throwing.
 */
package com.obriBex.sdk.jsbridge;

import java.util.regex.Pattern;

/**
 * Checks of the login and registration fields.
 */
public class InputValidator {
    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
    /**
     * "abc123" passes; "abc12" is too short and "abc_123" fails on the underscore.
     */
    private static final Pattern PASSWORD = Pattern.compile("^[A-Za-z0-9]{6,20}$");

    public static boolean isValidEmail(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }

    /** 6 to 20 letters or digits. */
    public static boolean isValidPassword(String password) {
        return password != null && PASSWORD.matcher(password).matches();
    }
}
