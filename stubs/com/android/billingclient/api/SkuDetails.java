/* Stand-in for the Play Billing library, which no registry here serves: only what the app calls. */
package com.android.billingclient.api;

public final class SkuDetails {

    private final String sku, price, description;

    SkuDetails(String sku, String price, String description) {
        this.sku = sku;
        this.price = price;
        this.description = description;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }

    public String getDescription() {
        return description;
    }
}
