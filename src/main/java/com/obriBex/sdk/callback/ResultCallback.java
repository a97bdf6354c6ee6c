/*
 * Two-way string callback: onSuccess or onFailure receives the outcome value.
 */
package com.obriBex.sdk.callback;

public interface ResultCallback {
    void onSuccess(String value);
    void onFailure(String value);
}
