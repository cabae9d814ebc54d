/*
 * Wraps the IabHelper in-app billing flow for consumable products and reports purchases to the
 * game. createBilling must run before callBilling: it builds the helper, starts setup and, on
 * success, queries the inventory so that a pending purchase of a listed SKU is consumed. A
 * purchase goes launchPurchaseFlow, then the purchase listener, then consumeAsync, then the
 * consume listener, which shows a toast and sends the SKU to the Unity object named in
 * callBackObjName. The activity forwards onActivityResult and onDestroy here.
 */
package com.zallelin.gettingover;

import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.android.billing.util.IabHelper;
import com.android.billing.util.IabResult;
import com.android.billing.util.Inventory;
import com.android.billing.util.Purchase;
import com.unity3d.player.UnityPlayer;

public class MyIAPHelper {
    private MainActivity activity;
    
    /**
     * Only SKUs in this array are checked for pending purchases; while it is null the inventory
     * result is ignored.
     */
    public static String[] coinSkus;
    /**
     * createBilling sets nothing up while this still equals "123".
     */
    public static String base64EncodedPublicKey = "123";


    // callback unity obj name for purchase
    public static String callBackObjName = "IAPHelper";
    private static String TAG = "IAPHelper";
    //////////////////////////////////////////////////////////////////////////////////////////
    // google inner billing
    private IabHelper mIabHelper;
    /**
     * These listeners are created in createBilling and cleared in onDestroy.
     */
    private IabHelper.QueryInventoryFinishedListener mGotInventoryListener;
    private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener;
    private IabHelper.OnConsumeFinishedListener mConsumeFinishedListener;
    //////////////////////////////////////////////////////////////////////////////////////////



    public void callBilling(String sku_id){
        Log.w(TAG, "=== call billing!"+sku_id);
        try{
            // Null when createBilling skipped setup, the constructor failed, or after onDestroy.
            if(mIabHelper==null){
                Log.w(TAG, "callBilling error: mIabHelper=null!!!!");
            }
            else{
                String payload = "billing";
                // The result arrives through the activity's onActivityResult and
                // handleActivityResult below.
                mIabHelper.launchPurchaseFlow(activity, sku_id, 1000001, mPurchaseFinishedListener, payload);
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void createBilling() {

        if(base64EncodedPublicKey.equals("123")){
            Log.w(TAG, "var \"base64EncodedPublicKey\" is not set! in MyIAPHelper.java");
        }
        else {


            try {
                // Any constructor exception leaves mIabHelper null, which skips setup below.
                mIabHelper = new IabHelper(activity, base64EncodedPublicKey);
            } catch (Exception e1) {
            }
            if (mIabHelper != null) {
                mIabHelper.enableDebugLogging(false);

                mIabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                    @Override
                    public void onIabSetupFinished(IabResult result) {
                        // A null result is treated the same as success.
                        if (result == null || result.isSuccess()) {
                            Log.w(TAG, "iap setup success!");
                            mIabHelper.queryInventoryAsync(mGotInventoryListener);
                        } else {
                            Log.w(TAG, "iap setup failed!");
                        }
                    }
                });
            }


            mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
                @Override
                public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                    Log.w(TAG, "on purchase finished! result:" + result);
                    // Any result that is not a failure, including null, leads to consuming the
                    // purchase.
                    if (result == null || !result.isFailure()) {
                        // consumable products are consumed right away
                        mIabHelper.consumeAsync(purchase, mConsumeFinishedListener);
                    }
                }
            };

            // Called when consumption is complete
            mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
                public void onConsumeFinished(Purchase purchase, IabResult result) {
                    Log.w(TAG, "on consume finished! result:" + result + "  purchase: " + purchase);

                    // The success toast needs a successful consume; the game is only told when the
                    // SKU is non-null.
                    if (result != null && result.isSuccess()) {
                        Toast.makeText(activity, "Purchase successful. Good Luck!", Toast.LENGTH_LONG).show();

                        try {
                            String product_ID = purchase.getSku();
                            if (product_ID != null) {
                                UnityPlayer.UnitySendMessage(callBackObjName, "OnPurchaseSuccess", product_ID);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        Toast.makeText(activity, "Error Purchasing. If money charged, reopen the game.", Toast.LENGTH_LONG).show();
                    }
                }
            };

            mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
                public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                    Log.w(TAG, "query inventory finished! result: " + result);

                    if (result != null && !result.isFailure()) {
                        if (coinSkus == null)
                            return;

                        // Only the first pending SKU in array order is consumed; any others stay
                        // owned until another inventory query.
                        for (int i = 0; i < coinSkus.length; ++i) {
                            if (inventory.hasPurchase(coinSkus[i])) {
                                // consume the first pending consumable purchase
                                mIabHelper.consumeAsync(inventory.getPurchase(coinSkus[i]), mConsumeFinishedListener);
                                break;
                            }
                        }
                    }
                }
            };
        }

    }

    /**
     * Only stores the activity; no billing exists until createBilling is called.
     */
    public MyIAPHelper(MainActivity activity) {
        this.activity=activity;
    }

    public void onDestroy(){
        try{
            // After this, callBilling only logs and handleActivityResult returns false.
            if(mIabHelper!=null) mIabHelper.dispose();
            mIabHelper = null;
            mGotInventoryListener = null;
            mPurchaseFinishedListener = null;
            mConsumeFinishedListener = null;
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data){

        Log.w(TAG, "handleActivityResult: "+resultCode+" "+data);

        // Returns false when there is no helper, so the activity falls back to its default
        // handling.
        return (mIabHelper!=null && mIabHelper.handleActivityResult(requestCode, resultCode, data));
    }

}
