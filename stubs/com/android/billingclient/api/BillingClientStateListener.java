/*
 * Stand-in for com.android.billingclient.api.BillingClientStateListener of the Google Play Billing
 * client: told when the connection started by BillingClient.startConnection is set up or lost.
 */
package com.android.billingclient.api;

import androidx.annotation.NonNull;

public interface BillingClientStateListener {
    void onBillingSetupFinished(@NonNull BillingResult billingResult);

    void onBillingServiceDisconnected();
}
