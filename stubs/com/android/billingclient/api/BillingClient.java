// Stand-in for Play Billing 3.x (billing: only 4.0+ is served, and its API differs): the store
// connects, but knows no product, owns nothing and completes no payment (a purchase flow is
// USER_CANCELED) unless a test's own call has added a product or a paid purchase. Answers come on
// the main thread after the call.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {
    private static final String TAG = "BillingClient";
    private static final Map<String, SkuDetails> products = new HashMap<>();
    private static final Map<String, Purchase> paidPurchases = new HashMap<>();
    private static final List<Purchase> owned = Collections.synchronizedList(new ArrayList<Purchase>());
    private static final List<Purchase> history = new ArrayList<>();

    private final PurchasesUpdatedListener listener;
    private boolean ready;

    public static class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_NOT_OWNED = 8;
    }

    /**
     * For tests only: the store then knows this product.
     */
    public static void addProduct(SkuDetails skuDetails) {
        products.put(skuDetails.getSku(), skuDetails);
    }

    /**
     * For tests only: the next purchase flow of this purchase's product is paid and gives it.
     */
    public static void addPaidPurchase(Purchase purchase) {
        paidPurchases.put(purchase.getSku(), purchase);
    }

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is ignored in this stub, whereas the real client binds to the Play Store billing
     * service through it.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * This does nothing in this stub, and build never checks that it was called. The real Play
         * Billing builder throws IllegalArgumentException from build when pending purchases were
         * not enabled.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static BillingResult result(int responseCode) {
        return new BillingResult(responseCode, "");
    }

    private static String typeOf(String sku) {
        SkuDetails details = products.get(sku);
        return details != null ? details.getType() : SkuType.INAPP;
    }

    private static Purchase ownedByToken(String purchaseToken) {
        for (Purchase purchase : owned) {
            if (purchase.getPurchaseToken().equals(purchaseToken)) {
                return purchase;
            }
        }
        return null;
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                stateListener.onBillingSetupFinished(result(BillingResponseCode.OK));
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
    }

    /**
     * The feature argument is ignored, so every feature counts as supported once connected. The
     * real client can answer FEATURE_NOT_SUPPORTED for a particular feature.
     */
    public BillingResult isFeatureSupported(String feature) {
        return result(ready ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED);
    }

    /**
     * The stub answers OK even before startConnection or after endConnection. The real client
     * reports SERVICE_DISCONNECTED when it is not ready.
     */
    public void querySkuDetailsAsync(final SkuDetailsParams params, final SkuDetailsResponseListener detailsListener) {
        post(new Runnable() {
            @Override
            public void run() {
                List<SkuDetails> found = new ArrayList<>();
                for (String sku : params.skus) {
                    SkuDetails details = products.get(sku);
                    if (details != null && details.getType().equals(params.type)) {
                        found.add(details);
                    }
                }
                detailsListener.onSkuDetailsResponse(result(BillingResponseCode.OK), found);
            }
        });
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> found = new ArrayList<>();
        for (Purchase purchase : new ArrayList<>(owned)) {
            if (typeOf(purchase.getSku()).equals(skuType)) {
                found.add(purchase);
            }
        }
        return new Purchase.PurchasesResult(found);
    }

    public void queryPurchaseHistoryAsync(final String skuType, final PurchaseHistoryResponseListener historyListener) {
        post(new Runnable() {
            @Override
            public void run() {
                List<PurchaseHistoryRecord> records = new ArrayList<>();
                try {
                    for (Purchase purchase : history) {
                        if (typeOf(purchase.getSku()).equals(skuType)) {
                            records.add(new PurchaseHistoryRecord(purchase.getOriginalJson(), purchase.getSignature()));
                        }
                    }
                } catch (org.json.JSONException e) {
                    throw new IllegalStateException(e);
                }
                historyListener.onPurchaseHistoryResponse(result(BillingResponseCode.OK), records);
            }
        });
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final Purchase purchase = paidPurchases.remove(params.skuDetails.getSku());
        post(new Runnable() {
            @Override
            public void run() {
                if (purchase == null) {
                    listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
                    return;
                }
                owned.add(purchase);
                history.add(purchase);
                listener.onPurchasesUpdated(result(BillingResponseCode.OK), Collections.singletonList(purchase));
            }
        });
        return result(BillingResponseCode.OK);
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener consumeListener) {
        post(new Runnable() {
            @Override
            public void run() {
                boolean consumed = owned.remove(ownedByToken(params.purchaseToken));
                consumeListener.onConsumeResponse(result(consumed ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED),
                        params.purchaseToken);
            }
        });
    }

    public void acknowledgePurchase(final AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener ackListener) {
        post(new Runnable() {
            @Override
            public void run() {
                boolean isOwned = ownedByToken(params.purchaseToken) != null;
                Log.d(TAG, "acknowledgePurchase " + params.purchaseToken + " " + isOwned);
                ackListener.onAcknowledgePurchaseResponse(result(isOwned ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED));
            }
        });
    }
}
