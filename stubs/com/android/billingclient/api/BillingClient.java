/*
 * Stand-in for com.android.billingclient.api.BillingClient of the Google Play Billing client. The
 * store's billing service that the real client talks to is not here, so this plain client plays
 * the store's part with only the members that the app's BillingDataSource calls:
 * - startConnection connects at once;
 * - querySkuDetailsAsync answers details only for the asked ids that are in its own small price
 *   table (the store's catalogue), in the table's order (sorted by id);
 * - every purchase flow is answered USER_CANCELED to the purchases listener, so nothing is paid;
 * - consumeAsync records the token and answers OK.
 * Test hooks (not in the real client): getLastBuilt(), deliverPurchase(Purchase) and
 * getConsumedPurchaseTokens(). Only a test's own deliverPurchase call delivers a purchase.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int DEVELOPER_ERROR = 5;

        private BillingResponseCode() {
        }
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";

        private SkuType() {
        }
    }

    /**
     * The store's catalogue: in-app product id to its shown price.
     */
    private static final Map<String, String> PRICE_TABLE = new TreeMap<>();

    static {
        PRICE_TABLE.put("donation_10", "₪10.00");
        PRICE_TABLE.put("donation_18", "₪18.00");
        PRICE_TABLE.put("donation_36", "₪36.00");
        PRICE_TABLE.put("donation_50", "₪50.00");
        PRICE_TABLE.put("donation_100", "₪100.00");
    }

    private static BillingClient lastBuilt;

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean connected;
    private final List<String> consumedPurchaseTokens = new ArrayList<>();

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    @NonNull
    public static Builder newBuilder(@NonNull Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        @NonNull
        public Builder setListener(@NonNull PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        @NonNull
        public Builder enablePendingPurchases() {
            return this;
        }

        @NonNull
        public BillingClient build() {
            if (listener == null)
                throw new IllegalArgumentException("A purchases listener must be set");
            BillingClient client = new BillingClient(listener);
            synchronized (BillingClient.class) {
                lastBuilt = client;
            }
            return client;
        }
    }

    /**
     * Connects at once and reports the setup as finished before returning.
     */
    public void startConnection(@NonNull BillingClientStateListener listener) {
        connected = true;
        listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
    }

    public void querySkuDetailsAsync(@NonNull SkuDetailsParams params, @NonNull SkuDetailsResponseListener listener) {
        if (!connected) {
            listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected"), null);
            return;
        }
        List<SkuDetails> details = new ArrayList<>();
        if (SkuType.INAPP.equals(params.getSkuType())) {
            for (Map.Entry<String, String> entry : PRICE_TABLE.entrySet()) {
                if (params.getSkusList().contains(entry.getKey()))
                    details.add(new SkuDetails(entry.getKey(), entry.getValue()));
            }
        }
        listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), details);
    }

    /**
     * Returns OK for a product of the catalogue (the flow "opens"), and then answers the purchases
     * listener USER_CANCELED.
     */
    @NonNull
    public BillingResult launchBillingFlow(@NonNull Activity activity, @NonNull BillingFlowParams params) {
        if (!connected)
            return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected");
        SkuDetails skuDetails = params.getSkuDetails();
        if (skuDetails == null || !PRICE_TABLE.containsKey(skuDetails.getSku()))
            return new BillingResult(BillingResponseCode.DEVELOPER_ERROR, "Unknown product");
        purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "User canceled"), null);
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void consumeAsync(@NonNull ConsumeParams params, @NonNull ConsumeResponseListener listener) {
        synchronized (consumedPurchaseTokens) {
            consumedPurchaseTokens.add(params.getPurchaseToken());
        }
        listener.onConsumeResponse(new BillingResult(BillingResponseCode.OK, ""), params.getPurchaseToken());
    }

    /**
     * Test hook: the client built last, or null.
     */
    @Nullable
    public static synchronized BillingClient getLastBuilt() {
        return lastBuilt;
    }

    /**
     * Test hook: delivers a purchase with OK to the purchases listener, as the store would after a
     * paid flow.
     */
    public void deliverPurchase(@NonNull Purchase purchase) {
        purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""),
                Collections.singletonList(purchase));
    }

    /**
     * Test hook: the tokens of the purchases consumed so far.
     */
    @NonNull
    public List<String> getConsumedPurchaseTokens() {
        synchronized (consumedPurchaseTokens) {
            return new ArrayList<>(consumedPurchaseTokens);
        }
    }
}
