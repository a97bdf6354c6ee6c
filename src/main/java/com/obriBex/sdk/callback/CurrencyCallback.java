package com.obriBex.sdk.callback;

/**
 * Receives the currency code of a product's price.
 */
public interface CurrencyCallback {
    /**
     * Called with the billing service's currency code for the product.
     */
    void onResult(String currency);
}
