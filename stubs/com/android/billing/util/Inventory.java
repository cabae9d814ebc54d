/*
 * Plain stand-in for the store's inventory: the SKUs paid and not yet consumed when it was queried.
 */
package com.android.billing.util;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class Inventory {
    private final Set<String> skus;

    Inventory(Collection<String> paidSkus) {
        skus = new HashSet<>(paidSkus);
    }

    public boolean hasPurchase(String sku) {
        return skus.contains(sku);
    }

    public Purchase getPurchase(String sku) {
        return hasPurchase(sku) ? new Purchase(sku) : null;
    }
}
