/*
 * Stand-in for com.android.billingclient.api.SkuDetailsResponseListener of the Google Play Billing
 * client: gets the answer of BillingClient.querySkuDetailsAsync (the list is null on failure).
 */
package com.android.billingclient.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(@NonNull BillingResult billingResult, @Nullable List<SkuDetails> skuDetailsList);
}
