/*
 * Stand-in for com.android.billingclient.api.PurchasesUpdatedListener of the Google Play Billing
 * client: gets the outcome of purchase flows (purchases is null when none came back).
 */
package com.android.billingclient.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases);
}
