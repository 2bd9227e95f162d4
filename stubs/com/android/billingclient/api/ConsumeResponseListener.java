/*
 * Stand-in for com.android.billingclient.api.ConsumeResponseListener of the Google Play Billing
 * client: gets the answer of BillingClient.consumeAsync.
 */
package com.android.billingclient.api;

import androidx.annotation.NonNull;

public interface ConsumeResponseListener {
    void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String purchaseToken);
}
