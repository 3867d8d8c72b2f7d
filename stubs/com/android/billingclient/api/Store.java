/* Stand-in for the Play Billing library, which no registry here serves: only what the app calls. */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

/** The stand-in's store: the products it lists for the app, and what this user owns. */
public final class Store {

    /** sku, price, description */
    static final String[][] LISTING = {
            {"premium", "$2.49", "Remove all ads"},
            {"100coins", "$0.99", "100 coins for fifty-fifty jokers"},
            {"500coins", "$3.99", "500 coins for fifty-fifty jokers"},
    };

    /** The user owns nothing; only tests add purchases here. */
    public static final List<Purchase> owned = new ArrayList<>();

    private Store() {
    }

    static Purchase ownedWithToken(String purchaseToken) {
        for (Purchase purchase : owned) {
            if (purchase.getPurchaseToken().equals(purchaseToken)) return purchase;
        }
        return null;
    }
}
