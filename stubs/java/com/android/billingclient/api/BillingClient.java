// Stand-in for Google Play Billing's BillingClient (not served): an unpaid store; only a test's deliverTestPurchase makes a purchase appear.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {

    public interface BillingResponseCode {
        int OK = 0;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
    }

    public interface SkuType {
        String INAPP = "inapp";
    }

    /** Clients built and not yet ended. */
    private static final List<BillingClient> OPEN_CLIENTS = new ArrayList<>();

    private final PurchasesUpdatedListener listener;
    private volatile boolean ended;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
        synchronized (OPEN_CLIENTS) {
            OPEN_CLIENTS.add(this);
        }
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** Connects at once: answers OK. */
    public void startConnection(BillingClientStateListener stateListener) {
        post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    /** The stand-in store sells nothing: answers ITEM_UNAVAILABLE with an empty list. */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        post(() -> responseListener.onSkuDetailsResponse(
                new BillingResult(BillingResponseCode.ITEM_UNAVAILABLE), new ArrayList<SkuDetails>()));
    }

    /** No purchase can be made: answers BILLING_UNAVAILABLE and tells the purchases listener so. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingResult result = new BillingResult(BillingResponseCode.BILLING_UNAVAILABLE);
        post(() -> notifyPurchases(result, null));
        return result;
    }

    public void endConnection() {
        ended = true;
        synchronized (OPEN_CLIENTS) {
            OPEN_CLIENTS.remove(this);
        }
    }

    /**
     * For tests only, the one path by which a purchase appears: hands an OK result with one
     * Purchase of the given sku to the PurchasesUpdatedListener of every client not yet ended
     * (through the main looper).
     */
    public static void deliverTestPurchase(String sku) {
        List<BillingClient> clients;
        synchronized (OPEN_CLIENTS) {
            clients = new ArrayList<>(OPEN_CLIENTS);
        }
        BillingResult ok = new BillingResult(BillingResponseCode.OK);
        for (BillingClient client : clients) {
            client.post(() -> client.notifyPurchases(ok, Collections.singletonList(new Purchase(sku))));
        }
    }

    private void notifyPurchases(BillingResult result, List<Purchase> purchases) {
        if (listener != null) {
            listener.onPurchasesUpdated(result, purchases);
        }
    }

    private void post(Runnable call) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!ended) {
                call.run();
            }
        });
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * This stub accepts a null listener, while Play Billing's builder throws when no listener
         * was set.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
