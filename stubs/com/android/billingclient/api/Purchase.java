/*
 * Stand-in for com.android.billingclient.api.Purchase of the Google Play Billing client: the
 * store's signed purchase data (a JSON object as a string) and its signature. Made only by a test
 * and handed to BillingClient.deliverPurchase.
 */
package com.android.billingclient.api;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    private final String originalJson;
    private final String signature;

    public Purchase(@NonNull String originalJson, @NonNull String signature) {
        this.originalJson = originalJson;
        this.signature = signature;
    }

    @NonNull
    public String getOriginalJson() {
        return originalJson;
    }

    @NonNull
    public String getSignature() {
        return signature;
    }

    /**
     * The "purchaseToken" field of the purchase data, or "" when it has none or is not JSON.
     */
    @NonNull
    public String getPurchaseToken() {
        try {
            return new JSONObject(originalJson).optString("purchaseToken", "");
        } catch (JSONException e) {
            return "";
        }
    }
}
