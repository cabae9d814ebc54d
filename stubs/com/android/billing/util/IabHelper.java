/*
 * Plain stand-in for Play billing: no store is reached and nothing is charged. It keeps the store's
 * record of purchases paid and not yet consumed, which starts empty and which only a test's own call
 * to setPaidSkus fills, so a purchase fails unless a test has paid for it. Setup, inventory and
 * consume results come later on the main thread, as the store's do.
 */
package com.android.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class IabHelper {
    private static final String ACTION_PURCHASE = "com.android.billing.util.PURCHASE";
    private static final int OK = 0;
    private static final int FAILED = 1;
    private static final Set<String> paid = new LinkedHashSet<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private int purchaseRequestCode;
    private String purchaseSku;
    private OnIabPurchaseFinishedListener purchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public IabHelper(Context context, String base64PublicKey) {
    }

    /** For tests alone: the record then holds exactly these SKUs as paid and not consumed. */
    public static void setPaidSkus(String... skus) {
        paid.clear();
        Collections.addAll(paid, skus);
    }

    public void enableDebugLogging(boolean enable) {
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        handler.post(() -> listener.onIabSetupFinished(new IabResult(OK, "Setup successful.")));
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        final Inventory inventory = new Inventory(paid);
        handler.post(() -> listener.onQueryInventoryFinished(new IabResult(OK, "Inventory refreshed."), inventory));
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        purchaseRequestCode = requestCode;
        purchaseSku = sku;
        purchaseListener = listener;
        activity.startActivityForResult(new Intent(ACTION_PURCHASE).putExtra("sku", sku), requestCode);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (purchaseListener == null || requestCode != purchaseRequestCode) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = purchaseListener;
        purchaseListener = null;
        if (resultCode == Activity.RESULT_OK && paid.contains(purchaseSku)) {
            listener.onIabPurchaseFinished(new IabResult(OK, "Purchase successful."), new Purchase(purchaseSku));
        } else {
            listener.onIabPurchaseFinished(new IabResult(FAILED, "Purchase of " + purchaseSku + " not paid."), null);
        }
        return true;
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        final IabResult result = paid.remove(purchase.getSku())
                ? new IabResult(OK, "Consumed " + purchase.getSku() + ".")
                : new IabResult(FAILED, purchase.getSku() + " is not owned.");
        handler.post(() -> listener.onConsumeFinished(purchase, result));
    }

    public void dispose() {
        purchaseListener = null;
    }
}
