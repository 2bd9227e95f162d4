package com.melleria.sefirathaomer.billing;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The in-app products of the store listing.
 */
public final class BillingConstants {

    /**
     * The donation SKU ids, in the order the donation spinner lists them (InfoFragment sorts by the
     * index in this list). All are consumable, so a donation can be given again.
     */
    public static final List<String> INAPP_SKUS_LIST = Collections.unmodifiableList(Arrays.asList(
            "donation_10",
            "donation_18",
            "donation_36",
            "donation_50",
            "donation_100"));

    private BillingConstants() {
    }
}
