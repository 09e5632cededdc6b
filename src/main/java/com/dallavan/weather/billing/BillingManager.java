/*
 * Wraps a Play Billing client bound to one activity. The constructor builds the client and starts
 * connecting at once. A successful setup is reported through onBillingClientSetupFinished, after
 * which the caller can query prices and launch purchases. Purchase updates from the store reach
 * the listener only when the result is OK and carries a list. destroy ends the connection, so the
 * manager is not reused afterwards.
 */
package com.dallavan.weather.billing;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.List;

/**
 * Connects to the store when created and hands its answers to the BillingListener.
 */
public class BillingManager {
    private final Activity activity;
    private final BillingListener listener;
    private final BillingClient billingClient;

    public BillingManager(Activity activity, final BillingListener listener) {
        this.activity = activity;
        this.listener = listener;
        // The activity is also the client's context; the builder requires pending purchases to be
        // enabled before build.
        billingClient = BillingClient.newBuilder(activity).setListener(new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                // Cancelled, failed or list-less answers are dropped here, so the listener sees
                // only successful purchase lists.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                    listener.onPurchasesUpdated(purchases);
                }
            }
        }).enablePendingPurchases().build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // A failed setup is not passed on, so the listener never hears that the client is
                // ready.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    listener.onBillingClientSetupFinished();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    /**
     * type is a BillingClient.SkuType value; the store's answer goes straight to responseListener
     * without passing through the BillingListener.
     */
    public void querySkuDetailsAsync(String type, List<String> skus, SkuDetailsResponseListener responseListener) {
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skus).setType(type).build();
        billingClient.querySkuDetailsAsync(params, responseListener);
    }

    /**
     * Launched even when skuDetails is null (the prices never came), so the store gives its answer.
     */
    public void initiatePurchaseFlow(SkuDetails skuDetails) {
        billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build());
    }

    /**
     * Ends the store connection; the client cannot be used for queries or purchases after this.
     */
    public void destroy() {
        billingClient.endConnection();
    }

    public interface BillingListener {
        void onBillingClientSetupFinished();

        void onPurchasesUpdated(List<Purchase> purchases);

        void onConsumeFinished(String token, int responseCode);
    }
}
