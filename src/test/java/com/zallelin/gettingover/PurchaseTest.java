/*
 * Exercises in-app billing through MainActivity against an IabHelper that keeps a static record of
 * SKUs paid and not yet consumed, filled only by setPaidSkus. buy() runs one purchase: callBilling
 * starts an activity for result, the test answers it with a result code, and it then idles the
 * main looper so the posted consume callback runs. Successes are counted from the
 * OnPurchaseSuccess messages logged under "UnityPlayer". The key, coinSkus and the paid record are
 * static, so reset() puts them back after every test.
 */
package com.zallelin.gettingover;

import static com.zallelin.gettingover.MainActivityTest.logs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.billing.util.IabHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    private static final String OK = "Purchase successful. Good Luck!";

    @After
    public void reset() {
        // Calling setPaidSkus with no arguments empties the paid record.
        MyIAPHelper.base64EncodedPublicKey = "123";
        MyIAPHelper.coinSkus = null;
        IabHelper.setPaidSkus();
    }

    private static ActivityController<MainActivity> launchWithKey() {
        // The key must be set before setup, because billing is created while the activity is
        // created; without a key no helper exists (see the first test).
        MyIAPHelper.base64EncodedPublicKey = "test-key";
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Buys the SKU through the activity and lets the store answer with the result code. */
    private static void buy(MainActivity activity, String sku, int resultCode) {
        activity.callBilling(sku);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // handleActivityResult ignores any result whose request code differs from the one given to
        // launchPurchaseFlow, so this code must match.
        assertEquals(1000001, request.requestCode);
        shadowOf(activity).receiveResult(request.intent, resultCode, null);
        // Idling runs the consume callback that consumeAsync posts, which is when the success is
        // reported and the toast shown.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> purchasesReported() {
        List<String> reported = new ArrayList<>(logs("UnityPlayer"));
        // Drops the launch-time OnUnityAdsReady message and anything else not about a purchase.
        reported.removeIf(m -> !m.contains("OnPurchaseSuccess"));
        return reported;
    }

    @Test
    public void withoutAKeyBillingIsNotCreatedAndAPurchaseOnlyLogs() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.callBilling("coins");
        assertTrue(logs("IAPHelper").contains("var \"base64EncodedPublicKey\" is not set! in MyIAPHelper.java"));
        assertTrue(logs("IAPHelper").contains("callBilling error: mIabHelper=null!!!!"));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void anUnpaidPurchaseFailsAndNothingIsReported() {
        MainActivity activity = launchWithKey().get();
        // RESULT_OK alone is not enough: the paid record is empty, so the purchase fails with "not
        // paid" and a null purchase, and no consume is attempted.
        buy(activity, "coins", Activity.RESULT_OK);
        assertTrue(logs("IAPHelper").stream().anyMatch(m -> m.startsWith("on purchase finished!") && m.contains("not paid")));
        assertFalse(logs("IAPHelper").stream().anyMatch(m -> m.startsWith("on consume finished!")));
        assertEquals(List.of(), purchasesReported());
    }

    @Test
    public void aPaidPurchaseIsConsumedAndReported() {
        MainActivity activity = launchWithKey().get();
        IabHelper.setPaidSkus("coins");
        // A canceled result fails even though the SKU is paid, and "coins" stays in the record.
        // The OK buy that follows succeeds, and consumeAsync removes it from the record. The third
        // buy therefore fails, and the count stays at 1.
        buy(activity, "coins", Activity.RESULT_CANCELED);
        assertEquals(List.of(), purchasesReported());

        buy(activity, "coins", Activity.RESULT_OK);
        assertEquals(OK, ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("UnitySendMessage(IAPHelper, OnPurchaseSuccess, coins)"), purchasesReported());

        buy(activity, "coins", Activity.RESULT_OK);
        assertEquals(1, purchasesReported().size());
    }

    @Test
    public void aPendingCoinPurchaseIsConsumedAfterSetupFirstInCoinSkusOrder() {
        // With coinSkus null, a launch reports nothing even though "big" and "small" are paid.
        // With {"small", "big"}, one launch consumes only the first paid SKU in that order,
        // "small". The next launch's inventory holds only "big", so "big" is reported. The posted
        // setup, inventory and consume callbacks have all run by the time launchWithKey returns.
        IabHelper.setPaidSkus("big", "small");
        launchWithKey();
        assertEquals(List.of(), purchasesReported());

        MyIAPHelper.coinSkus = new String[] {"small", "big"};
        launchWithKey();
        assertEquals(List.of("UnitySendMessage(IAPHelper, OnPurchaseSuccess, small)"), purchasesReported());
        assertEquals(OK, ShadowToast.getTextOfLatestToast());

        launchWithKey();
        assertEquals(List.of("UnitySendMessage(IAPHelper, OnPurchaseSuccess, small)",
                "UnitySendMessage(IAPHelper, OnPurchaseSuccess, big)"), purchasesReported());
    }

    @Test
    public void destroyingTheActivityDisposesBilling() {
        IabHelper.setPaidSkus("coins");
        ActivityController<MainActivity> controller = launchWithKey();
        MainActivity activity = controller.get();
        activity.callBilling("coins");
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // Destroying disposes the helper, which clears its purchase listener, so the late result
        // below is ignored and "on purchase finished!" is never logged. callBilling afterwards
        // finds no helper at all.
        controller.pause().stop().destroy();

        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(logs("IAPHelper").stream().anyMatch(m -> m.startsWith("on purchase finished!")));
        activity.callBilling("coins");
        assertTrue(logs("IAPHelper").contains("callBilling error: mIabHelper=null!!!!"));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }
}
