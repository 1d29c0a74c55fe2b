// Stand-in for Play Billing 3.x (billing: only 4.0+ is served, and its API differs):
// the result of a consumption.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
