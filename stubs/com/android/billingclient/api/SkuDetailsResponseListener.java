// Stand-in for Play Billing 3.x (billing: only 4.0+ is served, and its API differs):
// the details of products.
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
