/*
 * Stand-in for com.android.billingclient.api.SkuDetails of the Google Play Billing client: one
 * product of the store's catalogue (see BillingClient), with its id and shown price.
 */
package com.android.billingclient.api;

import androidx.annotation.NonNull;

public class SkuDetails {
    private final String sku;
    private final String price;

    SkuDetails(@NonNull String sku, @NonNull String price) {
        this.sku = sku;
        this.price = price;
    }

    @NonNull
    public String getSku() {
        return sku;
    }

    @NonNull
    public String getPrice() {
        return price;
    }
}
