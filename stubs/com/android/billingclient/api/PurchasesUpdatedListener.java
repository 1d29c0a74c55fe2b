// Stand-in for Play Billing 3.x (billing: only 4.0+ is served, and its API differs):
// the result of a purchase flow.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
