package com.melleria.sefirathaomer.billing;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Connects the billing client, loads the donation SKUs of BillingConstants.INAPP_SKUS_LIST and
 * starts their purchase flows. A purchase that comes back is consumed only when its signature
 * verifies, so the same donation can be given again.
 */
public class BillingDataSource implements PurchasesUpdatedListener, BillingClientStateListener {
    private static final String TAG = "BillingDataSource";

    private final BillingClient billingClient;

    /**
     * Holds the details of the last query. Each posted list is a new ArrayList, because observers
     * may sort it in place.
     */
    private final MutableLiveData<List<SkuDetails>> skuDetailsList = new MutableLiveData<>();

    // The details by SKU id, for starting a flow from an id.
    private final Map<String, SkuDetails> skuDetailsBySku = new HashMap<>();

    public BillingDataSource(Context context) {
        billingClient = BillingClient.newBuilder(context.getApplicationContext())
                .setListener(this)
                .enablePendingPurchases()
                .build();
        billingClient.startConnection(this);
    }

    /**
     * Gets no value until the client is connected and the store has answered the query.
     */
    public LiveData<List<SkuDetails>> getSkuDetailsList() {
        return skuDetailsList;
    }

    /**
     * Starts the purchase flow of a SKU whose details were loaded. An unknown SKU is ignored.
     */
    public void launchBillingFlow(Activity activity, String sku) {
        SkuDetails skuDetails;
        synchronized (skuDetailsBySku) {
            skuDetails = skuDetailsBySku.get(sku);
        }
        if (skuDetails == null) {
            Log.w(TAG, "No details loaded for SKU " + sku);
            return;
        }

        BillingFlowParams params = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .build();
        BillingResult result = billingClient.launchBillingFlow(activity, params);
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            Log.w(TAG, "Billing flow not launched: " + result.getDebugMessage());
        }
    }

    @Override
    public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            querySkuDetails();
        } else {
            Log.w(TAG, "Billing setup failed: " + billingResult.getDebugMessage());
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        // Nothing is retried here. The details already loaded stay in the LiveData.
        Log.w(TAG, "Billing service disconnected");
    }

    private void querySkuDetails() {
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(BillingConstants.INAPP_SKUS_LIST)
                .setType(BillingClient.SkuType.INAPP)
                .build();
        billingClient.querySkuDetailsAsync(params, (billingResult, list) -> {
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || list == null) {
                Log.w(TAG, "SKU details query failed: " + billingResult.getDebugMessage());
                return;
            }

            synchronized (skuDetailsBySku) {
                skuDetailsBySku.clear();
                for (SkuDetails skuDetails : list) {
                    skuDetailsBySku.put(skuDetails.getSku(), skuDetails);
                }
            }
            // The answer may come on any thread, so the value is posted to the main thread.
            skuDetailsList.postValue(new ArrayList<>(list));
        });
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
        int responseCode = billingResult.getResponseCode();
        if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            Log.i(TAG, "Purchase canceled by the user");
        } else {
            Log.w(TAG, "Purchase failed: " + billingResult.getDebugMessage());
        }
    }

    /**
     * Consumes a purchase whose signature verifies against the app's key. Any other purchase is
     * left as it is.
     */
    private void handlePurchase(Purchase purchase) {
        if (!Security.verifyPurchase(purchase.getOriginalJson(), purchase.getSignature())) {
            Log.w(TAG, "Purchase signature not verified, not consumed");
            return;
        }

        ConsumeParams params = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();
        billingClient.consumeAsync(params, (billingResult, purchaseToken) -> {
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                Log.w(TAG, "Consume failed: " + billingResult.getDebugMessage());
            }
        });
    }
}
