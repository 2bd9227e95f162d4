/*
 * Feeds purchases with bad signatures to the billing client last built, which the app's
 * BillingDataSource listens on. Each purchase must be rejected for the expected reason, and none
 * may be consumed.
 */
package com.melleria.sefirathaomer.billing;

import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BillingDataSourceTest {

    @Test
    public void aPurchaseWhoseSignatureDoesNotVerifyIsNotConsumed() {
        BillingClient client = BillingClient.getLastBuilt();
        String json = "{\"productId\":\"donation_18\",\"purchaseToken\":\"token-18\"}";
        // The cases are an empty signature, one that is not base64, and 256 bytes that decode but
        // do not verify. Each is paired with the text the Security log must contain.
        String[][] signatureAndReason = {
                {"", "missing data"},
                {"not*base64", "Base64 decoding failed"},
                {Base64.encodeToString(new byte[256], Base64.NO_WRAP), "Signature verification failed"}};
        for (String[] c : signatureAndReason) {
            ShadowLog.clear();
            client.deliverPurchase(new Purchase(json, c[0]));
            assertTrue(c[1], ShadowLog.getLogsForTag("IABUtil/Security").stream().anyMatch(l -> l.msg.contains(c[1])));
            assertTrue(client.getConsumedPurchaseTokens().isEmpty());
        }
    }
}
