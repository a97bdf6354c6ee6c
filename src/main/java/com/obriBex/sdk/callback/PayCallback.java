package com.obriBex.sdk.callback;

/**
 * The game's purchase result: the server's code and message.
 */
public interface PayCallback {
    /**
     * onFail reports a failed purchase, with the same code and message pair.
     */
    void onResult(int code, String message);
    void onFail(int code, String message);
}
